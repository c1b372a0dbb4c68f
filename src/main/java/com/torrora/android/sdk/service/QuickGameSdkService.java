/*
 * Android service that runs SDK work off the main thread and reports results by in-app broadcast.
 * onCreate builds a single-thread worker, a main-thread Handler, the payment binder and the
 * unfinished-purchase checker, and hands itself to RegisterFragment. onStartCommand sends the
 * purchase check and logout to the worker. It runs the float-button changes directly on the thread
 * that delivers the command. Because the worker has one thread, tasks passed to execute run one at
 * a time, in the order they were submitted.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.dialog.fragment.RegisterFragment;
import com.torrora.android.sdk.res.R;
import com.torrora.android.sdk.service.payment.PaymentBinder;
import com.torrora.android.sdk.service.payment.UnfinishedPurchases;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能模块名字:SDK 后台服务. 动作: 初始化 (只启动服务, 初始化由 QuickGameSDKImpl 完成), 登录后校验未完成的购买, 注销, 悬浮球开关; 绑定后为 PaymentBinder.
 * 结果以本应用内的普通广播发出: action 为请求名, extras "result" (boolean), "data" (成功时的 JSON), "message" (失败原因).
 */
public class QuickGameSdkService extends Service {

    public static final String ACTION_INIT = "com.torrora.android.ACTION_INIT";
    public static final String ACTION_VERIFY_PURCHASES = "com.torrora.android.ACTION_VERIFY_PURCHASES";
    public static final String ACTION_LOGOUT = "com.torrora.android.ACTION_LOGOUT";
    public static final String ACTION_ENABLE_FLOATVIEW = "com.torrora.android.ACTION_ENABLE_FLOATVIEW";
    public static final String ACTION_DISABLE_FLOATVIEW = "com.torrora.android.ACTION_DISABLE_FLOATVIEW";

    private static final String TAG = "QuickGameSdkService";
    private ExecutorService worker;
    private Handler mainHandler;
    private PaymentBinder binder;
    private UnfinishedPurchases unfinishedPurchases;
    private View floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        // With a single thread, logout and purchase verification never overlap and run in the
        // order they were started.
        worker = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        binder = new PaymentBinder(this);
        RegisterFragment.setSdkService(this);
        // The checker gets the same binder that onBind returns. onDestroy unregisters this checker
        // as a receiver, and Android throws an IllegalArgumentException if it was never
        // registered.
        unfinishedPurchases = new UnfinishedPurchases(this, binder);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the call only returns.
        String action = intent == null ? null : intent.getAction();
        QGLog.d(TAG, "action = " + action);
        if (ACTION_VERIFY_PURCHASES.equals(action)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    unfinishedPurchases.start();
                }
            });
        } else if (ACTION_LOGOUT.equals(action)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    // The session is cleared on the worker first. The callback is then posted to
                    // the main thread, so the game's onLogout runs on its UI thread after the
                    // session is gone.
                    GameSessionManager.getInstance().setLoginSession(null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            QuickGameManager.SDKCallback callback = QuickGameSDKImpl.getInstance().getSdkCallback();
                            // If no callback is registered, the logout still clears the session
                            // but tells no one.
                            if (callback != null) {
                                callback.onLogout();
                            }
                        }
                    });
                }
            });
        } else if (ACTION_ENABLE_FLOATVIEW.equals(action)) {
            // onStartCommand is delivered on the main thread, which is where WindowManager view
            // changes must happen, so the float-button calls run here directly.
            onEnableFloatView();
        } else if (ACTION_DISABLE_FLOATVIEW.equals(action)) {
            onDisableFloatView();
        }
        // With START_NOT_STICKY, Android does not recreate the service after a process kill until
        // something starts it again.
        return START_NOT_STICKY;
    }

    /** 悬浮球: 覆盖在游戏之上的小按钮, 点击打开用户中心 */
    private void onEnableFloatView() {
        // floatView doubles as the "shown" flag, so a second enable does not add a second overlay
        // button.
        if (floatView != null) {
            return;
        }
        Button button = new Button(this);
        button.setText(R.string.qg_float_label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click opens the user center on whichever activity the SDK reports as current
                // at the moment of the click.
                QuickGameSDKImpl.getInstance().openUserCenter(QuickGameSDKImpl.getInstance().getCurrentActivity());
            }
        });
        // API 26 and later need TYPE_APPLICATION_OVERLAY for app overlays, while older levels use
        // TYPE_PHONE. Without the draw-over-apps permission, addView below throws.
        // FLAG_NOT_FOCUSABLE leaves key input with the game while the button can still be tapped.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The button is pinned to the top-left corner. x and y stay at 0, so it sits exactly in
        // that corner.
        params.gravity = Gravity.START | Gravity.TOP;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, params);
        floatView = button;
    }

    private void onDisableFloatView() {
        if (floatView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
            // Clearing the reference lets a later enable add the button again, and makes a second
            // disable do nothing.
            floatView = null;
        }
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }

    public void broadcastSuccess(String action, String json) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("result", true);
        intent.putExtra("data", json);
        sendBroadcast(intent);
    }

    public void broadcastFailure(String action, String message) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("result", false);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same PaymentBinder created in onCreate.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The overlay is removed first so the button does not stay on screen after the service is
        // gone.
        onDisableFloatView();
        unregisterReceiver(unfinishedPurchases);
        // shutdown lets queued tasks finish but accepts no new ones. A later execute call would
        // throw RejectedExecutionException.
        worker.shutdown();
        super.onDestroy();
    }
}
