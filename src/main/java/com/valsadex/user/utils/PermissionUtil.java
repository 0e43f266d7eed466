/*
 * Wraps Android runtime permission checks and requests so that callers need no version test. Below
 * API 23 every permission counts as granted, requests are skipped and no denied list is built.
 */
package com.valsadex.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具
 */

public class PermissionUtil {
    /**
     * 判断是否已经被授权
     */
    public static boolean hasPermission(Context context, String permission) {
        //如果SDK版本号低于23就不是Android 6.0及以上版本，不需要动态权限申请
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 the activity is never asked, so no permission result arrives for this
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 获取未授权的权限列表
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            // Returns null rather than an empty array when nothing is denied, when the input is
            // empty, and below API 23, so callers must null-check the result.
            if (deniedList.size() > 0) {
                return deniedList.toArray(new String[deniedList.size()]);
            }
        }
        return null;
    }

}
