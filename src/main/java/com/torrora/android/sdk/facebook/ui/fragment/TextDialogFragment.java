/*
 * Shows a short text in a dialog with no title. The text is passed as the "content" argument, so
 * it survives recreation of the fragment. Touching the content dismisses the dialog. Other code
 * can also close it by sending any Message to handler. A set onDismissListener is told of each
 * dismissal after the DialogFragment's own handling.
 */
package com.torrora.android.sdk.facebook.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.res.R;

import java.lang.ref.WeakReference;

/**
 * 功能模块名字:信息提示布局
 */
public class TextDialogFragment extends DialogFragment {

    private View rootView;
    private TextView contentView;
    private String content;

    /**
     * Any message on this handler closes the dialog. It only holds a weak reference, so a delayed
     * message does not keep a closed fragment in memory.
     */
    public final DismissHandler handler = new DismissHandler(this);

    private DialogInterface.OnDismissListener onDismissListener;

    public static TextDialogFragment newInstance(String content) {
        TextDialogFragment fragment = new TextDialogFragment();
        Bundle args = new Bundle();
        args.putString("content",content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the dialog theme. This has to run in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.text_dialog_theme);
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without an attachToRoot argument, inflate attaches the view to container only when
        // container is not null.
        rootView = inflater.inflate(R.layout.text_dialog, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentView = (TextView) rootView.findViewById(R.id.content_text);
        // Setting the text here works because onCreateView has already set rootView and onCreate
        // has already read content from the arguments.
        contentView.setText(content);
        setTouchToDismiss();
    }

    /**
     * Set the root view on touch listener. When touch, dismiss the dialog.
     */
    public void setTouchToDismiss() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the first touch anywhere on the content
                // view closes the dialog.
                dismiss();
                return true;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener == null) {
            return;
        }
        // The listener is called after super.onDismiss, so the DialogFragment's own dismissal work
        // runs first.
        onDismissListener.onDismiss(dialog);
    }

    /**
     * 收到消息时关闭对话框
     */
    public static class DismissHandler extends Handler {
        WeakReference<TextDialogFragment> fragment;

        public DismissHandler(TextDialogFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null after the fragment has been garbage-collected. Such a message is then
            // ignored.
            TextDialogFragment fragment = this.fragment.get();
            if (fragment == null) {
                return;
            }
            // The allowing-state-loss variant still works after the activity has saved its state,
            // which can be the case when a delayed message arrives.
            fragment.dismissAllowingStateLoss();
        }
    }
}
