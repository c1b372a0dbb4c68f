/*
 * Read-only model of one gift entry. fromJson fills every field, and missing keys become empty
 * strings, 0 or false through the opt getters.
 */
package com.torrora.android.sdk.facebook.ui.model;

import org.json.JSONObject;

/**
 * 功能模块名字:Facebook 礼包 (邀请礼包 / 点赞礼包), 由服务器返回
 */
public class GiftInfo {

    public static final String TYPE_INVITE = "invite";

    private String id;
    private String type;
    private String title;
    private String description;
    private String inviteText;
    private String likeText;
    private String url;
    /**
     * invitedCount and inviteTarget only carry progress for display; nothing here compares them,
     * and the reached state arrives separately as inviteRewarded.
     */
    private int invitedCount;
    private int inviteTarget;
    private boolean inviteRewarded;
    private boolean likeRewarded;
    private boolean likeClaimed;

    public static GiftInfo fromJson(JSONObject json) {
        GiftInfo gift = new GiftInfo();
        gift.id = json.optString("id");
        gift.type = json.optString("type");
        gift.title = json.optString("title");
        gift.description = json.optString("description");
        gift.inviteText = json.optString("inviteText");
        gift.likeText = json.optString("likeText");
        gift.url = json.optString("url");
        gift.invitedCount = json.optInt("invitedCount");
        gift.inviteTarget = json.optInt("inviteTarget");
        // optBoolean accepts a JSON boolean or the strings "true"/"false", but an integer 1 reads
        // as false, unlike the integer flags in QGUserBindInfo.
        gift.inviteRewarded = json.optBoolean("inviteRewarded");
        gift.likeRewarded = json.optBoolean("likeRewarded");
        gift.likeClaimed = json.optBoolean("likeClaimed");
        return gift;
    }

    public String getId() {
        return id;
    }

    /**
     * An exact match on "invite"; any other type, or a missing one (empty), gives false.
     */
    public boolean isInvite() {
        return TYPE_INVITE.equals(type);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getInviteText() {
        return inviteText;
    }

    public String getLikeText() {
        return likeText;
    }

    public String getUrl() {
        return url;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public int getInviteTarget() {
        return inviteTarget;
    }

    /** 邀请人数已达目标, 奖励可领取 */
    public boolean isInviteRewarded() {
        return inviteRewarded;
    }

    /** 已点赞, 奖励可领取 */
    public boolean isLikeRewarded() {
        return likeRewarded;
    }

    /** 点赞奖励已领取 */
    public boolean isLikeClaimed() {
        return likeClaimed;
    }
}
