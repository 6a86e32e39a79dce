/*
 * Reports whether any of the given runtime permissions is currently denied to the context, using
 * ContextCompat.checkSelfPermission.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {


    /**
     * Returns true at the first denied permission; with no permissions given it returns false.
     */
    public static boolean lacksPermissions(Context mContext, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(mContext, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context mContext, String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

}
