/*
 * Mutable state for one SDK session that SdkController reads and writes directly: identity, login
 * history, profile, current order, and real-name and pay flags. The LoginInfo, LoginBean,
 * OrderInfo and AuthInfo fields start null.
 */
package com.veldanix.yx.model.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameSession {
    public String sessionId = "";
    public JSONObject extras = new JSONObject();
    public String uid = "";
    public String deviceId = "";
    public String channel = "";
    public String appId = "";
    public String packageName = "";
    public String extra = "";
    public String mobile = "";
    public LoginInfo currentLogin = null;
    public ArrayList<LoginInfo> loginHistory = new ArrayList<>();
    public String nickname = "";
    public String avatar = "";
    public LoginBean loginBean;
    public boolean initialized = false;
    public boolean debug = false;
    public OrderInfo order;
    public  String orderId = "";
    public  String payUrl = "";
    public boolean trueNameChecked = false;
    public String onlineState = "";

    public int amount = 0;
    public String productId = "";
    public String productName = "";
    public AuthInfo auth;
    /**
     * payEnabled 1 turns on the purchase report in onPaySuccess, and payState "1" makes pay()
     * report the purchase when it is requested.
     */
    public int payEnabled = 1;
    public String payState ="0";
}
