/*
 * A screen that sends a verification code to a phone number and then confirms that code with a new
 * password. The host sets the number with setPhone before use, and the listener receives
 * onSendCode and onConfirm with it. Sending a code starts a 60-second CountDownTimer that disables
 * the send button and shows the seconds left. Leaving through back or the mask layer cancels the
 * timer, and onStop restores the button so it is usable when the screen returns.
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
import com.torrora.android.sdk.res.values.Drawable;
import com.torrora.android.sdk.res.values.Id;
import com.torrora.android.sdk.res.values.Layout;
import com.torrora.android.sdk.res.values.StringRes;

public class VerifyCodeFragment extends BaseFragment {
  private View rootView = null;
  private FrameLayout maskLayer = null;
  private VerifyPresenter presenter = null;
  private TextView submitButton = null;
  private TextView sendCodeButton = null;
  /**
   * Defaults to an empty string, so calls made before setPhone pass "" to the listener.
   */
  private String phone = "";
  private VerifyListener listener = null;
  /**
   * Holds the last timer started. It is never reset to null, so onStop restores the button
   * whenever a countdown has ever run.
   */
  private CountDownTimer countDownTimer = null;

  public static VerifyCodeFragment newInstance() {
    VerifyCodeFragment fragment = new VerifyCodeFragment();
    return fragment;
  }

  public void setListener(VerifyListener listener) {
    this.listener = listener;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(Layout.verifyCodeFragment, container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews();
    setListeners();
    presenter = new VerifyPresenter(getActivity(), rootView);
  }

  private void bindViews() {
    maskLayer = (FrameLayout) rootView.findViewById(Id.maskLayer);
    // The submit button uses the same confirmButton id as the other input layouts.
    submitButton = (TextView) rootView.findViewById(Id.confirmButton);
    sendCodeButton = (TextView) rootView.findViewById(Id.sendCodeButton);
  }

  private void setListeners() {
    rootView.setFocusableInTouchMode(true);
    rootView.requestFocus();
    rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              listener.onBack();
              if(countDownTimer != null)
                countDownTimer.cancel();
              return true;
            default:
              break;
          }
        }
        return false;
      }
    });
    maskLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onBack();
        if(countDownTimer != null)
            countDownTimer.cancel();
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String verifyCode = presenter.getCode();
        String password = presenter.getPassword();
        // Code and password must both be non-empty; the phone is sent as set, even if empty.
        if (!"".equals(verifyCode) & !"".equals(password)) {
          listener.onConfirm(phone, verifyCode, password);
        }
      }
    });
    sendCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onSendCode(phone);
        // The button becomes unclickable during the countdown, so only one timer is active until
        // it finishes or is reset in onStop.
        startCountDown(60);
      }
    });
  }

  private void startCountDown(long second) {
    sendCodeButton.setClickable(false);
    sendCodeButton.setBackgroundResource(Drawable.sendCodeDisabled);
    countDownTimer = new CountDownTimer(second*1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Integer division truncates the time left, so 59,500 ms shows "59s".
        sendCodeButton.setText((millisUntilFinished/1000)+"s");
      }
      @Override
      public void onFinish() {
        sendCodeButton.setText(getString(StringRes.sendCode));
        sendCodeButton.setClickable(true);
        sendCodeButton.setBackgroundResource(Drawable.sendCodeEnabled);
      }
    };
    countDownTimer.start();
  }

  @Override
  public void onStop(){
    // Cancels any running countdown and restores the enabled text, clickability and background
    // that onFinish would have set.
    if(countDownTimer != null) {
      countDownTimer.cancel();
      sendCodeButton.setText(getString(StringRes.sendCode));
      sendCodeButton.setClickable(true);
      sendCodeButton.setBackgroundResource(Drawable.sendCodeEnabled);
    }
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void initView(View view) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  public interface VerifyListener {
    void onBack();
    void onSendCode(String phone);
    void onConfirm(String phone, String verify, String password);
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }
}
