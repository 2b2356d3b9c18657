/*
 * Small helpers over one private preferences file: string get and put, a login history stored as a
 * JSON array of accounts, a device id, and a one-second click throttle.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.veldanix.yx.model.bean.LoginInfo;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {
    private static long lastClick;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("veldanix_sdk", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // 最近登录的账号在最后
    public static ArrayList<LoginInfo> getLoginHistory(Context context) {
        ArrayList<LoginInfo> history = new ArrayList<>();
        try {
            // An empty or malformed stored value makes JSONArray throw before any entry is added,
            // so the result is an empty list.
            JSONArray array = new JSONArray(getString(context, "history"));
            for (int i = 0; i < array.length(); i++) {
                history.add(new LoginInfo(array.getString(i)));
            }
        } catch (JSONException e) {
            // 还没有
        }
        return history;
    }

    /**
     * Rebuilds the list without the account, then appends it, so each account appears once and the
     * latest login comes last. Example: history [a, b] plus a gives [b, a].
     */
    public static void addLoginHistory(Context context, String account) {
        JSONArray array = new JSONArray();
        for (LoginInfo info : getLoginHistory(context)) {
            if (!info.getAccount().equals(account)) {
                array.put(info.getAccount());
            }
        }
        putString(context, "history", array.put(account).toString());
    }

    /**
     * Prefers ANDROID_ID. If that is empty, it falls back to a stored id, and if that is also
     * empty it creates and stores a random UUID, so later calls return the same value.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = TextUtils.isEmpty(id) ? getString(context, "device_id") : id;
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            putString(context, "device_id", id);
        }
        return id;
    }

    /**
     * Returns true when called within 1000 ms of the previous call. Every call, fast or not,
     * resets the timer, so taps every 900 ms keep returning true.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }
}
