/*
 * Produces and caches three device identifiers, UIID, ADID and UUID, in a singleton Module.
 * onCreate stores the context, and processAsync must run after it: it builds the IGGDeviceStorage,
 * marks the manager initialised, then resolves the ids in the order UIID, ADID, UUID. Each id is
 * first read from IGGDeviceStorage. ADID and UUID then fall back to a file in a folder named after
 * the app package on external storage. Only after that is a new value made, which is written back
 * to storage and, when IGGSDKFundamental reports external storage in use, to the file. The getters
 * return empty strings before processAsync and after onDestroy.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 管理adid、uiid、uuid
 */

public class IGGIdsManager implements Module {

    private static final String TAG = "IGGIdsManager";

    private static IGGIdsManager sInstance;

    /**
     * The method is synchronized on the class, so concurrent first calls still create a single
     * instance.
     */
    public synchronized static IGGIdsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGIdsManager();
        }
        return sInstance;
    }

    private IGGDeviceStorage deviceStorage;
    /**
     * ADID
     */
    private String ADIDstr;
    /**
     * 唯一id
     */
    private String UIIDstr;
    /**
     * UUID
     */
    private String UUIDstr;

    private Context context;

    /**
     * Every getter checks this flag and returns an empty string while it is false.
     */
    private boolean hasInited = false;


    private IGGIdsManager() {
    }


    @Override
    public void onCreate(Context context) {
        // Only the context is kept here. processAsync needs it for IGGDeviceStorage, the
        // advertising-id lookup and the permission checks.
        this.context = context;
    }

    @Override
    public void onInitSDKFinish() {

    }

    @Override
    public void processAsync() {
        // The storage must exist before any create method runs, because each one reads it first.
        deviceStorage = new IGGDeviceStorage(context);
        hasInited = true;
        //优先创建UIID
        UIIDstr = createUIID();
        LogUtils.d(TAG, "UIID:" + UIIDstr);

        // The result can be null when storage, the file and the advertising-id lookup all give
        // nothing.
        ADIDstr = createADID();
        LogUtils.d(TAG, "ADID:" + ADIDstr);

        UUIDstr = createUUID();
        LogUtils.d(TAG, "UUID:" + UUIDstr);
    }

    @Override
    public void onDestroy() {
        // Ids are reset to empty strings rather than null. deviceStorage is nulled, so createUIID,
        // which is public, needs processAsync to run again before it is called.
        deviceStorage = null;
        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";
        hasInited = false;
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGGIdChange(String oldIggId, String newIggId) {

    }

    /**
     * 获取adid
     *
     * @return
     */
    public String getADID() {
        // The error is logged with a RuntimeException for its stack trace but is not thrown. The
        // caller just gets an empty string.
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return ADIDstr;
    }

    /**
     * 获取uuid
     *
     * @return
     */
    public String getUUID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UUIDstr;
    }

    /**
     * 获取uiid
     *
     * @return
     */
    public String getUIID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UIIDstr;
    }

    /**
     * 先从sp中获取，获取不到则生成新的
     *
     * @return
     */
    public String createUIID() {
        // UIID has no file fallback. On a first run the storage is empty, so a random UUID is made
        // and stored, and every later run returns that stored value.
        String storeUIID = deviceStorage.getUIID();
        if (!TextUtils.isEmpty(storeUIID)) {
            LogUtils.d(TAG, "create UIID(IGGDeviceStorage):" + storeUIID);
            return storeUIID;
        }
        String UIIDstr = UUID.randomUUID().toString();
        //将uiid存入sp中
        deviceStorage.setUIID(UIIDstr);
        return UIIDstr;
    }


    /**
     * 优先从sp中获取
     * 1.其次再从external storage中获取（Android Q以下才支持）
     * 2.以上都不存在，则生成uuid
     *
     * @return
     */
    private String createUUID() {
        String storeUUID = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(storeUUID)) {
            LogUtils.d(TAG, "create UUID(IGGDeviceStorage):" + storeUUID);
            return storeUUID;
        }

        // restoreUUID returns an empty string on Android Q and above, without the permission, when
        // storage is not mounted, when the file is missing, or when the read fails, so an empty
        // result falls through to generation. A value found in the file is returned but not copied
        // back into storage, so the file is read again on the next run.
        String savePath = restoreUUID();
        if (!TextUtils.isEmpty(savePath)) {
            LogUtils.d(TAG, "create UUID(File ExternalStorage):" + savePath);
            return savePath;
        }

        // The new value goes into storage first. The file copy is made only when external storage
        // use is enabled.
        String iuidStr = UUID.randomUUID().toString();
        //存入sp中
        deviceStorage.setUUID(iuidStr);

        //存入external storage
        if (IGGSDKFundamental.sharedInstance().isUseExternalStorage()) {
            persistUUID(iuidStr);
        }
        return iuidStr;
    }

    /**
     * 优先从sp中获取，其次从external storage中获取，最后读取广告id
     *
     * @return
     */
    private String createADID() {
        String storeADID = deviceStorage.getADID();
        if (!TextUtils.isEmpty(storeADID)) {
            LogUtils.d(TAG, "create ADID(IGGDeviceStorage):" + storeADID);
            return storeADID;
        }

        // Unlike restoreUUID, this read is not skipped on Android Q and above. It depends only on
        // the permission, the mount state and whether the file exists.
        String savePath = restoreADID();
        if (!TextUtils.isEmpty(savePath)) {
            LogUtils.d(TAG, "create ADID(File ExternalStorage):" + savePath);
            return savePath;
        }

        // DeviceUtil may return null info, which leaves id null. A null or empty id is returned
        // without being stored, so the next processAsync tries the lookup again.
        AdvertisingIdClient.Info info = DeviceUtil.getAdvertisingIdInfo(context);
        String id = info == null ? null : info.getId();
        if (!TextUtils.isEmpty(id)) {
            deviceStorage.setADID(id);

            if (IGGSDKFundamental.sharedInstance().isUseExternalStorage()) {
                persistADID(id);
            }
        }
        return id;
    }


    private void persistUUID(String iuid) {
        //Android Q及以上不支持external storage，且需要WRITE_EXTERNAL_STORAGE授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtils.w(TAG, " SDK " + Build.VERSION.SDK_INT + " unspport External Storage.");
            return;
        }

        if (PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        if (TextUtils.isEmpty(iuid)) {
            return;
        }

        // 判断外部存储是否已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            // mkdir creates only this last folder, under the external storage root, and its result
            // is not checked. If it fails, the later write fails and is only logged.
            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context));
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            //存储uuid
            File f = persistUUIDFile();

            // The file is written only when it is missing or its content differs from the id. For
            // example, if the file holds an older value, restoreUUID returns that value, the
            // comparison fails, and the file is overwritten.
            if (!f.exists()) {
                write(f, iuid);
            } else {
                String saveUUID = restoreUUID();
                if (!TextUtils.equals(saveUUID, iuid)) {
                    write(f, iuid);
                }
            }
        }
    }

    private void persistADID(String adid) {
        //Android Q及以上不支持external storage，且需要WRITE_EXTERNAL_STORAGE授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtils.w(TAG, " SDK " + Build.VERSION.SDK_INT + " unspport External Storage.");
            return;
        }

        if (PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        if (TextUtils.isEmpty(adid)) {
            return;
        }

        // 判断外部存储是否已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            // Uses the same package-named folder as the UUID file, so both ids sit side by side.
            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context));
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            //存储adid
            File f = persistADIDFile();

            if (!f.exists()) {
                write(f, adid);
            } else {
                // restoreADID reads the file again here, and the file is rewritten only when the
                // stored text differs from the new advertising id.
                String saveADID = restoreADID();
                if (!TextUtils.equals(saveADID, adid)) {
                    write(f, adid);
                }
            }
        }
    }

    private String restoreUUID() {
        //Android Q及以上不支持external storage，且需要WRITE_EXTERNAL_STORAGE授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtils.w(TAG, " SDK " + Build.VERSION.SDK_INT + " unspport External Storage.");
            return "";
        }

        if (PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return "";
        }

        // 判断外部存储是否已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String savannaUUID = null;
            File file = persistUUIDFile();
            if (!file.exists()) {
                return "";
            }
            // 读取存文件
            try {
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized from available() and filled by one read, then decoded with
                // the platform default charset. That matches write, which encodes with getBytes()
                // and no charset.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                LogUtils.i(TAG, "restore uuid:" + new String(buffer));
                savannaUUID = new String(buffer);

            } catch (Exception e) {
                LogUtils.e(TAG, "restore uuid fail!");
                LogUtils.e(TAG, "", e);
            }
            if (!TextUtils.isEmpty(savannaUUID)) {
                return savannaUUID;
            }
        }
        return "";
    }

    private String restoreADID() {
        //需要WRITE_EXTERNAL_STORAGE授权
        if (PermissionsChecker.lacksPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return "";
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String savannaAdid = null;
            File file = persistADIDFile();
            if (!file.exists()) {
                return "";
            }
            // 读取存文件
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                LogUtils.i(TAG, "restore adid:" + new String(buffer));
                savannaAdid = new String(buffer);

            } catch (Exception e) {
                LogUtils.e(TAG, "restore adid fail!");
                LogUtils.e(TAG, "", e);
            }
            if (!TextUtils.isEmpty(savannaAdid)) {
                return savannaAdid;
            }
        }
        return "";
    }

    /**
     * 外部存储中的uuid文件
     *
     * @return
     */
    private File persistUUIDFile() {
        // Builds the path from the external storage root, the app package name and the UUID file
        // name, which is the same folder persistUUID creates.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UUID_NAME);
        return file;
    }

    /**
     * 外部存储中的adid文件
     *
     * @return
     */
    private File persistADIDFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_ADID_NAME);
        return file;
    }

    private void write(File file, String info) {
        try {
            // FileOutputStream replaces any existing content. A failure is only logged, so the
            // caller carries on with the in-memory id.
            FileOutputStream out = new FileOutputStream(file);
            out.write(info.getBytes());
            out.close();
            LogUtils.i(TAG, "save id success");
        } catch (Exception e) {
            LogUtils.e(TAG, "save id failed");
        }
    }

    /**
     * Both names start with a separator and are appended after the package folder by
     * persistUUIDFile and persistADIDFile.
     */
    private static final String FILE_CACHE_UUID_NAME = "/gameinfo.properties";
    private static final String FILE_CACHE_ADID_NAME = "/adid.info";

}
