/*
 * Sends in-app feedback and fetches a distributor's app store entry over HTTP through IGGService,
 * with both requests carrying the same locale and device headers. Each response is read as a JSON
 * envelope whose "error.code" of 0 means success. A transport error, a nonzero server code and
 * unparseable JSON all become an IGGException in an IGGAppRatingErrorCode category through the
 * matching exceptionFor helper. Results reach the caller only through listener callbacks; on
 * success the store request builds an IGGDistributorAppStore from the "data.store" object.
 */
package com.syvitia.sdk.apprating

import android.text.TextUtils
import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.syvitia.sdk.service.request.general.IGGService
import com.syvitia.sdk.service.request.general.IService
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Holds no state: each call builds its own IGGService, header delegate and response listener, so
 * calls do not affect one another.
 */
class IGGAppRatingService {

    companion object {
        val TAG: String = "IGGAppRatingService"
    }

    /**
     * Empty gid, IGGId, type or content throws synchronously before any request is made; the
     * request's own outcome arrives only through listener.onComplete, never as an exception from
     * this method.
     */
    @Throws(Throwable::class)
    fun feedback(gid: String, IGGId: String, score: Int, type: String, content: String, listener: IGGFeedbackResultListener) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(IGGId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Unix time in seconds, taken as the first 10 digits of the millisecond time
        val timeStamp = System.currentTimeMillis().toString().substring(0, 10)
        // score is not range-checked here; it is sent as its decimal string, so 4 becomes "4".
        val params = hashMapOf(
            "game_id" to gid,
            "iggid" to IGGId, "content" to content,
            "star" to score.toString(), "timestamp" to timeStamp,
            "type_id" to type
        )
        // The signer is given the map while it holds the six fields above, and its result is
        // stored under "sign"; a field added after this line is not part of that signing call.
        params["sign"] = HttpParamsSigner().signByOrderAsc(params)
        IGGService().postRequest(IGGURLHelper.getAppRatingFeedbackAPI(), params,
            object : HTTPRequestHeadersDelegate {
                // Accept-Language gets only the language part of the default locale, so en_US
                // sends "en"; the UDID header is the device register id passed through
                // toGuestDeviceId.
                override fun getHeaders(): HashMap<String, String> {
                    val headers = HashMap<String, String>()
                    val locale = Locale.getDefault()
                    headers["Accept-Language"] = locale.language
                    headers["IGG-UIID"] = IGGIdsManager.sharedInstance().uiid
                    headers["IGG-UDID"] = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
                    return headers
                }
            }, object : IService.GeneralRequestListener {
                override fun onGeneralRequestFinished(error: IGGException, statusCode: Int?, responseString: String?) {
                    // A transport failure is mapped like a server code, so error.code must be a
                    // numeric string for toInt to succeed.
                    if (error.isOccurred()) {
                        listener.onComplete(exceptionForFeedback(error.code.toInt()))
                    } else {
                        try {
                            LogUtils.i(TAG, "responseString:$responseString")
                            // A body without an "error" object or an integer "code" in it throws
                            // JSONException and is reported by the catch below.
                            val response = JSONObject(responseString)
                            val resultErrorObj = response.getJSONObject("error")
                            // Only 0 counts as success; any other code goes through
                            // exceptionForFeedback, so 5001 becomes FEEDBACK_ERROR_FOR_REMOTE_DATA
                            // with "5001" as its underlying exception.
                            if (resultErrorObj.getInt("code") == 0) {
                                // Success
                                listener.onComplete(IGGException.noneException())
                            } else {
                                listener.onComplete(exceptionForFeedback(resultErrorObj.getInt("code")))
                            }
                        } catch (e: JSONException) {
                            LogUtils.e(TAG, "", e)
                            // An unparseable body gets the same remote-data category as codes 5000
                            // and 5001, but with no underlying exception attached.
                            listener.onComplete(IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20"))
                        }
                    }
                }
            })
    }

    /**
     * Maps a numeric code to a feedback error category: 4000 and 6000 go to the network category
     * ("32"), 5000 and 5001 to remote data ("20"), and every other code to unknown ("10"). For
     * example, 6000 yields FEEDBACK_ERROR_FOR_SYSTEM_NETWORK wrapping an exception built from
     * "6000".
     */
    fun exceptionForFeedback(errorCode: Int): IGGException {
        // Built before the branch so that each category can carry the raw code as its underlying
        // exception.
        var exception = IGGException.exception("" + errorCode)
        when (errorCode) {
            4000, 6000 -> exception = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(exception)
            5000 -> exception = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(exception)
            5001 -> exception = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20").underlyingException(exception)
            else -> exception = IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10").underlyingException(exception)
        }
        return exception
    }

    /**
     * Sends a GET with no query parameters, because gid and distributor are placed in the URL by
     * IGGURLHelper. The listener receives a null store on every failure path.
     */
    fun requestDistributorAppStore(gid: String, distributor: String, listener: IGGAppRatingServiceListener) {
        val params = hashMapOf<String, String>()
        IGGService().getRequest(
            IGGURLHelper.getAppRatingAPI(gid, distributor),
            params, object : HTTPRequestHeadersDelegate {
                override fun getHeaders(): HashMap<String, String> {
                    val headers = HashMap<String, String>()
                    val locale = Locale.getDefault()
                    headers["Accept-Language"] = locale.language
                    headers["IGG-UIID"] = IGGIdsManager.sharedInstance().uiid
                    headers["IGG-UDID"] = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
                    return headers
                }
            }, object : IService.GeneralRequestListener {
                override fun onGeneralRequestFinished(error: IGGException, statusCode: Int?, responseString: String?) {
                    if (error.isOccurred()) {
                        listener.onResponse(exceptionForRequestDistributorAppStore(error.code.toInt()), null)
                    } else {
                        try {
                            LogUtils.i(TAG, "responseString:$responseString")
                            val response = JSONObject(responseString)
                            val resultErrorObj = response.getJSONObject("error")
                            if (resultErrorObj.getInt("code") == 0) {
                                // Success
                                val data = response.getJSONObject("data")
                                val store = data.getJSONObject("store")
                                val name = store.getString("name")
                                val bundleId = store.getString("bundle_id")
                                val webUrl = store.getString("web_url")

                                val appStore = IGGDistributorAppStore(name, bundleId, webUrl)
                                listener.onResponse(IGGException.noneException(), appStore)
                            } else {
                                listener.onResponse(exceptionForRequestDistributorAppStore(resultErrorObj.getInt("code")), null)
                            }
                        } catch (e: JSONException) {
                            LogUtils.e(TAG, "", e)
                            listener.onResponse(IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20"), null)
                        }
                    }
                }
            })
    }

    /**
     * Uses the same code table as exceptionForFeedback, but with the APPRATING_ categories, so
     * 5000 becomes APPRATING_ERROR_FOR_REMOTE_DATA wrapping "5000".
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException {
        var exception = IGGException.exception("" + errorCode)
        when (errorCode) {
            4000, 6000 -> exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32").underlyingException(exception)
            5000 -> exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(exception)
            5001 -> exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20").underlyingException(exception)
            else -> exception = IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10").underlyingException(exception)
        }
        return exception
    }

    /**
     * Callback for requestDistributorAppStore; appStore is non-null only when the exception is
     * IGGException.noneException().
     */
    interface IGGAppRatingServiceListener {
        fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?)
    }
}
