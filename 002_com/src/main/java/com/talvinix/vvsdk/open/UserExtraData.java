/*
 * Holds one role report from the game, as plain fields set one by one with no checks. The report
 * type is the dataType code, 1 to 4 as listed on the class, and the other fields describe the role
 * at that moment. toString prints every field for logs.
 */
package com.talvinix.vvsdk.open;

/** A role report from the game: what happened (the data type: 1 create, 2 enter, 3 level up, 4 exit) and the role's data. */
public class UserExtraData {
    /**
     * An Integer, so a report whose type was never set reads as null rather than 0, and code that
     * unboxes it would throw.
     */
    private Integer dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, as the game gives it.
     */
    private String roleLevel;
    /**
     * Both times are longs that stay 0 until set; this class does not convert them or check their
     * unit.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;
    private int moneyNum;

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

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

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, so the string also shows which fields the game left
        // unset.
        return "UserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", roleCreateTime=" + roleCreateTime + ", roleLevelUpTime=" + roleLevelUpTime + ", moneyNum=" + moneyNum + "}";
    }
}
