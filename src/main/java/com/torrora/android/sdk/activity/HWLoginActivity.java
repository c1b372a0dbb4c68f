/*
 * Runs the SDK's sign-in flow. It picks the first screen from the intent action and from whether a
 * token is saved, swaps the login, register, reset and guest-tip screens in one container, and
 * drives an auto-login dialog. Every server call goes through request, which posts it on a new
 * thread and returns the answer to onAnswer on the main thread through the handler; onAnswer then
 * branches by request kind. A successful sign-in stores the session and saves the token and user
 * name, plus the account for password logins. It then starts purchase verification, reports the
 * login and ends through finishLogin. Leaving without signing in ends through onExit with a cancel
 * result.
 */
package com.torrora.android.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.tracking.core.util.ReportClient;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.dialog.fragment.AutoDismissDialog;
import com.torrora.android.sdk.dialog.fragment.ConfirmFragment;
import com.torrora.android.sdk.dialog.fragment.GuestTipsFragment;
import com.torrora.android.sdk.dialog.fragment.InputFragment;
import com.torrora.android.sdk.dialog.fragment.InputValidator;
import com.torrora.android.sdk.dialog.fragment.LoginFragment;
import com.torrora.android.sdk.dialog.fragment.RegisterFragment;
import com.torrora.android.sdk.dialog.fragment.ResendFragment;
import com.torrora.android.sdk.dialog.fragment.VerifyCodeFragment;
import com.torrora.android.sdk.fragment.AutoLoginDialog;
import com.torrora.android.sdk.fragment.WaitDialog;
import com.torrora.android.sdk.login.form.ToastHelper;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.model.ServerConfig;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能模块名字:登录页. 承载登录/注册/找回密码/游客提示各页面与自动登录框, 每次登录以 handleLoginResult 结束
 */
public class HWLoginActivity extends FragmentActivity implements LoginFragment.LoginListener, AutoLoginDialog.AutoLoginListener {

