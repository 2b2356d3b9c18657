package com.veldanix.yx.model.bean;

public class LoginInfo {
    private String u = "";

    public LoginInfo() {
    }

    public LoginInfo(String u) {
        this.u = u;
    }

    public String getU() {
        return u;
    }
}
