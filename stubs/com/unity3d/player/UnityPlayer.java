// Stand-in for the Unity engine's player view (com.unity3d.player, not served by any registry):
// records each UnitySendMessage and the lifecycle calls the hosting activity passes on.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message the game would receive, as "obj.method(msg)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public boolean paused = true;
    public boolean hasFocus;
    public boolean quit;
    public Configuration configuration;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        String m = obj + "." + method + "(" + msg + ")";
        messages.add(m);
        System.out.println("UnitySendMessage " + m);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void windowFocusChanged(boolean focus) {
        hasFocus = focus;
    }

    public void configurationChanged(Configuration config) {
        configuration = config;
    }

    public void quit() {
        quit = true;
        paused = true;
        removeAllViews();
    }
}
