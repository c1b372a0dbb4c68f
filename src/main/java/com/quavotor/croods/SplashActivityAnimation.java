/*
 * Moves the splash on. When one image's fade set ends, it clears SplashActivity.isAnimating and
 * asks setImg for the next index, which either shows that image or ends the splash.
 */
package com.quavotor.croods;

import android.view.animation.Animation;

class SplashActivityAnimation implements Animation.AnimationListener {
    private SplashActivity mSplash;
    private int imageIndex;
    SplashActivityAnimation(SplashActivity splashActivity,int index){
        mSplash = splashActivity;
        imageIndex = index;
    }
    @Override
    public final void onAnimationEnd(Animation animation) {
        // 动画结束后显示下一张图片
        imageIndex++;
        Tools.SDKLog("onAnimationEnd:" + imageIndex);
        mSplash.isAnimating = false;
        mSplash.setImg(imageIndex);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}
}
