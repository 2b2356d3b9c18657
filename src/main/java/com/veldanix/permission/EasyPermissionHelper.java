/*
 * Holds pending permission requests in a process-wide map keyed by request code, and routes the
 * system's answer back to the matching EasyPermissionResult. A second request with the same code
 * replaces the first if the first has not been answered yet.
 */
package com.veldanix.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyPermissionHelper {
    private static final EasyPermissionHelper instance = new EasyPermissionHelper();
    private final Map<Integer, EasyPermission> requests = new HashMap<>();

    public static EasyPermissionHelper getInstance() {
        return instance;
    }

    void add(EasyPermission permission) {
        requests.put(permission.requestCode, permission);
    }

    /**
     * The request is removed on its first answer, so an unknown or repeated code is ignored. If
     * every entry was granted, including the case of an empty array, onPermissionsAccess fires.
     * Otherwise the denied names are gathered, and onPermissionsDismiss fires unless some denied
     * permission's rationale check returns false and onDismissAsk returns true. Example: one grant
     * plus one denial whose rationale check still returns true gives onPermissionsDismiss with one
     * name.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        EasyPermission permission = requests.remove(requestCode);
        if (permission == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                neverAsk |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            permission.result.onPermissionsAccess(requestCode);
        } else if (!neverAsk || !permission.result.onDismissAsk(requestCode, denied)) {
            permission.result.onPermissionsDismiss(requestCode, denied);
        }
    }
}
