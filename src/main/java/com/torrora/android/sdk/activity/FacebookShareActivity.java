/*
 * Shows Facebook invite and like gifts for the role given in the intent's serverInfo and roleInfo
 * extras, and sends the matching invite, like or reward-claim requests. The gift list is fetched
 * on a background thread and applied on the UI thread, where each gift goes to the invite side or
 * the like side by its type. Each action also runs on its own thread. A successful action shows a
 * message and reloads the list; a failed one shows the server's error.
 */
package com.torrora.android.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.facebook.ui.fragment.InviteGiftFragment;
import com.torrora.android.sdk.facebook.ui.fragment.LikeGiftFragment;
import com.torrora.android.sdk.facebook.ui.fragment.TextDialogFragment;
import com.torrora.android.sdk.facebook.ui.fragment.WebImageFragment;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能模块名字:Facebook 邀请/点赞礼包 (extras: serverInfo, roleInfo)
 */
public class FacebookShareActivity extends FragmentActivity
        implements InviteGiftFragment.ItemClickListener, LikeGiftFragment.ItemClickListener {

    private static final String TAG = "FacebookShareActivity";

    private String serverId;
    private String roleId;
    private InviteGiftFragment inviteFragment;
    private LikeGiftFragment likeFragment;
    private WebImageFragment webFragment;
    /**
     * Kept in the same order as the rows of the matching fragment, so a click position indexes
     * this list; showGifts clears and refills both together.
     */
    private final List<GiftInfo> inviteGifts = new ArrayList<>();
    private final List<GiftInfo> likeGifts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_facebook_share);
        serverId = getIntent().getStringExtra("serverInfo");
        roleId = getIntent().getStringExtra("roleInfo");
        inviteFragment = InviteGiftFragment.newInstance();
        likeFragment = LikeGiftFragment.newInstance();
        webFragment = WebImageFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.qg_facebook_invite_container, inviteFragment)
                .add(R.id.qg_facebook_like_container, likeFragment)
                .add(R.id.qg_facebook_web_container, webFragment)
                .commit();
        loadGifts();
    }

    /** 从服务器取角色的礼包并刷新列表 */
    private void loadGifts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No gift is given, so only serverId and roleId are sent.
                final JSONObject response = PayApi.requestFacebookGifts(buildParams(null));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGifts(response);
                    }
                });
            }
        }).start();
    }

    private void showGifts(JSONObject response) {
        // A late answer for a closing screen, or a refused one, is only logged, and the current
        // lists stay as they are.
        if (isFinishing() || !response.optBoolean("result")) {
            Log.e(TAG, "get gifts failed: " + response);
            return;
        }
        inviteGifts.clear();
        likeGifts.clear();
        inviteFragment.clearGifts();
        likeFragment.clearGifts();
        JSONArray gifts = response.optJSONObject("data").optJSONArray("gifts");
        // A missing gifts array counts as empty, leaving both sides cleared.
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            GiftInfo gift = GiftInfo.fromJson(gifts.optJSONObject(i));
            if (gift.isInvite()) {
                inviteGifts.add(gift);
                inviteFragment.addGift(gift);
            } else {
                likeGifts.add(gift);
                likeFragment.addGift(gift);
            }
        }
    }

    /**
     * Passing null leaves out giftId, so the list request sends only serverId and roleId, while
     * every action also sends the gift's id.
     */
    private Map<String, String> buildParams(GiftInfo gift) {
        Map<String, Object> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        if (gift != null) {
            params.put("giftId", gift.getId());
        }
        return RequestBuilder.buildParams(this, params);
    }

    @Override
    public void onInviteItemClick(View v, int position) {
        GiftInfo gift = inviteGifts.get(position);
        // An invite whose reward is ready is claimed; otherwise an invite request is sent and the
        // gift's invite text becomes the success message.
        if (gift.isInviteRewarded()) {
            sendAction(gift, true, null);
        } else {
            sendAction(gift, false, gift.getInviteText());
        }
    }

    @Override
    public void onLikeItemClick(View v, int position) {
        GiftInfo gift = likeGifts.get(position);
        // Three cases: an already claimed like only shows its text and sends no request, a
        // rewarded one is claimed, and otherwise the gift's page opens in the web fragment while
        // the like is recorded.
        if (gift.isLikeClaimed()) {
            showText(gift.getLikeText());
        } else if (gift.isLikeRewarded()) {
            sendAction(gift, true, null);
        } else {
            webFragment.loadUrl(gift.getUrl());
            sendAction(gift, false, gift.getLikeText());
        }
    }

    /** 邀请/点赞 (claim=false) 或领取奖励 (claim=true), 完成后显示文字并刷新列表 */
    private void sendAction(final GiftInfo gift, final boolean claim, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = buildParams(gift);
                // claim takes priority over the gift's type; otherwise invite gifts go to the
                // invite endpoint and all others to the like endpoint.
                final JSONObject response = claim ? PayApi.requestFacebookClaim(params)
                        : gift.isInvite() ? PayApi.requestFacebookInvite(params) : PayApi.requestFacebookLike(params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (response.optBoolean("result")) {
                            JSONObject data = response.optJSONObject("data");
                            // The caller's text wins, then the server's data.message, then an
                            // empty string; a claim passes null, so the server's message is shown.
                            showText(text != null ? text : data == null ? "" : data.optString("message"));
                            loadGifts();
                        } else {
                            JSONObject error = response.optJSONObject("error");
                            // The error may be an object carrying a message or a plain string
                            // under the same key.
                            showText(error == null ? response.optString("error") : error.optString("message"));
                        }
                    }
                });
            }
        }).start();
    }

    private void showText(String text) {
        // commitAllowingStateLoss lets the dialog be added even when the answer arrives after the
        // activity saved its state.
        getSupportFragmentManager().beginTransaction().add(TextDialogFragment.newInstance(text), "text_dialog").commitAllowingStateLoss();
    }
}
