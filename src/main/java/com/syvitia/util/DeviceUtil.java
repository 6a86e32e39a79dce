package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, app and time helpers.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Asks Google Play services for the advertising id. Blocking: call it off the main thread.
     * Null when the service is unavailable.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "getAdvertisingIdInfo", e);
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The app's versionName; "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The app's versionCode; 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // A null context also ends up here as a NullPointerException, so the version getters
            // give their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    /**
     * Screen size in pixels, for example "1080x1920".
     */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The active network's type in lower case ("wifi", "mobile", ...), "none" when offline and
     * "unknown" when it cannot be read (for example without ACCESS_NETWORK_STATE).
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Only a connected network counts; one still connecting is reported as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            String type = info.getTypeName();
            // Locale.US keeps lower-casing independent of the device language, such as the Turkish
            // dotless i.
            return type == null ? "unknown" : type.toLowerCase(Locale.US);
        } catch (Exception e) {
            LogUtils.e(TAG, "getNetworkState", e);
            return "unknown";
        }
    }

    public static String getAndroidId(Context context) {
        // The setting can be absent, which gives null; normalised to "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The SIM's country (ISO code), else the country of the app's locale; never null.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso is lower case ("us") while the locale fallback is upper case
            // ("US"); an empty value without a SIM falls through to the locale.
            String country = manager == null ? null : manager.getSimCountryIso();
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode", e);
        }
        // The locale's country can be "" when the locale has only a language.
        return getLocale(context).getCountry();
    }

    /**
     * The language of the app's locale, for example "en"; never null.
     */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        // A null context or locale falls back to the JVM default locale.
        Locale locale = context == null ? null : context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        // Deprecated from API 26; newer platforms may give "unknown" here.
        return Build.SERIAL;
    }

    /**
     * An android.os.SystemProperties value; "" when unset or unreadable.
     */
    public static String getSystemProperty(String key) {
        try {
            // Hidden platform class reached by reflection; any failure, including platform limits
            // on non-SDK access, gives "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The second argument is what SystemProperties.get returns for an unset key.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            LogUtils.e(TAG, "getSystemProperty", e);
            return "";
        }
    }

    /**
     * The device time zone's current offset from UTC as "+hhmm", for example "+0800".
     */
    public static String getTimeZoneOffset() {
        // Pattern Z gives the sign and four digits; the offset includes daylight saving in effect
        // at this moment.
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    /**
     * Epoch milliseconds (as text) to "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    public static String timestampToUTC(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // trim tolerates surrounding whitespace; non-numeric text throws NumberFormatException
        // instead of giving "".
        return format.format(new Date(Long.parseLong(timestamp.trim())));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC to the same pattern in the device's time zone; "" when the
     * text cannot be parsed.
     */
    public static String UTCTimeToLocal(String utcTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse reads only a leading match, so trailing text after the pattern is ignored.
            Date date = utcFormat.parse(utcTime);
            // No zone set, so this formatter uses the device zone: with +0800, 20:00:00 UTC shows
            // as 04:00:00 of the following day.
            return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(date);
        } catch (ParseException e) {
            LogUtils.e(TAG, "UTCTimeToLocal:" + utcTime, e);
            return "";
        }
    }
}
