/*
 * Purchase events drop type, count and currency; other arguments appear in order.
 */
package com.bytedance.applog;

/**
 * 替身：字节跳动 AppLog 的游戏事件上报。每次调用记入 AppLog.events。
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.record("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("login " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel, String currency,
                                       boolean success, int amount) {
        AppLog.record("purchase " + name + " " + id + " " + channel + " " + success + " " + amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("createGameRole " + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("updateLevel " + level);
    }
}
