/*
 * Caches one OAID string for the whole process. It stays empty until init asks OaidService for a
 * value with the given context and code.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;

import com.veldanix.oaid.OaidService;

public class OaidHelper {
    private static final OaidHelper instance = new OaidHelper();
    private String oaid = "";

    public static OaidHelper getInstance() {
        return instance;
    }

    public void init(Context context, int code) {
        oaid = OaidService.getOaid(context, code);
    }

    public String getOaid() {
        return oaid;
    }
}
