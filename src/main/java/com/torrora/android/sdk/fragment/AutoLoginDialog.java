/*
 * Shows a three-second auto-login countdown for a remembered account, then hands the saved token
 * to the host's listener and later shows the login result. show starts a daemon Timer that posts
 * one message per second to countdownHandler; each tick lowers countdown and redraws it, and at
 * zero stops the timer and calls onAutoLogin. Dismissing before zero, by tapping the countdown
 * text or by the host pausing, makes onDismiss call onCancel instead. The host must be an
 * HWLoginActivity, which supplies the listener and the Handler that delays onFinish.
 */
package com.torrora.android.sdk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrora.android.sdk.activity.HWLoginActivity;
import com.torrora.android.sdk.resource.ids.StringRes;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.DeviceUtils.ColorIds;
import com.torrora.android.sdk.utils.DeviceUtils.DrawableIds;
import com.torrora.android.sdk.utils.DeviceUtils.LayoutIds;
import com.torrora.android.sdk.utils.DeviceUtils.WidgetIds;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends DialogFragment implements View.OnClickListener {
    Timer timer;
    TextView userNameView;
    TextView countdownView;
    TextView messageView;
    ProgressBar progressBar;
    ImageView statusIcon;
    /**
     * Seconds left before auto-login; decremented once per timer tick and drawn into the countdown
     * text.
     */
    int countdown = 3;
    String lastToken;
    int userStatus;
    String userName;
    private AutoLoginListener listener;

    /**
     * Static, so the last value written by any instance's onCreate is shared; onCreateView
     * multiplies 280 by it to size the window in pixels.
     */
    static float density;

    public static AutoLoginDialog newInstance(String userName, String token, int userStatus) {
        return newInstance(userName,token,userStatus,false);
    }

    public static AutoLoginDialog newInstance(String userName, String token, int userStatus,boolean isClose) {
        AutoLoginDialog fragment = new AutoLoginDialog();
        Bundle args = new Bundle();
        args.putString("user_name",userName);
        args.putString("last_token",token);
        args.putInt("user_status",userStatus);
        args.putBoolean("close_switch", isClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,getTheme());

        Bundle args = getArguments();
        if(args != null && args.containsKey("user_name")) {
            this.userName = args.getString("user_name");
            this.lastToken = args.getString("last_token");
            this.userStatus = args.getInt("user_status");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this dialog, so ticks
     * from the Timer thread are handled there, where views may be touched. Trace: 3, then 2 at 1
     * s, 1 at 2 s, 0 at 3 s and auto-login starts.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getDialog() == null) { // dismissed: a tick already queued is dropped
                return;
            }
            countdown -= 1;
            if (countdown <= 0) {
                if (timer != null) {
                    timer.cancel();
                }
                // A null timer tells onDismiss the countdown finished, so a later dismiss does not
                // report onCancel.
                timer = null;
                countdownView.setVisibility(View.GONE);
                getDialog().setCancelable(false);
                listener.onAutoLogin(lastToken);
            } else {
                if (getDialog() != null && getDialog().isShowing()) {
                    String text = getString(StringRes.auto_login_countdown_text) + " " + countdown;
                    countdownView.setText(highlightText(text, ""+countdown));
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // 280 density-independent pixels; for example density 2.0 gives a 560-pixel-wide window.
        wlp.width = (int) ((density)*280);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        View v = View.inflate(getActivity(), LayoutIds.auto_login_dialog,null);
        userNameView = (TextView) v.findViewById(WidgetIds.auto_login_user_name);
        // The whole name is highlighted: fullText equals userName, so the span runs from index 0
        // to its length.
        if (!TextUtils.isEmpty(userName)) {
            String fullText = userName;
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
            builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(ColorIds.user_name_highlight))
                    , fullText.indexOf(userName), fullText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            userNameView.setText(builder);
        }else {
            userNameView.setVisibility(View.GONE);
        }

        // Status 14 replaces whatever name text was set above with a fixed string resource, even
        // if the name view was hidden.
        if (userStatus==14) {
            userNameView.setText(StringRes.special_status_user_name);
        }
        messageView = (TextView) v.findViewById(WidgetIds.auto_login_message);
        countdownView = (TextView) v.findViewById(WidgetIds.auto_login_countdown);
        countdownView.setOnClickListener(this);
        progressBar = (ProgressBar) v.findViewById(WidgetIds.auto_login_progress);
        statusIcon = (ImageView) v.findViewById(WidgetIds.auto_login_status_icon);

        // Content is installed on the dialog directly, so returning null below leaves this layout
        // in place; DialogFragment only swaps content when a view is returned.
        getDialog().setContentView(v, wlp);
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableIds.dialog_background));
        // Back and outside touches cannot dismiss; only a tap on the countdown text, onPause or
        // onLoginResult closes the dialog.
        getDialog().setCancelable(false);

        String text = getString(StringRes.auto_login_countdown_text)+" "+countdown;
        countdownView.setText(highlightText(text,""+countdown));
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = ((HWLoginActivity)activity).getAutoLoginListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-countdown dismisses the dialog, which onDismiss turns into
        // onCancel; the state-loss variant lets this run after state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Quick", "autoLogin onDetach");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A non-null timer means the countdown never reached zero, so auto-login was aborted and
        // only then does onCancel fire.
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (countdown > 0 && listener!=null) {
                listener.onCancel();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * After the base class queues the show transaction, a daemon Timer fires every second starting
     * one second from now.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret = super.show(transaction, tag);
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
        timer.scheduleAtFixedRate(task, 1000, 1000);
        return ret;
    }

    /**
     * Returns fullText with the first occurrence of subText colored by ColorClickableSpan, or
     * plain text if absent; with subText "2" the first 2 found is the one colored.
     */
    private SpannableStringBuilder highlightText(String fullText, String subText) {
        int start = fullText.indexOf(subText);
        int end = 0;
        SpannableStringBuilder builder = null;
        if (start < 0) {
            builder = new SpannableStringBuilder(fullText);
        } else {
            end = start + subText.length();

            builder = new SpannableStringBuilder(fullText);
            builder.clearSpans();
            SpannableStringBuilder orangeSpanner = builder.replace(start, end, subText);
            ClickableSpan clickspan = new ColorClickableSpan();

            orangeSpanner.setSpan(clickspan, start, start + subText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private class ColorClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#ef3f0e"));
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Called by the host when login finishes: refreshes the name, shows success, then after 500 ms
     * calls onFinish and dismisses. Without a listener the dialog just closes.
     */
    public void onLoginResult(String loginUserName) {
        if (this.listener == null) {
            dismissAllowingStateLoss();
            return;
        }

        if (!TextUtils.isEmpty(userName)) {
            String displayName = null;
            // Names match when equal or either contains the other; saved "alice" and returned
            // "alice01" keep displayName "alice".
            if (!TextUtils.isEmpty(loginUserName)
                    && !TextUtils.isEmpty(userName)
                    && ((loginUserName.equals(userName)
                    || loginUserName.contains(userName)
                    || userName.contains(loginUserName)))
                    && this.listener != null) {
                displayName = userName;
            }

            // Guest sessions show the guest string, and userName is overwritten too so the indexOf
            // below finds it at 0.
            if (GameSessionManager.getInstance().getLoginSession().getUserData().isGuest()) {
                displayName=getString(StringRes.guest_name);
                userName=getString(StringRes.guest_name);
            }

            if (!TextUtils.isEmpty(displayName)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(displayName);
                builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(ColorIds.user_name_highlight))
                        , displayName.indexOf(userName), displayName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                userNameView.setText(builder);
            }

        }

        messageView.setText(StringRes.auto_login_success);

        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        ((HWLoginActivity)getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener!=null) {
                    listener.onFinish();
                }
                try {
                    dismissAllowingStateLoss();
                } catch (Exception e){

                }

            }
        },500);
    }

    /**
     * Host callbacks: onAutoLogin once the countdown reaches zero, onCancel when dismissed before
     * that, onFinish after a shown login result.
     */
    public interface AutoLoginListener {
        void onAutoLogin(String lastToken);
        void onCancel();

        void onFinish();
    }

}
