// Stand-in for XXPermissions (com.hjq.permissions): implements only what the app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some of the asked permissions are granted; all = every one of them. */
    void onGranted(List<String> permissions, boolean all);

    /** Some were refused; never = at least one will not be asked for again by the system. */
    void onDenied(List<String> permissions, boolean never);
}
