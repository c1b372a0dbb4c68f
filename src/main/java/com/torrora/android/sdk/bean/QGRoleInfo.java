/*
 * A serializable bean describing the player's role and server. PayActivity reads it from the
 * intent and passes it with the order to the payment binder and the result callback.
 */
package com.torrora.android.sdk.bean;

import java.io.Serializable;

public class QGRoleInfo implements Serializable {

    /**
     * Every field is a String, levels and balance included, so a level of 12 is stored as "12".
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleBalance;
    private String vipLevel;
    private String rolePartyName;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleBalance() { return roleBalance; }
    public void setRoleBalance(String roleBalance) { this.roleBalance = roleBalance; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getRolePartyName() { return rolePartyName; }
    public void setRolePartyName(String rolePartyName) { this.rolePartyName = rolePartyName; }

    @Override
    public String toString() {
        // Lists all eight fields for logging, in an order that differs from the declarations.
        return "QGRoleInfo{serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", roleBalance=" + roleBalance
                + ", rolePartyName=" + rolePartyName + "}";
    }
}
