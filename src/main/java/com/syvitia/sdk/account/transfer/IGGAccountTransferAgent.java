/*
 * Runs the three server steps of an account transfer. registerForTransfer posts the account's
 * profile and receives a transfer key with a lifetime, registrationOf looks up the profile stored
 * under a key, and transfer carries the transfer out. Each step builds a POST to a UMS endpoint
 * with m_game_id, the participator's access_key and its own fields, sends it through an
 * IGGServiceCall with the legacy CGI request, and parses a JSON reply in which shortErrCode "0"
 * means success. The three private helpers map transport failures to codes specific to each step.
 * The registration from the latest registerForTransfer reply is kept so that stop can end its
 * countdown.
 */
package com.syvitia.sdk.account.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * IGGAccountTransferAgent
 * </p>
 */
public class IGGAccountTransferAgent {

    private static final String TAG = IGGAccountTransferAgent.class.getSimpleName();

    /**
     * Sent as m_game_id in every request. The IGGServiceCall itself is built with the game id from
     * IGGSDKFundamental instead.
     */
    private String gameId;

    /**
     * Replaced by every registerForTransfer reply that reaches parsing, whether it succeeds or
     * fails; a transport error leaves the previous value in place. Only stop reads it.
     */
    private IGGAccountTransferRegistration transferRegistration;

