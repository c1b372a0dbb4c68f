/*
 * A screen showing either the agreement or the notice text, both static fields on
 * QuickGameSDKImpl, with a matching title and a close button.
 */
package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.res.R;

/**
 * 公告 (type = NOTICE) 或用户协议 (type = AGREEMENT) 的显示页面
 */
public class RedeemCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_redeem_code);
        // Any type other than "AGREEMENT", including a missing extra, shows the notice.
        boolean agreement = "AGREEMENT".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.qg_redeem_title)).setText(agreement ? R.string.qg_redeem_agreement : R.string.qg_redeem_notice);
        ((TextView) findViewById(R.id.qg_redeem_content)).setText(agreement ? QuickGameSDKImpl.agreementContent : QuickGameSDKImpl.noticeContent);
        findViewById(R.id.qg_redeem_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
