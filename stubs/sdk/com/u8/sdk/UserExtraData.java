// Stands in for the U8 SDK's UserExtraData: the game's role data handed to the channel.
package com.u8.sdk;

public class UserExtraData {

    private String roleID;
    private long roleCreationTime;

    public void setDataType(int dataType) {
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleName(String roleName) {
    }

    public void setRoleLevel(String roleLevel) {
    }

    public void setServerName(String serverName) {
    }

    public void setRoleCreationTime(long roleCreationTime) {
        this.roleCreationTime = roleCreationTime;
    }

    public long getRoleCreationTime() {
        return roleCreationTime;
    }

    public void setBalance(int balance) {
    }
}
