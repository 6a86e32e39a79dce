/*
 * Decides whether the device is an emulator by running four checks in order and stopping at the
 * first match: build properties, files known on emulators, installed packages registered through
 * addPackageName, and KOPLAYER build strings. Callers build a detector with with(context), chain
 * addPackageName calls, then call detect. Package names added after a detect call are only used by
 * later calls.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether the app runs on an emulator, from the build properties, files only emulators
 * have, and installed packages of known emulators (added with addPackageName).
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd",
            "/system/bin/nox-prop", "/system/bin/microvirtd", "/system/bin/androVM-prop"
    };

    private final Context context;
    /**
     * Filled by addPackageName and read only by checkPackages, which is skipped when the context
     * is null. Duplicate names are kept.
     */
    private final List<String> packageNames = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public boolean detect() {
        // The || operators short-circuit, so the file system and the package manager are queried
        // only when the build-string check finds nothing.
        boolean result = checkBuild() || checkFiles() || checkPackages() || isKapouEmulator();
        LogUtils.d(TAG, "detect:" + result);
        return result;
    }

    /**
     * KOPLAYER (Kapou) reports itself in the build's manufacturer, brand or model.
     */
    public boolean isKapouEmulator() {
        // Joining the fields with "|" lets a single contains test cover all three. For example,
        // "Kapou|kapou|K1" lower-cases to a string containing "kapou". A null field becomes the
        // text "null", which matches neither word.
        String build = (Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL).toLowerCase(Locale.US);
        return build.contains("kapou") || build.contains("koplayer");
    }

    private boolean checkBuild() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Each test looks at a single field, except brand and device, which must both start with
        // "generic". For example, a fingerprint of "generic/sdk_gphone..." matches on the first
        // test.
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox") || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for") || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk") || product.equals("google_sdk") || product.contains("sdk_gphone")
                || product.contains("vbox86p") || hardware.equals("goldfish") || hardware.equals("ranchu")
                || hardware.equals("vbox86") || hardware.contains("nox");
    }

    private boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            // The first path that exists ends the scan with true.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean checkPackages() {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                // Getting package info without an exception means the package is installed.
                // NameNotFoundException means it is not, and the loop goes on to the next name.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * Maps null to "", so checks on missing Build fields compare against an empty string instead
     * of throwing.
     */
    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
