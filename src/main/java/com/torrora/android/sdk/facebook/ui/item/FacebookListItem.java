/*
 * Immutable row model for the invite-reward list. The constructor fixes the text and icons and
 * turns the two invite counts into footer strings once, and the getters only hand them back. For
 * example, 3 invited against a target of 10 gives the footer "3" and the sub-footer "/10".
 */
package com.torrora.android.sdk.facebook.ui.item;

/**
 * 功能模块名字:邀请礼包列表的一行 (右侧为徽章或 "已邀请/目标" 人数)
 */
public class FacebookListItem {

    private final String title;
    private final String subtitle;
    private final int leftIconRes;
    private final Integer rightIconRes;
    private final String footerText;
    private final String footerSubText;

    /**
     * The two counts are not compared with each other, so 12 invited against a target of 10 still
     * gives "12" and "/10".
     */
    public FacebookListItem(String title, String subtitle, int leftIconRes, Integer rightIconRes,
                            int invitedCount, int inviteTarget) {
        this.title = title;
        this.subtitle = subtitle;
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        this.footerText = String.valueOf(invitedCount);
        this.footerSubText = "/" + inviteTarget;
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

    /** null: 不显示徽章, 显示人数 */
    public Integer getRightIconRes() {
        return rightIconRes;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getFooterSubText() {
        return footerSubText;
    }
}
