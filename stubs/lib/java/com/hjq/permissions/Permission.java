// Stand-in for XXPermissions (com.hjq.permissions): implements only what the app calls.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    private Permission() {
    }
}
