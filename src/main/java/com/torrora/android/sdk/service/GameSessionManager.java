/*
 * A single eagerly created holder whose two fields are volatile, so a session or configuration set
 * on one thread is seen by readers on any other; both read as null until first set, and each
 * setter replaces the earlier value.
 */
package com.torrora.android.sdk.service;

import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.model.ProductConfig;

/** holds the signed-in session and the product configuration of this run */
public class GameSessionManager {

    private static final GameSessionManager instance = new GameSessionManager();
    private volatile LoginSession loginSession;
    private volatile ProductConfig productConfig;

    public static GameSessionManager getInstance() {
        return instance;
    }

    public LoginSession getLoginSession() { return loginSession; }
    public void setLoginSession(LoginSession loginSession) { this.loginSession = loginSession; }
    public ProductConfig getProductConfig() { return productConfig; }
    public void setProductConfig(ProductConfig productConfig) { this.productConfig = productConfig; }
}
