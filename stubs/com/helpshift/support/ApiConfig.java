// Stand-in for Helpshift's per-screen settings (com.helpshift.support, not served by any registry): holds what the builder is given.
package com.helpshift.support;

/**
 * This builder keeps only two settings, while Helpshift's own ApiConfig builder offers many more.
 */
public class ApiConfig {
    public final boolean showConversationInfoScreen;
    public final Metadata customMetadata;

    private ApiConfig(Builder b) {
        showConversationInfoScreen = b.showConversationInfoScreen;
        customMetadata = b.customMetadata;
    }

    public static class Builder {
        private boolean showConversationInfoScreen;
        private Metadata customMetadata;

        public Builder setShowConversationInfoScreen(boolean show) {
            showConversationInfoScreen = show;
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            customMetadata = metadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
