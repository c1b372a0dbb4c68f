/*
 * Shows a short non-cancelable wait message that closes itself. show stores the tag as the message
 * text, then starts a daemon Timer whose ticks reach tickHandler on the dialog's Handler thread;
 * the handler counts secondsLeft down and dismisses once it hits -1. onDismiss stops the timer and
 * notifies an optional DismissListener.
 */
package com.torrora.android.sdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrora.android.sdk.utils.DeviceUtils.DrawableIds;
import com.torrora.android.sdk.utils.DeviceUtils.LayoutIds;
import com.torrora.android.sdk.utils.DeviceUtils.WidgetIds;

import java.util.Timer;
import java.util.TimerTask;

public class WaitDialog extends DialogFragment {

    String message;
    Timer timer;
    /**
     * Counts 200 ms ticks, not seconds: ticks at 1.0, 1.2 and 1.4 s take 2 to -1, and the tick at
     * 1.6 s after show dismisses.
     */
    int secondsLeft = 2;
    float density;
    private DismissListener listener = null;
    public static WaitDialog newInstance() {

        WaitDialog fragment = new WaitDialog();
        return fragment;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

        LayoutInflater inflate = getActivity().getLayoutInflater();
        View view  = inflate.inflate(LayoutIds.wait_dialog, null);
        TextView messageView = (TextView) view.findViewById(WidgetIds.wait_dialog_message);
        messageView.setText(message);

        WindowManager.LayoutParams wlp=new WindowManager.LayoutParams();
        // Fixed 280 x 60 dp window; density 3.0 gives 840 x 180 pixels.
        wlp.width = (int) ((density)*280);
        wlp.height = (int) ((density)*60);
        wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getDialog().setContentView(view,wlp);
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableIds.dialog_background));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the user from closing the dialog; only the timer
                // ends it.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        return null;
    }

    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (secondsLeft == -1) {
                dismiss();
            } else {
                secondsLeft -= 1;
            }
        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        // message must be set before super.show, because the view that reads it is built later
        // when the transaction runs.
        message = tag;
        super.show(manager, tag);
        // Each show resets the count and replaces any running timer, so showing again restarts the
        // full 1.6 s wait.
        secondsLeft = 2;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                tickHandler.sendEmptyMessage(1);
            }
        };
        timer.scheduleAtFixedRate(task, 1000, 200);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops further ticks, and the listener hears about every dismissal,
        // whether by timer or otherwise.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if(listener == null) {
            return;
        }
        listener.onDismissed();
    }

    public interface DismissListener{
        public void onDismissed();
    }
}
