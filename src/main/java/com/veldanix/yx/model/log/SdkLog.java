/*
 * Writes debug lines under one tag, but only while SdkController reports debug mode.
 */
package com.veldanix.yx.model.log;

import android.util.Log;

import com.veldanix.yx.model.centre.SdkController;

public class SdkLog {
    public static void debug(String msg) {
        if (SdkController.getInstance().isDebugMode()) {
            Log.d("VeldanixSdk", msg);
        }
    }
}
