/*
 * Wraps one stored account name; the no-argument form gives an empty name rather than null.
 */
package com.veldanix.yx.model.bean;

public class LoginInfo {
    private String account = "";

    public LoginInfo() {
    }

    public LoginInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
