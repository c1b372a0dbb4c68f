/*
 * Shows a confirmation dialog and passes the user's choice to a host-supplied Listener, reading
 * the account text through a ConfirmPresenter built over the inflated view. onCreateView inflates
 * the layout. onActivityCreated then binds the overlay and submit button, wires the key and click
 * handlers, and creates the presenter. The back key and overlay taps both lead to onBack, and
 * submit leads to onConfirm. setListener has to be called before the user can interact, because
 * every handler calls the listener without a null check.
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
import com.torrora.android.sdk.resource.values.Id;
import com.torrora.android.sdk.resource.values.Layout;

public class ConfirmFragment extends BaseFragment {

    /**
     * The host implements these callbacks. onConfirm receives the presenter's account text, and
     * onBack covers both the back key and overlay taps.
     */
    public interface Listener {
        public void onConfirm(String account);
        public void onBack();
    }

    private View rootView = null;
    private FrameLayout overlay = null;
    private ConfirmPresenter presenter = null;

    private TextView submitButton = null;

    private Listener listener = null;

    public static ConfirmFragment newInstance() {
        return new ConfirmFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the container attaches the returned view itself. The
        // view is kept because bindViews and the presenter look up their children under it.
        rootView = inflater.inflate(Layout.confirmDialog, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run first, because setupListeners dereferences overlay and submitButton
        // right away.
        bindViews();
        setupListeners();

        presenter = new ConfirmPresenter(getActivity(), rootView);
    }

    private void bindViews() {
        overlay = (FrameLayout) rootView.findViewById(Id.overlay);

        submitButton = (TextView) rootView.findViewById(Id.submitButton);
    }

    private void setupListeners() {
        // The root must be focusable in touch mode and hold focus, or the OnKeyListener below
        // would never receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so a single back press calls onBack once instead
                // of again on ACTION_UP. Returning true consumes that press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        listener.onBack();

                        return true;
                    }
                }
                return false;
            }
        });

        // A tap on the overlay outside the dialog is treated the same as pressing back.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = presenter.getAccount();
                // Only an exactly empty string is rejected, leaving the dialog open with no
                // callback. A null account fails this equals check, so it still reaches onConfirm.
                if("".equals(account)) {
                    return;
                }
                listener.onConfirm(account);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
