// Stand-in for Helpshift's support screens (com.helpshift.support, not served by any registry): records each
// screen asked for (which, its section/question id, its config), the delegate and metadata callback, and keeps
// the unread-reply count (set by a test as the agent's replies; reading the conversation clears it).
package com.helpshift.support;

import android.app.Activity;

public class Support {
    public interface Delegate {
    }

    public static Delegate delegate;
    public static MetadataCallable metadataCallback;
    public static int notificationCount;
    /** The last screen shown: "conversation", "faqs", "faqSection" or "singleFaq". */
    public static String shownScreen;
    public static String shownId;
    public static ApiConfig shownConfig;

    private static void show(Activity activity, String screen, String id, ApiConfig config) {
        shownScreen = screen;
        shownId = id;
        shownConfig = config;
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        show(activity, "conversation", null, config);
        notificationCount = 0;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        show(activity, "faqs", null, config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, ApiConfig config) {
        show(activity, "faqSection", sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String questionPublishId, ApiConfig config) {
        show(activity, "singleFaq", questionPublishId, config);
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    public static void setMetadataCallback(MetadataCallable callable) {
        metadataCallback = callable;
    }

    public static int getNotificationCount() {
        return notificationCount;
    }
}
