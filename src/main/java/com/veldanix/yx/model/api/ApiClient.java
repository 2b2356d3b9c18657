/*
 * Sends signed form posts to the configured server and turns each JSON reply into a success or
 * failure callback. The public request methods flatten bean fields into key and value pairs for
 * post. post runs the network call on a new thread, signs it with the app id and key from
 * AppConfig, and hands the parsed reply to SdkController.runOnUiThread for dispatch.
 */
package com.veldanix.yx.model.api;

import android.app.Activity;

import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.centre.SdkController;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.net.RequestCallback;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONObject;

public class ApiClient {
    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Sends only the user name and the price; no other order field is part of this request.
     */
    public void queryPayState(Activity activity, OrderInfo order, RequestCallback<JSONObject> callback) {
        post("payState", callback, "username", order.getUserName(), "price", order.getPrice());
    }

    public void createOrder(Activity activity, OrderInfo order, RequestCallback<JSONObject> callback) {
        post("createOrder", callback, "username", order.getUserName(), "uid", order.getUid(), "price", order.getPrice(),
                "productId", order.getProductId(), "productName", order.getProductName(), "payChannel", order.getPay_channel());
    }

    public void uploadGame(Activity activity, UploadGameBean bean, RequestCallback<Void> callback) {
        post("uploadGame", callback, "username", bean.getUserName(), "uid", bean.getUid(), "type", bean.getType(),
                "roleID", bean.getRoleID(), "roleLV", bean.getRoleLV());
    }

    public void checkRealName(Activity activity, String username, RequestCallback<String> callback) {
        post("checkRealName", callback, "username", username);
    }

    /**
     * A null value becomes an empty one, so a missing bean field is sent as key= and not as the
     * text null.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    // 后台线程请求 path 接口，主线程回调；params 为成对的键和值
    public void post(final String path, final RequestCallback callback, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    AppConfig config = AppConfig.getInstance();
                    String time = String.valueOf(System.currentTimeMillis());
                    // The signature is the MD5 of appId, the time in milliseconds and appKey,
                    // joined with no separator and written as 32 lowercase hex digits. The %032x
                    // format keeps leading zeros that BigInteger would drop.
                    byte[] sign = MessageDigest.getInstance("MD5").digest((config.getAppId() + time + config.getAppKey()).getBytes("UTF-8"));
                    String body = "appId=" + encode(config.getAppId()) + "&time=" + time + "&sign=" + String.format("%032x", new BigInteger(1, sign));
                    // Params are read in pairs, key then value. Keys are not encoded, so they must
                    // already be URL-safe. An odd count makes the last value lookup throw, and the
                    // catch turns that into a failure callback.
                    for (int i = 0; i < params.length; i += 2) {
                        body += "&" + params[i] + "=" + encode(params[i + 1]);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(config.getBaseUrl() + "/" + path).openConnection();
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes("UTF-8"));
                    // The \\A delimiter makes the Scanner return the whole response as one token.
                    // An HTTP error status makes getInputStream throw, which lands in the catch.
                    answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                    // Any error becomes a reply that holds only msg, so with no code key the
                    // callback sees code -1. A null exception message is sent as the text null.
                    answer = new JSONObject(Collections.singletonMap("msg", String.valueOf(e.getMessage())));
                }
                final JSONObject result = answer;
                SdkController.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject detail = result.optJSONObject("detail");
                        // Only code 0 counts as success, and a missing code is treated as -1. The
                        // data value is passed as it is, for example a JSONObject or null, so the
                        // callback's type argument must match it. The detail object is sent as
                        // JSON text, or as an empty string when absent.
                        if (result.optInt("code", -1) == 0) {
                            callback.onSuccess(result.opt("data"));
                        } else {
                            callback.onFailure(result.optInt("code", -1), result.optString("msg"), detail == null ? "" : detail.toString());
                        }
                    }
                });
            }
        }).start();
    }
}
