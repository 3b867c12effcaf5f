// Stand-in for XXPermissions (com.hjq.permissions): implements only what the app calls.
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks runtime permissions and asks the system for the missing ones through an invisible
 * fragment of the calling FragmentActivity.
 */
public final class XXPermissions {

    private final Context context;
    private final Set<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        List<String> missing = new ArrayList<>();
        for (String permission : all) {
            if (!isGranted(context, permission)) {
                missing.add(asked(permission));
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(all, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.all = all;
        fragment.missing = missing.toArray(new String[0]);
        fragment.callback = callback;
        findActivity(context).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * On newer systems the storage permissions the app names changed meaning: writing the app's own
     * files and MediaStore needs no grant from Android 11, and reading images is READ_MEDIA_IMAGES
     * from Android 13.
     */
    static boolean isGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        }
        if (Permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /** The name to ask the system for (see isGranted). */
    static String asked(String permission) {
        if (Permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return permission;
    }

    /**
     * Only a FragmentActivity can host the request here. It is found directly or by unwrapping
     * ContextWrapper base contexts, and any other context throws. XXPermissions itself accepts a
     * plain Activity.
     */
    private static FragmentActivity findActivity(Context context) {
        while (!(context instanceof FragmentActivity)) {
            if (!(context instanceof ContextWrapper)) {
                throw new IllegalArgumentException("XXPermissions needs a FragmentActivity context");
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    /** Asks once, reports to the callback, then removes itself. Retained across rotation. */
    public static final class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5e;

        List<String> all;
        String[] missing;
        OnPermissionCallback callback;
        private boolean requested;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (callback == null) {
                // Recreated after the process died: nobody waits for an answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (!requested) {
                requested = true;
                requestPermissions(missing, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : all) {
                if (isGranted(requireContext(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= !shouldShowRequestPermissionRationale(asked(permission));
                }
            }
            OnPermissionCallback answer = callback;
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                answer.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                answer.onDenied(denied, never);
            }
        }
    }
}
