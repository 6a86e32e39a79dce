/*
 * Drives a runtime-permission request. requestPermissions keeps only the missing permissions,
 * explains them in a dialog, and on confirmation asks the system under a fixed request code. The
 * activity must pass its onRequestPermissionsResult here, where the answers are sorted and one
 * callback method is called. Below Android M none of this runs, and onAndroidSDKUnderM is called
 * instead.
 */
package com.syvitia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity: explains the request in a dialog, asks the system, and
 * reports the outcome to the callback. Permissions the user refused for good are pointed to the
 * system settings with a second dialog. The activity forwards onRequestPermissionsResult here.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Lets onRequestPermissionsResult ignore results of the activity's other permission requests.
     */
    private static final int REQUEST_CODE = 0x1EE;

    private final Activity activity;
    private final String[] permissions;
    private final OnCallback callback;
    private final DialogConfig dialogConfig;

    public PermissionHelper(Activity activity, String[] permissions, OnCallback callback, DialogConfig dialogConfig) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        // The default config sets only the two request-dialog button labels. The titles, messages
        // and all settings-dialog texts stay null.
        if (dialogConfig == null) {
            dialogConfig = new DialogConfig();
            dialogConfig.setRequestDialogPositiveBtnText(activity.getString(android.R.string.ok));
            dialogConfig.setRequestDialogNegativeBtnText(activity.getString(android.R.string.cancel));
        }
        this.dialogConfig = dialogConfig;
    }

    /**
     * True when any permission is not granted; always false below Android M.
     */
    public boolean lacksPermissions() {
        // Below M it returns false without consulting PermissionsChecker.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionsChecker.lacksPermissions(activity, permissions);
    }

    public void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAndroidSDKUnderM();
            return;
        }
        // Permissions are checked one at a time, so only the missing ones are requested and later
        // reported to onDeny.
        final List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionsChecker.lacksPermissions(activity, permission)) {
                lacking.add(permission);
            }
        }
        // When nothing is missing, onAllGrand is called without showing a dialog.
        if (lacking.isEmpty()) {
            callback.onAllGrand();
            return;
        }
        // The dialog is not cancelable, so the user must press one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.requestDialogTitle)
                .setMessage(dialogConfig.requestDialogMessage)
                .setCancelable(false)
                .setPositiveButton(dialogConfig.requestDialogPositiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system's answer arrives later in the activity's
                        // onRequestPermissionsResult, which must forward it here with the same
                        // request code.
                        activity.requestPermissions(lacking.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton(dialogConfig.requestDialogNegativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the explanation reports every missing permission as denied
                        // without asking the system.
                        callback.onDeny(lacking);
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or with null arrays, are ignored, and no callback is
        // called.
        if (requestCode != REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean refusedForGood = false;
        // The loop stops at the shorter array, so mismatched lengths cannot index out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a denial, a false rationale flag means the system will not ask again. One
                // such permission is enough to choose the settings path. For example, if CAMERA is
                // denied with rationale true and LOCATION with rationale false, the settings
                // dialog is shown and both are reported.
                refusedForGood |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        LogUtils.i(TAG, "denied:" + denied);
        if (denied.isEmpty()) {
            callback.onAllGrand();
        } else if (refusedForGood) {
            // The button has no listener, so it only closes the dialog. The callback below runs
            // right after show, without waiting for the user.
            new AlertDialog.Builder(activity)
                    .setTitle(dialogConfig.settingDialogTitle)
                    .setMessage(dialogConfig.settingDialogMessage)
                    .setPositiveButton(dialogConfig.settingPositiveBtnText, null)
                    .show();
            callback.onPermissionsSettingsTipDialog(denied);
        } else {
            callback.onDeny(denied);
        }
    }

    public interface OnCallback {
        void onAllGrand();

        void onAndroidSDKUnderM();

        void onDeny(@NotNull List<String> deniedPermission);

        void onPermissionsSettingsTipDialog(@NotNull List<String> deniedPermission);
    }

    /**
     * The outer class reads these fields directly. Any text not set through a setter stays null.
     */
    public static class DialogConfig {
        private String requestDialogTitle;
        private String requestDialogMessage;
        private String requestDialogPositiveBtnText;
        private String requestDialogNegativeBtnText;
        private String settingDialogTitle;
        private String settingDialogMessage;
        private String settingPositiveBtnText;

        public void setRequestDialogTitle(String requestDialogTitle) {
            this.requestDialogTitle = requestDialogTitle;
        }

        public void setRequestDialogMessage(String requestDialogMessage) {
            this.requestDialogMessage = requestDialogMessage;
        }

        public void setRequestDialogPositiveBtnText(String requestDialogPositiveBtnText) {
            this.requestDialogPositiveBtnText = requestDialogPositiveBtnText;
        }

        public void setRequestDialogNegativeBtnText(String requestDialogNegativeBtnText) {
            this.requestDialogNegativeBtnText = requestDialogNegativeBtnText;
        }

        public void setSettingDialogTitle(String settingDialogTitle) {
            this.settingDialogTitle = settingDialogTitle;
        }

        public void setSettingDialogMessage(String settingDialogMessage) {
            this.settingDialogMessage = settingDialogMessage;
        }

        public void setSettingPositiveBtnText(String settingPositiveBtnText) {
            this.settingPositiveBtnText = settingPositiveBtnText;
        }
    }
}
