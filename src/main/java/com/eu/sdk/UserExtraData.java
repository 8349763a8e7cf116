/*
 * Plain mutable holder of role data, with a getter and a setter per field and no checks. Unset
 * strings stay null and unset numbers stay 0.
 */
package com.eu.sdk;

/**
 * 角色数据, 由游戏填写
 */
public class UserExtraData {
    private String roleID;
    private String roleName;
    /**
     * Kept as text, so a level is passed as a string such as "35".
     */
    private String roleLevel;
    /**
     * An int here, while PayParams keeps serverId as a String, so moving a server id between the
     * two needs a conversion.
     */
    private int serverID;
    private String serverName;
    /**
     * An int, so it cannot hold amounts above Integer.MAX_VALUE.
     */
    private int moneyNum;
    /**
     * Kept as a String rather than a number.
     */
    private String vip;
    private String partyName;

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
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

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
