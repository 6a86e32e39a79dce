/*
 * Serves as the entry point for battle-record upload and download. Each constructor first checks
 * storage permissions, then fixes the game id and storage used to resolve endpoints. These come
 * either from the arguments or from the shared SDK instance and its data center. Every upload or
 * download call builds a fresh uploader or downloader, so one call's retry count never carries
 * into the next.
 */
package com.syvitia.sdk.battle;

import android.Manifest;
import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;

public class IGGBattleRecordFacade {
    private static String TAG = "IGGBattleRecordFacade";
    private String gameId;
    private IGGStorage storage;

    /**
     * 初始化录像服务
     *
     * @param gameId IGG游戏ID
     * @param region 服务器区
     * @throws Exception 异常
     */
    public IGGBattleRecordFacade(String gameId, IGGStorage region) throws Exception {
        assetPermissions();
        this.gameId = gameId;
        storage = region;
    }

    public IGGBattleRecordFacade() {
        assetPermissions();
        gameId = IGGSDKFundamental.sharedInstance().getGameId();
        storage = new IGGStorage(IGGSDKFundamental.sharedInstance().getDataCenter());
    }

    private void assetPermissions(){
        // The external storage permissions are required only below Android 10 (API 29); on newer
        // versions the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (isLackPermissionsForWork()) {
                // An unchecked exception leaves the constructor before gameId and storage are
                // assigned.
                throw new RuntimeException("lack Permissions(READ_EXTERNAL_STORAGE、WRITE_EXTERNAL_STORAGE).");
            }
        }
    }

    private boolean isLackPermissionsForWork() {
        return PermissionsChecker.lacksPermissions(IGGSDKFundamental.sharedInstance().getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 上传录像文件
     *
     * @param recordFile 录像文件
     * @param TestNumber 重试次数
     * @param listener   录像回调
     */
    public void upload(IGGBattleRecord recordFile, int TestNumber, IGGBattleRecordUploader.IGGBattleRecordUpladerListener listener) {
        IGGBattleRecordUploader service = new IGGBattleRecordUploader(gameId, storage);
        try {
            // The retry count is set before upload so it is already in place when the request
            // callbacks decide whether to resend.
            service.setRetryTimes(TestNumber);
            service.upload(recordFile, listener);
        } catch (Exception e) {
            // Validation failures thrown by upload, such as a missing file, a long name or a
            // non-.gz suffix, reach the listener as local code 103 with the exception message
            // instead of propagating to the caller.
            IGGException iggException = IGGExceptionUtils.instantiatedIGGException("230202", "10", 103);
            listener.onUplaoadFailed(iggException, recordFile, 103, e.getMessage());
            LogUtils.i(TAG, e.getMessage());
        }
    }

    /**
     * 下载录像文件
     *
     * @param uniqueName 文件名称
     * @param savePath   保存路径
     * @param listener   录像下载回调
     */
    public void download(String uniqueName, String savePath, IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener listener) {
        // Failures reach the caller only through the listener; nothing is thrown here.
        IGGBattleRecordDownloader service = new IGGBattleRecordDownloader(gameId, storage);
        service.download(uniqueName, savePath, listener);
    }
}
