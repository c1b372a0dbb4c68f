/*
 * Shows a verification dialog where the user enters a code and password for a phone number set by
 * the host, and can request a new code. A VerifyPresenter created over the inflated view supplies
 * the entered values. Submit forwards them with the stored phone to Listener.onSubmit. Resend
 * notifies the listener and starts a 60-second CountDownTimer, which disables the resend button
 * and shows the remaining seconds on it. The back key, overlay taps and onDestroyView all cancel
 * that timer so it stops touching the button once the dialog is going away.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.login.form.VerifyPresenter;
import com.torrora.android.sdk.resource.values.Drawable;
import com.torrora.android.sdk.resource.values.Id;
import com.torrora.android.sdk.resource.values.Layout;
import com.torrora.android.sdk.resource.values.StringRes;

public class ResendFragment extends BaseFragment {

    public interface Listener {
        public void onSubmit(String phone, String code, String pwd);
        public void onResend(String phone);
        public void onBack();
    }

    private View rootView = null;
    private FrameLayout overlay = null;
    private VerifyPresenter presenter = null;

    private TextView submitButton = null;
    private TextView resendButton = null;

    /**
     * Starts empty and changes only through setPhone. Whatever value it holds is passed unchanged
     * to onSubmit and onResend.
     */
    private String phone = "";

    private Listener listener = null;
	/**
	 * Holds only the most recent timer and stays null until the first resend, hence the null
	 * checks before each cancel.
	 */
	private CountDownTimer countDownTimer=null;
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Layout.resendDialog, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        setupListeners();

        presenter = new VerifyPresenter(getActivity(), rootView);
    }

    private void bindViews() {
        overlay = (FrameLayout) rootView.findViewById(Id.overlay);

        submitButton = (TextView) rootView.findViewById(Id.submitButton);
        resendButton = (TextView) rootView.findViewById(Id.resendButton);
    }

    private void setupListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        listener.onBack();

						// Cancelling stops later onTick and onFinish calls from updating
						// resendButton after the host has handled onBack.
						if (countDownTimer != null){
							countDownTimer.cancel();
						}
                        return true;
                    }
                }
                return false;
            }
        });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();

				if (countDownTimer != null){
					countDownTimer.cancel();
				}
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = presenter.getCode();
                String pwd = presenter.getPassword();
                // Both code and password must be non-empty, or the click does nothing. A null
                // value fails the equals check and is still forwarded.
                if(!"".equals(code) & !"".equals(pwd)) {
                    listener.onSubmit(phone, code, pwd);
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResend(phone);

                // The value is in seconds and is multiplied by 1000 in startCountdown.
                int countDownTime = 60;
                startCountdown(countDownTime);
            }
        });
    }

    private void startCountdown(long countDownTime) {
        // Turning clickability off blocks further resend clicks until onFinish, so only one
        // countdown runs at a time.
        resendButton.setClickable(false);
        resendButton.setBackgroundResource(Drawable.buttonBackgroundDisabled);
        // With 60 the timer runs for 60000 ms and ticks every 1000 ms. A tick with 59998 ms left
        // shows "59s", because the integer division truncates.
        countDownTimer = new CountDownTimer(countDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Undoes the start of startCountdown: restores the label from the string resource,
                // the clickability and the normal background. getString needs the fragment
                // attached, which is one reason the timer is cancelled when the view goes away.
                resendButton.setText(getString(StringRes.resend));
                resendButton.setClickable(true);
                resendButton.setBackgroundResource(Drawable.buttonBackground);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view hierarchy is torn down keeps the timer from updating a
        // destroyed button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
