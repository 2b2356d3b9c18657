/*
 * GameSdkTest reads events to see which report calls were made.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 替身：字节跳动 AppLog 上报 SDK（Maven Central 没有）。每次调用记入 events 并写日志。
 */
public class AppLog {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static void record(String event) {
        events.add(event);
        Log.i("AppLog", event);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }
}
