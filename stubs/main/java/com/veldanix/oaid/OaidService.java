/*
 * Tests compare this with the SDK's OAID.
 */
package com.veldanix.oaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 替身：手机的 OAID 服务。由 ANDROID_ID 和包名算出，同一设备同一应用不变；不用 code。
 */
public class OaidService {
    public static String getOaid(Context context, int code) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes()).toString();
    }
}
