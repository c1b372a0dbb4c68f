/*
 * Supplies list rows for FacebookListItem entries, each row showing a title, subtitle, left icon,
 * two footer texts and, on its right, either an icon or a layout. getView inflates a row only when
 * no recycled view is offered, caches its child views in an ItemViewHolder kept as the view tag,
 * and fills them from the item at the position. Clicks on the right icon or the right layout go to
 * the one listener set through setOnItemClickListener. addItem and clear change the backing list
 * and notify the list to redraw.
 */
package com.torrora.android.sdk.facebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.facebook.ui.item.FacebookListItem;
import com.torrora.android.sdk.resource.Res;

import java.util.ArrayList;

public class FacebookListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<FacebookListItem> items;

    private OnItemClickListener itemClickListener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    public FacebookListAdapter(Context context) {
        items = new ArrayList<FacebookListItem>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FacebookListItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id, so an id names a slot rather than a particular item once
        // clear and addItem refill the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemViewHolder;
        View view;
        // With no recycled row the layout is inflated and all seven child views are looked up once
        // and cached in the tag; a recycled row takes its holder back from the tag.
        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();
            view = inflater.inflate(Res.Layout.facebook_list_item, null);
            itemViewHolder.titleView = view.findViewById(Res.Id.list_item_title);
            itemViewHolder.subtitleView = view.findViewById(Res.Id.list_item_subtitle);
            itemViewHolder.leftIcon = view.findViewById(Res.Id.list_item_left_icon);
            itemViewHolder.rightIcon = view.findViewById(Res.Id.list_item_right_icon);
            itemViewHolder.footerText = view.findViewById(Res.Id.list_item_footer_text);
            itemViewHolder.footerSubText = view.findViewById(Res.Id.list_item_footer_sub_text);
            itemViewHolder.rightLayout = view.findViewById(Res.Id.list_item_right_layout);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder)convertView.getTag();
            view = convertView;
        }
        itemViewHolder.titleView.setText(items.get(position).getTitle());
        itemViewHolder.subtitleView.setText(items.get(position).getSubtitle());
        itemViewHolder.leftIcon.setImageResource(items.get(position).getLeftIconRes());


        // A null right icon resource picks the layout instead: an item with no right icon shows
        // rightLayout and hides rightIcon. Both views get an explicit visibility on every bind,
        // since a recycled row may carry the opposite state.
        if (items.get(position).getRightIconRes() != null) {
            itemViewHolder.rightIcon.setImageResource(items.get(position).getRightIconRes());
            itemViewHolder.rightIcon.setVisibility(View.VISIBLE);
            itemViewHolder.rightLayout.setVisibility(View.GONE);
        } else {
            itemViewHolder.rightIcon.setVisibility(View.GONE);
            itemViewHolder.rightLayout.setVisibility(View.VISIBLE);
        }

        // Footers are set on every bind so a recycled row drops text left from its previous item.
        itemViewHolder.footerText.setText(items.get(position).getFooterText());
        itemViewHolder.footerSubText.setText(items.get(position).getFooterSubText());
        bindClickListener(position, itemViewHolder);
        return view;
    }


    /**
     * item View 的緩存
     *
     */
    public static class ItemViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView leftIcon;
        ImageView rightIcon;
        TextView footerText;
        TextView footerSubText;
        LinearLayout rightLayout;
    }

    /**
     * clickListener
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view, ItemViewHolder item);
    }


    /**
     * One listener instance serves both right-side views, so the callback's view argument tells
     * which one was tapped; getView keeps only one of them visible per row.
     */
    private void bindClickListener(final int position, final ItemViewHolder holder) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a listener set after rows were drawn is still used,
                // and clicks with none set do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, view, holder);
                }
            }
        };
        holder.rightLayout.setOnClickListener(listener);
        holder.rightIcon.setOnClickListener(listener);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void addItem(FacebookListItem facebookListItem) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(facebookListItem);
        this.notifyDataSetChanged();
    }

    public void clear() {
        // A fresh list replaces the old one, and the notification makes the list call getCount
        // again and show zero rows.
        items = new ArrayList<>();
        this.notifyDataSetChanged();
    }
}
