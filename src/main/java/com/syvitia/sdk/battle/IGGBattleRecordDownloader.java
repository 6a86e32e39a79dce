/*
 * Downloads a battle record by its unique name from the storage's pull.php endpoint into a save
 * path, and reports the outcome through a listener. download adds the name and game id to the URL
 * as query parameters and hands it to a new IGGService download request. The callback sorts the
 * result into three cases: a network failure, a literal "success" reply, or any other reply.
 * exceptionWithError maps a numeric network code onto a download error that wraps an exception
 * built from the original code.
 */
package com.syvitia.sdk.battle;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.util.LogUtils;

import java.io.File;

public class IGGBattleRecordDownloader {
    private static String TAG = "IGGBattleRecordDownloader";

    /**
     * Resolved once from storage at construction; each download appends its own query string to
     * it.
     */
    private String httpUrl;
    private String gameId;

    /**
     * Callbacks for one download: onDownloadFinished on success, or onDownloadFailed with local
     * code 101 for network errors and 102 for any other reply.
     */
    public interface IGGBattleRecordDownloaderListener{

        /**
         * 下载录像回调处理
         * @param error
         * @param file
         */
        void onDownloadFinished(IGGException error, IGGBattleRecord file);

        /**
         *下载录像回调处理
         * @param error
         * @param uniqueName 录像文件相对路径名称
         * @param localErrorCode 本地的服务错误码
         * @param errorMessage
         */
        void onDownloadFailed(IGGException error,String uniqueName,int localErrorCode,String errorMessage);

    }

    public IGGBattleRecordDownloader(String gameId, IGGStorage storage){
        httpUrl = storage.getAPIURL("pull.php");
        this.gameId = gameId;
    }

    public void download(final String uniqueName, String savePath, final IGGBattleRecordDownloaderListener listener) {
        String requestUrl = httpUrl + "?video=" + uniqueName + "&g_id=" + gameId;
        LogUtils.i(TAG, requestUrl);


        IGGDefaultRequestHeaders headers = new IGGDefaultRequestHeaders();
        IService service = new IGGService();
        service.downloadFileRequest(requestUrl,uniqueName,savePath,headers,new IService.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(IGGException error, String returnValue, File value) {
                // Network errors are checked first; the raw error code string becomes the failure
                // message beside the mapped exception.
                if (error.isOccurred()) {
                    listener.onDownloadFailed(exceptionWithError(error), uniqueName, 101, error.getCode());
                } else {
                    // Only the exact reply "success" counts as a saved file; a null or any other
                    // reply is reported with local code 102 and the reply as the message.
                    if (returnValue != null && returnValue.equals("success")) {
                        //文件保存成功 File类的实例
                        listener.onDownloadFinished(IGGException.noneException(), new IGGBattleRecord(value));
                    } else {
                        //其它错误
                        IGGException exception = IGGExceptionUtils.instantiatedIGGException("230104", "10", 102);
                        listener.onDownloadFailed(exception, uniqueName, 102, returnValue);
                    }
                }
            }
        });
    }

    private IGGException exceptionWithError(IGGException error){
        IGGException commonException = IGGException.exception(error.getCode());
        // If reading the integer code throws, netcode stays 0 and the default branch applies.
        int netcode = 0;
        try {
            netcode = error.getCodeInteger();
        }catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        IGGException exception = null;
        // For example, network code 5001 maps to 230103 with 20, while an unlisted code such as
        // 1234 falls to 230101 with 10.
        switch (netcode) {
            case 4000:
            case 6000:
                exception = IGGException.exception("230102", "32").underlyingException(commonException);
                break;
            case 5000:
            case 5001:
                exception = IGGException.exception("230103", "20").underlyingException(commonException);
                break;
            default:
                exception = IGGException.exception("230101", "10").underlyingException(commonException);
                break;
        }

        return exception;
    }
}
