/*
 * Shows a full-screen web page for recharging: onCreate inflates the layout, binds the web view
 * and close button through initViews, installs a client that keeps every link inside the same
 * view, applies settings and loads the address read from ProductConfig.url. The activity closes
 * from the close frame, or from the back key once the web history has run out.
 */
package com.torrora.android.sdk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torrora.android.sdk.model.ProductConfig;
import com.torrora.android.sdk.res.R;

public class OfficialRechargeActivity extends FragmentActivity {
    private WebView webView;

    private String logTag = "OfficialRechargeActivity";

    private FrameLayout closeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityofficialrecharge);
        // Must run before any webView use below, since it assigns the webView field from the
        // layout.
        initViews();
        String url = ProductConfig.url;

        Log.d(logTag,"URL="+url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag,"shouldOverrideUrlLoading");
                // Loading the new address in this same view and returning true keeps navigation
                // inside the activity instead of handing the link to another app.
                view.loadUrl(url);
                return true;


            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(logTag, "shouldInterceptRequest");
                Log.d(logTag, "Url="+url);
                // Returning null lets the WebView fetch the resource itself; the override only
                // logs each requested address.
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Log.d(logTag,"shouldOverrideKeyEvent");
                Log.d(logTag,"keyEvent"+event.toString());
                Log.d(logTag, "keyEvent" + event);
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        // Settings are applied before loadUrl so the first page already runs with script, window
        // opening and wide-viewport layout.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(url);
    }

    public void initViews(){
        webView = (WebView)findViewById(R.id.web_view);
        closeView = (FrameLayout)findViewById(R.id.close_layout);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the page history; only when there is nothing to go back to does it
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }

        // Returned for other keys and after finish, so those events are reported as not handled
        // here.
        return false;
    }

}
