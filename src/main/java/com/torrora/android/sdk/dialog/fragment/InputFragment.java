/*
 * A full-screen input form that passes one typed value back through InputListener. The back key
 * and taps on the mask layer both call onBack. The confirm button reads the account from
 * ConfirmPresenter and submits it only when it is not empty. A listener must be set before the
 * user interacts, because every handler calls it without a null check.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.login.form.ConfirmPresenter;
import com.torrora.android.sdk.res.values.Id;
import com.torrora.android.sdk.res.values.Layout;

public class InputFragment extends BaseFragment {
  private View rootView = null;
  private FrameLayout maskLayer = null;
  private ConfirmPresenter presenter = null;
  private TextView confirmButton = null;
  private InputListener listener = null;

  public static InputFragment newInstance() {
    InputFragment fragment = new InputFragment();
    return fragment;
  }

  public void setListener(InputListener listener) {
    this.listener = listener;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(Layout.inputFragment, container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The views are bound and listeners wired before the presenter exists, but clicks cannot
    // arrive until the view is on screen, and by then the presenter is set.
    bindViews();
    setListeners();
    presenter = new ConfirmPresenter(getActivity(), rootView);
  }

  private void bindViews() {
    maskLayer = (FrameLayout) rootView.findViewById(Id.maskLayer);
    confirmButton = (TextView) rootView.findViewById(Id.confirmButton);
  }

  private void setListeners() {
    // The root takes focus so that its key listener receives the back key.
    rootView.setFocusableInTouchMode(true);
    rootView.requestFocus();
    rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on key-down, so one back press calls onBack once rather than again on key-up.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
              listener.onBack();
              // Returning true consumes the back key, so the host does not also handle it.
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
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String input = presenter.getAccount();
        // An empty account ends the click silently, with no message to the user.
        if("".equals(input)) return;
        listener.onSubmit(input);
      }
    });
  }

  @Override
  protected void initView(View view) {

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  public interface InputListener {
    void onBack();
    void onSubmit(String input);
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
