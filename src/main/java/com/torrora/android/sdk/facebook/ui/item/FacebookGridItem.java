/*
 * Immutable row model: a title, a subtitle, and drawable resource ids for the left icon and the
 * right badge.
 */
package com.torrora.android.sdk.facebook.ui.item;

/**
 * 功能模块名字:点赞礼包列表的一项 (右侧为状态徽章)
 */
public class FacebookGridItem {

    private final String title;
    private final String subtitle;
    private final int leftIconRes;
    private final int rightIconRes;

    /**
     * Both icon ids are plain ints, so swapping the last two arguments still compiles and only
     * shows up on screen.
     */
    public FacebookGridItem(String title, String subtitle, int leftIconRes, int rightIconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }
}
