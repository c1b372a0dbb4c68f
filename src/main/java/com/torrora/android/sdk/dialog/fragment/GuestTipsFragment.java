/*
 * Shows a guest-mode tip with confirm and cancel buttons and a "don't remind" check box. It stores
 * in SharedPreferences whether the tip should appear again. onActivityCreated binds the views and
 * wires the handlers, and hideRemindCheckBox only works if called before then, because bindViews
 * reads the flag once. Each time the fragment stops, the check box state is written to the
 * "guestTipsShow" key in the "information" preferences. isTipsShown reads that key back and
 * returns true when nothing has been stored yet. The back key is consumed and ignored, so the
 * dialog is only left through its buttons.
 */
package com.torrora.android.sdk.dialog.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.resource.values.Id;
import com.torrora.android.sdk.resource.values.Layout;

public class GuestTipsFragment extends BaseFragment {

    public interface Listener {
        public void onConfirm();
        public void onCancel();
    }

    private View rootView = null;

    private TextView cancelButton = null;
    private TextView confirmButton = null;

    private String tipText = "";
    private boolean finishOnBack = false;

    private Listener listener = null;
    private CheckBox remindCheckBox=null;
    private boolean hideCheckBox=false;

    public static GuestTipsFragment newInstance() {
        return new GuestTipsFragment();
    }

    /**
     * Only sets a flag. It takes effect during bindViews, so it must be called before
     * onActivityCreated.
     */
    public void hideRemindCheckBox(){
        hideCheckBox=true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Layout.guestTipsDialog, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        cancelButton = (TextView) rootView.findViewById(Id.cancelButton);
        confirmButton = (TextView) rootView.findViewById(Id.confirmButton);
        remindCheckBox=(CheckBox)rootView.findViewById(Id.remindCheckBox);
        // GONE also removes the box from layout. The hidden box is still read in onStop, so its
        // checked state as inflated decides what gets saved.
        if (hideCheckBox){
            remindCheckBox.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses are swallowed by returning true, so they neither close the dialog
                // nor reach the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishOnBack starts false. When it is true, cancel closes the whole host
                // activity and onCancel is never called.
                if(finishOnBack) {
                    getActivity().finish();
                } else {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }

    @Override
    public void onStop() {
        // For example, if the user ticks the box and the fragment stops, false is stored, and the
        // next isTipsShown call returns false.
        if(remindCheckBox.isChecked()){
            saveTipsShown(false);
        }else{
            saveTipsShown(true);
        }
        // This runs on every stop, not only after confirm or cancel, so backgrounding the app also
        // writes the current box state.
        super.onStop();
    }

    /**
     * 标记游客提示是否弹出，如不再提醒tipsShown=false，否则tipsShown=true
     */
    public void saveTipsShown(boolean tipsShown) {
        SharedPreferences information = getActivity().getSharedPreferences("information",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = information.edit();
        editor.putBoolean("guestTipsShow", tipsShown);
        // commit writes to disk synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    /**
     * 获取游客提示是否弹出的标记
     */
    public boolean isTipsShown(Activity context) {
        SharedPreferences information = context.getSharedPreferences("information",
                Context.MODE_PRIVATE);
        return information.getBoolean("guestTipsShow", true);
    }

	@Override
	protected void initView(View view){
		
	}
	
	@Override
	public boolean onBackPressed(){
		return false;
	}
	
}
