/*
 * Base handler for permission outcomes; each hook does nothing by default, so callers override
 * only the ones they need.
 */
package com.veldanix.permission;

import java.util.List;

public class EasyPermissionResult {
    public void onPermissionsAccess(int requestCode) {
    }

    public void onPermissionsDismiss(int requestCode, List<String> perms) {
    }

    // 有权限被拒且不再询问时回调；返回 false 则再回调 onPermissionsDismiss
    public boolean onDismissAsk(int requestCode, List<String> perms) {
        return false;
    }
}
