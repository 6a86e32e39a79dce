/*
 * Determines the device register id when processAsync runs and publishes it on the shared SDK
 * instance. Without a valid session, an emulator check decides: on an emulator the UUID is stored,
 * flagged as emulator. Otherwise, as with a valid session, generateDeviceId reuses the id cached
 * in IGGDeviceStorage, converting the older comma-separated form to JSON, or builds a new one.
 * onCreate must run first, since both paths build IGGDeviceStorage from the saved context.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.IGGSDKFundamental.IGGDeviceIdInfo;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdModule implements Module {

    private static final String TAG = "DeviceIdModule";

    private Context context;

    /**
     * Defined for SDK device id upgrade logic
     *
     */
    public static class IGGUpdateDeviceIdHelper {

        // Return null represent no old device ID
        public static IGGDeviceIdInfo createDeviceIdInfoFromOlderData(
                String cachedDeviceId) {
            // Any string that parses as a JSON object counts as the current format, and the method
            // then returns null.
            boolean isJson = true;
            try {
                new JSONObject(cachedDeviceId);
            } catch (JSONException e) {
                isJson = false;
            }
            if (!isJson) {
                String gaid = "";
                String uuid = "";
                // Parses comma-separated key=value pairs: "uuid=abc,gaid=xyz" gives uuid "abc" and
                // gaid "xyz". Pieces that do not split into exactly two parts, like "foo" or
                // "a=b=c", are skipped, unknown keys are ignored, and a repeated key keeps its
                // last value.
                String[] parts = cachedDeviceId.split(",");
                for (int i = 0; i < parts.length; i++) {
                    String part = parts[i];
                    String[] subparts = part.split("=");
                    if (subparts.length != 2) {
                        continue;
                    }
                    String k = subparts[0];
                    String v = subparts[1];
                    if ("uuid".equals(k)) {
                        uuid = v;
                    }
                    if ("gaid".equals(k)) {
                        gaid = v;
                    }
                }

                // Non-JSON text with no matching keys still yields an object with empty gaid and
                // uuid; generateDeviceId catches that through toGuestDeviceId and replaces it.
                IGGDeviceIdInfo deviceIdInfo = new IGGDeviceIdInfo();
                deviceIdInfo.gaid = gaid;
                deviceIdInfo.uuid = uuid;
                LogUtils.i(TAG, "createNewFormatDeviceId:" + deviceIdInfo.toGuestDeviceId());
                return deviceIdInfo;
            }
            return null;
        }
    }

    @Override
    public void onCreate(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void processAsync() {
        detectDeviceRegisterId();
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onInitSDKFinish() {

    }

    private void detectDeviceRegisterId() {
        // Detect if user using a emulator.
        IGGDeviceIdInfo deviceIdInfo;

        // The emulator check runs only without a valid session; with a valid session the cached or
        // newly generated id is used.
        if (!IGGSession.currentSession.isValid()) {
            LogUtils.i(TAG, "session is invalid");
            EmulatorDetector emulatorDetector = EmulatorDetector.with(IGGSDKFundamental.sharedInstance().getApplication()).addPackageName("com.bluestacks");
            boolean isEmulator = emulatorDetector.detect();
            // The Kapou result is only logged and does not affect the choice.
            boolean isKapouEmulator = emulatorDetector.isKapouEmulator();
            LogUtils.i(TAG, "isEmulator:" + isEmulator);
            LogUtils.i(TAG, "isKapouEmulator:" + isKapouEmulator);
            if (isEmulator) {
                LogUtils.i(TAG, "Emulator-uuid as deviceid");
                String uuid = IGGIdsManager.sharedInstance().getUUID();
                // Using UUID in the case of an emulator
                if (uuid != null) {
                    // This branch ignores the cache and overwrites the stored id with a UUID-only
                    // entry marked as emulator.
                    deviceIdInfo = new IGGDeviceIdInfo();
                    deviceIdInfo.isEmulator = true;
                    deviceIdInfo.uuid = uuid;
                    new IGGDeviceStorage(context).setDeviceUID(deviceIdInfo
                            .toJson());
                    LogUtils.i(TAG, "Emulator-uuid=" + uuid);
                } else {
                    // With no UUID available, null is what gets published as the register id.
                    deviceIdInfo = null;
                }
            } else {
                LogUtils.i(TAG, "not a emulator");
                deviceIdInfo = generateDeviceId();
            }
        } else {
            LogUtils.i(TAG, "session is valid");
            deviceIdInfo = generateDeviceId();
        }

        IGGSDKFundamental.sharedInstance().setDeviceRegisterId(deviceIdInfo);
        LogUtils.d(TAG, "IGGSDK.sharedInstance().getDeviceRegisterId():"
                + IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toJson());
    }

    // 此方法的返回有三处
    // 1。从缓存读取出来的类型为json格式。
    // 此类型json格式解码成功后正常返回,需要取出uuid和gaid的值使用
    //
    // 2。从缓存读取出来的数据有UUID引导的类型.
    // 用以前的逻辑解析,返回id
    //
    // 3.从设备重新获取ID，先获取gaid，如果gaid为null，
    // 则获取uuid
    private IGGDeviceIdInfo generateDeviceId() {
        IGGDeviceIdInfo deviceIdInfo = null;
        IGGDeviceStorage deviceStorage = new IGGDeviceStorage(context);
        // read cache
        String cacheData = deviceStorage.currentDeviceUID();
        LogUtils.d(TAG, "cacheData:" + cacheData);
        // An empty cache is treated as a first run. The advertising id is preferred, and the UUID
        // is filled in only when that is empty. The entry is written back at once, so the next run
        // takes the cached branch.
        if (TextUtils.isEmpty(cacheData)) {
            LogUtils.d(TAG, "cacheData is null, create a new DeviceIdInfo.");
            deviceIdInfo = new IGGDeviceIdInfo();
            deviceIdInfo.gaid = IGGIdsManager.sharedInstance().getADID();
            if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
                LogUtils.d(TAG, "Using UUID :");
                deviceIdInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
            }
            deviceStorage.setDeviceUID(deviceIdInfo.toJson());
        } else {
            // check cache data type
            deviceIdInfo = IGGUpdateDeviceIdHelper.createDeviceIdInfoFromOlderData(cacheData);
            if (deviceIdInfo != null) {
                LogUtils.d(TAG, "cache is older format");
                // The converted entry replaces the older text, so later runs parse it directly as
                // JSON.
                deviceStorage.setDeviceUID(deviceIdInfo.toJson());
            } else {
                // read DeviceIdInfo form cache,
                // decode data
                deviceIdInfo = IGGDeviceIdInfo.fromJson(cacheData);
            }
            // Covers a converted older entry and a JSON entry that carry no usable id; either is
            // discarded and rebuilt the same way as for an empty cache.
            if (TextUtils.isEmpty(deviceIdInfo.toGuestDeviceId())) {
                LogUtils.w(TAG,
                        "cache is data is invalid, create new DeviceIdInfo.");
                // create new DeviceIdInfo
                deviceIdInfo = new IGGDeviceIdInfo();
                deviceIdInfo.gaid = IGGIdsManager.sharedInstance().getADID();
                if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
                    LogUtils.d(TAG, "Using UUID :");
                    deviceIdInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
                }
                deviceStorage.setDeviceUID(deviceIdInfo.toJson());
            }
        }
        LogUtils.d(TAG, "getDeviceRegisterId():" + deviceIdInfo.toJson());
        LogUtils.d(TAG, "auto start currentDeviceUID:"
                + deviceStorage.currentDeviceUID());
        return deviceIdInfo;
    }
}
