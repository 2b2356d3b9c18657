/*
 * Keeps one game callback per SDK event in static fields, which the SDK reads when that event
 * finishes. Each setter replaces the previous callback, and nothing is set by default, so an event
 * whose callback was never set finds null. The certification flow checks for null before using its
 * callback. The game should set callbacks before starting the SDK, as the example activity does.
 */
package com.veldanix.yx.model.callback;

public class VeldanixCallBackManager {
    /**
     * Static, so the values outlive any activity and are shared across the whole process.
     */
    private static VeldanixApiCallback initCallback;
    private static VeldanixApiCallback signInCallback;
    private static VeldanixApiCallback signOutCallback;
    private static VeldanixApiCallback switchCallback;
    private static VeldanixApiCallback payCallback;
    private static VeldanixApiCallback uploadGameCallback;
    private static VeldanixApiCallback certificationCallback;

    public static VeldanixApiCallback getInitCallback() { return initCallback; }
    public static void setInitCallback(VeldanixApiCallback callback) { initCallback = callback; }

    public static VeldanixApiCallback getSignInCallback() { return signInCallback; }
    public static void setSignInCallback(VeldanixApiCallback callback) { signInCallback = callback; }

    public static VeldanixApiCallback getSignOutCallback() { return signOutCallback; }
    public static void setSignOutCallback(VeldanixApiCallback callback) { signOutCallback = callback; }

    public static VeldanixApiCallback getSwitchCallback() { return switchCallback; }
    public static void setSwitchCallback(VeldanixApiCallback callback) { switchCallback = callback; }

    public static VeldanixApiCallback getPayCallback() { return payCallback; }
    public static void setPayCallback(VeldanixApiCallback callback) { payCallback = callback; }

    public static VeldanixApiCallback getUploadGameCallback() { return uploadGameCallback; }
    public static void setUploadGameCallback(VeldanixApiCallback callback) { uploadGameCallback = callback; }

    public static VeldanixApiCallback getCertificationCallback() { return certificationCallback; }
    public static void setCertificationCallback(VeldanixApiCallback callback) { certificationCallback = callback; }
}
