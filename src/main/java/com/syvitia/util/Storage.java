/*
 * Static helpers that read and write typed values in the private SharedPreferences file
 * "login_file". The file is looked up from the given Context on every call. Each save opens a
 * fresh editor and commit()s it synchronously, and each get returns a fixed default when the key
 * is absent.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    private static final String SP_NAME = "login_file";
    public static final String LastMobileRxBytes="LastMobileRxBytes";
    public static final String TotalMobileRxBytes="TotalMobileRxBytes";
    public static final String hasSend="hassend";

    public static SharedPreferences getSharedPreferences(Context activity) {
        return activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
    public static void saveString(Context activity, String key, String data) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        editor.putString(key, data).commit();
    }
    /**
     * Missing keys read as false here and in getBlooean, as 0 in getLong and getInt, and as "" in
     * getString.
     */
    public static boolean getBoolean(Context activity, String key) {
        SharedPreferences SharedPreferences = getSharedPreferences(activity);
        return SharedPreferences.getBoolean(key, false);
    }
    public static void saveBoolean(Context activity, String key, boolean data) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        editor.putBoolean(key, data).commit();
    }
    /**
     * data must not be null, since unboxing it for putLong throws NullPointerException; saveInt
     * has the same rule.
     */
    public static void saveLong(Context activity, String key, Long data) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        editor.putLong(key, data).commit();
    }


    /**
     * The primitive from getLong is autoboxed, so the result is never null.
     */
    public static Long getLong(Context activity, String key) {
        SharedPreferences SharedPreferences = getSharedPreferences(activity);
        return SharedPreferences.getLong(key, 0);
    }

    public static void saveInt(Context activity, String key, Integer data) {
        SharedPreferences.Editor editor = getSharedPreferences(activity).edit();
        editor.putInt(key, data).commit();
    }

    public static Integer getInt(Context activity, String key) {
        SharedPreferences SharedPreferences = getSharedPreferences(activity);
        return SharedPreferences.getInt(key, 0);
    }

    public static String getString(Context activity, String key) {
        SharedPreferences SharedPreferences = getSharedPreferences(activity);
        return SharedPreferences.getString(key,"");
    }
    public static boolean getBlooean(Context activity, String key) {
        SharedPreferences SharedPreferences = getSharedPreferences(activity);
        return SharedPreferences.getBoolean(key,false);
    }
}
