/*
 * Holds a user's auth token and user name as mutable fields; the token can be set and read, the
 * user name only set.
 */
package com.veldanix.yx.model.bean;

/**
 * 身份验证信息，包括用户的令牌和用户名。
 */
public class AuthInfo {
    /**
     * 用户的认证令牌 。
     */
    private String token;

    /**
     * 用户名。
     */
    private String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
