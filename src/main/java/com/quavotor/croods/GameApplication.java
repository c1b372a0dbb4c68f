/*
 * Application subclass that adds nothing beyond MultiDexApplication's own startup.
 */
package com.quavotor.croods;

import android.support.multidex.MultiDexApplication;

public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