    private static final String TAG = "HWLoginActivity";
    /**
     * Request kinds: request uses them to choose the endpoint and onAnswer to choose the handling.
     * Any value not matched earlier in request goes to the password reset endpoint.
     */
    private static final int LOGIN = 0, REGISTER = 1, GUEST = 2, TOKEN = 3, THIRD = 4, SEND_CODE = 5, RESET = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only while the auto-login dialog is in use; cleared when the user cancels it or the
     * token is refused.
     */
    private AutoLoginDialog autoLoginDialog;
    private WaitDialog waitDialog;
    /**
     * A screen to show only once a verification code was sent; onAnswer shows it when SEND_CODE
     * succeeds and drops it on any failure.
     */
    private Fragment afterCodeSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_login_activity);
        Intent intent = getIntent();
        String action = intent.getAction();
        // Auto-login needs both the extra and a saved non-empty token: with the extra true but no
        // token saved, the value is false.
        boolean autoLogin = intent.getBooleanExtra("autologin", false) && !TextUtils.isEmpty(prefs().getString("token", null));
        Log.d(TAG, "action = " + action + " autoLogin = " + autoLogin);
        // The update action wins. The auto-register action uses the auto-login dialog only when
        // auto-login applies and noView is false; otherwise it signs in as a guest straight away.
        if ("com.torrora.android.sdk.download_update".equals(action)) {
            showUpdate();
        } else if ("com.torrora.android.sdk.ACTION_AUTO_REGISTER_AND_LOGIN".equals(action)) {
            if (autoLogin && !intent.getBooleanExtra("noView", false)) {
                showAutoLogin();
            } else {
                onGuestLogin();
            }
        } else if (autoLogin) {
            showAutoLogin();
        } else {
            showLogin();
        }
    }

    public AutoLoginDialog.AutoLoginListener getAutoLoginListener() {
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Token, userName and account are all kept in this one private preferences file.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences("qg_login", MODE_PRIVATE);
    }

    private void show(Fragment fragment) {
        // replace keeps one screen in the container; commitAllowingStateLoss lets a screen change
        // run when an answer arrives after state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.qg_login_container, fragment).commitAllowingStateLoss();
    }

    private void showLogin() {
        LoginFragment fragment = LoginFragment.newInstance();
        fragment.setLoginListener(this);
        show(fragment);
    }

    private void showAutoLogin() {
        SharedPreferences sp = prefs();
        // onCreate only calls this when the saved token is non-empty, so the dialog gets that
        // token and the last user name.
        autoLoginDialog = AutoLoginDialog.newInstance(sp.getString("userName", ""), sp.getString("token", null), 0);
        autoLoginDialog.show(getSupportFragmentManager().beginTransaction(), "autoLogin");
    }

    // 版本更新提示: 强制更新只有"更新"一个按钮, 不能跳过
    private void showUpdate() {
        final ServerConfig config = QuickGameSDKImpl.getInstance().getProductInfo().getServerConfig();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.qg_login_update_title)
                .setMessage(config.isForceUpdate() ? R.string.qg_login_update_required : R.string.qg_login_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.qg_login_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty download URL falls back to the store listing of this package.
                        String url = TextUtils.isEmpty(config.getDownloadUrl())
                                ? "market://details?id=" + getPackageName() : config.getDownloadUrl();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                    }
                });
        // Together with setCancelable(false), a forced update leaves the update button as the only
        // way out.
        if (!config.isForceUpdate()) {
            builder.setNegativeButton(R.string.qg_login_update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // A LoginFragment handles back itself, and any other screen returns to the login form. An
        // empty container, as under the update or auto-login dialog, reports cancel and closes.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.qg_login_container);
        if (current instanceof LoginFragment) {
            ((LoginFragment) current).onBackPressed();
        } else if (current != null) {
            showLogin();
        } else {
            onExit();
            finish();
        }
    }

    // ---- LoginFragment ----

    @Override
    public void onLogin(String password, String account) {
        // The argument order is password first, then account.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", account);
        params.put("password", password);
        request(LOGIN, params);
    }

    @Override
    public void onRegister() {
        RegisterFragment fragment = RegisterFragment.newInstance();
        fragment.setListener(new RegisterFragment.RegisterListener() {
            @Override
            public void onBack() {
                showLogin();
            }

            @Override
            public void onRegister(String email, String password) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("username", email);
                params.put("password", password);
                request(REGISTER, params);
            }
        });
        show(fragment);
    }

    // 游客模式下"提交"按钮占注册按钮的位置
    @Override
    public void onSubmit(String account) {
        // The account argument is not used; the register screen opens as it does from the login
        // form.
        onRegister();
    }

    @Override
    public void onGuestLogin() {
        final GuestTipsFragment tips = GuestTipsFragment.newInstance();
        // When isTipsShown returns false, the guest request is sent at once; otherwise the tips
        // screen asks first, and cancel returns to the login form.
        if (!tips.isTipsShown(this)) {
            request(GUEST, new HashMap<String, Object>());
            return;
        }
        tips.setListener(new GuestTipsFragment.Listener() {
            @Override
            public void onConfirm() {
                request(GUEST, new HashMap<String, Object>());
            }

            @Override
            public void onCancel() {
                showLogin();
            }
        });
        show(tips);
    }

    @Override
    public void onThirdPartyLogin(String platform, String openId, String accessToken, String extra) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("platform", platform);
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        params.put("extra", extra);
        request(THIRD, params);
    }

    @Override
    public void onThirdPartyError(String msg) {
        // A third-party "cancel" message becomes the localized cancelled text; any other message
        // is shown as given.
        ToastHelper.show(this, "cancel".equals(msg) ? getString(R.string.qg_login_cancelled) : msg);
    }

    @Override
    public void onExit() {
        // State code 2 with "cancel" is the counterpart of finishLogin's code 1 with "success".
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(2);
        holder.setMsg("cancel");
        QuickGameSDKImpl.getInstance().handleLoginResult(holder);
    }

    @Override
    public String getSavedAccount() {
        return prefs().getString("account", "");
    }

    // 找回密码: 有上次登录的账号时先确认账号 (验证码随即发出), 否则输入账号后自行发送验证码
    @Override
    public void onForgotPassword() {
        // The confirm path is taken only when the saved account passes InputValidator; otherwise
        // the user types the account first.
        if (InputValidator.isValid(getSavedAccount())) {
            ConfirmFragment fragment = ConfirmFragment.newInstance();
            fragment.setListener(new ConfirmFragment.Listener() {
                @Override
                public void onConfirm(String account) {
                    ResendFragment resend = new ResendFragment();
                    resend.setPhone(account);
                    resend.setListener(new ResendFragment.Listener() {
                        @Override
                        public void onSubmit(String phone, String code, String pwd) {
                            resetPassword(phone, code, pwd);
                        }

                        @Override
                        public void onResend(String phone) {
                            sendCode(phone);
                        }

                        @Override
                        public void onBack() {
                            showLogin();
                        }
                    });
                    // Set before sendCode so the resend screen appears only after the server
                    // accepts the send; on failure it is dropped and the confirm screen stays.
                    afterCodeSent = resend;
                    sendCode(account);
                }

                @Override
                public void onBack() {
                    showLogin();
                }
            });
            show(fragment);
            return;
        }
        InputFragment fragment = InputFragment.newInstance();
        fragment.setListener(new InputFragment.InputListener() {
            @Override
            public void onSubmit(String input) {
                // On this path the verify screen is shown at once and the user sends the code from
                // it, without afterCodeSent.
                VerifyCodeFragment verify = VerifyCodeFragment.newInstance();
                verify.setPhone(input);
                verify.setListener(new VerifyCodeFragment.VerifyListener() {
                    @Override
                    public void onSendCode(String phone) {
                        sendCode(phone);
                    }

                    @Override
                    public void onConfirm(String phone, String code, String password) {
                        resetPassword(phone, code, password);
                    }

                    @Override
                    public void onBack() {
                        showLogin();
                    }
                });
                show(verify);
            }

            @Override
            public void onBack() {
                showLogin();
            }
        });
        show(fragment);
    }

    private void sendCode(String account) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", account);
        request(SEND_CODE, params);
    }

    private void resetPassword(String account, String code, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", account);
        params.put("code", code);
        params.put("password", password);
        request(RESET, params);
    }

    // ---- AutoLoginDialog ----

    @Override
    public void onAutoLogin(String lastToken) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", lastToken);
        request(TOKEN, params);
    }

    @Override
    public void onCancel() {
        autoLoginDialog = null;
        showLogin();
    }

    @Override
    public void onFinish() {
        finishLogin();
    }

    // ---- requests ----

    private void request(final int kind, final Map<String, Object> params) {
        // Token sign-ins run without the wait dialog; only onAutoLogin, a callback of the
        // auto-login dialog, sends them.
        if (kind != TOKEN) {
            waitDialog = WaitDialog.newInstance();
            waitDialog.show(getSupportFragmentManager(), getString(R.string.qg_login_waiting));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder p = RequestBuilder.buildParams(HWLoginActivity.this, params);
                // For example, GUEST maps to requestGuestLogin, while RESET and any kind not
                // listed map to requestResetPassword.
                final JSONObject answer = kind == LOGIN ? PayApi.requestLogin(p)
                        : kind == REGISTER ? PayApi.requestRegister(p)
                        : kind == GUEST ? PayApi.requestGuestLogin(p)
                        : kind == TOKEN ? PayApi.requestTokenLogin(p)
                        : kind == THIRD ? PayApi.requestThirdLogin(p)
                        : kind == SEND_CODE ? PayApi.requestSendCode(p)
                        : PayApi.requestResetPassword(p);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(kind, params, answer);
                    }
                });
            }
        }).start();
    }

    private void onAnswer(int kind, Map<String, Object> params, JSONObject answer) {
        Log.d(TAG, "answer " + kind + ": " + answer);
        // The isAdded check skips a wait dialog that is already gone, such as one left over from
        // an earlier request.
        if (waitDialog != null && waitDialog.isAdded()) {
            waitDialog.dismissAllowingStateLoss();
        }
        // Past the wait dialog, nothing else is done for a closing screen.
        if (isFinishing()) {
            return;
        }
        boolean ok = answer.optBoolean("result");
        if (!ok) {
            // Any failure drops the pending screen, so a later resend success only shows a toast.
            afterCodeSent = null;
            ToastHelper.show(this, errorMessage(this, answer));
            if (kind == TOKEN) { // 令牌失效: 回到登录页
                prefs().edit().remove("token").apply();
                autoLoginDialog.dismissAllowingStateLoss();
                autoLoginDialog = null;
                showLogin();
            } else if (getSupportFragmentManager().findFragmentById(R.id.qg_login_container) == null) {
                // Reached when the failed request started with no screen in the container, as with
                // a guest sign-in launched straight from onCreate; the caller then gets a cancel
                // result instead of an empty activity.
                onExit();
                finish();
            }
        } else if (kind == SEND_CODE) {
            ToastHelper.show(this, getString(R.string.qg_login_code_sent));
            if (afterCodeSent != null) {
                show(afterCodeSent);
                afterCodeSent = null;
            }
        } else if (kind == RESET) {
            // Saving the reset account lets getSavedAccount offer it, so a later forgot-password
            // goes through the confirm screen if the account validates.
            prefs().edit().putString("account", (String) params.get("username")).apply();
            AutoDismissDialog done = AutoDismissDialog.newInstance(1, getString(R.string.qg_login_password_reset));
            done.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss may come after the activity started closing, so the form is not
                    // shown then.
                    if (!isFinishing()) {
                        showLogin();
                    }
                }
            });
            done.show(getSupportFragmentManager(), "passwordReset");
        } else {
            // Reached for LOGIN, REGISTER, GUEST, TOKEN and THIRD, all of which read a session
            // from data.
            LoginSession session = LoginSession.fromJson(answer.optJSONObject("data"));
            GameSessionManager.getInstance().setLoginSession(session);
            // Starts the purchase verification service once a session is in place.
            startService(new Intent(this, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_VERIFY_PURCHASES));
            QGUserData user = session.getUserData();
            SharedPreferences.Editor editor = prefs().edit()
                    .putString("token", session.getToken()).putString("userName", user.getUserName());
            // Only the password kinds save the typed account; guest, token and third-party
            // sign-ins keep the previous one.
            if (kind == LOGIN || kind == REGISTER) {
                editor.putString("account", (String) params.get("username"));
            }
            editor.apply();
            // A new registration reports both a register and a login, in that order.
            if (kind == REGISTER) {
                ReportClient.reportRegister(user.getUid(), user.getUserName());
            }
            ReportClient.reportLogin(user.getUid(), user.getUserName());
            if (kind == TOKEN && autoLoginDialog.isAdded()) { // closed when the screen paused: finish at once
                autoLoginDialog.onLoginResult(user.getUserName()); // 显示成功, 之后 onFinish
            } else {
                finishLogin();
            }
        }
    }

    /** the server's message of a refused request, or the connect layer's, else the SDK's general one */
    static String errorMessage(Context context, JSONObject answer) {
        // Examples: {"error":{"message":"X"}} gives X, and {"error":"timeout"} gives timeout; with
        // neither, or with an empty message, the SDK's general message is used.
        // AccountRecoverActivity uses this too.
        JSONObject error = answer.optJSONObject("error");
        String msg = error != null ? error.optString("message") : answer.optString("error");
        return TextUtils.isEmpty(msg) ? context.getString(DeviceUtils.StringIds.errorMessage) : msg;
    }

    private void finishLogin() {
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(1);
        holder.setMsg("success");
        // finish only schedules the close, so the result is still reported after it.
        finish();
        QuickGameSDKImpl.getInstance().handleLoginResult(holder);
    }
}
