/*
 * Calls the agreement signing endpoints and turns each reply into the beans the listeners take.
 * Every public method picks a path, a method, its parameters and its three error codes. It then
 * hands call two lambdas: fail for any failure, and succeed with the reply's data object. The
 * succeed lambdas run inside call's try block, so a malformed field in data ends as a remote-data
 * failure instead of reaching the listener. Requests are signed with the game id and secret key
 * passed to the constructor.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSignedFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.error.IGGAgreementSigningErrorCode
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall
import com.syvitia.sdk.utils.common.IGGRuleType
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager
import com.syvitia.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Agreement signing API on the UMS gateway, each call signed with the game id and secret key.
 * Replies are {"error":{"code":0},"data":{...}}: a transport failure gives the operation's network
 * code, a non-zero code its business code and an unreadable reply its remote-data code.
 */
class IGGAgreementSigningService(private val gameId: String, private val secretKey: String) {

    companion object {
        const val TAG = "AgreementSigningService"
    }

    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        call("/client/agreement/status", IGGServiceRequest.RequestMethod.GET, params(accessKey), arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_REQUEST_STATUS_ERROR_FOR_BUSINESS),
            { ex -> listener.onResponse(ex, null) }) { data ->
            val status = IGGAgreementSigningStatus()
            // getInt throws when status is missing or not numeric; since this runs inside call's
            // try, the listener then gets the remote-data error instead of a status.
            status.value = data.getInt("status")
            // No "file" object leaves the signing file null rather than empty.
            status.setAgreementSigningFile(data.optJSONObject("file")?.let { parseFile(it, IGGAgreementSigningFile()) })
            listener.onResponse(IGGException.noneException(), status)
        }
    }

    fun sign(accessKey: String?, agreements: List<IGGAgreement>, listener: IGGSigningListener) {
        val items = JSONArray()
        for (agreement in agreements) {
            // Each agreement is sent as id, type, version and innerVersion only; its title, url
            // and localized name are not sent.
            items.put(JSONObject().put("id", agreement.id).put("type", agreement.type)
                .put("version", agreement.version).put("innerVersion", agreement.innerVersion))
        }
        val params = params(accessKey)
        // The array goes as one string parameter, for example
        // [{"id":3,"type":1,"version":"2","innerVersion":4}].
        params["agreements"] = items.toString()
        call("/client/agreement/sign", IGGServiceRequest.RequestMethod.POST, params, arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_SIGN_ERROR_FOR_BUSINESS),
            { ex -> listener.onSigned(ex) }) { listener.onSigned(IGGException.noneException()) }
    }

    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        // Sends no access token, unlike requestStatus, sign and terminate.
        call("/client/agreement/assigned_for_setting", IGGServiceRequest.RequestMethod.GET, params(null), arrayOf(
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_SYSTEM_NETWORK,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_REMOTE_DATA,
            IGGAgreementSigningErrorCode.AGREEMENT_SIGNING_POLICIES_ERROR_FOR_BUSINESS),
            { ex -> listener.onResponse(ex, null) }) { data ->
            val assigned = IGGAssignedAgreements()
            assigned.agreements = parseAgreements(data.optJSONArray("agreements"))
            listener.onResponse(IGGException.noneException(), assigned)
        }
    }

    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        call("/client/agreement/assigned_for_signed", IGGServiceRequest.RequestMethod.GET, params(null), arrayOf(
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_NETWORK_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_DATE_ERROE,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_ERROR_FOR_BUSINESS_ERROE),
            { ex -> listener.onResponse(ex, null, null) }) { data ->
            val file = data.optJSONObject("file")?.let {
                // parseFile returns the same typed instance, so the refusal text that only a
                // signed file has can be set on it here; a missing key gives null.
                parseFile(it, IGGAgreementSignedFile()).apply { localizedActionRefuse = it.optString("localizedActionRefuse", null) }
            }
            // Without an "alert" object the listener gets a null alert alongside the file.
            val alert = data.optJSONObject("alert")?.let {
                IGGAgreementTerminationAlert().apply {
                    localizedTitle = it.optString("localizedTitle", null)
                    localizedCaption = it.optString("localizedCaption", null)
                    localizedActionDismiss = it.optString("localizedActionDismiss", null)
                    localizedActionTerminate = it.optString("localizedActionTerminate", null)
                }
            }
            // The listener gets both values even when one or both are null.
            listener.onResponse(IGGException.noneException(), file, alert)
        }
    }

    fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
        call("/client/agreement/terminate", IGGServiceRequest.RequestMethod.POST, params(accessKey), arrayOf(
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_NETWORK_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_DATA_ERROR,
            IGGAgreementSigningErrorCode.TERMINAL_AGREEMENT_DISAGREE_ERROR_FOR_BUSINESS_ERROR),
            { ex -> listener.onResponse(ex) }) { listener.onResponse(IGGException.noneException()) }
    }

    /**
     * The access token goes along only when there is one; without it the server answers for the game alone.
     */
    private fun params(accessKey: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (accessKey != null) params["access_token"] = accessKey
        return params
    }

    /**
     * codes holds the network, remote-data and business codes, in that order.
     */
    private fun call(path: String, method: IGGServiceRequest.RequestMethod, params: HashMap<String, String>,
                     codes: Array<String>, fail: (IGGException) -> Unit, succeed: (JSONObject) -> Unit) {
        val application = IGGSDKFundamental.sharedInstance().application
        val builder = IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(application, IGGRuleType.UMS, path))
            .heads(null).parameters(params).method(method)
            .requestFinishListener { ex, rawResponse ->
                LogUtils.i(TAG, "($path)rawResponse:$rawResponse")
                // A transport error takes codes[0] with "32" and keeps the original exception as
                // the underlying one, so the low-level cause stays reachable.
                if (ex.isOccurred) {
                    fail(IGGException.exception(codes[0], "32").underlyingException(ex))
                } else {
                    try {
                        val response = JSONObject(rawResponse)
                        // A reply missing "error" or its integer code throws JSONException and is
                        // reported as remote data, not as a business failure.
                        val code = response.getJSONObject("error").getInt("code")
                        if (code == 0) {
                            // A missing data object is replaced by an empty one, so every succeed
                            // lambda gets a non-null object; its field lookups then fail or fall
                            // back one by one.
                            succeed(response.optJSONObject("data") ?: JSONObject())
                        } else {
                            // The server's code is wrapped as a string under the business code;
                            // for example code 12204 gives codes[2] with "20" and underlying
                            // "12204".
                            fail(IGGException.exception(codes[2], "20").underlyingException(IGGException.exception("" + code)))
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "", e)
                        // Unreadable replies take codes[1] with "10" and a fixed underlying
                        // "5001".
                        fail(IGGException.exception(codes[1], "10").underlyingException(IGGException.exception("5001")))
                    }
                }
            }
        // Uses the constructor's gameId and secretKey, so two services built with different keys
        // sign their calls differently.
        IGGServiceCall(application, gameId, secretKey).call(builder.build(), IGGCGIServiceLegacyRequest())
    }

    /**
     * Fills the fields every agreement file shares and returns the same object typed as T, letting
     * callers set subtype fields with apply.
     */
    private fun <T : IGGAgreementFile> parseFile(json: JSONObject, file: T): T {
        file.agreements = parseAgreements(json.optJSONArray("agreements"))
        // optString with a null fallback leaves absent texts null, while parseAgreements below
        // turns absent strings into empty ones and absent numbers into 0.
        file.localizedTitle = json.optString("localizedTitle", null)
        file.localizedCaption = json.optString("localizedCaption", null)
        file.localizedActionSign = json.optString("localizedActionSign", null)
        return file
    }

    private fun parseAgreements(items: JSONArray?): List<IGGAgreement>? {
        // No array gives null, not an empty list; an empty array gives an empty list.
        if (items == null) return null
        val agreements = ArrayList<IGGAgreement>()
        for (i in 0 until items.length()) {
            // An entry that isn't an object throws JSONException, which call reports as a
            // remote-data failure.
            val item = items.getJSONObject(i)
            agreements.add(IGGAgreement(item.optInt("id"), item.optString("title"), item.optInt("type"),
                item.optString("version"), item.optString("url"), item.optString("localizedName"), item.optInt("innerVersion")))
        }
        return agreements
    }
}
