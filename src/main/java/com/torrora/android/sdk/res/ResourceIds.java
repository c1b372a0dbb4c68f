/*
 * Gathers resource ids under short names in nested classes, read from the R class of this package,
 * which needs no import. The names mostly match their R fields. username_input points at
 * R.id.account_input, and the color names drop the hw_ prefix, so searching a layout for the short
 * name can miss the real id.
 */
package com.torrora.android.sdk.res;

public class ResourceIds {
    /**
     * Text colors for the normal and pressed states.
     */
    public static class ColorRes {
        public static final int text_normal = R.color.hw_text_normal;
        public static final int text_pressed = R.color.hw_text_pressed;
    }

    /**
     * View ids used by the login screens; each is copied from R when the class is first loaded.
     */
    public static class Id {
        public static final int content_frame = R.id.content_frame;
        public static final int register_text = R.id.register_text;
        public static final int forgot_password_text = R.id.forgot_password_text;
        public static final int login_button = R.id.login_button;
        public static final int register_button = R.id.register_button;
        /**
         * Points at account_input, so layouts must declare that id and not username_input.
         */
        public static final int username_input = R.id.account_input;
        public static final int password_input = R.id.password_input;
        public static final int submit_button = R.id.submit_button;
        public static final int google_login_text = R.id.google_login_text;
        public static final int facebook_login_text = R.id.facebook_login_text;
        public static final int facebook_button = R.id.facebook_button;
        public static final int google_button = R.id.google_button;
        public static final int facebook_icon = R.id.facebook_icon;
        public static final int google_icon = R.id.google_icon;
        public static final int naver_button = R.id.naver_button;
        public static final int twitter_button = R.id.twitter_button;
        public static final int line_button = R.id.line_button;
        public static final int vk_button = R.id.vk_button;
        public static final int phone_login_layout = R.id.phone_login_layout;
        public static final int email_login_layout = R.id.email_login_layout;
        public static final int guest_login_layout = R.id.guest_login_layout;
        public static final int social_login_layout = R.id.social_login_layout;
        public static final int seven_senses_layout = R.id.seven_senses_layout;
    }

    /**
     * Layout ids; only the login fragment layout is listed.
     */
    public static class Layout {
        public static final int fragment_login = R.layout.fragment_login;
    }
}
