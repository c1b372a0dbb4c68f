/*
 * Shows item content in either a WebView or an ImageView, chosen by useWebView. It can hand that
 * content back as a Bitmap. Only the chosen view is looked up, made visible and stored, so the
 * other field stays null. loadUrl and getContentBitmap follow the same flag.
 */
package com.torrora.android.sdk.facebook.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.res.R;

/**
 * 功能模块名字:显示物品信息的布局
 */
public class WebImageFragment extends BaseFragment {

    private WebView webView;
    private ImageView imageView;

    private View rootView;

    /**
     * Decides which view initView sets up. The same value must hold in loadUrl and
     * getContentBitmap, because each touches only the chosen view.
     */
    private boolean useWebView = true;

    public static WebImageFragment newInstance() {
        Bundle args = new Bundle();
        WebImageFragment fragment = new WebImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_image_fragment, container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(rootView);
    }

    @Override
    protected void initView(View root) {
        if (useWebView) {
            initWebView(root);
        } else {
            initImageView(root);
        }
    }

    private void initWebView(View root) {
        webView = (WebView) root.findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);
        final WebSettings webSettings = webView.getSettings();
        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out so it fits the view's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    private void initImageView(View root) {
        imageView = (ImageView) root.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public Bitmap getContentBitmap() {
        if (useWebView) {
            // Drawing cache must be on before getDrawingCache returns the WebView's rendered
            // content as a Bitmap.
            webView.setDrawingCacheEnabled(true);
            return webView.getDrawingCache();
        } else {
            // Works only when the ImageView holds a BitmapDrawable. Any other drawable type makes
            // the cast throw.
            return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        }
    }

    /**
     * Does nothing in image mode, since no WebView was set up.
     */
    public void loadUrl(String url) {
        if (useWebView) {
            webView.loadUrl(url);
        }
    }

}
