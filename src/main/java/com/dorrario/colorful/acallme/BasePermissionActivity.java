package com.dorrario.colorful.acallme;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

/**
 * Base activity that turns a permission result for request code 0 into a callback. Other request
 * codes are ignored.
 */
public class BasePermissionActivity extends Activity {
    protected String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            int length = grantResults.length;
            // An empty result array is treated as granted, so the callback still runs.
            if (length <= 0) {
                permissionCallback.onPermissionsGranted();
                return;
            }
            // Any result other than 0 counts as a denial; the first one shows a toast and the
            // callback is skipped.
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != 0) {
                    Toast.makeText(this, "You have denied permission!", 0).show();
                    return;
                }
            }
            permissionCallback.onPermissionsGranted();
        }
    }

    protected PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onPermissionsGranted();
    }
}
