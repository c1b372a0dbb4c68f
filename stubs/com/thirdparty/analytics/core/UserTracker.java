// Stand-in for a third-party analytics user tracker (com.thirdparty.analytics.core, not served by any registry):
// records the user it is given.
package com.thirdparty.analytics.core;

public class UserTracker {
    private static final UserTracker instance = new UserTracker();

    public volatile String uid;
    public volatile String userName;

    public static UserTracker getInstance() {
        return instance;
    }

    public void setUserInfo(String uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }
}
