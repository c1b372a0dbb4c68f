/*
 * Base for the SDK fragments: subclasses build their views in initView and answer onBackPressed,
 * while setTitle pushes a title to the title bar.
 */
package com.torrora.android.sdk.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.login.form.ToastHelper;
import com.torrora.android.sdk.view.QGTitleBar;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected String pendingTitle;
    protected QGTitleBar titleBar;
    /**
     * Empty titles do nothing; a set titleBar gets the title at once, otherwise it waits in
     * pendingTitle, and a toast shows it either way.
     */
    public void setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            this.pendingTitle = title;
            if(titleBar != null) {
                titleBar.setTitle(pendingTitle);
                this.pendingTitle = null;
            }
            ToastHelper.show(QuickGameSDKImpl.getInstance().getCurrentActivity(),title);
        }

    }
    protected abstract void initView(View v);

    public abstract boolean onBackPressed();

    @Override
    public void onClick(View v) {

    }
}
