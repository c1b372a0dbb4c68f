/*
 * Sends the signed-in account's game role to the server through RequestBuilder and PayApi, then
 * reports the same role to ReportClient. Returns the server's "result" flag. The request runs on
 * the calling thread.
 */
package com.torrora.android.sdk.model;

import android.content.Context;

import com.adsdk.tracking.core.util.ReportClient;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** sends the game role of the signed-in account to the server (and to the ad reporter) */
public class RoleSubmitter {

    public static boolean submit(Context context, String serverId, QGRoleInfo roleInfo) {
        LoginSession session = GameSessionManager.getInstance().getLoginSession();
        // Returns false without any request or report when there is no session, no user data or no
        // role.
        if (session == null || session.getUserData() == null || roleInfo == null) {
            QGLog.e("RoleSubmitter", "submit role: not signed in or no role");
            return false;
        }
        QGUserData user = session.getUserData();
        Map<String, Object> params = new HashMap<String, Object>();
        // serverId comes from the argument and not from roleInfo, while serverName comes from
        // roleInfo; the two are sent and reported as given.
        params.put("serverId", serverId);
        params.put("serverName", roleInfo.getServerName());
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        params.put("vipLevel", roleInfo.getVipLevel());
        params.put("roleBalance", roleInfo.getRoleBalance());
        params.put("partyName", roleInfo.getRolePartyName());
        JSONObject response = PayApi.requestSubmitRole(RequestBuilder.buildParams(context, params));
        QGLog.d("RoleSubmitter", "submit role: " + response);
        // The report is sent after the request, whatever the server answered.
        ReportClient.reportRoleInfo(false, roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getRoleLevel(), serverId,
                roleInfo.getServerName(), roleInfo.getRoleBalance(), roleInfo.getVipLevel(), roleInfo.getRolePartyName(),
                user.getUid(), user.getUserName());
        // False when the answer has no "result" or it is neither a boolean nor a "true"/"false"
        // string.
        return response.optBoolean("result");
    }
}
