/*
 * Shows a short message dialog that closes itself about one second after it is shown. A static
 * nested Handler receives a delayed message from either show overload and dismisses the dialog
 * through a weak reference. onDismiss removes that pending message and then passes the event to an
 * optional listener. The text comes from the "info" argument that newInstance places in the
 * fragment arguments.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.res.values.Id;
import com.torrora.android.sdk.res.values.Layout;
import com.torrora.android.sdk.res.values.Style;

import java.lang.ref.WeakReference;

public class AutoDismissDialog extends DialogFragment {

  /**
   * Built during field initialisation, so the no-argument Handler constructor binds it to the
   * Looper of the thread that creates the fragment.
   */
  public final DismissHandler dismissHandler = new DismissHandler(this);
  private TextView messageView;
  private String info;
  private DialogInterface.OnDismissListener dismissListener;

  /**
   * The type is unboxed by putInt, so passing a null type throws a NullPointerException.
   */
  public static AutoDismissDialog newInstance(Integer type, String info){
    AutoDismissDialog dismissDialog = new AutoDismissDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("type", type);
    bundle.putString("info", info);
    dismissDialog.setArguments(bundle);
    return dismissDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, Style.dialogTheme);
    Bundle args = getArguments();
    if(args!=null) {
      info = args.getString("info");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(Layout.autoDismissDialog, container);
    messageView = (TextView) view.findViewById(Id.messageText);
    messageView.setText(info);
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Removes the pending auto-close message (what = 1), so a dialog closed early does not get a
    // second dismiss call.
    dismissHandler.removeMessages(1);
    super.onDismiss(dialog);
    if(dismissListener == null) return;
    dismissListener.onDismiss(dialog);
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    this.dismissListener = listener;
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // Posts the message before the transaction is committed, while the other overload posts it
    // after super.show.
    dismissHandler.sendEmptyMessageDelayed(1, 1000);
    return super.show(transaction, tag);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
    dismissHandler.sendEmptyMessageDelayed(1, 1000);
  }

  // Closes the dialog when the delayed message arrives, one second after it is shown.
  public static class DismissHandler extends Handler {
    /**
     * A weak reference lets a queued message outlive the fragment without keeping it in memory.
     */
    WeakReference<AutoDismissDialog> fragmentRef;

    public DismissHandler(AutoDismissDialog dialog) {
      this.fragmentRef = new WeakReference<>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      AutoDismissDialog dialog = fragmentRef.get();
      if (dialog != null) {
        // Dismisses allowing state loss because the message can arrive after the host has saved
        // its state.
        dialog.dismissAllowingStateLoss();
      }
    }
  }
}
