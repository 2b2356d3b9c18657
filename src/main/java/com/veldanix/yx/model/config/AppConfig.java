/*
 * Process-wide holder for the app id and key, the server base URL, and the saved mobile number and
 * token used for auto-login. Every field starts null until it is set. ApiClient reads the id, key
 * and base URL on every request, so they should be filled before the first call.
 */
package com.veldanix.yx.model.config;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private String appId;
    private String appKey;
    private String mobile;
    private String token;
    private String baseUrl;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
}
