/*
 * Uploads zipped logs for vip users at most once a day per IGG id. On "upload_vip_log" it checks
 * that a session exists, that its IGG id is in the posted vip list, and that a day has passed
 * since that id's last recorded upload. A background task then empties the temp log directory,
 * copies the log storage directory into it, zips the copies and uploads each zip as an incident.
 * The temp directory is removed and the upload time is stored through PersistenceStub only when
 * every upload reports success.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;
import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.FileUtils;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogStub extends BaseStub {

    private static final String TAG = "LogStub";

    /**
     * Prefix of the per-user key, so each IGG id keeps its own last upload time.
     */
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time_";
    /**
     * 86,400,000 milliseconds, which fits in an int; the elapsed time is compared against it in
     * long arithmetic.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Needed by uploadZipFile to read the app version; cleared in onDestroy.
     */
    protected Context context;

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);

        this.context = context;
        // LogModule posts this notification with the vip id list once a config enables the flow
        // log.
        IGGNotificationCenter.sharedInstance().addObserver("upload_vip_log", uploadVipLogObserver);
    }

    @Override
    public void onDestroy() {
        IGGNotificationCenter.sharedInstance().removeObserver("upload_vip_log", uploadVipLogObserver);
        context = null;
    }

    /**
     * notify upload zip action.
     */
    private IGGNotificationCenter.Observer uploadVipLogObserver = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            IGGSession session = IGGSession.currentSession;
            List<String> vips = (List<String>) notification.getObject();

            if (session == null || vips == null) {
                LogUtils.d(TAG, "session == null || vips == null");
                return;
            }

            // Captured as final so the background task and upload callbacks use the id that passed
            // the checks.
            final String iggIdCorrect = session.getIGGId();

            // check current iggid is vip
            if (!isCurrentIGGID(vips, iggIdCorrect)) {
                LogUtils.d(TAG, "current iggid is not vip.iggId:" + iggIdCorrect);
                return;
            }

            // check the time of last uploaded
            final long lastUploadTime = getLastUploadTimestamp(iggIdCorrect);
            // Example: an upload recorded 23 hours ago gives 82,800,000 ms, which is below
            // ONE_DAY, so this run stops; at 25 hours it goes ahead.
            if (System.currentTimeMillis() - lastUploadTime < ONE_DAY) {
                // close the upload work
                LogUtils.d(TAG, "last upload time is " + lastUploadTime + ", Stop upload.");
                return;
            }

            LogUtils.d(TAG, "start upload task.");

            // start upload zip files
            IGGSDKTask task = new IGGSDKTask();
            // Copying, zipping and uploading run through IGGSDKTask's time-consuming path instead
            // of inside the notification callback.
            task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
                @Override
                public Void run() throws Exception {
                    String srcPath = PathModule.getInstance().getLogStrogeDir();
                    String destPath = PathStub.sharedInstance().getTempLogDir();

                    LogUtils.d(TAG, "srcPath:" + srcPath);
                    LogUtils.d(TAG, "destPath:" + destPath);

                    // remove temp log files.
                    FileUtils.deleteDirectory(destPath);

                    // copy files to app cache directory.
                    File destDir = FileUtils.createDirectory(destPath);
                    // The temp directory was emptied just before, so zips left by an earlier run
                    // whose uploads did not all succeed are not sent twice.
                    processLogFile(srcPath, destPath);

                    if (destDir != null && destDir.exists() && destDir.isDirectory()) {
                        File destZipFiles[] = destDir.listFiles();
                        if (destZipFiles == null) {
                            LogUtils.e(TAG, "destDir is not any file exist.");
                            return null;
                        }

                        UploadQueue uploadQueue = new UploadQueue();
                        for (File file : destZipFiles) {
                            // Only .zip archives are queued; the uncompressed copies stay in the
                            // temp directory and are deleted with it after a fully successful
                            // upload.
                            if (file.getName().endsWith(".zip")) {
                                LogUtils.d(TAG, "upload zip:" + file.getAbsolutePath());
                                uploadQueue.files.add(file);
                            } else {
                                LogUtils.d(TAG, "ignore file:" + file.getAbsolutePath());
                            }
                        }
                        // An empty queue starts no upload, so no time is recorded and the next
                        // notification tries again.
                        uploadZipFiles(iggIdCorrect, uploadQueue);
                    } else {
                        LogUtils.e(TAG, "destDir is error.maybe not exists.");
                    }
                    return null;
                }
            }, null);
        }
    };

    /**
     * Exact, case-sensitive match against each vip id.
     */
    private boolean isCurrentIGGID(List<String> vipIds, String iggIdCorrect) {
        for (String vip : vipIds) {
            if (vip.equals(iggIdCorrect)) {
                return true;
            }
        }
        return false;
    }

    private long getLastUploadTimestamp(String iggIdCorrect) {
        return PersistenceStub.sharedInstance().readLong(KEY_LAST_UPLOAD_TIME + iggIdCorrect);
    }

    private void recordLastUploadTimestamp(String iggIdCorrect) {
        PersistenceStub.sharedInstance().writeLong(KEY_LAST_UPLOAD_TIME + iggIdCorrect, System.currentTimeMillis());
    }

    /**
     * Every file is handed to uploadZipFile in turn, each with a callback that adds to the shared
     * count. The callback that brings the count up to the number of files deletes the temp
     * directory and records the time. Any failure leaves the count short, so nothing is recorded
     * and the next eligible notification repeats the whole upload.
     */
    private void uploadZipFiles(final String iggId, final UploadQueue uploadQueue) {
        for (File file : uploadQueue.files) {
            uploadZipFile(iggId, file, new IGGIncidentCollector.IncidentListener() {
                @Override
                public void onFinished(IGGException ex, boolean success, String extra, String description) {
                    if (success) {
                        uploadQueue.success();

                        if (uploadQueue.isAllSuccess()) {
                            LogUtils.d(TAG, "all log files upload success.time:" + System.currentTimeMillis());

                            // remove temp log files.
                            FileUtils.deleteDirectory(PathStub.sharedInstance().getTempLogDir());

                            // record upload time
                            recordLastUploadTimestamp(iggId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Success tally shared by all upload callbacks of one run. files is filled before any upload
     * starts, and the synchronized methods stop increments and the comparison from interleaving.
     */
    private static class UploadQueue {
        List<File> files = new ArrayList<>();
        int successCount = 0;

        synchronized void success() {
            successCount++;
        }

        synchronized boolean isAllSuccess() {
            return files.size() == successCount;
        }
    }

    private void uploadZipFile(final String iggId, File file, final IGGIncidentCollector.IncidentListener listener) {

        // Each zip becomes one incident that carries the user, game, device model, device id and
        // app version, with the file attached.
        IGGIncident iggIncident = new IGGIncident();
        iggIncident.setIggId(iggId);
        iggIncident.setGid(IGGSDKFundamental.sharedInstance().getGameId());
        iggIncident.setDeviceMode(Build.MODEL);
        iggIncident.setDeviceId(IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        iggIncident.setGameVersion(DeviceUtil.getAppVersionName(context));
        iggIncident.setDevicePlatform(3);
        iggIncident.setPostFile(file);

        // start upload the zip file.
        new IGGIncidentCollector().saveIncident(iggIncident, new IGGIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(IGGException ex, boolean success, String extra, String description) {

                // upload result
                LogUtils.d(TAG, "IGGIncidentCollector result : success:" + success + ", ex:" + ex.getCode());


                // Passes the result on unchanged so uploadZipFiles can count it.
                listener.onFinished(ex, success, extra, description);
            }
        });
    }


    /**
     * Copies srcPath into destPath, then zips each entry there that does not already end in .zip
     * into a file beside it, e.g. app.log becomes app.log.zip. The listing is taken before
     * zipping, so new archives are not zipped again. A failed copy is only logged, and zipping
     * still runs on whatever reached destPath.
     */
    private void processLogFile(String srcPath, String destPath) {

        if (!FileUtils.copyDir(srcPath, destPath)) {
            LogUtils.e(TAG, "copy " + srcPath + " to " + destPath + " failed!");
        }

        // zip the logs.
        File destDir = new File(destPath);
        if (destDir.isDirectory()) {
            File destZipFiles[] = destDir.listFiles();
            if (destZipFiles == null) {
                LogUtils.e(TAG, "destPath not exist any files.");
                return;
            }

            for (File file : destZipFiles) {
                if (file.getName().endsWith(".zip")) {
                    continue;
                }
                if (!FileUtils.zip(file, new File(file.getAbsolutePath() + ".zip"))) {
                    LogUtils.e(TAG, "zip " + file.getAbsolutePath() + " failed");
                }
            }
        }
    }

}
