/*
 * Checks a report against another player, builds its POST parameters, signs them and posts them to
 * complain/do under the in-game reporting base URL with API version 1.0. An empty accuser nickname
 * or an empty target IGGID, nickname or content throws a RuntimeException before any request is
 * sent. The response callbacks turn each outcome into an IGGException and pass it to
 * listener.onFinish.
 */
package com.syvitia.sdk.ingamereporting.service

import android.text.TextUtils
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.error.utils.IGGExceptionUtils
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.request.client.IGGServiceClient
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import org.json.JSONObject

/**
 * The data service class of IGGInGameReportingService.
 *
 * [IGGInGameReportingService] inherits from [IGGServiceClient] and sends signed in-game reporting requests.
 */
class IGGInGameReportingService(val gameId: String, secretKey: String) :
        IGGServiceClient(gameId, secretKey) {

    /**
     * For internal use only.
     */
    override fun baseUrl(): String {
        return IGGURLHelper.getInGameReportingApi()
    }

    /**
     * For internal use only.
     */
    override fun apiVersion(): String {
        return "1.0"
    }

    /**
     * @param IGGID the IGGID which refers to accuser account.
     * @param nickname the character name which refers to accuser.
     * @param violation the reported rule violation.
     * @param listener the listener which refers to while call is finished.
     */
    fun report(IGGID: String,
                      nickname: String,
                      violation: IGGRuleViolation,
                      listener: IGGInGameReportingListener) {

        // This check runs first, so a missing character name fails before the violation fields are
        // examined.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }

        // The violation's type is not checked here, so an empty type_id can still be sent.
        if (TextUtils.isEmpty(violation.IGGID)
                || TextUtils.isEmpty(violation.content)
                || TextUtils.isEmpty(violation.nickname)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        val timestamp = System.currentTimeMillis().toString()
        // Keeps the first ten characters of the millisecond string; for a 13-digit value this
        // drops the last three digits, giving whole seconds.
        val timeStampStr = timestamp.substring(0, 10)
        //create param map
        val postDataMap = HashMap(mapOf(
                "game_id" to gameId,
                "iggid" to IGGID,
                "nickname" to nickname,
                "target_iggid" to violation.IGGID,
                "target_nickname" to violation.nickname,
                "content" to violation.content,
                "timestamp" to timeStampStr,
                "type_id" to violation.type))
        //get sign
        val urlHelper = HttpParamsSigner()
        val sign = urlHelper.signByOrderAsc(postDataMap)
        // The signature is added only after signing, so it is not one of the signed parameters.
        postDataMap["sign"] = sign
        //send request to server
        post("complain/do", postDataMap, null, object : ResponseListener {

            override fun onSuccess(response: JSONObject?) {
                val e: IGGException = IGGException.noneException()
                listener.onFinish(e)
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                // Business failures carry the business reporting code together with the server's
                // businessErrorCode.
                val e = IGGExceptionUtils.instantiatedIGGException(
                        IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS,
                        "10",
                        businessErrorCode)
                listener.onFinish(e)
            }

            override fun onFail(failCode: Int) {
                // Starts as the unknown-error code, and the when below replaces it only for the
                // listed fail codes, so any other code, such as 2000, is reported as unknown.
                var e: IGGException =
                        IGGExceptionUtils.instantiatedIGGException(
                                IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_UNKNOW,
                                "20",
                                failCode)
                when (failCode) {
                    3000,
                    4000 -> {
                        e = IGGExceptionUtils.instantiatedIGGException(
                                IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK,
                                "20",
                                failCode)
                    }
                    // These three fail codes are reported as abnormal data from the server rather
                    // than as network trouble.
                    5000,
                    5001,
                    6000 -> {
                        e = IGGExceptionUtils.instantiatedIGGException(
                                IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA,
                                "20",
                                failCode)
                    }
                }
                // Every fail code reaches this single call, so the listener is notified once for
                // each fail callback.
                listener.onFinish(e)
            }
        })
    }
}
