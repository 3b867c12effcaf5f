/*
 * Requests fixed groups of storage, location, camera and phone permissions through XXPermissions.
 * Each convenience method passes one group to applicationPermissions, which calls the caller's
 * PermissionListener only when every requested permission is granted. A partial grant or a
 * temporary denial shows a long toast instead, and a permanent denial ends without any message or
 * callback.
 */
package com.lanritec.huanfaxing.utils;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtils {
    public static final String[] XXSTORAGE = new String[]{
            Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] XXLOCATION = new String[]{
            Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION
    };
    //  文件读写、拍照权限
    public static final String[] XXSTORAGE_AND_CAMERA = new String[]{
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.CAMERA
    };

    //  电话、文件读写、拍照权限
    public static final String[] XXSTORAGE_CAMERA_PHONE = new String[]{
            Permission.READ_PHONE_STATE,
            Permission.READ_EXTERNAL_STORAGE,
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.CAMERA,
    };

    public static void applicationPermissionsLocation(Context context, PermissionListener listener) {
        applicationPermissions(
                context,
                listener,
                XXLOCATION
        );
    }


    public static void applicationPermissionsStorage(Context context, PermissionListener listener) {

        applicationPermissions(
                context,
                listener,
                XXSTORAGE
        );
    }

    public static void applicationPermissionsStorageCameraPhone(Context context, PermissionListener listener) {

        applicationPermissions(
                context,
                listener,
                XXSTORAGE_CAMERA_PHONE
        );
    }


    public static void applicationPermissionsStorageAndCamera(Context context, PermissionListener listener) {

        applicationPermissions(
                context,
                listener,
                XXSTORAGE_AND_CAMERA
        );
    }

    /**
     * Takes several permission arrays as varargs so groups can be combined in one request; context
     * and listener are captured by the callback.
     */
    public static void applicationPermissions(Context context, PermissionListener listener, String[]... permissions) {
        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only part was granted; onSuccess is then skipped, so
                        // callers get nothing for a partial grant beyond the toast.
                        if (!all) {
                            ToastUtils.showLong("获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        listener.onSuccess(context);

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        String msg = "";
                        // The label is chosen from the denied list in priority order: phone state
                        // first, since only the phone group holds it, then location, then storage
                        // with or without camera; a list holding only CAMERA falls through to the
                        // unknown label.
                        if (permissions.contains(Permission.READ_PHONE_STATE)) {
                            msg = "电话、文件读写或拍照权限";
                        } else if (permissions.contains(Permission.ACCESS_COARSE_LOCATION) || permissions.contains(Permission.ACCESS_FINE_LOCATION)) {
                            msg = "定位权限";
                        } else if (permissions.contains(Permission.READ_EXTERNAL_STORAGE) || permissions.contains(Permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permissions.contains(Permission.CAMERA)) {
                                msg = "文件读写或拍照权限";
                            } else {
                                msg = "文件读写权限";
                            }

                        } else {
                            msg = "未知权限";
                        }
                        // never marks a permanent denial, in which case no toast is shown; in both
                        // cases the listener is not called.
                        if (!never) {
                            ToastUtils.showLong(msg + "被禁用，请前往权限管理设置文件读取权限");
                            return;
                        }
                    }
                });
    }


    /**
     * Invoked only after a full grant, receiving the context that was passed to the request.
     */
    public interface PermissionListener {
        void onSuccess(Context context);
    }
}
