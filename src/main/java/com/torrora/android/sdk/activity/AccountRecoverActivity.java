/*
 * Asks, after sign-in, whether to restore an account that is marked as being deleted. The dialog
 * cannot be dismissed and offers two buttons. Cancel drops the stored login session. Recover posts
 * the user's uid with tStatus 0 on a new thread and hands the answer to the main thread through
 * the handler. On success the session's deletion flag is cleared and a success login result is
 * reported; on refusal an error toast is shown and the session is dropped. GameSessionManager must
 * hold a login session when the activity starts.
 */
package com.torrora.android.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.login.form.ToastHelper;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:注销中的账号登录后, 询问是否恢复. 恢复成功即完成登录, 取消则不保留登录
 */
public class AccountRecoverActivity extends FragmentActivity {

    /**
     * Bound to the main looper so the answer from the network thread is handled on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        new AlertDialog.Builder(this)
                .setTitle(R.string.qg_login_recover_title)
                .setMessage(getString(R.string.qg_login_recover_message, session.getUserData().getUserName()))
                .setCancelable(false)
                .setPositiveButton(R.string.qg_login_recover, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recover();
                    }
                })
                .setNegativeButton(R.string.qg_login_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No login result is reported on this path; the login is simply not kept.
                        GameSessionManager.getInstance().setLoginSession(null);
                        finish();
                    }
                })
                .show();
    }

    // 恢复 = 把注销状态改回 0
    private void recover() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", GameSessionManager.getInstance().getLoginSession().getUserData().getUid());
        params.put("tStatus", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The call returns the answer directly, so it is made off the main thread.
                final JSONObject answer = PayApi.requestUserTrash(RequestBuilder.buildParams(AccountRecoverActivity.this, params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecovered(answer);
                    }
                });
            }
        }).start();
    }

    private void onRecovered(JSONObject answer) {
        finish();
        if (!answer.optBoolean("result")) {
            ToastHelper.show(this, HWLoginActivity.errorMessage(this, answer));
            GameSessionManager.getInstance().setLoginSession(null);
            return;
        }
        // Keeps the in-memory user in step with the server, which now has the account active.
        GameSessionManager.getInstance().getLoginSession().getUserData().setIsTrash(0);
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(1);
        holder.setMsg("success");
        QuickGameSDKImpl.getInstance().handleLoginResult(holder);
    }
}
