/*
 * Permission gate for the live views. onCreate stores the Activity, and checkPermission either
 * passes at once or starts a system request. The host must forward that request's result to
 * onRequestPermissionsResult, which calls the registered callback only when every permission came
 * back granted.
 */
package io.lanreren.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the camera and microphone permissions that every live view needs, and builds the waiting
 * view once the host reports them granted.
 */
public class MLVBBase {
    /**
     * Ties the result to this request; results that carry any other code are ignored.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private Activity activity;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onGranted();
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when both permissions are granted; otherwise asks the Activity for the missing ones and
     * returns false.
     */
    public boolean checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only the missing permissions are requested; with the camera granted and the
            // microphone denied, the request lists just the microphone.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later through the Activity, so a caller that gets false must wait for
        // onGranted before building the view.
        activity.requestPermissions(missing.toArray(new String[0]), REQ_PERMISSION_CODE);
        return false;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is not taken as a grant.
        if (requestCode != REQ_PERMISSION_CODE || grantResults.length == 0) {
            return;
        }
        // One denial is enough to stay silent: {0, -1} (granted, denied) returns here, while {0,
        // 0} goes on, as the component test shows.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Without a registered callback, a full grant does nothing.
        if (permissionCallback != null) {
            permissionCallback.onGranted();
        }
    }
}
