/*
 * Collects a request code, context, permission list and result handler through chained setters,
 * then asks the system for those permissions. requestPermission registers the request with the
 * shared EasyPermissionHelper before it calls the activity, so the helper can match the later
 * system result to it by request code. The context must therefore be an Activity.
 */
package com.veldanix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermission {
    int requestCode;
    Context context;
    String[] perms;
    EasyPermissionResult result;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission mContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    /**
     * Returns false at the first permission that is not granted, and returns true when no
     * permissions are given. It checks its own arguments, not the fields set by the builder.
     */
    public boolean hasPermission(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission() {
        EasyPermissionHelper.getInstance().add(this);
        ((Activity) context).requestPermissions(perms, requestCode);
    }
}
