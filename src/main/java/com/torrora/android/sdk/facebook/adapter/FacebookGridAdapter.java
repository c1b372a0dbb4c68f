/*
 * Supplies grid cells for a list of FacebookGridItem entries, each cell showing a title, a
 * subtitle and two icons. getView inflates a cell only when no recycled view is offered, keeps its
 * child views in an ItemViewHolder stored as the view tag, then fills them from the item at the
 * given position. Clicks on the right icon of a cell go to the one listener set through
 * setOnItemClickListener. addItem and clear change the backing list and notify the attached grid
 * to redraw.
 */
package com.torrora.android.sdk.facebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.facebook.ui.item.FacebookGridItem;
import com.torrora.android.sdk.resource.Res;

import java.util.ArrayList;

public class FacebookGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * clear swaps in a new empty list; positions index straight into the current list.
     */
    private ArrayList<FacebookGridItem> items;

    private OnItemClickListener itemClickListener;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    public FacebookGridAdapter(Context context) {
        items = new ArrayList<FacebookGridItem>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FacebookGridItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular item once
        // clear and addItem refill the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder itemViewHolder;
        View view;
        // A null convertView means no recycled cell is available, so one is inflated and its child
        // lookups are done once and cached in the tag; a recycled cell reuses the holder from its
        // tag.
        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();
            view = inflater.inflate(Res.Layout.facebook_grid_item, null);
            itemViewHolder.titleView = view.findViewById(Res.Id.grid_item_title);
            itemViewHolder.subtitleView = view.findViewById(Res.Id.grid_item_subtitle);
            itemViewHolder.leftIcon = view.findViewById(Res.Id.grid_item_left_icon);
            itemViewHolder.rightIcon = view.findViewById(Res.Id.grid_item_right_icon);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder)convertView.getTag();
            view = convertView;
        }
        // Every field is set on each bind because a recycled cell still shows the values of the
        // item it displayed before.
        itemViewHolder.titleView.setText(items.get(position).getTitle());
        itemViewHolder.subtitleView.setText(items.get(position).getSubtitle());
        itemViewHolder.leftIcon.setImageResource(items.get(position).getLeftIconRes());
        itemViewHolder.rightIcon.setImageResource(items.get(position).getRightIconRes());

        // Rebinding on every call replaces the listener left from the cell's previous position, so
        // a click reports the position now shown.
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
    }

    /**
     * clickListener
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, View view, ItemViewHolder item);
    }


    /**
     * The listener reads itemClickListener at click time, so a listener set after the cells were
     * drawn still receives clicks; with none set, clicks do nothing.
     */
    private void bindClickListener(final int position, final ItemViewHolder holder) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, view, holder);
                }
            }
        };
        holder.rightIcon.setOnClickListener(listener);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appending leaves existing positions unchanged; the null check recreates the list if it is
     * missing.
     */
    public void addItem(FacebookGridItem facebookGridItem) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(facebookGridItem);
        this.notifyDataSetChanged();
    }

    public void clear() {
        items = new ArrayList<>();
        this.notifyDataSetChanged();
    }
}
