/*
 * The library asks through its own fragment; this casts the activity to PermissionAwareActivity,
 * so another activity fails with ClassCastException when a permission is missing.
 */
package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.modules.core.PermissionAwareActivity;

import io.reactivex.Observable;

/**
 * Stand-in for PictureSelector's permission helper: emits true when every permission is granted,
 * asking the user through the React Native activity for the ones that are not yet.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            boolean granted = true;
            for (String permission : permissions) {
                granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            ((PermissionAwareActivity) activity).requestPermissions(permissions, REQUEST_CODE, (code, names, results) -> {
                boolean all = code == REQUEST_CODE;
                for (int result : results) {
                    all &= result == PackageManager.PERMISSION_GRANTED;
                }
                emitter.onNext(all);
                emitter.onComplete();
                return code == REQUEST_CODE;
            });
        });
    }
}
