/*
 * Shows like gifts in a ListView using FacebookGridAdapter, turning each GiftInfo into a
 * FacebookGridItem. Each item carries a badge for claimed, rewarded or pending. Row clicks are
 * forwarded to the host activity, which must implement ItemClickListener. The adapter exists only
 * after onActivityCreated, so gifts can be added or cleared only after that.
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
import com.torrora.android.sdk.facebook.adapter.FacebookGridAdapter;
import com.torrora.android.sdk.facebook.ui.item.FacebookGridItem;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.res.R;

public class LikeGiftFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private FacebookGridAdapter adapter;
    /**
     * Taken from the host context in onAttach and set to null in onDetach. A click that arrives
     * without a host is ignored.
     */
    private ItemClickListener listener;


    public static LikeGiftFragment newInstance() {
        LikeGiftFragment fragment = new LikeGiftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.like_gift_fragment, container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is wired here instead of in the empty initView. The inflated rootView is
        // available by this point.
        initListView(rootView);
    }

    private void initListView(View root) {

        listView = (ListView) root.findViewById(R.id.like_list);
        listView.setVisibility(View.VISIBLE);
        adapter = new FacebookGridAdapter(getContext());

        adapter.setOnItemClickListener(new FacebookGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, FacebookGridAdapter.ItemViewHolder holder) {
                if (listener != null) {
                    listener.onLikeItemClick(view, position);
                }
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * Uses the adapter created in initListView. It must not be called before onActivityCreated.
     */
    public void addGift(GiftInfo gift) {
        adapter.addItem(toAdapterItem(gift));
    }

    private FacebookGridItem toAdapterItem(GiftInfo gift) {
        // Only the like text is logged. The grid item has no count or target fields, unlike the
        // invite rows.
        Log.d("LikeGiftFragment", gift.getLikeText());
        return new FacebookGridItem(gift.getTitle(),
                gift.getDescription(),
                R.drawable.like_gift_icon,
                getBadgeId(gift)
        );
    }

    /**
     * Get facebook item badge id base on facebook giftInfo's state
     */
    private Integer getBadgeId(GiftInfo gift) {
        // The order of the checks matters. A gift that is both claimed and rewarded shows the
        // claimed badge. A gift that is neither shows the pending badge, so this method never
        // returns null.
        if (gift.isLikeClaimed()) {
            return R.drawable.claimed_badge;
        }
        if (gift.isLikeRewarded()) {
            return R.drawable.reward_badge;
        }
        return R.drawable.pending_badge;
    }

    public void clearGifts() {
        adapter.clear();
    }

    @Override
    protected void initView(View root) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface ItemClickListener {
        void onLikeItemClick(View v, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity lacks ItemClickListener.
        listener = (ItemClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