    public IGGAccountTransferAgent(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Get account transfer registration object.
     * 
     * @param participator Account transfer participator.
     * @param profile Account transfer profile infomation.
     * @param listener Account transfer delegate.
     */
    public void registerForTransfer(IGGAccountTransferParticipator participator,
            final IGGAccountTransferRegistrationProfile profile,
            final IGGAccountTransferRegistrationListener listener) {

        // The access key comes from the value the participator captured when it was constructed,
        // not from a fresh lookup.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", gameId);
        LogUtils.i(TAG, "registerForTransfer m_game_id:" + gameId);
        // access_key
        params.put("access_key", participator.getAccessKey());
        // 提交的JSON
        String m_transfer_data = profile.toJson();
        // The output of profile.toJson is sent unchanged as a single string parameter.
        params.put("m_transfer_data", m_transfer_data);
        LogUtils.i(TAG, "registerForTransfer m_transfer_data:" + m_transfer_data);

        Context appctx = IGGSDKFundamental.sharedInstance().getApplication();

        IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder().serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(appctx, IGGRuleType.UMS,
                "/public/getTransferKey?short_code=1")).heads(null).parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    @Override
                    public void onFinished(IGGException error, String result) {
                        // On a transport or service-layer failure, the error is mapped to 111801,
                        // 111802 or 111803 and the listener receives no registration at all.
                        if (error.isOccurred()) {
                            listener.onCompleted(getTransferKeyExceptionWithError(error), null);
                            return;
                        }

                        LogUtils.i("registerForTransfer", result);

                        try {
                            JSONObject object = new JSONObject(result);

                            // getString throws when shortErrCode is absent, which ends in the
                            // catch below with code 111803.
                            String shortErrCode = object.getString("shortErrCode");
                            // 成功
                            if (TextUtils.equals(shortErrCode, "0")) {

                                // The key and its lifetime sit under result, inside an object
                                // keyed by the string "0".
                                JSONObject jsonObject = object.getJSONObject("result").getJSONObject("0");
                                String ret_transferToken = jsonObject.getString("return");
                                long period_of_validity = jsonObject.getLong("period_of_validity");

                                // t秒后过期
                                long t = period_of_validity;

                                long nowT = System.currentTimeMillis();
                                // period_of_validity is in seconds: for 600, the expiry is the
                                // device clock plus 600,000 ms. The expiry is therefore measured
                                // from the moment the reply is parsed on the device.
                                long expireT = nowT + (t * 1000);

                                Date expireDate = new Date(expireT);

                                // The formatted date is used only for the log line; the
                                // registration keeps the Date itself.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String str = sdf.format(expireDate);
                                LogUtils.i(TAG, "registerForTransfer expire date:" + str);

                                // Stored before the listener runs, so a stop call made inside the
                                // callback already reaches this registration.
                                transferRegistration = new IGGAccountTransferRegistration(ret_transferToken,
                                        expireDate, profile);
                                listener.onCompleted(IGGException.noneException(), transferRegistration);
                            } else {
                                IGGException exception = null;
                                // A server rejection still produces a registration, with an empty
                                // token and a null expiry, so its countdown never runs. The error
                                // carries 111804, with the server's shortErrCode parsed to an
                                // integer as its detail.
                                transferRegistration = new IGGAccountTransferRegistration("", null, profile);
                                exception = IGGExceptionUtils.instantiatedIGGException("111804", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));
                                listener.onCompleted(exception, transferRegistration);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("", "", e);
                            IGGException exception = null;
                            transferRegistration = new IGGAccountTransferRegistration("", null, profile);
                            // An unparseable reply or a missing field gives 111803, category 20,
                            // detail 301, the same code the transport mapping uses for 5000 and
                            // 5001.
                            exception = IGGExceptionUtils.instantiatedIGGException("111803", "20", 301);
                            listener.onCompleted(exception, transferRegistration);
                        }

                    }
                });

        IGGServiceCall call = new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Stop account transfer registration service.
     */
    public void stop() {
        // Cancels only the countdown most recently obtained from the stored registration's
        // getCountdownTimer. Nothing happens if no registration exists yet or no timer was
        // requested from it.
        if (transferRegistration != null) {
            transferRegistration.stop();
        }
    }

    /**
     * Get account profile exist by transfer registration object.
     * 
     * @param transferToken Transfer token.
     * @param participator Account transfer participator.
     * @param listener Account transfer delegate.
     */
    public void registrationOf(final String transferToken,
            IGGAccountTransferParticipator participator,
            final IGGAccountTransferRegistrationListener listener) {

        // Uses the same parameters as registration, with the key to look up sent as m_key.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", gameId);
        // access_key
        params.put("access_key", participator.getAccessKey());
        // 转移码
        params.put("m_key", transferToken);

        Context appctx = IGGSDKFundamental.sharedInstance().getApplication();

        IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder().serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(appctx, IGGRuleType.UMS,
                "/public/getTransferData?short_code=1")).heads(null).parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    @Override
                    public void onFinished(IGGException error, String result) {
                        // A transport failure maps to 111805, 111806 or 111807 and produces no
                        // registration.
                        if (error.isOccurred()) {
                            listener.onCompleted(getTransferDataExceptionWithError(error), null);
                            return;
                        }

                        // Created before parsing, so every later path, including a parse failure,
                        // returns a registration that carries this profile, possibly only partly
                        // filled.
                        IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();

                        try {
                            LogUtils.i(TAG, "registrationOf result:" + result);
                            JSONObject object = new JSONObject(result);

                            String shortErrCode = object.getString("shortErrCode");

                            if (TextUtils.equals(shortErrCode, "0")) {

                                JSONObject jsonObject = object.getJSONObject("result");

                                // m_transfer_data is itself a JSON document stored as a string, so
                                // it is parsed a second time.
                                String m_transfer_data = jsonObject.getString("m_transfer_data");
                                JSONObject m_transfer_data_json_object = new JSONObject(m_transfer_data);
                                String name = m_transfer_data_json_object.getString("name");
                                String iggid = m_transfer_data_json_object.getString("iggid");
                                // name, iggid and version are required. A missing one throws and
                                // reaches the catch with code 111807.
                                int version = m_transfer_data_json_object.getInt("version");

                                // 构造account profile
                                profile.setVersion(version);
                                profile.setName(name);
                                profile.setIGGId(iggid);

                                HashMap<String, String> extraObjs = new HashMap<String, String>();
                                // extra must be an object. If it is missing, the exception fires
                                // after name, id and version were already set, so the failing
                                // registration still exposes them.
                                JSONObject extra_object = m_transfer_data_json_object.getJSONObject("extra");

                                Iterator<?> it = extra_object.keys();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    LogUtils.d("registrationOf", key);
                                    LogUtils.d("registrationOf", extra_object.getString(key));
                                    // getString converts non-string values, so a number in extra
                                    // arrives as its text form.
                                    extraObjs.put(key, extra_object.getString(key));
                                }

                                profile.setExtra(extraObjs);

                                // The registration found by the lookup keeps the caller's token
                                // but has no expiry, so its countdown timer does nothing when
                                // started.
                                IGGAccountTransferRegistration reg = new IGGAccountTransferRegistration(transferToken,
                                        null, profile);

                                listener.onCompleted(IGGException.noneException(), reg);
                            } else {
                                IGGAccountTransferRegistration reg = new IGGAccountTransferRegistration(transferToken,
                                        null, profile);

                                // A server rejection gives 111808, with shortErrCode as the
                                // numeric detail, returned together with a registration whose
                                // profile is still empty.
                                IGGException exception = IGGExceptionUtils.instantiatedIGGException("111808", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));

                                listener.onCompleted(exception, reg);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("", "", e);

                            IGGAccountTransferRegistration reg = new IGGAccountTransferRegistration(transferToken,
                                    null, profile);

                            IGGException exception = IGGExceptionUtils.instantiatedIGGException("111807", "20", 301);

                            listener.onCompleted(exception, reg);

                        }

                    }
                });

        IGGServiceCall call = new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * 账号转移
     * 
     * @param registration
     *            IGGAccountTransferRegistration
     * @param participator
     *            IGGAccountTransferParticipator
     * @param listener
     *            IGGAccountTransferListener
     */
    public void transfer(IGGAccountTransferRegistration registration,
            IGGAccountTransferParticipator participator,
            final IGGAccountTransferListener listener) {

        // Of the registration, only the token is sent; its profile and expiry are not part of the
        // request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", gameId);
        // access_key
        params.put("access_key", participator.getAccessKey());
        // 转移码
        params.put("m_key", registration.getTransferToken());
        params.put("only", "1");

        Context appctx = IGGSDKFundamental.sharedInstance().getApplication();
        IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder().serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(appctx, IGGRuleType.UMS,
                "/public/Transfer?short_code=1")).heads(null).method(IGGServiceRequest.RequestMethod.POST)
                .parameters(params).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    @Override
                    public void onFinished(IGGException error, String result) {

                        // A transport failure is mapped by transferExceptionWithError to 111809,
                        // 111810 or 111811.
                        if (error.isOccurred()) {
                            listener.onCompleted(transferExceptionWithError(error));
                            return;
                        }

                        // 去掉末尾32个字符
                        String md5 = result.substring(0, result.length() - 32);

                        // Only the text before the trailing 32 characters of the reply reaches the
                        // JSON parser.
                        try {
                            JSONObject jsonObj = new JSONObject(md5);
                            String shortErrCode = jsonObj.getString("shortErrCode");

                            // Success needs both shortErrCode "0" and result.return "1". A "0"
                            // with any other return value reports 111813 with detail 1009.
                            if (TextUtils.equals(shortErrCode, "0")) {

                                JSONObject resultObj = jsonObj.getJSONObject("result");
                                String retValue = resultObj.getString("return");

                                if (retValue.equals("1")) {
                                    listener.onCompleted(IGGException.noneException());
                                    return;
                                } else {
                                    IGGException exception = IGGExceptionUtils.instantiatedIGGException("111813", "10",
                                            1009);
                                    listener.onCompleted(exception);
                                    return;
                                }

                            } else if (TextUtils.equals(shortErrCode, "22")) {
                                // shortErrCode 22 gets its own code, 111812 with detail 22. Every
                                // other non-zero code falls to 111809, with that code as the
                                // detail.
                                IGGException exception = IGGExceptionUtils.instantiatedIGGException("111812", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));
                                listener.onCompleted(exception);
                                return;
                            } else {
                                IGGException exception = IGGExceptionUtils.instantiatedIGGException("111809", "10",
                                        com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));
                                listener.onCompleted(exception);
                                return;
                            }

                        } catch (JSONException e) {
                            LogUtils.e("", "", e);
                            // A JSON failure shares 111811 and category 20 with the mapping for
                            // transport errors 5000 and 5001.
                            IGGException exception = IGGExceptionUtils.instantiatedIGGException("111811", "20", 301);
                            listener.onCompleted(exception);
                            return;
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());

    }

    /**
     * Maps a transport error to a transfer failure: 4000 and 6000 give 111810 with category 32,
     * 5000 and 5001 give 111811 with category 20, and any other code gives 111809 with category
     * 10. The result wraps a fresh exception built from the original code alone. Example:
     * getCodeInteger 6000 gives 111810/32 over an exception with code 6000.
     */
    private IGGException transferExceptionWithError(IGGException error) {

        IGGException exception = IGGException.exception(error.getCode());

        int errorcode = error.getCodeInteger();
        switch (errorcode) {
        case 4000:
        case 6000:
            exception = IGGException.exception("111810", "32").underlyingException(exception);
            break;
        case 5000:
        case 5001:
            exception = IGGException.exception("111811", "20").underlyingException(exception);
            break;
        default:
            exception = IGGException.exception("111809", "10").underlyingException(exception);
            break;
        }
        return exception;
    }

    /**
     * Uses the same 4000/6000, 5000/5001 and default split as transferExceptionWithError,
     * producing 111806, 111807 and 111805 for registrationOf.
     */
    private IGGException getTransferDataExceptionWithError(IGGException error) {

        IGGException exception = IGGException.exception(error.getCode());

        int errorcode = error.getCodeInteger();
        switch (errorcode) {
        case 4000:
        case 6000:
            exception = IGGException.exception("111806", "32").underlyingException(exception);
            break;
        case 5000:
        case 5001:
            exception = IGGException.exception("111807", "20").underlyingException(exception);
            break;
        default:
            exception = IGGException.exception("111805", "10").underlyingException(exception);
            break;
        }
        return exception;
    }

    /**
     * Uses the same split for registerForTransfer, producing 111802, 111803 and 111801. For
     * example, 5000 gives 111803 with category 20.
     */
    private IGGException getTransferKeyExceptionWithError(IGGException error) {

        IGGException exception = IGGException.exception(error.getCode());

        int errorcode = error.getCodeInteger();
        switch (errorcode) {
        case 4000:
        case 6000:
            exception = IGGException.exception("111802", "32").underlyingException(exception);
            break;
        case 5000:
        case 5001:
            exception = IGGException.exception("111803", "20").underlyingException(exception);
            break;
        default:
            exception = IGGException.exception("111801", "10").underlyingException(exception);
            break;
        }
        return exception;
    }

    /**
     * Used by registerForTransfer and registrationOf. registration is null after a transport
     * failure, and non-null, though it may hold an empty token or profile, after any reply that
     * was parsed or failed to parse.
     */
    public interface IGGAccountTransferRegistrationListener {

        /**
         * Called when the getting thread is over.
         * 
         * @param error
         *            the error object for this request.
         * @param registration
         *            the IGGAccountTransferRegistration object.
         */
        void onCompleted(IGGException error, IGGAccountTransferRegistration registration);
    }

    /**
     * Used by transfer. A none-exception error is passed only when shortErrCode is "0" and the
     * return value is "1".
     */
    public interface IGGAccountTransferListener {

        /**
         * Called when a transfer is completed or if there is an error.
         * 
         * @param error
         *            the error object for this request.
         */
        void onCompleted(IGGException error);
    }
}
