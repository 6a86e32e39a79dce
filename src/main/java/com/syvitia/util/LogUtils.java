/*
 * Static logging front end that fans every message out to a list of log adapters. Until init runs,
 * only an unconditional logcat adapter is installed. init replaces the whole list with QA, logcat,
 * file and logback adapters, and the logback adapter writes under the PathModule log storage
 * directory. Each level helper builds an IGGLogEntity carrying its Android log priority and hands
 * it to log, which walks the current list.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogbackAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {
    public static final String FOLW_INIT_IGGSDK = "Init IGGSDK";
    public static final String FOLW_LOGIN = "Login";
    public static final String FOLW_PAYMENT = "Payment";
    public static final String MODULE_APPCONF = "AppConf";


    private static boolean sIsDebugMode;

    /**
     * Read by log on each call; the static block and init each assign a new list rather than
     * clearing the old one.
     */
    private static List<IGGLogAdapter> sLogBridges = new ArrayList();

    static {
        sLogBridges = new ArrayList();
        // Before init, output goes only through this adapter; the list built by init no longer
        // contains it.
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));

        sIsDebugMode = false;
    }

    // 注意，此 init 需要在 PathModule 初始化完成后调用
    public static void init(Context context) {

        //对初始化之前的log进行初始化以及清空
        sLogBridges = new ArrayList();
        sLogBridges.add(new IGGQALogAdapter(new IGGQALogFormat()));

        sLogBridges.add(new IGGLogcatAdapter(context,new IGGLogcatFormat()));
        sLogBridges.add(new IGGFileLogAdapter(context));



        sLogBridges.add(new IGGLogbackAdapter(context, PathModule.getInstance().getLogStrogeDir()));
    }

    public static void v(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.VERBOSE, null));
    }

    public static void d(String msg) {
        // Logs at DEBUG level with an empty tag.
        d("", msg);
    }

    public static void d(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, null));
    }

    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable ex) {
        log(new IGGLogEntity(tag, msg, Log.WARN, ex));
    }

    /**
     * Logs at ERROR only when e is non-null and isNone() returns false; otherwise nothing is
     * written.
     */
    public static void e(String tag, IGGException e) {
        if (e != null) {
            if (!e.isNone()) {
                e(tag, "occurs IGGException:" + e.toString(), null);
            }
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable ex) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, ex));
    }

    /**
     * Each adapter gets the result of its own log.clone() call. Any Exception one adapter throws
     * is dropped, so the remaining adapters still receive the message.
     */
    private static void log(IGGLogEntity log) {
        for (IGGLogAdapter bridge : sLogBridges) {
            try {
                bridge.log(log.clone());
            } catch (Exception e) {
            }
        }
    }


    /**
     * Example: logFlow(FOLW_LOGIN, "start") logs "[Login] start" at INFO under tag "_Flow_".
     */
    public static void logFlow(String markAndFlow, String msg) {

        String temMsg = String.format("[%s] %s", markAndFlow, msg);
        i("_Flow_", temMsg);
    }



    /**
     * logHTTP, logPay and logAccount each log msg unchanged at INFO under a fixed tag.
     */
    public static void logHTTP(String msg) {

        i("_HTTP_", msg);
    }

    public static void logPay(String msg) {

        i("_PAY_", msg);
    }



    public static void logAccount(String msg) {

        i("_ACCOUNT_", msg);
    }

    public static void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

}
