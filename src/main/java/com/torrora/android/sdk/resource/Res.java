/*
 * Groups resource constants for the account and password inputs and for list and grid items, with
 * one nested class per resource kind.
 */
package com.torrora.android.sdk.resource;

import com.torrora.android.sdk.res.R;

public class Res {
    /**
     * View ids for the account and password fields with their clear and toggle buttons, a view
     * that holds focus, and the title, subtitle and icon slots of grid and list items; list items
     * also have two footer texts and a right-side layout.
     */
    public static class Id {
        public static final int layout_account = R.id.account_layout;
        public static final int edit_account = R.id.account_input;
        public static final int btn_account_clear = R.id.account_clear;
        public static final int layout_password = R.id.password_layout;
        public static final int edit_password = R.id.password_input;
        public static final int btn_password_toggle = R.id.password_toggle;
        public static final int btn_password_clear = R.id.password_clear;
        public static final int view_focus_holder = R.id.focus_target;
        public static final int grid_item_title = R.id.grid_item_title;
        public static final int grid_item_subtitle = R.id.grid_item_subtitle;
        public static final int grid_item_left_icon = R.id.grid_item_left_icon;
        public static final int grid_item_right_icon = R.id.grid_item_right_icon;
        public static final int list_item_title = R.id.list_item_title;
        public static final int list_item_subtitle = R.id.list_item_subtitle;
        public static final int list_item_left_icon = R.id.list_item_left_icon;
        public static final int list_item_right_icon = R.id.list_item_right_icon;
        public static final int list_item_footer_text = R.id.list_item_footer_text;
        public static final int list_item_footer_sub_text = R.id.list_item_footer_sub_text;
        public static final int list_item_right_layout = R.id.list_item_right_layout;
    }

    /**
     * Two item layouts, one for grids and one for lists.
     */
    public static class Layout {
        public static final int facebook_grid_item = R.layout.facebook_grid_item;
        public static final int facebook_list_item = R.layout.facebook_list_item;
    }

    /**
     * Input backgrounds for the normal, focused and error states plus the password visibility
     * icons; ui.res.Drawable names the same five drawables.
     */
    public static class Drawable {
        public static final int bg_input_normal = R.drawable.hw_input_normal;
        public static final int bg_input_focused = R.drawable.hw_input_focused;
        public static final int bg_input_error = R.drawable.hw_input_error;
        public static final int ic_password_shown = R.drawable.hw_password_shown;
        public static final int ic_password_hidden = R.drawable.hw_password_hidden;
    }

    /**
     * Validation messages for an empty, invalid or uppercase email and an empty or invalid
     * password.
     */
    public static class StringRes {
        public static final int email_empty = R.string.hw_email_empty;
        public static final int email_invalid = R.string.hw_email_invalid;
        public static final int email_uppercase = R.string.hw_email_uppercase;
        public static final int password_empty = R.string.hw_password_empty;
        public static final int password_invalid = R.string.hw_password_invalid;
    }
}
