/*
 * Describes one permission request: its code, its permissions, and the success and failure
 * callbacks that PermissionHelper calls.
 */
package com.valsadex.user.utils;

public interface PermissionInterface {

    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
