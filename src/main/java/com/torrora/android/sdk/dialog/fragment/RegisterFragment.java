/*
 * A registration form that collects an email and a password and shows the user agreement. The
 * register button passes both values to RegisterListener only when the agreement box is checked
 * and both fields are non-empty. Otherwise, if the box is unchecked, it shows a toast. The
 * agreement link opens RedeemCode in "AGREEMENT" mode. It first fetches the text on a worker
 * thread if the shared QuickGameSDKImpl.agreementContent field is still null, and after that it
 * reuses the cached text. The static sdkService must be set before that fetch, because it builds
 * the request parameters.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.activity.RedeemCode;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.login.form.InputFormHelper;
import com.torrora.android.sdk.res.values.Id;
import com.torrora.android.sdk.res.values.Layout;
import com.torrora.android.sdk.res.values.StringRes;
import com.torrora.android.sdk.service.QuickGameSdkService;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
  private View rootView = null;
  private FrameLayout maskLayer = null;
  private InputFormHelper presenter = null;
  private CheckBox agreeCheckBox = null;
  private TextView registerButton = null;
  private TextView agreementLink = null;
  private RegisterListener listener = null;

  /**
   * Static, so one service is shared by every instance and must be set through setSdkService
   * before requestAgreement runs.
   */
  public static QuickGameSdkService sdkService;

  public static void setSdkService(QuickGameSdkService sdkService) {
    RegisterFragment.sdkService = sdkService;
  }

  public static RegisterFragment newInstance() {
    RegisterFragment fragment = new RegisterFragment();
    return fragment;
  }

  public void setListener(RegisterListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(Layout.registerFragment, container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews();
    setListeners();
    presenter = new InputFormHelper(getActivity(), rootView);
    presenter.showPassword();
  }

  private void bindViews() {
    maskLayer = (FrameLayout) rootView.findViewById(Id.maskLayer);
    agreeCheckBox = (CheckBox) rootView.findViewById(Id.agreeCheckBox);
    registerButton = (TextView) rootView.findViewById(Id.registerButton);
    agreementLink = (TextView) rootView.findViewById(Id.agreementLink);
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
      }
    });
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(agreeCheckBox.isChecked()) {
          String pwd = presenter.getPassword();
          String userName = presenter.getEmail();
          // Both fields must be non-empty; for example, an email with an empty password does
          // nothing and shows no message.
          if (!"".equals(pwd) & !"".equals(userName)) {
            listener.onRegister(userName, pwd);
          }
        }else{
          presenter.showToast(getString(StringRes.agreementRequired));
        }
      }
    });
    agreementLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null cached agreement means it has not been fetched yet, so the first tap goes to the
        // network and later taps open the screen directly.
        if(QuickGameSDKImpl.agreementContent == null) {
          requestAgreement();
        }else{
          Intent intent = new Intent(getActivity(), RedeemCode.class);
          intent.putExtra("type", "AGREEMENT");
          getActivity().startActivity(intent);
        }
      }
    });
  }

  /**
   * Runs the request on a new thread so that the network call stays off the main thread.
   */
  public void requestAgreement() {
    new Thread() {
      @Override
      public void run() {
        try {
          RequestBuilder requestBuilder = RequestBuilder.buildParams(sdkService, null);
          JSONObject retObj = PayApi.getAgreement(requestBuilder);
          Log.d("RegisterFragment", "agreement=" + retObj.toString());
          // The text is cached and the screen opened only when the response's "result" is true and
          // its data holds an "agreement" string. A missing key throws and is caught below.
          if (retObj.getBoolean("result")) {
            QuickGameSDKImpl.agreementContent = retObj.getJSONObject("data").getString("agreement");
            Intent intent = new Intent(getActivity(), RedeemCode.class);
            intent.putExtra("type", "AGREEMENT");
            getActivity().startActivity(intent);

          } else {
            Log.d("RegisterFragment", "user agreement link error.");
          }
        } catch (Exception e) {
          // Any failure, network or JSON, is only logged, so the tap has no visible effect.
          Log.d("RegisterFragment", "user agreement link error.", e);
        }
      }
    }.start();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Clears the fields each time the fragment starts. The presenter already exists here because
    // onActivityCreated runs before onStart.
    presenter.clearFormValue();
  }

  @Override
  protected void initView(View view) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  public interface RegisterListener {
    void onBack();
    void onRegister(String email, String password);
  }

}
