/*
 * Holds the account details taken from a login reply. The identity fields are fixed at
 * construction, while the real-name and adult flags can be updated later, as certification does.
 */
package com.veldanix.yx.model.bean;

import org.json.JSONObject;

public class LoginBean {
    private final String username;
    private final String uuid;
    private final String trueNameType;
    private boolean trueName;
    private boolean adult;

    /**
     * Missing keys give empty strings and false flags rather than errors, because the opt methods
     * supply defaults.
     */
    public LoginBean(JSONObject data) {
        username = data.optString("username");
        uuid = data.optString("uuid");
        trueNameType = data.optString("trueNameType");
        trueName = data.optBoolean("trueName");
        adult = data.optBoolean("adult");
    }

    public String getUsername() { return username; }
    public String getUuid() { return uuid; }
    public String getTrueNameType() { return trueNameType; }

    public boolean isTrueName() { return trueName; }
    public void setTrueName(boolean trueName) { this.trueName = trueName; }

    public boolean isAdult() { return adult; }
    public void setAdult(boolean adult) { this.adult = adult; }
}
