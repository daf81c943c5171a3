package com.dorrario.colorful;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Base activity that turns a permission result for request code 0 into a callback. Other request
 * codes are ignored.
 */
public class BasePermissionActivity extends FragmentActivity {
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
            // An empty result array means the request was cancelled, so the callback does not run.
            if (length <= 0) {
                return;
            }
            // Any result other than PERMISSION_GRANTED counts as a denial; the first one shows a
            // toast and the callback is skipped.
            for (int i = 0; i < length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "You have denied permission!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            permissionCallback.onPermissionsGranted();
        }
    }

    protected PermissionCallback permissionCallback;

    /**
     * Runs callback at once when every required permission is granted; otherwise asks for them
     * with request code 0 and runs it from onRequestPermissionsResult.
     */
    protected void runWithPermissions(PermissionCallback callback) {
        permissionCallback = callback;
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 0);
                return;
            }
        }
        callback.onPermissionsGranted();
    }

    public interface PermissionCallback {
        void onPermissionsGranted();
    }
}
