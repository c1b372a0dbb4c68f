/*
 * Shows a run of full-screen splash images, found by probing drawables splash_img_0, splash_img_1
 * and so on until a name is missing. Each image fades in and out on a RelativeLayout.
 * SplashActivityAnimation clears isAnimating when an image's fade ends and calls setImg with the
 * next index. Once the index passes the end of the list, onSplashStop opens the next screen and
 * finishes this one. With no splash_img_0 at all, the next screen opens at once.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏页：依次淡入淡出显示drawable中的splash_img_0、splash_img_1...，结束后启动ExpansionActivity
 */
public class SplashActivity extends Activity {

    public ImageView imageView;

    private RelativeLayout relativeLayout;
    /**
     * setImg ignores calls while this is true. The animation listener clears it before moving to
     * the next image.
     */
    public boolean isAnimating = false;
    /**
     * Drawable ids in the order shown. startSplash fills this list.
     */
    private List<Integer> splashImageIds = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.SDKLog("开始闪屏");
        // Must come before setContentView, which runs later in initSplashLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        startSplash();
    }

    public void startSplash() {
        // getIdentifier returns 0 when no drawable has that name.
        if (getResources().getIdentifier( "splash_img_0", "drawable",getPackageName()) == 0) {
            Tools.SDKLog(" 没有找到闪屏图片 直接启动");
            onSplashStop();
        } else {
            // Probing stops at the first gap. For example, with splash_img_0, _1 and _3, only two
            // images are shown.
            for (int i = 0; ; i++) {
                Tools.SDKLog(" find:" + i);
                int splashId = getResources().getIdentifier(
                        "splash_img_" + i, "drawable",
                        getPackageName());
                if (splashId != 0) {
                    splashImageIds.add(splashId);
                } else {
                    break;
                }
            }
            initSplashLayout();
        }
    }

    public void setImg() {
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(getBackgroundColor());
        relativeLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        relativeLayout.addView(imageView, layoutParams);
        this.setContentView(relativeLayout, relativeLayoutParams);
    }

    /**
     * Builds a 2000 ms set: a fade in from 0 to 500 ms, a hold, then a fade out from 1500 to 2000
     * ms. AnimationSet(false) lets each child keep its own interpolator. setImg(int) builds the
     * same set inline.
     */
    public static Animation createFadeAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeIn);
        set.addAnimation(fadeOut);
        return set;
    }

    public void setImg(int index) {
        // An index past the end of the list ends the splash.
        if (splashImageIds.size() > index ){
            if (!isAnimating) {
                isAnimating = true;
                Tools.SDKLog("s:"+splashImageIds.get(index));
                // Reset to fully opaque before each image, since the end branch below drops alpha
                // to 1 of 255.
                imageView.setImageAlpha(0xFF);
                imageView.setImageResource(splashImageIds.get(index));

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(500);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setStartOffset(1500);
                fadeOut.setDuration(500);

                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(fadeIn);
                animationSet.addAnimation(fadeOut);

                // The listener holds this index and shows index + 1 when the set ends.
                animationSet.setAnimationListener(new SplashActivityAnimation(this,index));
                // The animation runs on the layout, so the background and the image fade together.
                // The layout starts INVISIBLE, so nothing shows before the first fade.
                relativeLayout.startAnimation(animationSet);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 取消imageView显示
            imageView.setImageAlpha(0x01);
            onSplashStop();
        }
    }


    public void onSplashStop() {
        Tools.SDKLog("onSplashStop");
        // The key defaults to true, so while PERMISSION_PUSH is unset, PermissionActivity opens.
        // ExpansionActivity opens only once the key has been stored as false. This class only
        // reads it.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PERMISSION_FIRST_PUSH", MODE_PRIVATE);
        boolean isFirstRequest = sharedPreferences.getBoolean("PERMISSION_PUSH", true);
        startActivity(new Intent(this, isFirstRequest ? PermissionActivity.class : ExpansionActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);/* 淡入淡出 */
        // Finished so that Back does not return to the splash screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the full-screen layout with a centre-cropped image, then starts the first image.
     */
    private void initSplashLayout() {
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(getBackgroundColor());  // 设背景色
        relativeLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        relativeLayout.addView(imageView, layoutParams);

        this.setContentView(relativeLayout, relativeLayoutParams);

        setImg(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tools.SDKLog("onActivityResult");
        // Each result from another activity runs the image probing and the splash again.
        startSplash();
    }

    public int getBackgroundColor() {
        // 0 is a fully transparent colour (alpha 0).
        return 0;// 闪屏背景色
    }

    public void stopSplash() {}
}
