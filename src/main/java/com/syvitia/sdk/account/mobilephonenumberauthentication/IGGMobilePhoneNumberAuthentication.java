/*
 * Talks to the account service's phone-number endpoints. It covers sending verification codes for
 * login, registration, binding and number changes, checking binding state, logging in or creating
 * an account with a code, and changing the bound number. Each public method fills a parameter map,
 * picks a UMS service URL, and attaches a finish handler that turns the JSON reply into an
 * IGGException plus a result before dispatching through IGGServiceCall with a legacy CGI request.
 * The /client endpoints read an integer error.code, while the /public endpoints read a
 * shortErrCode string and fold transport failures through small switch helpers. Per-instance
 * resend flags and the last scenario carry state between calls, and a swappable proxy supplies the
 * access key, game id and secret key.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest.IGGServiceRequestFinishListener;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own resend flags, last scenario and proxy, so a send followed by a
 * resend only goes out with resend=1 when both go through the same instance; a fresh instance
 * starts every flag at false and lastScenario at null.
 */
public class IGGMobilePhoneNumberAuthentication {

    /**
     * Callback for sending a verification code.
     */
    public interface SendVerificationCodeListener {
        /**
         * On every failure path below the result argument is null. On success it carries the
         * server countdown (0 when the reply omits it), except on the scenario-based path, which
         * reports success with a null result.
         */
        void onComplete(IGGException error, IGGMobilePhoneNumberVerficationCodeResult verficationCodeResult);
    }

    public interface BindWithMobilePhoneNumberListener{
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * getState reports bound as true only when the server returns a non-empty phone_no. Every
     * failure path reports false with a null number.
     */
    public interface GetStateListener {
        void onComplete(IGGException error, boolean bound, String phoneNo);
    }

    /**
     * Both steps of the number change report through this callback; the error is the only payload,
     * and noneException means the step succeeded.
     */
    public interface ChangePhoneNumberBindListener {
        void onComplete(IGGException error);
    }

    public interface LoginWithMobilePhoneNumberListener{
        void onComplete(IGGException error,IGGSession session);
    }

    /**
     * Supplies the access key, game id and secret key that go into requests. It is read at the
     * moment each request map is built, so a proxy swapped in through setProxy affects only
     * requests started after the swap.
     */
    private IGGMobilePhoneNumberAuthenticationCompatProxy proxy = new IGGMobilePhoneNumberAuthenticationDefaultCompatProxy();
    
    /**
     * Tag for this class's log lines; the two signing logs in requestVerficationCode use the
     * "IGGService" tag instead.
     */
    private static final String TAG = "MPNAuthentication";

    /**
     * Access key lifetime in seconds (30 days).
     */
    public static int ACCESS_KEY_EXPIRED_IN = 60 * 60 * 24 * 30;
    
    /**
     * Nothing to prepare here: the default proxy, the all-false resend flags and the null
     * lastScenario all come from field initialisers.
     */
    public IGGMobilePhoneNumberAuthentication(){
    }
    
    /**
     * The argument must not be null, because every request builder calls proxy methods directly
     * without a check. Requests already dispatched keep the values they read from the previous
     * proxy.
     */
    public void setProxy(IGGMobilePhoneNumberAuthenticationCompatProxy proxy){
        this.proxy = proxy;
    }

    /**
     * Becomes true after a registration or login code has gone out successfully, and is then sent
     * as resend=1. Both login send methods set it, and sendVerificationCodeForScenario clears it
     * when the scenario changes. Example: the first sendVerificationCodeForLogin sends resend=0,
     * its success handler flips the flag, and the second call sends resend=1.
     */
    private boolean isLoginResend = false;
    /**
     * Binding follows the same pattern. The flag stays false until sendVerificationCodeForBinding
     * succeeds once; after that, every later binding send on this instance carries resend=1, and
     * nothing in this class sets it back.
     */
    private boolean isBindingResend=false;
    /**
     * Resend marker for the first change step, which sends a code to the number already bound.
     * Only that step's success handler sets it, and nothing here clears it.
     */
    private boolean isChangeingCurrentResend=false;
    /**
     * Resend marker for the change-confirm send to the new number. It is set on success and never
     * cleared within this class.
     */
    private boolean isChangeingConfirmResend=false;

