/*
 * Plain holder for one game role: game system id, ssoid, gcuid, role id and role name, all strings
 * that stay null until set. AccountManager fills it through setters when parsing user info, or
 * through the five-argument constructor when reading back a saved role string.
 */
package com.nearme.gamecenter.open.core.account;

public class RoleInfo {

    private String gameSysID;
    private String ssoid;
    private String gcuid;
    private String roleid;
    private String roleName;

    public RoleInfo(){

    }

    /**
     * The argument order matches the underscore-joined order used by saveLastRoleInfo.
     */
    public RoleInfo(String gameSysID, String ssoid, String gcuid, String roleid, String roleName){
        this.gameSysID = gameSysID;
        this.ssoid = ssoid;
        this.gcuid = gcuid;
        this.roleid = roleid;
        this.roleName = roleName;
    }

    public String getGameSysID() {
        return gameSysID;
    }

    public void setGameSysID(String gameSysID) {
        this.gameSysID = gameSysID;
    }

    public String getSsoid() {
        return ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public String getGcuid() {
        return gcuid;
    }

    public void setGcuid(String gcuid) {
        this.gcuid = gcuid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


}
