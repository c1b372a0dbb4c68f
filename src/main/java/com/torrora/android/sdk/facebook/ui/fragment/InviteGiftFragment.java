/*
 * Shows invite gifts as rows in a ListView using FacebookListAdapter. addGift turns each GiftInfo
 * into a FacebookListItem, with a reward badge only on gifts whose invite reward was granted. Row
 * clicks go to the host activity, which must implement ItemClickListener. The adapter is created
 * in onActivityCreated, so addGift and clearGifts work only after that point.
 */
package com.torrora.android.sdk.facebook.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.facebook.adapter.FacebookListAdapter;
import com.torrora.android.sdk.facebook.ui.item.FacebookListItem;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.res.R;

/**
 * 功能模块名字:显示可邀请的user
 */
public class InviteGiftFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private FacebookListAdapter adapter;
    /**
     * Set from the host context in onAttach and cleared in onDetach. Clicks while detached are
     * dropped.
     */
    private ItemClickListener listener;

    public static InviteGiftFragment newInstance() {
        Bundle args = new Bundle();
        InviteGiftFragment fragment = new InviteGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.invite_gift_fragment, container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is built here and not in initView, which is left empty. rootView is already set
        // by onCreateView at this point.
        initListView(rootView);
    }

    private void initListView(View root) {
        listView = (ListView) root.findViewById(R.id.invite_list);
        listView.setVisibility(View.VISIBLE);
        adapter = new FacebookListAdapter(getContext());
        adapter.setOnItemClickListener(new FacebookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, FacebookListAdapter.ItemViewHolder holder) {
                if (listener != null) {
                    listener.onInviteItemClick(view, position);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Needs the adapter from initListView. If onActivityCreated has not run yet, adapter is still
     * null.
     */
    public void addGift(GiftInfo gift) {
        adapter.addItem(toAdapterItem(gift));
    }

    private FacebookListItem toAdapterItem(GiftInfo gift) {
        Log.d("InviteGiftFragment", gift.getInviteText());
        // Invite rows also carry the invited count and the invite target, so a row can show
        // progress toward its target.
        return new FacebookListItem(gift.getTitle(),
                gift.getDescription(),
                R.drawable.invite_gift_icon,
                getBadgeId(gift),
                gift.getInvitedCount(),
                gift.getInviteTarget());
    }

    /**
     * Get facebook item badge id base on facebook giftInfo's state
     */
    private Integer getBadgeId(GiftInfo gift) {
        // Returns null when the reward is not granted, which means the row gets no badge. That is
        // why the return type is Integer and not int.
        if (gift.isInviteRewarded()) {
            return R.drawable.reward_badge;
        }
        return null;
    }

    public void clearGifts() {
        adapter.clear();
    }

    public interface ItemClickListener {
        void onInviteItemClick(View v, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // ItemClickListener. A host without this interface cannot use this fragment.
        listener = (ItemClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void initView(View root) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