    /**
     * Holds the scenario passed to the previous sendVerificationCodeForScenario call. It stays
     * null until the first such call, so that first call always clears isLoginResend.
     */
    private IGGMobilePhoneNumberVerificationScenario lastScenario;
    
    /**
     * Requests a code on the registration path. The method returns as soon as the call is
     * dispatched, and the listener runs later from the finish handler. It reads and sets the same
     * isLoginResend flag as sendVerificationCodeForLogin, so a successful send through either
     * method makes the next send through the other go out with resend=1.
     */
    public void sendVerificationCodeForLoginAndCreate(String phoneNo, final SendVerificationCodeListener listener) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("resend", this.isLoginResend?"1":"0");
        // GET with no extra headers; the map carries only phone_no and the resend marker, with no
        // access token, so this works before any login.
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/verification_code/phone_no_registration"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // The raw reply is logged before the listener check, so even a reply
                        // nobody listens for is recorded.
                        LogUtils.i(TAG, "(verification_code/phone_no_registration)rawResponse:" + rawResponse);
                        // A null listener is tolerated: the reply is dropped after logging.
                        // Because the flag update sits further down, isLoginResend also stays
                        // unchanged in that case.
                        if (listener == null) {
                            LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }
                        // Transport-level failure. createException maps the low-level error
                        // through the login send-code map, with 112601 as the fallback, and no
                        // JSON is read.
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
                        } else {
                            // onComplete.
                            try {
                                // The expected reply shape is {error:{code}, data:{countdown}}. A
                                // missing error object, a missing data object on success, or a
                                // non-integer code throws JSONException and lands in the catch
                                // below.
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0 || code == 87211) {
                                    JSONObject object = jObject.getJSONObject("data");
                                    // countdown is optional: an absent field yields 0, while a
                                    // present but non-integer value throws into the catch.
                                    int countdown = (object.has("countdown") ? object.getInt("countdown") : 0);
                                    IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                                    // Only a confirmed send flips the flag, so after a failure the
                                    // next request still goes out with resend=0.
                                    isLoginResend = true;
                                    
                                    listener.onComplete(IGGException.noneException(), result);
                                }else{
                                    // Server rejection: 112604 with category 20, with the server
                                    // code wrapped as the underlying exception. For example, code
                                    // 1234 becomes underlying "1234".
                                    listener.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                // An unreadable reply reports 112605 with underlying 5001,
                                // whatever the HTTP layer reported.
                                listener.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });

        // The call object takes the game id and secret key from IGGSDKFundamental, not from the
        // proxy. The finish listener is already attached to the builder, so it is in place before
        // any reply can arrive.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Same flow as the registration variant, but against phone_no_login, with 82211 accepted
     * alongside 0 as success. It shares isLoginResend with that variant.
     */
    public void sendVerificationCodeForLogin(String phoneNo, final SendVerificationCodeListener listener) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("resend", this.isLoginResend?"1":"0");
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/verification_code/phone_no_login"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/phone_no_login)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_LOGIN_CODE_MAP, "112601"), null);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0 || code == 82211) {
                                    JSONObject object = jObject.getJSONObject("data");
                                    int countdown = (object.has("countdown") ? object.getInt("countdown") : 0);
                                    IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                                    // Sets the flag that the registration send reads as well.
                                    isLoginResend = true;
                                    
