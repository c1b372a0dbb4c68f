/*
 * An account screen showing the logged-in user's uid, name and guest or bound state. It reads the
 * user again on every resume and closes itself when there is none, which covers a return from the
 * delete screen after the account is gone.
 */
package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.res.R;

/**
 * 用户中心: 显示当前登录的账号(uid, 名称, 游客或已绑定), 可注销账号或退出登录
 */
public class HWAccountCenterActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_account_center);
        findViewById(R.id.qg_ac_trash).setOnClickListener(this);
        findViewById(R.id.qg_ac_logout).setOnClickListener(this);
        findViewById(R.id.qg_ac_close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so changes made by TrashAccountActivity show on
        // return, or close this screen.
        QGUserData user = QuickGameSDKImpl.getInstance().getUserData();
        if (user == null) { // 未登录或账号已注销
            finish();
            return;
        }
        ((TextView) findViewById(R.id.qg_ac_uid)).setText(getString(R.string.qg_ac_uid, user.getUid()));
        ((TextView) findViewById(R.id.qg_ac_name)).setText(getString(R.string.qg_ac_name, user.getUserName()));
        ((TextView) findViewById(R.id.qg_ac_type)).setText(user.isGuest() ? R.string.qg_ac_guest : R.string.qg_ac_bound);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Delete opens TrashAccountActivity and keeps this screen open; the other buttons finish
        // it, and logout first logs the user out.
        if (id == R.id.qg_ac_trash) {
            startActivity(new Intent(this, TrashAccountActivity.class));
        } else {
            if (id == R.id.qg_ac_logout) {
                QuickGameSDKImpl.getInstance().logout(this);
            }
            finish();
        }
    }
}
