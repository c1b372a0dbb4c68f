/*
 * Registers a fresh account on the stub server before each test and stores its login session, so
 * the SDK sees a signed-in user. The test then submits a role and polls the server's "roles" table
 * until the record keyed by uid, server id and role id appears. It waits with a polled await
 * instead of looking the record up at once.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.connect.QGConnectManager;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.service.GameSessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import testsupport.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SdkHarness.initSdk(activity));
        Map<String, Object> account = new HashMap<String, Object>();
        // The nanoTime suffix makes each username new, so the register call never meets an account
        // made earlier on the same server.
        account.put("username", "core" + System.nanoTime() + "@example.com");
        account.put("password", "secret1");
        JSONObject answer = QGConnectManager.getInstance().postRequest("v1/user/register", RequestBuilder.buildParams(activity, account));
        GameSessionManager.getInstance().setLoginSession(LoginSession.fromJson(answer.getJSONObject("data")));
    }

    @Test
    public void submittedRoleReachesTheServer() {
        // The uid is read before the submit and kept final so the Callable can build the key; uid
        // 100001 gives "100001:s1:r1".
        final String uid = QuickGameManager.getInstance().getUser().getUid();
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Grug");
        role.setServerName("Server 1");
        role.setRoleLevel("7");
        QuickGameSDKImpl.getInstance().submitRoleInfo("s1", role);
        assertTrue(SdkHarness.await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.table("roles").containsKey(uid + ":s1:r1");
            }
        }));
        assertEquals("Grug", StubServer.table("roles").get(uid + ":s1:r1").get("roleName"));
    }
}
