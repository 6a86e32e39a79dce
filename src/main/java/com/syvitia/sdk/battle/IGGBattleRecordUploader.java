/*
 * Validates a battle-record file and posts it with the game id to the storage's push.php endpoint,
 * retrying up to a configured count. upload checks, in order, the game id, that the record is
 * present and its file exists, the name length, the .gz suffix and a 1 MiB size limit. It throws
 * on the first check that fails. uploadFileRequest then posts the file, and its callback either
 * reports success, reports failure, or calls uploadFileRequest again. The times field counts
 * retries across these recursive calls, so overlapping uploads on one instance would share that
 * count.
 */
package com.syvitia.sdk.battle;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGBattleRecordUploader {
    private static final String TAG = "IGGBattleRecordUplader";
    /**
     * Extra attempts allowed after the first; 0 means a single attempt.
     */
    private int retryTimes = 0;//重试次数
    /**
     * Incremented before each resend and reset to 0 when a failure is finally reported.
     */
    private int times = 0;
    private String httpUrl;
    private String gameId;

    public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
        httpUrl = storage.getAPIURL("push.php");
        this.gameId = gameId;
    }

    /**
     * 录像回调接口
     */

    public interface IGGBattleRecordUpladerListener {
        /**
         * retryTimes here is the number of attempts made, that is times plus one.
         */
        void onUploadFinished(IGGException error, IGGBattleRecord file, int retryTimes);

        /**
         * localErrorCode is 101 for network errors, 102 for a nonzero errcode, and 103 for empty
         * or unparseable replies or failed validation.
         */
        void onUplaoadFailed(IGGException error, IGGBattleRecord file, int localErrorCode, String errorMessage);
    }

    /**
     * 上传方法
     *
     * @param file
     * @param listener
     * @throws Exception
     */
    public void upload(IGGBattleRecord file, IGGBattleRecordUpladerListener listener) throws Exception {
        if (gameId == null || gameId.equals("")) {
            LogUtils.e(TAG, "gameId is not null");
            throw new Exception("gameId is not null");
        }
        if (file == null) {
            LogUtils.e(TAG, "recordFile is not null");
            throw new Exception("recordFile is not null");
        }
        if (!file.getLocalFile().exists()) {
            LogUtils.e(TAG, "recordFile is not exists");
            throw new Exception("recordFile is not exists");
        }
        // A base name of at most 27 characters keeps the uploaded name, with its three-character
        // "br_" prefix, at 30 or fewer.
        if (file.getBaseName().length() > 27) {
            LogUtils.e(TAG, "recordFile name length is greater than 30");
            throw new Exception("recordFile name length is greater than 30");
        }
        // The suffix starts at the last dot, so "match.tar.gz" gives ".gz"; a name with no dot
        // makes lastIndexOf return -1 and substring throw.
        String suffix = file.getBaseName().substring( file.getBaseName().lastIndexOf("."), file.getBaseName().length());
        LogUtils.e(TAG, "Filename suffix required" + suffix);
        if (!suffix.equals(".gz")) {
            LogUtils.e(TAG, "Filename suffix required .gz");
            throw new Exception("Filename suffix required .gz");
        }
        // 1048576 bytes is 1 MiB; a file of exactly that size passes.
        if (file.getLocalFile().length() > 1048576) {
            LogUtils.e(TAG, "recordFile File size is greater than 1M");
            throw new Exception("recordFile File size is greater than 1M");
        }

        uploadFileRequest(file, listener);
    }

    /**
     * 上传录像实现方法
     *
     * @param file
     * @param listener
     */
    private void uploadFileRequest(final IGGBattleRecord file, final IGGBattleRecordUpladerListener listener) {
        // The game id goes as a form parameter, and the file goes under the "video" field named by
        // uniqueName() rather than by its local name.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("g_id",gameId);
        IGGDefaultRequestHeaders headers = new IGGDefaultRequestHeaders();
        IService service = new IGGService();
        service.postFileRequest(httpUrl,file.getLocalFile().getPath(),file.uniqueName(),"video",parameters,headers, new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException error, Integer statusCode, String returnString) {
                if (error.isOccurred()){
                    // For example, with retryTimes 2, the first two network failures each trigger
                    // a resend, and the third in a row reports 101 with the mapped exception.
                    if (times < retryTimes) {
                        LogUtils.i(TAG, "try times:" + times + " network error");
                        times++;
                        uploadFileRequest(file, listener);
                    } else {
                        LogUtils.i(TAG, "try times:" + times + " network error");
                        times = 0;
                        listener.onUplaoadFailed(exceptionWithError(error), file, 101, error.getCode());
                    }
                }else {
                    LogUtils.e(TAG, "responseString =>" + returnString);
                    if (returnString != null && !returnString.equals("")) {
                        try {
                            JSONObject jsonObjex = new JSONObject(returnString);
                            String errcode = jsonObjex.getString("errcode");
                            // Only errcode "0" means success; a missing errcode key makes
                            // getString throw JSONException, which is handled like unparseable
                            // JSON.
                            if (errcode.equals("0")) {
                                LogUtils.i(TAG, "try times:" + times + " startupload success");
                                // Success after one retry has times at 1, so it reports 2
                                // attempts.
                                listener.onUploadFinished(IGGException.noneException(), file, times + 1);
                            } else {
                                LogUtils.i(TAG, "try times:" + times + " server error");
                                times = 0;
                                // A nonzero errcode ends the upload without a retry, and its
                                // integer value is carried into the exception.
                                IGGException exception = IGGExceptionUtils.instantiatedIGGException("230201", "10", Integer.parseInt(errcode));
                                listener.onUplaoadFailed(exception, file, 102, returnString);
                            }
                        } catch (JSONException e) {
                            // Unparseable replies retry under the same count as network errors and
                            // then report local code 103.
                            if (times < retryTimes) {
                                LogUtils.i(TAG, "try times:" + times + " server error");
                                times++;
                                uploadFileRequest(file, listener);
                            } else {
                                times = 0;
                                listener.onUplaoadFailed(IGGExceptionUtils.instantiatedIGGException("230204", "10", 103), file, 103, returnString);
                            }
                        }
                    } else {
                        // An empty or null body is handled like an unparseable one, with the same
                        // retries and the same 103 report.
                        if (times < retryTimes) {
                            LogUtils.i(TAG, "try times:" + times + " server error");
                            times++;
                            uploadFileRequest(file, listener);
                        } else {
                            LogUtils.i(TAG, "try times:" + times + " server error");
                            times = 0;
                            IGGException exception = IGGExceptionUtils.instantiatedIGGException("230204", "10", 103);
                            listener.onUplaoadFailed(exception, file, 103, returnString);
                        }
                    }
                }
            }
        });
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Mirrors the downloader's mapping but with upload codes: 4000 or 6000 give 230203, 5000 or
     * 5001 give 230204, and any other code gives 230201, including a code that cannot be read as
     * an integer and so stays 0.
     */
    private IGGException exceptionWithError(IGGException error) {
        IGGException commonException = IGGException.exception(error.getCode());
        int netcode = 0;
        try {
            netcode = error.getCodeInteger();
        }catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        IGGException exception = null;
        switch (netcode) {
            case 4000:
            case 6000:
                exception = IGGException.exception("230203", "32").underlyingException(commonException);
                break;
            case 5000:
            case 5001:
                exception = IGGException.exception("230204", "20").underlyingException(commonException);
                break;
            default:
                exception = IGGException.exception("230201", "10").underlyingException(commonException);
        }
        return exception;
    }
}