                                    listener.onComplete(IGGException.noneException(), result);
                                }else{
                                    listener.onComplete(IGGException.exception("112604", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }


    /**
     * Sends a code for binding a number to the signed-in account. The access token comes from the
     * proxy at call time, and results use the binding error map and the 1127xx code range.
     */
    public void sendVerificationCodeForBinding(String phoneNo, final SendVerificationCodeListener listener) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("access_token",this.proxy.getAccessKey());
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("resend", this.isBindingResend?"1":"0");
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
            .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                    IGGRuleType.UMS, "/client/verification_code/phone_no_binding"))
            .heads(null).parameters(parameterMap)
            .method(IGGServiceRequest.RequestMethod.GET)
            .requestFinishListener(new IGGServiceRequestFinishListener() {
                @Override
                public void onFinished(IGGException error, String rawResponse) {
                    // A null listener returns before the flag update, just as in the login
                    // variants.
                    LogUtils.i(TAG, "(verification_code/phone_no_binding)rawResponse:" + rawResponse);
                    if (listener == null) {
                        LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                                return;
                            }
                    if (error.isOccurred()) {
                        listener.onComplete(IGGException.createException(error,
                                IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_BINDING_CODE_MAP, "112701"), null);
                    } else {
                        // onComplete.
                        try {
                            JSONObject jObject = new JSONObject(rawResponse);
                            JSONObject error_info = jObject.getJSONObject("error");
                            int code = error_info.getInt("code");
                            // if code is 0 ,success.
                            if (code == 0 || code == 83211) {
                                JSONObject object = jObject.getJSONObject("data");
                                int countdown = (object.has("countdown") ? object.getInt("countdown") : 0);
                                IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
                                
                                isBindingResend = true;
                                
                                listener.onComplete(IGGException.noneException(), result);
                            }else{
                                // Code 910 posts the session-expired notification before the
                                // caller's listener receives the rejection; any other code skips
                                // the notification.
                                notifySessionExpiredIfNeed(code);
                                listener.onComplete(IGGException.exception("112704", "20").underlyingException(IGGException.exception("" + code)), null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(IGGException.exception("112705", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                }
            });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * First change step: the code goes to the number already bound, so no phone_no is sent and
     * only the access token identifies the account. Results fall in the 1128xx range.
     */
    public void sendVerificationCodeForChangeingCurrent(final SendVerificationCodeListener listener) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("access_token", proxy.getAccessKey());
        parameterMap.put("resend",this.isChangeingCurrentResend?"1":"0");
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/verification_code/phone_no_changing"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/phone_no_changing)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CURRENT_CODE_MAP, "112801"), null);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0 || code == 84211) {
                                    JSONObject object = jObject.getJSONObject("data");
                                    int countdown = (object.has("countdown") ? object.getInt("countdown") : 0);
                                    IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
                                    
                                    isChangeingCurrentResend = true;
                                    
                                    listener.onComplete(IGGException.noneException(), result);
                                }else{
                                    // Same 910 session-expired check as the binding send, also run
                                    // before the listener call.
                                    notifySessionExpiredIfNeed(code);
                                    listener.onComplete(IGGException.exception("112804", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("112805", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Asks whether the bound number may be changed now. On success the listener receives
     * successfully_changed_at, an allowed flag and limit. Every failure path passes 0L, false, 0L,
     * so callers must check the error before reading the numbers.
     */
    public void checkAllowChangeMobilePhoneNumberBind(final IGGLogin.IGGCheckAllowChangeMobilePhoneNumberListener listener) {
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("access_token",proxy.getAccessKey());
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/phone_no/allow_changing"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(phone_no/allow_changing)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAllowChangeMobilePhoneNumberListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            // Transport failures use the bind-state map with 111601 as the
                            // fallback, the same pair that checkMobilePhoneNumberHasBind uses.
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), 0L, false, 0L);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                if (code == 0) {
                                    // if code is 0 ,success.
                                    int state = jObject.getJSONObject("data").getInt("state");
                                    long successfully_changed_at = jObject.getJSONObject("data").getLong("successfully_changed_at");
                                    long limit = jObject.getJSONObject("data").getLong("limit");
                                    // state != 0 turns the integer into the allowed flag: 1 gives
                                    // true, 0 gives false. state, successfully_changed_at and
                                    // limit are all required, and a missing one throws into the
                                    // catch, which reports 111630.
                                    listener.onComplete(IGGException.noneException(),successfully_changed_at, state != 0,limit);
                                } else {
                                    listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception("" + code)), 0L, false, 0L);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), 0L, false, 0L);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Second change step: sends a code to the new number, with the access token tying the request
     * to the current account. Results fall in the 1129xx range, and 85211 is treated as success.
     */
    public void sendVerificationCodeForChangeingConfirm(String phoneNo, final SendVerificationCodeListener listener) {
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("access_token", proxy.getAccessKey());
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("resend", this.isChangeingConfirmResend?"1":"0");
        
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/verification_code/phone_no_changing_confirm"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(verification_code/phone_no_changing_confirm)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset SendVerificationCodeListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.SEND_MOBILEPHONENUMBER_VERIFICATIONCODE_CHANGEING_CONFIRM_CODE_MAP, "112901"), null);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0 || code == 85211) {
                                    JSONObject object = jObject.getJSONObject("data");
                                    int countdown = (object.has("countdown") ? object.getInt("countdown") : 0);
                                    IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
                                    
                                    // Only the confirm flag changes; the current-number flag keeps
                                    // whatever value it had.
                                    isChangeingConfirmResend = true;
                                    
                                    listener.onComplete(IGGException.noneException(), result);
                                }else{
                                    // Same 910 check as the other token-bearing sends, posted
                                    // before the listener runs.
                                    notifySessionExpiredIfNeed(code);
                                    listener.onComplete(IGGException.exception("112904", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("112905", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Scenario-based send through the signed /public endpoint. Scenarios are compared by
     * reference. A change of scenario clears isLoginResend, so the first request for a new
     * scenario goes out with resend=0, while repeating the same scenario keeps the flag as it is.
     * Example: CHANGE_STEP_CURRENT followed by CHANGE_STEP_NEW clears it; two CHANGE_STEP_NEW
     * calls in a row do not.
     */
    public void sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNo, final SendVerificationCodeListener listener) {

        if(this.lastScenario!=scenario) this.isLoginResend =false;
        this.lastScenario = scenario;
        
        this.requestVerficationCode(scenario,phoneNo,listener);
    }

    /**
     * Builds a signed POST whose map holds signed_key, an optional phone_no, m_game_id, scenario,
     * resend, m_key and the m_data digest. The success handler does not touch isLoginResend, so on
     * this path the flag changes only through the two login send methods or the reset in
     * sendVerificationCodeForScenario.
     */
    private void requestVerficationCode(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNo, final SendVerificationCodeListener listener){

        HashMap<String, String> parameterMap = new HashMap<String, String>();
        
        // The access key is sent as signed_key and also feeds the digest below.
        String signed_key = this.proxy.getAccessKey();
        
        parameterMap.put("signed_key",signed_key);
        
        // An empty or null number is left out of the map but replaced by "" for the digest. This
        // keeps the concatenation from containing the text "null", which Java string concatenation
        // would produce for a null reference.
        if(!TextUtils.isEmpty(phoneNo)){
            parameterMap.put("phone_no", phoneNo);
        }else{
            phoneNo = "";
        }
        
        // This local copy feeds the digest; the map entry on the next line asks the proxy again.
        String m_game_id = this.proxy.getGameId();
        
        parameterMap.put("m_game_id", this.proxy.getGameId());
        
        // The scenario's type name is sent and also mixed into the digest, so the scenario must
        // not be null.
        parameterMap.put("scenario",scenario.getTypeName());
        
        // Uses the login flag shared with the two login send methods; this path has no flag of its
        // own.
        parameterMap.put("resend", this.isLoginResend?"1":"0");
        
        // Current time in milliseconds as decimal text. It is both sent and mixed into the digest,
        // so m_data differs between requests even when every other field is the same.
        String m_key = System.currentTimeMillis()+"";
        
        parameterMap.put("m_key",m_key);
        
        String secretKey = this.proxy.getSecretKey();
                
        // Keys are left out of the log.
        LogUtils.i("IGGService","MD5 RawStr:"+phoneNo+scenario.getTypeName()+m_game_id+m_key);
        
        // Digest input order is phoneNo, scenario name, signed key, game id, secret key, then
        // m_key, joined with no separators. The secret key enters only the digest, never the map,
        // and any change to the order or to a part changes m_data.
        parameterMap.put("m_data",new MD5().getMD5ofStr(phoneNo+scenario.getTypeName()+signed_key+m_game_id+secretKey+m_key));
        
        LogUtils.i("IGGService","md5:"+new MD5().getMD5ofStr(phoneNo+scenario.getTypeName()+signed_key+m_game_id+secretKey+m_key));
        // POST to the public endpoint, with short_code=1 carried in the path itself.
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/public/sendVerificationCodeMsg?short_code=1"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // The listener is called without a null check on this path, so the caller
                        // must supply one. Transport errors go through the scenario switch helper
                        // below.
                        if (error.isOccurred()) {
                            listener.onComplete(sendVerificationCodeForScenarioExceptionWithError(error), null);
                        } else {
                            try {
                                // The reply carries shortErrCode as a string and it is parsed to
                                // an int. A missing field, or text that is not a number, lands in
                                // the catch and reports 111109 with 301.
                                int serverErrorCode = Integer.parseInt(new JSONObject(rawResponse).getString("shortErrCode"));
                                if (serverErrorCode == 0) {
                                    // Success passes a null result, so callers on the scenario
                                    // path receive no countdown.
                                    listener.onComplete(IGGException.noneException(), null);
                                } else {
                                    // A non-zero server code becomes 111110 with category 10,
                                    // built from that integer code.
                                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111110", "10", serverErrorCode), null);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111109", "20", 301), null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Maps a transport error for the scenario send. 5000 and 5001 become 111109 (category 20)
     * wrapping the original code, 4000 and 6000 become 111108 (category 32), and anything else
     * becomes 111110 built from the integer code. Example: code 6000 yields 111108 whose
     * underlying exception is "6000".
     */
    private IGGException sendVerificationCodeForScenarioExceptionWithError(IGGException error){
        // The original code is re-wrapped as a plain exception to serve as the underlying cause in
        // the first two branches; the default branch builds its exception from the integer
        // instead.
        IGGException exception1 = IGGException.exception("" + error.getCode());
        IGGException exception2;
        int errorCode = error.getCodeInteger();
        switch (errorCode) {
            case 5000:
            case 5001:
                exception2 = IGGException.exception("111109", "20")
                        .underlyingException(exception1);
                break;
            case 4000:
            case 6000:
                exception2 = IGGException.exception("111108", "32").underlyingException(
                        exception1);
                break;
            default:
                exception2 = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }

        return exception2;
    }

    /**
     * Same switch shape with codes 111106, 111105 and 111104. Here every branch, the default
     * included, wraps the original code as the underlying exception.
     */
    private IGGException bindWithMobilePhoneNumberExceptionWithError(IGGException error){
        IGGException exception1 = IGGException.exception(error.getCode());
        int errorCode = error.getCodeInteger();
        IGGException exception2;
        switch (errorCode) {
            case 5000:
            case 5001:
                exception2 = IGGException.exception("111106", "20")
                        .underlyingException(exception1);

                break;

            case 4000:
            case 6000:
                exception2 = IGGException.exception("111105", "32").underlyingException(
                        exception1);

                break;
            default:
                exception2 = IGGException.exception("111104", "10").underlyingException(exception1);
                break;
        }

        return exception2;
    }

    /**
     * Login variant of the switch. Example: code 4000 gives 111102 with underlying 4000, 5001
     * gives 111105, and 7000 falls to the default 111101.
     */
    private IGGException loginWithMobilePhoneNumberExceptionWithError(IGGException error){
        IGGException exception1 = IGGException.exception(error.getCode());
        int errorCode = error.getCodeInteger();
        IGGException exception2;

        switch (errorCode) {
            case 5000:
            case 5001:
                exception2 = IGGException.exception("111105", "20")
                        .underlyingException(exception1);

                break;
            case 4000:
            case 6000:
                exception2 = IGGException.exception("111102", "32").underlyingException(
                        exception1);

                break;
            default:
                exception2 = IGGException.exception("111101", "10").underlyingException(exception1);
                break;
        }

        return exception2;
    }

    /**
     * Get the phone number binding state of the current account.
     * @param listener GetStateListener
     */
    public void getState(final GetStateListener listener) {
        // POST to /public/getUserBind asking for the phone_no binding of the account named by
        // signed_key and m_game_id. Unlike the scenario send, no digest or timestamp is added.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("signed_key", this.proxy.getAccessKey());
        this.proxy.getGameId();
        parameterMap.put("m_game_id",(this.proxy.getGameId()));
        parameterMap.put("type","phone_no");
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/public/getUserBind?short_code=1"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // No listener null check on this path; transport errors share the
                        // 111109/111108/111110 mapping.
                        if (error.isOccurred()) {
                            listener.onComplete(getStateWithError(error), false, null);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(rawResponse);
                                int serverErrorCode = Integer.parseInt(jsonObject.getString("shortErrCode"));
                                // phone_no is read before the code is checked, so a reply without
                                // a result object fails with JSONException even when shortErrCode
                                // is non-zero. optString yields "" for a missing number.
                                String phoneNo = jsonObject.getJSONObject("result").optString("phone_no");
                                if (serverErrorCode == 0) {
                                    // bound follows emptiness: an empty number is passed through
                                    // as "" with bound false, while the failure paths pass null
                                    // instead.
                                    listener.onComplete(IGGException.noneException(), !TextUtils.isEmpty(phoneNo), phoneNo);
                                } else {
                                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111110", "10", serverErrorCode), false, null);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111109", "20", 301), false, null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }
    
    /**
     * Same mapping as the scenario send helper: 5000 and 5001 become 111109, 4000 and 6000 become
     * 111108, and everything else becomes 111110.
     */
    private IGGException getStateWithError(IGGException error){
        IGGException exception1 = IGGException.exception("" + error.getCode());
        IGGException exception2;
        int errorCode = error.getCodeInteger();
        switch (errorCode) {
            case 5000:
            case 5001:
                exception2 = IGGException.exception("111109", "20")
                        .underlyingException(exception1);
                break;
            case 4000:
            case 6000:
                exception2 = IGGException.exception("111108", "32").underlyingException(
                        exception1);
                break;
            default:
                exception2 = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }

        return exception2;
    }

    /**
     * Identifying old number for rebinding Step:1/2.
     * @param verficationCode
     * @param listener
     */
    public void identifyingOldNumberForRebinding(String verficationCode, final IGGMobilePhoneNumberAuthentication.ChangePhoneNumberBindListener listener) {
        // Step one sends no phone number, so requestChangePhoneNo leaves phone_no out and only the
        // code and the CHANGE_STEP_CURRENT scenario identify the step.
        this.requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT,null,verficationCode,listener);
    }

    /**
     * Rebinding with phoneNo Step:2/2.
     * @param phoneNo
     * @param verficationCode
     * @param listener
     */
    public void rebindWithPhoneNumber(String phoneNo, String verficationCode, final IGGMobilePhoneNumberAuthentication.ChangePhoneNumberBindListener listener) {
        // Step two sends the new number and its code under CHANGE_STEP_NEW. Nothing in this class
        // records whether step one succeeded, so calling the steps in order is up to the caller.
        this.requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW,phoneNo,verficationCode,listener);
    }

    /**
     * Shared POST for both change steps. It sends no resend flag and no digest, and
     * verification_code is added exactly as given.
     */
    private void requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario scenario,String phoneNo, String verficationCode, final IGGMobilePhoneNumberAuthentication.ChangePhoneNumberBindListener listener){
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("signed_key", this.proxy.getAccessKey());
        // phone_no is present whenever a non-empty number is passed, which in the public entry
        // points means step two only.
        if(!TextUtils.isEmpty(phoneNo)) parameterMap.put("phone_no", phoneNo);
        parameterMap.put("m_game_id", this.proxy.getGameId());
        parameterMap.put("scenario", scenario.getTypeName());
        parameterMap.put("verification_code", verficationCode);
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/public/changePhoneNo?short_code=1"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        if (error.isOccurred()) {
                            // Transport failures map to 111109, 111108 or 111110, the same as
                            // getState.
                            listener.onComplete(requestChangePhoneNoExceptionWithError(error));
                        } else {
                            // Parse JSON data.
                            try {
                                LogUtils.i(TAG, "requestChangePhoneNo: " + rawResponse);
                                JSONObject jsonObject = new JSONObject(rawResponse);
                                String shortErrCode = jsonObject.getString("shortErrCode");
                                LogUtils.i(TAG, "shortErrCode:" + shortErrCode);
                                int serverErrorCode = Integer.parseInt(shortErrCode);
                                if (serverErrorCode == 0) {
                                    // Success.
                                    listener.onComplete(IGGException.noneException());
                                } else {
                                    // Server rejections here use 111118 and parse failures use
                                    // 111117 with 301, a different range from the other /public
                                    // calls.
                                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111118", "20", serverErrorCode));
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111117", "20", 301));
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    private IGGException requestChangePhoneNoExceptionWithError(IGGException error){
        IGGException exception1 = IGGException.exception("" + error.getCode());
        IGGException exception2;
        int errorCode = error.getCodeInteger();
        switch (errorCode) {
            case 5000:
            case 5001:
                exception2 = IGGException.exception("111109", "20")
                        .underlyingException(exception1);
                break;
            case 4000:
            case 6000:
                exception2 = IGGException.exception("111108", "32").underlyingException(
                        exception1);
                break;
            default:
                exception2 = IGGExceptionUtils.instantiatedIGGException("111110", "10", errorCode);
                break;
        }

        return exception2;
    }

    /**
     * Check whether the mobile phone number is bound to an IGG ID.
     * @param phoneNo
     * @param listener
     */
    public void checkMobilePhoneNumberHasBind(String phoneNo, final IGGLogin.IGGCheckAccountBindStateListener listener) {
        // Public lookup by number with no access token; the reply's iggid shows whether an account
        // owns the number.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("phone_no", phoneNo);
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/phone_no/binding"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onComplete(IGGException.createException(error,
                                    IGGErrorCodeMaps.CHECK_MOBILE_PHONENUMBER_BIND_STATE_CODE_MAP, "111601"), null, false, false);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                if (code == 0) {
                                    // if code is 0 ,success.
                                    long iggid = jObject.getJSONObject("data").getLong("iggid");
                                    // iggid 0 means unbound: 0 gives id "0" and false, while 12345
                                    // gives "12345" and true. The last argument is false on every
                                    // path in this method.
                                    listener.onComplete(IGGException.noneException(), iggid+"", iggid!=0, false);
                                } else {
                                    listener.onComplete(IGGException.exception("111604", "20").underlyingException(IGGException.exception("" + code)), null, false, false);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onComplete(IGGException.exception("111630", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Login with phone number.
     * @param phoneNo
     * @param verificationCode
     * @param listener
     */
    public void loginWithMobilePhoneNumber(String phoneNo, String verificationCode, final IGGLoginListener listener) {
        // Logs in with a number and a code. The session built from the reply goes only to the
        // listener: it is not stored in IGGSession.currentSession, and the user profile is left
        // untouched, unlike createAndLoginWithMobilePhoneNumber.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("verification_code", verificationCode);
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/access_token/phone_no"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(access_token/phone_no)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error,
                                    IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0) {
                                    JSONObject data = jObject.getJSONObject("data");
                                    // data.iggid, access_token and token_info with its type,
                                    // lifecycle and key are all required; any missing field throws
                                    // into the catch, which reports 111105.
                                    String iggId = data.getString("iggid");
                                    String access_token = data.getString("access_token");
                                    JSONObject token_info = data.getJSONObject("token_info");
                                    String type = token_info.getString("type");
                                    // lifecycle is in seconds and is multiplied as a long. For
                                    // example, lifecycle 3600 gives now + 3,600,000 ms, which
                                    // reaches quickCreate as decimal text.
                                    long expiredIn = System.currentTimeMillis() + token_info.getLong("lifecycle") * 1000;
                                    String key = token_info.getString("key");

                                    // The login type is resolved from token_info.type by name.
                                    IGGSession session = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(type), iggId, access_token, true, "" + expiredIn, null, key);

                                    listener.onLoginFinished(IGGException.noneException(), session);
                                } else {
                                    listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Create an account with the phone number and login.
     * @param phoneNo
     * @param verificationCode
     * @param listener
     */
    public void createAndLoginWithMobilePhoneNumber(String phoneNo, String verificationCode, final IGGLoginListener listener) {
        // Creates the account and logs in with it. On success the session comes from
        // createSessionFromJson and is stored as IGGSession.currentSession before the listener
        // runs.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("phone_no", phoneNo);
        parameterMap.put("verification_code", verificationCode);
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(),
                        IGGRuleType.UMS, "/client/member/phone_no"))
                .heads(null).parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        LogUtils.i(TAG, "(client/member/phone_no)rawResponse:" + rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error,
                                    IGGErrorCodeMaps.MOBILE_PHONE_NUMBER_LOGIN_CODE_MAP, "111101"), null);
                        } else {
                            // onComplete.
                            try {
                                JSONObject jObject = new JSONObject(rawResponse);
                                JSONObject error_info = jObject.getJSONObject("error");
                                int code = error_info.getInt("code");
                                // if code is 0 ,success.
                                if (code == 0) {
                                    
                                    // Assigned before the callback, so the listener can already
                                    // read the new session through the static field.
                                    IGGSession.currentSession = createSessionFromJson(jObject);
                                    
                                    listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    listener.onLoginFinished(IGGException.exception("111104", "20").underlyingException(IGGException.exception("" + code)), null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                listener.onLoginFinished(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
                            }
                        }

                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),IGGSDKFundamental.sharedInstance().getGameId(),IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(requestBuilder.build(), new IGGCGIServiceLegacyRequest());
    }
    
    /**
     * Reads the same fields as loginWithMobilePhoneNumber and computes the expiry the same way.
     * Any missing field throws JSONException, which the caller reports as 111105.
     */
    private IGGSession createSessionFromJson(JSONObject jObject) throws JSONException{
        JSONObject data = jObject.getJSONObject("data");
        String iggId = data.getString("iggid");
        String access_token = data.getString("access_token");
        JSONObject token_info = data.getJSONObject("token_info");
        String type = token_info.getString("type");
        long expiredIn = System.currentTimeMillis() + token_info.getLong("lifecycle") * 1000;
        String key = token_info.getString("key");
        
        /** 需要清空此值*/
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        // Clearing happens only after every JSON field above has parsed, so a bad reply leaves the
        // profile as it was. A good reply leaves the profile with no IGG ID or binding profiles
        // from before.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);

        return IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(type), iggId, access_token, true, "" + expiredIn, null, key);
    }

    /**
     * Get expire time str
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getExpireTime() {
        // Locale.US fixes the formatting of digits regardless of the device locale, and the time
        // zone is the device default. ACCESS_KEY_EXPIRED_IN is public and non-final, so the value
        // read at call time is the one used.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = new Date().getTime();
        // 1000L forces long arithmetic. With the default 2,592,000 seconds, 2,592,000 × 1000 =
        // 2,592,000,000, which would exceed the int maximum of 2,147,483,647.
        long expiredTime = now + ACCESS_KEY_EXPIRED_IN * 1000L;
        // DateFormat's format(Object) accepts the boxed long as a Number and renders it as a date.
        return f.format(expiredTime);
    }

    /**
     * Post a service_session_has_been_expired notification if shortErrCode is 910
     */
    private void notifySessionExpiredIfNeed(int shortErrCode) {
        // Only 910 posts. The binding send and both change-code sends call this on every
        // rejection, each time before the listener hears of the failure.
        if (shortErrCode == 910) {
            IGGNotification notification = new IGGNotification(
                    "service_session_has_been_expired");
            IGGNotificationCenter.sharedInstance().postNotification(notification);
        }
    }
}
