/*
 * Sends push-notification device and message requests to a device server and reports each result
 * to a caller-supplied listener. The requests cover registering a device, updating or
 * unregistering it, updating user data, loading message types and marking a message's state. Each
 * public method fills a string map of form fields from its arguments and from shared SDK state,
 * such as the game id, the current session's IGGID and the device's locale and time zone. It then
 * asks IGGURLHelper for the endpoint URL and hands both to the one IService created in the
 * constructor. The register, update and unregister calls use AbstractGeneralRequestListener, which
 * sorts the transport error code into one of three callbacks; each callback wraps the original
 * error under a code specific to that method. loadMessageTypes and markMessage read the JSON
 * response body themselves and turn errCode and success fields into their own error codes.
 */
package com.syvitia.sdk.push.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mobile device service can create request and parser response from DeviceServer
 * <p/>
 * To check response result, you must use {@link IGGException#isOccurred()} to check whether response error or not.
 * If response error, {@link IGGException#getCodeInteger()} which is known the api error code.
 */
public class IGGMobileDeviceService {

    /**
     * A q_status value that the markMessage documentation lists; markMessage sends whatever status
     * string it gets unchanged, so these constants are only a convention for callers and are not
     * checked here.
     */
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    public static final String MESSAGE_STATE_OFFLINE_READ = "3";
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    /**
     * Log tag for this class's debug and error output; the catch blocks in registerDevice and
     * markMessage log with an empty tag instead.
     */
    protected static final String TAG = "MobileDeviceService";

    /**
     * Executes every request this instance makes; it is assigned only in the constructor, so all
     * endpoints share whatever configuration the factory gives this service.
     */
    private IService service;

    /**
     * Creates mobile device service with IGG Service Factory
     */
    public IGGMobileDeviceService() {
        // Each new instance asks the factory for a service; nothing else in the class writes this
        // field afterwards.
        this.service = Factory.serviceFactory().createService();
    }

    // Updates the registration of an already registered device.
    public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo,
                                     String newRegID, String status,
                                     final DeviceRegistrationListener listener) {
        // Holds two groups of fields: values re-read from the stored device info, the SDK and the
        // device (regid, game id, time zone, country, language), and the values being changed (new
        // regid, status, mute window).
        HashMap<String, String> parameters = new HashMap<>();
        // Set hidden paraments
        parameters.put("d_regid", deviceInfo.getRegId());
        parameters.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
        // The time zone offset becomes a string by concatenation with ""; country and language are
        // upper-cased with Locale.US so the result does not depend on the device's default locale,
        // where rules such as Turkish dotted and dotless i would change the letters.
        parameters.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
        parameters.put(
                "d_country",
                DeviceUtil.getCountryCode(
                        IGGSDKFundamental.sharedInstance().getApplication())
                        .toUpperCase(Locale.US));
        parameters.put("d_language",
                DeviceUtil
                        .getLanguage(
                                IGGSDKFundamental.sharedInstance().getApplication())
                        .toUpperCase(Locale.US));
        // Set changed parameters.
        parameters.put("new_regid", newRegID);
        parameters.put("d_status", status);
        // Both mute fields are sent as empty strings on every call; this method has no parameter
        // to set them.
        parameters.put("d_mute_start", "");
        parameters.put("d_mute_end", "");

        // IGGURLHelper turns this relative endpoint path into the full request URL.
        final String url = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");

        // Transport error codes 4000 or 6000 are reported as 210702, 5000 or 5001 as 210703, and
        // any other code as 210701; the original error is attached as the underlying exception so
        // callers can still reach the low-level code.
        service.postRequest(url, parameters, new IGGDefaultRequestHeaders(),
                new AbstractGeneralRequestListener() {
                    @Override
                    protected void onSuccess() {
                        // Success depends only on the error flag from the service; this path does
                        // not inspect the response body.
                        listener.onDeviceRegistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onErrorForRequestServerNetwork(IGGException error) {
                        listener.onDeviceRegistrationFinished(IGGException.exception(
                                "210702",
                                "32")
                                .underlyingException(error));
                    }

                    @Override
                    protected void onErrorForRemoteData(IGGException error) {
                        listener.onDeviceRegistrationFinished(IGGException.exception(
                                "210703",
                                "20")
                                .underlyingException(error));
                    }

                    @Override
                    protected void onErrorForUnknow(IGGException error) {
                        listener.onDeviceRegistrationFinished(IGGException.exception(
                                "210701",
                                "10")
                                .underlyingException(error));
                    }
                });

    }

    /**
     * Updates the user data.
     *
     * @param mt_id    your mt_id
     * @param listener call UpdateUserListener.onUpdateUserListenerFinished() after post finished
     */
    public void updateUser(String mt_id, final UpdateUserListener listener) {
        // IGGSession.currentSession must be set before this is called; if it is null, this line
        // throws before any request is sent.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("iggid", IGGSession.currentSession.getIGGId());
        parameters.put("g_id", IGGSDKFundamental.sharedInstance().getGameId().toString());
        parameters.put("nickname", IGGSDKFundamental.sharedInstance().getGameId().toString());
        // Wall-clock time in milliseconds since the epoch, sent as a decimal string of about 13
        // digits.
        parameters.put("last_login_time", Long.toString(System.currentTimeMillis()));
        // The caller's value is sent unchanged under the plural key mt_ids.
        parameters.put("mt_ids", mt_id);
        
        String url = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");

        // Uses the same error routing as the other POST calls, but with codes 210803 (network),
        // 210804 (remote data) and 210801 (other).
        service.postRequest(
                url,
                parameters,
                new IGGDefaultRequestHeaders(),
                new AbstractGeneralRequestListener() {
                    @Override
                    protected void onSuccess() {
                        listener.onUpdateUserListenerFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onErrorForRequestServerNetwork(IGGException error) {
                        listener.onUpdateUserListenerFinished(IGGException.exception(
                                "210803",
                                "32")
                                .underlyingException(error));
                    }

                    @Override
                    protected void onErrorForRemoteData(IGGException error) {
                        listener.onUpdateUserListenerFinished(IGGException.exception(
                                "210804",
                                "20")
                                .underlyingException(error));
                    }

                    @Override
                    protected void onErrorForUnknow(IGGException error) {
                        listener.onUpdateUserListenerFinished(IGGException.exception(
                                "210801",
                                "10")
                                .underlyingException(error));
                    }
                });
    }

    /**
     * Loads supported server message types.
     *
     * @param listener call MessageTypesListener.onMessageTypesLoadFinished() after loading the server message types
     */
    public void loadMessageTypes(
            final MessageTypesListener listener) {
        HashMap<String, String> urlVariableParameters = new HashMap<String, String>();
        // Both names refer to the same map, so entries put through parameters are the ones sent.
        HashMap<String, String> parameters = urlVariableParameters;

        // Set hidden parameters
        parameters.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());

        String url = IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php");

        // This is the only GET request in the class, and it uses a plain listener, so the outcome
        // comes from the body parsed below rather than from AbstractGeneralRequestListener.
        service.getRequest(url, parameters,
                new IGGDefaultRequestHeaders(),
                new IService.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(
                            IGGException error, Integer httpStatusCode,
                            String responseString) {
                        try {
                            // Strip the trailing 32 characters before parsing the JSON
                            final String unpadded = responseString.substring(0, responseString.length() - 32);
                            final JSONObject jsonResponse = new JSONObject(unpadded);
                            // org.json getString throws when errCode is absent, which also sends
                            // the call to the catch block.
                            final String errCodeStr = jsonResponse
                                    .getString("errCode");

                            if (errCodeStr != null
                                    && errCodeStr
                                    .equals("0")) {
                                // Only errCode "0" reaches this point; the nested path
                                // result.return must exist, or getJSONObject throws into the catch
                                // block.
                                final JSONObject resultJSONObject = jsonResponse
                                        .getJSONObject("result");
                                final JSONObject returnJSONObject = resultJSONObject
                                        .getJSONObject("return");

                                // The success field must be exactly the string "1"; any other
                                // value, such as "0", leads to 210903 with 101 below.
                                final String successStr = returnJSONObject
                                        .getString("success");

                                if (successStr != null
                                        && successStr.equals("1")) {
                                    String[] messageTypes = null;
                                    // getJSONArray throws if types is missing or not an array,
                                    // which reports 210902 with 301 instead of the empty-list code
                                    // 102.
                                    final JSONArray typesJSONArray = returnJSONObject
                                            .getJSONArray("types");

                                    // An empty array is not a success: it reports 210902 with 102.
                                    // It shares its outer code with parse failures, so only the
                                    // integer 102 or 301 tells the two apart.
                                    if (typesJSONArray != null
                                            && typesJSONArray.length() != 0) {
                                        final int typesCount = typesJSONArray
                                                .length();
                                        messageTypes = new String[typesCount];

                                        for (int i = 0; i < typesCount; i++) {
                                            // Each element is read as a string in server order;
                                            // for example, "types":["a","b"] yields a two-element
                                            // array ["a","b"].
                                            messageTypes[i] = typesJSONArray
                                                    .getString(i);
                                        }

                                        // This is the only success outcome; every failure below
                                        // passes null instead of an array, so callers must check
                                        // the error before using messages.
                                        listener.onMessageTypesLoadFinished(
                                                IGGException.noneException(),
                                                messageTypes);
                                    } else {
                                        listener.onMessageTypesLoadFinished(
                                                IGGExceptionUtils.instantiatedIGGException(
                                                        "210902",
                                                        "20",
                                                        102),
                                                null);
                                    }
                                } else {
                                    // The server accepted the request (errCode "0") but success
                                    // was not "1"; this is reported as 210903 with the fixed
                                    // integer 101.
                                    listener.onMessageTypesLoadFinished(
                                            IGGExceptionUtils.instantiatedIGGException(
                                                    "210903",
                                                    "10",
                                                    101),
                                            null);
                                }
                            } else {
                                // For a non-zero errCode, the server's own code is passed through
                                // parseIntSafety as the integer part; for example, an errCode of
                                // "7" is given to instantiatedIGGException as its third argument.
                                final IGGException e = IGGExceptionUtils
                                        .instantiatedIGGException(
                                                "210901",
                                                "10",
                                                com.syvitia.util.safelang.Integer
                                                        .parseIntSafety(errCodeStr));
                                listener.onMessageTypesLoadFinished(e, null);
                            }
                        } catch (Exception e) {
                            // Catches every parse and access failure above, including
                            // JSONException and the substring failure, so the listener is still
                            // called exactly once.
                            LogUtils.e(TAG, "loadMessageTypes", e);
                            listener.onMessageTypesLoadFinished(
                                    IGGExceptionUtils.instantiatedIGGException(
                                            "210902",
                                            "20",
                                            301), null);
                        }
                    }

                });
    }



    // register new device, called by application
    public void registerDevice(String deviceTypeValue,
                               String d_regID,
                               String old_regID,
                               String iggidValue,
                               String adIDValue,
                               final DeviceRegistrationListener listener) {
        // Convenience overload that takes the context and game id from the SDK singleton and then
        // uses the full overload.
        registerDevice(IGGSDKFundamental.sharedInstance().getApplication(),
                IGGSDKFundamental.sharedInstance().getGameId(),
                deviceTypeValue,
                d_regID,
                old_regID,
                iggidValue,
                adIDValue,
                listener);
    }
    /**
     * Registers device with IGG notification server,called by application
     *
     * @param context         context used to read device information
     * @param g_id            game id
     * @param deviceTypeValue registration type of device
     * @param d_regID         registration token of device
     * @param old_regID       old registration token
     * @param iggidValue      player's IGGID
     * @param adIDValue       advertising id of the device
     * @param listener        call DeviceRegistrationListener.onDeviceRegistrationFinished() after registers the device
     */
    public void registerDevice(@NotNull Context context, String g_id,
                               String deviceTypeValue,
                               final String d_regID,
                               String old_regID,
                               String iggidValue,
                               String adIDValue,
                               final DeviceRegistrationListener listener) {
        HashMap<String, String> urlVariableParameters = new HashMap<String, String>();
        // Both names refer to the same map, so entries put through parameters are the ones sent.
        HashMap<String, String> parameters = urlVariableParameters;

        // Set the parameters
        parameters.put("d_type", deviceTypeValue);
        // iggidValue is sent twice, under iggid and under nickname below.
        parameters.put("iggid", iggidValue);
        LogUtils.d(TAG, "g_id value: " + g_id);
        parameters.put("g_id", g_id);
        LogUtils.d(TAG, "d_regid value: " + d_regID);
        parameters.put("d_regid", d_regID);
        LogUtils.d(TAG, "d_old_regid value: " + old_regID);
        // TextUtils.isEmpty is true for both null and "", so d_old_regid is left out of the
        // request entirely rather than sent empty.
        if (!TextUtils.isEmpty(old_regID)) {
            parameters.put("d_old_regid", old_regID);
        }

        // Each value is logged and then put into the map; time zone, country and language are
        // computed twice, once for the log line and once for the map.
        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        parameters.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        parameters.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        parameters.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "IGGID value: " + iggidValue);
        parameters.put("nickname", iggidValue);

        LogUtils.d(TAG, "d_adid value:" + adIDValue);
        parameters.put("d_adid", adIDValue);

        LogUtils.d(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        // The serial, model, manufacturer and OS release come from DeviceUtil and android.os.Build
        // and are sent as given.
        parameters.put("d_serial_id", DeviceUtil.getDeviceSerial());
        LogUtils.d(TAG, "d_model: " + Build.MODEL);
        parameters.put("d_model", Build.MODEL);
        LogUtils.d(TAG, "d_manufacturer: " + Build.MANUFACTURER);
        parameters.put("d_manufacturer", Build.MANUFACTURER);
        LogUtils.d(TAG, "d_os_version: " + Build.VERSION.RELEASE);
        parameters.put("d_os_version", Build.VERSION.RELEASE);

        // getSystemService may return null; the calls below would then throw NullPointerException,
        // which their catch blocks absorb, leaving the empty-string defaults.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String d_operator_code = "";
        try {
            // Any exception from the telephony lookup is logged and ignored, so registration still
            // goes ahead with d_operator_code as "".
            d_operator_code = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }

        LogUtils.d(TAG, "d_operator_code: " + d_operator_code);
        parameters.put("d_operator_code", d_operator_code);

        String d_operator_name = "";
        try {
            // As with the operator code, a failure here leaves d_operator_name as "" instead of
            // stopping the request.
            d_operator_name = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e("", "", e);
        }

        LogUtils.d(TAG, "d_operator_name: " + d_operator_name);
        parameters.put("d_operator_name", d_operator_name);

        // Unlike the set_device and set_user paths, this one starts with a slash; IGGURLHelper
        // builds the full URL from it as given.
        String url = IGGURLHelper
                .getDeviceRegisterAPI("/api/register_device.php");

        // Uses the same error routing as the other POST calls, with codes 211002 (network), 211003
        // (remote data) and 211001 (other).
        service.postRequest(url, parameters,
                new IGGDefaultRequestHeaders(),
                new AbstractGeneralRequestListener() {

                    @Override
                    protected void onSuccess() {
                        listener.onDeviceRegistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onErrorForRequestServerNetwork(IGGException error) {
                        listener.onDeviceRegistrationFinished(
                                IGGException.exception("211002",
                                        "32").
                                        underlyingException(error));
                    }

                    @Override
                    protected void onErrorForRemoteData(IGGException error) {
                        listener.onDeviceRegistrationFinished(
                                IGGException.exception("211003",
                                        "20").
                                        underlyingException(error));
                    }

                    @Override
                    protected void onErrorForUnknow(IGGException error) {
                        listener.onDeviceRegistrationFinished(
                                IGGException.exception("211001",
                                        "10").
                                        underlyingException(error));
                    }
                });

    }

    /**
     * Unbinds the device from iggid.
     *
     * @param regID    :the device token
     * @param listener DeviceUnregistrationListener.onDeviceUnregistrationFinished() after unbinds device iggid
     */
    public void unregisterDevice(String regID, final DeviceUnregistrationListener listener) {
        HashMap<String, String> urlVariableParameters = new HashMap<String, String>();
        // Both names refer to the same map, so entries put through parameters are the ones sent.
        HashMap<String, String> parameters = urlVariableParameters;

        // Sets hidden parameters
        parameters.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
        parameters.put("d_regid", regID);
        // Like updateUser, this needs IGGSession.currentSession to be set, or it throws before the
        // request is made.
        parameters.put("iggid", IGGSession.currentSession.getIGGId());

        String url = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");

        // Uses the same error routing as the other POST calls, with codes 211102 (network), 211103
        // (remote data) and 211101 (other).
        service.postRequest(url, parameters,
                new IGGDefaultRequestHeaders(),
                new AbstractGeneralRequestListener() {

                    @Override
                    protected void onSuccess() {
                        listener.onDeviceUnregistrationFinished(IGGException.noneException());
                    }

                    @Override
                    protected void onErrorForRequestServerNetwork(IGGException error) {
                        listener.onDeviceUnregistrationFinished(
                                IGGException.exception("211102",
                                        "32").
                                        underlyingException(error));
                    }

                    @Override
                    protected void onErrorForRemoteData(IGGException error) {
                        listener.onDeviceUnregistrationFinished(
                                IGGException.exception("211103",
                                        "20").
                                        underlyingException(error));
                    }

                    @Override
                    protected void onErrorForUnknow(IGGException error) {
                        listener.onDeviceUnregistrationFinished(
                                IGGException.exception("211101",
                                        "10").
                                        underlyingException(error));
                    }
                });

    }

    /**
     * Marks the status of an received push message to IGG notification service server,called by push notification
     *
     * @param msgID    : the message ID
     * @param status   : the state of the message, e.g. {@link #MESSAGE_STATE_OFFLINE_ARRIVAL},
     *                 {@link #MESSAGE_STATE_OFFLINE_READ} or {@link #MESSAGE_STATE_ONLINE_ARRIVAL}
     * @param listener : call MessageMarkingListener.onMessageMarkingFinished() after mark states of message
     */
    public void markMessage(String msgID, String status,
                            final MessageMarkingListener listener) {

        // String.format uses the default locale; both %s placeholders take the raw strings, so a
        // null msgID is printed as "null".
        LogUtils.d(TAG, String.format("Mark state of message %s with %s", msgID, status));

        HashMap<String, String> urlVariableParameters = new HashMap<String, String>();
        HashMap<String, String> parameters = urlVariableParameters;

        // Only qid and q_status are sent; unlike the other calls, no game id, regid or IGGID goes
        // with this request.
        parameters.put("qid", msgID);
        parameters.put("q_status", status);
        String url = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");

        // Like loadMessageTypes, this parses the body itself, but it parses the whole body without
        // removing a trailing 32 characters, and it ignores the error argument.
        service.postRequest(url, parameters, new IGGDefaultRequestHeaders(),
                new IService.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGException error,
                                                         Integer httpStatusCode, String responseString) {

                        try {
                            LogUtils.d(TAG, "responseString: " + responseString);
                            // A null or non-JSON body throws here and is reported from the catch
                            // block as 211202 with 301.
                            final JSONObject jsonResponse = new JSONObject(responseString);
                            final String errCodeStr = jsonResponse.getString("errCode");

                            // TextUtils.equals handles null, so a null errCode counts as non-zero
                            // rather than throwing.
                            if (TextUtils.equals("0", errCodeStr)) {
                                final JSONObject resultJSONObject = jsonResponse.getJSONObject("result");
                                final JSONObject returnJSONObject = resultJSONObject.getJSONObject("return");

                                final String successStr = returnJSONObject.getString("success");
                                // getString never returns null in org.json, so a missing success
                                // key throws into the catch block instead of failing this
                                // comparison.
                                if (successStr.equals("1")) {
                                    listener.onMessageMarkingFinished(IGGException.noneException());
                                } else {
                                    // The server accepted the request (errCode "0") but success
                                    // was not "1"; this is reported as 211203 with the fixed
                                    // integer 101.
                                    listener.onMessageMarkingFinished(
                                            IGGExceptionUtils.instantiatedIGGException(
                                                    "211203",
                                                    "10",
                                                    101));
                                }
                            } else {
                                // For a non-zero errCode, the server's code is converted by
                                // parseIntSafety and used as the integer part of 211201.
                                listener.onMessageMarkingFinished(
                                        IGGExceptionUtils.instantiatedIGGException(
                                                "211201",
                                                "10",
                                                com.syvitia.util.safelang.Integer.parseIntSafety(errCodeStr)));
                            }

                        } catch (Exception e) {
                            // Logged with an empty tag; the listener is then called once with
                            // 211202 and 301, so the caller always gets a result.
                            LogUtils.e("", "", e);
                            listener.onMessageMarkingFinished(
                                    IGGExceptionUtils.instantiatedIGGException(
                                            "211202",
                                            "20",
                                            301));
                        }

                    }
                });

    }

    /**
     * Inner (non-static) adapter shared by the register, update and unregister calls. It turns the
     * single service callback into four hooks so that each anonymous subclass only maps error
     * categories to its own codes.
     */
    private abstract class AbstractGeneralRequestListener implements IService.GeneralRequestListener {

        @Override
        public void onGeneralRequestFinished(IGGException error, Integer httpStatusCode,
                                                String responseString) {
            // The response body and the HTTP status are ignored; the result depends only on
            // whether the service flagged an error.
            if (error.isOccurred()) {
                // For example, an error with code 5001 goes to onErrorForRemoteData, 6000 goes to
                // onErrorForRequestServerNetwork, and a code such as 4040 goes to
                // onErrorForUnknow.
                switch (error.getCodeInteger()) {
                    case 5000:
                    case 5001:
                        onErrorForRemoteData(error);
                        break;
                    case 4000:
                    case 6000:
                        onErrorForRequestServerNetwork(error);
                        break;
                    // Any code not listed above, including new codes from the service, ends up
                    // here, so every error reaches exactly one hook.
                    default:
                        onErrorForUnknow(error);
                        break;
                }
            } else {
                // Reached only when isOccurred() is false; subclasses report
                // IGGException.noneException() from here.
                onSuccess();
            }
        }

        /**
         * Called with no arguments, because success carries no data on these endpoints.
         */
        protected abstract void onSuccess();

        /**
         * Receives error codes 4000 and 6000; the subclasses wrap them under a code whose second
         * part is "32".
         */
        protected abstract void onErrorForRequestServerNetwork(IGGException error);

        /**
         * Receives error codes 5000 and 5001; the subclasses wrap them under a code whose second
         * part is "20".
         */
        protected abstract void onErrorForRemoteData(IGGException error);

        /**
         * Receives every other error code; the subclasses wrap it under a code whose second part
         * is "10".
         */
        protected abstract void onErrorForUnknow(IGGException error);

    }

    /**
     * When {@link IGGException} occurs an error on {@link MessageTypesListener#onMessageTypesLoadFinished(IGGException, String[])},
     * you can call {@link IGGException#getCodeInteger()} to check error code.
     */
    public interface MessageTypesListener {
        /**
         * @param error    {@link IGGException} object
         * @param messages Array of message types
         */
        void onMessageTypesLoadFinished(IGGException error, String[] messages);
    }

    /**
     * You must check error {@link IGGException#isOccurred()} when {@link IGGException} call
     * {@link DeviceRegistrationListener#onDeviceRegistrationFinished(IGGException)}.
     * <p>
     * If error, you can use {@link IGGException#getCodeInteger()} to get error code.
     */
    public interface DeviceRegistrationListener {
        /**
         * @param error {@link IGGException} object
         */
        void onDeviceRegistrationFinished(IGGException error);
    }

    /**
     * You must check error {@link IGGException#isOccurred()} when {@link IGGException} call
     * {@link DeviceUnregistrationListener#onDeviceUnregistrationFinished(IGGException)}
     * <p/>
     * If error, you can use {@link IGGException#getCodeInteger()} to get error code.
     */
    public interface DeviceUnregistrationListener {
        /**
         * @param error {@link IGGException} object
         */
        void onDeviceUnregistrationFinished(IGGException error);
    }

    /**
     * You must check error {@link IGGException#isOccurred()} when {@link IGGException} call
     * {@link MessageMarkingListener#onMessageMarkingFinished(IGGException)}
     * <p/>
     * If error, you can use {@link IGGException#getCodeInteger()} to get error code.
     */
    public interface MessageMarkingListener {
        /**
         * @param error {@link IGGException} object
         */
        void onMessageMarkingFinished(IGGException error);
    }

    /**
     * You must check error {@link IGGException#isOccurred()} when {@link IGGException} call
     * {@link UpdateUserListener#onUpdateUserListenerFinished(IGGException)}
     * <p/>
     * If error, you can use {@link IGGException#getCodeInteger()} to get error code.
     */
    public interface UpdateUserListener {
        /**
         * @param error {@link IGGException} object
         */
        void onUpdateUserListenerFinished(IGGException error);
    }
}
