// Stand-in for Helpshift's install settings (com.helpshift, not served by any registry): holds what the builder is given.
package com.helpshift;

public class InstallConfig {
    public final boolean enableInAppNotification;
    public final int notificationIcon;

    private InstallConfig(Builder b) {
        enableInAppNotification = b.enableInAppNotification;
        notificationIcon = b.notificationIcon;
    }

    public static class Builder {
        private boolean enableInAppNotification;
        private int notificationIcon;

        public Builder setEnableInAppNotification(boolean enable) {
            enableInAppNotification = enable;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            notificationIcon = icon;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(this);
        }
    }
}
