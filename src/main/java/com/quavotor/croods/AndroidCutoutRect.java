/*
 * Computes the part of the screen a game can draw in while keeping clear of a display notch, as
 * {left, top, right, bottom, screen width, screen height} in pixels. GetRectArea is the entry
 * point. It stores the activity in the shared static field and picks one vendor probe by
 * manufacturer. It then takes a notch height from index 1 of that vendor's result, doubles it, and
 * trims that amount from edges chosen by the current display rotation. Every helper reads the
 * static activity, so SetMainActivity or GetRectArea must run before any helper is called
 * directly, or the helper throws a NullPointerException.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AndroidCutoutRect
{
    private static final String TAG = "--------screenRectArea";
    /**
     * Shared by every helper below. It is overwritten by SetMainActivity and by each GetRectArea
     * call, and never cleared, so it holds the last activity passed in.
     */
    private static Activity mMainActivity = null;

    public static final int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020;// 是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VIVO_MARK = 0x00000008;// 是否有圆角
    public static final boolean NoTouchPos[] = new boolean[] { true, false, false, false };


    public static void SetMainActivity(Activity activity)
    {
        mMainActivity = activity;
    }
    //调用GetRectArea返回{l,t,r,b,屏幕宽度,屏幕高度}
    public static int[] GetRectArea(Activity activity) {
        int[] retValue = null;
        mMainActivity = activity;
        GetTargetSdkVer();
        // Only the first matching branch runs. Each vendor helper returns an array whose index 1
        // is read as the notch height; index 0 is ignored here. Huawei gets no prior cutout check
        // because RectSize_HuaWei makes its own, and its no-notch result {0, 0, w, h} also has 0
        // at index 1.
        if(Tools.IsManuFacturer("HUAWEI")) {
            retValue = RectSize_HuaWei();
        }
        else if(Tools.IsManuFacturer("VIVO") && isCutout_VIVO()) {
            retValue = RectSize_VIVO();
        }
        else if((Tools.IsManuFacturer("MIUI") || Tools.IsManuFacturer("XIAOMI")) && isCutout_MIUI()) {
            retValue = RectSize_MIUI();
        }
        else if(Tools.IsManuFacturer("OPPO") && isCutout_OPPO()) {
            retValue = RectSize_OPPO();
        } else {
            // Unknown vendors, and known vendors whose probe finds no cutout, get a zero notch
            // height, so the full display rectangle comes back.
            retValue = new int[] { 0, 0};
        }


        // w and h are read from the default display's current metrics, so they follow the current
        // orientation.
        int[] screenWh = GetFullScreenRect();
        int w = screenWh[2];
        int h = screenWh[3];
        int rotation = GetScreenRotation();
        int[] rect = null;

        // 刘海高度按两倍预留
        retValue[1] *= 2;
        

        // Example on a 1080x2340 panel with an 80 px notch, doubled to 160. ROTATION_0 gives {0,
        // 0, 1080, 2180}, trimming only the bottom. In landscape, 2340x1080, ROTATION_90 gives
        // {160, 0, 2180, 1080}, trimming both sides. ROTATION_180 gives {0, 160, 1080, 2180},
        // trimming top and bottom. Any other rotation gives {0, 0, 2180, 1080}, trimming only the
        // right.
        if(rotation == Surface.ROTATION_0) {
            rect = new int[] {0, 0, w, h - retValue[1], 0, 0};
        }
        else if(rotation == Surface.ROTATION_90) {
            rect = new int[] {retValue[1], 0, w - retValue[1], h, 0, 0};
        }
        else if(rotation == Surface.ROTATION_180) {
            rect = new int[] {0, retValue[1], w, h - retValue[1], 0, 0};
        }
        else {
            rect = new int[] {0, 0, w - retValue[1], h, 0, 0};
        }

        // Indices 4 and 5 hold the untrimmed display size, whichever branch built the first four
        // values.
        rect[4] = screenWh[2]; // 屏幕宽度
        rect[5] = screenWh[3]; // 屏幕高度

        return rect;
    }

    /**
     * Returns the app's own targetSdkVersion from its package info, or 0 when the lookup throws
     * NameNotFoundException.
     */
    public static int GetTargetSdkVer() {
        Context context = mMainActivity.getApplicationContext();
        int target = 0;
        try {
            target = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Returns {width, height} in pixels of the default display in its current orientation.
     * GetFullScreenRect reads the same metrics but returns them as a {0, 0, width, height}
     * rectangle.
     */
    public static int[] GetScreenWH() {
        Context context = mMainActivity.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int[] wh = new int[] { dm.widthPixels, dm.heightPixels};
        return wh;
    }

    public static int[] GetFullScreenRect() {
        // 屏幕宽度（像素）
        Context context = mMainActivity.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int rect[] = new int[] {0, 0, dm.widthPixels, dm.heightPixels};
        return rect;
    }

    /**
     * Returns one of the Surface.ROTATION_* constants; GetRectArea and RectSize_VIVO branch on
     * those values.
     */
    public static int GetScreenRotation() {
        Context context = mMainActivity.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return wm.getDefaultDisplay().getRotation();
    }


    /**
     *  返回宽高
     */
    // 华为
    static int[] RectSize_HuaWei() {
        Context context = mMainActivity.getApplicationContext();
        // 判断是否有刘海屏
        boolean ret = false;
        // The first reflective call on the vendor notch utility decides whether a notch exists. If
        // the class or method cannot be loaded or invoked, ret stays false and the method returns
        // the full-screen rectangle, whose index 1 is 0.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        }

        if(!ret)
            return GetFullScreenRect();

        int[] rect = new int[] {0, 0};

        // 获取刘海尺寸：width、height
        int[] NotchSize = new int[2];
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            NotchSize = ((int[]) get.invoke(HwNotchSizeUtil));
            // The result is {display height, notch height}. If getNotchSize fails, the {0, 0} set
            // above is returned instead.
            rect = new int[] { GetScreenWH()[1], NotchSize[1] };
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        }
        return rect;
    }

    // VIVO规则
    static boolean isCutout_VIVO() {
        // Asks the vendor FtFeature class whether the notch flag is supported. A missing class or
        // method, or any failure in the call, leaves the result false, and the finally block logs
        // the outcome on every path.
        boolean hasNotch = false;
        Context context = mMainActivity.getApplicationContext();
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport",int.class);
            hasNotch = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO_MARK);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } catch (Throwable e) {
            // 其他错误同样视为无刘海
            hasNotch = false;
        } finally {
            Log.e(TAG, "RectSize_VIVO: boolean:"+hasNotch);
        }
        return hasNotch;
    }

    static int[] RectSize_VIVO() {
        // Repeats the isCutout_VIVO probe, so the reflective call runs twice per GetRectArea on
        // these devices. With no notch it returns {width, height}.
        if(!isCutout_VIVO()) {
            return GetScreenWH();
        }

        // The height reported is the platform status_bar_height dimension in pixels, not a size
        // read from the notch itself.
        Resources resources = mMainActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);

        int[] rect = GetFullScreenRect();
        int rotation = GetScreenRotation();


        // All four rotation branches return the same {display width, status bar height} pair, so
        // rotation never changes the result.
        if(rotation == Surface.ROTATION_0) {
            return new int[] { rect[2] , statusBarHeight};
        }
        else if(rotation == Surface.ROTATION_90) {
            return new int[] { rect[2], statusBarHeight};
        }
        else if(rotation == Surface.ROTATION_270) {
            return new int[] { rect[2], statusBarHeight};
        }

        return new int[] { rect[2], statusBarHeight};

    }
    /*

        OPPO


    */
    static boolean isCutout_OPPO() {

        Context context = mMainActivity.getApplicationContext();
        // A notch is reported only when the package manager lists this vendor system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    static int[] RectSize_OPPO() {
        if(!isCutout_OPPO()) {
            return GetScreenWH();
        }
        else {
            // The notch height is fixed at 80 px; index 0 holds the display height.
            return new int[] { GetScreenWH()[1], 80 };
        }
    }

    /*

        MIUI


    */
    static boolean isCutout_MIUI() {
        Context context = mMainActivity.getApplicationContext();
        try {
            // Reads the ro.miui.notch system property through the hidden SystemProperties.getInt,
            // with 0 as the default; a value of 1 means a notch. Otherwise a positive platform
            // notch_height dimension also counts. Any exception or error returns false.
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            final Class<?>[] paramTypes = new Class<?>[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            final Object[] params = new Object[2];
            params[0] = "ro.miui.notch";
            params[1] = 0;
            Integer isNotch = (Integer) getInt.invoke(SystemProperties, params);
            if (isNotch.equals(1)){
                return true;
            }

            int resourceId = context.getResources().getIdentifier("notch_height", "dimen",
                    "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                int notchHeight = context.getResources().getDimensionPixelSize(resourceId);
                if (notchHeight > 0){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e){
            return false;
        }

        return false;
    }

    static int[] RectSize_MIUI() {
        Context context = mMainActivity.getApplicationContext();
        // getIdentifier returns 0 when the dimension is absent, which selects the fixed 90 px
        // height. Index 0 is rect[1], which is always 0.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int rect[] = GetFullScreenRect();
        try {
            if (resourceId > 0) {
                return new int[] { rect[1], context.getResources().getDimensionPixelSize(resourceId) };
            }

            return new int[] { rect[1] , 90};
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new int[] { 0, 0 };
    }
}
