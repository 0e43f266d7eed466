/*
 * Runs one permission request on behalf of a PermissionInterface. requestPermissions asks only for
 * the permissions not yet granted, or reports success at once when none are missing. The activity
 * must forward onRequestPermissionsResult to requestPermissionsResult for the outcome to reach the
 * interface.
 */
package com.valsadex.user.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 申请PermissionInterface给出的权限，并把结果交回给它
 */
public class PermissionHelper {

    private final Activity activity;
    private final PermissionInterface permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] denied = PermissionUtil.getDeniedPermissions(activity, permissionInterface.getPermissions());
        // A null array is read as "nothing denied".
        if (denied == null) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            // The denied permissions are requested under the interface's request code, which
            // requestPermissionsResult later uses to recognise the answer.
            PermissionUtil.requestPermissions(activity, denied, permissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * @return 是否是本helper申请的权限的结果
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        for (int result : grantResults) {
            // One refusal is enough to report failure, even when the other permissions were
            // granted.
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionInterface.requestPermissionsFail();
                return true;
            }
        }
        permissionInterface.requestPermissionsSuccess();
        return true;
    }
}
