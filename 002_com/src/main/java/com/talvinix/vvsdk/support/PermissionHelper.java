package com.talvinix.vvsdk.support;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the SDK reads the device with (phone state, storage) before setup:
 * with all granted, setup runs at once (reinit); otherwise the user is asked, and setup runs
 * once the answer comes back (reload), granted or not.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x5671;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** What runs setup again. */
    public interface PermissionCallback {
        void reinit();

        void reload();
    }

    private final PermissionCallback callback;

    public PermissionHelper(PermissionCallback callback) {
        this.callback = callback;
    }

    public void checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.reinit();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            callback.reload();
        }
    }
}
