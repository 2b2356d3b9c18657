/*
 * Role event data that ApiClient.uploadGame sends field by field. Every value is a string,
 * including the level and the type code.
 */
package com.veldanix.yx.model.bean;

/**
 * 角色数据：type "1" 创建角色，"2" 进入游戏，"3" 升级。
 */
public class UploadGameBean {
    /**
     * Not checked against the codes listed above; any string is forwarded as it is.
     */
    private String type;
    private String roleID;
    private String roleLV;
    private String uid;
    private String userName;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }

    public String getRoleLV() { return roleLV; }
    public void setRoleLV(String roleLV) { this.roleLV = roleLV; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
