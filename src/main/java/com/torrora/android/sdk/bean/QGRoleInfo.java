/*
 * Holds one game role's details, all as strings and each null until set. Levels arrive as text
 * such as "12" and are never parsed here.
 */
package com.torrora.android.sdk.bean;

public class QGRoleInfo {
    private String roleId;
    private String roleName;
    /**
     * roleLevel and vipLevel are strings, so comparing them compares text: "10" sorts before "9".
     */
    private String roleLevel;
    private String serverName;
    private String vipLevel;
    private String rolePartyName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRolePartyName() {
        return rolePartyName;
    }

    public void setRolePartyName(String rolePartyName) {
        this.rolePartyName = rolePartyName;
    }
}
