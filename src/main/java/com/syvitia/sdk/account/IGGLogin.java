/*
 * Signs a player in and keeps their session current. The class is a lazily created singleton, and
 * callers must set a delegate before calling start. start restores the stored session and checks
 * it through verifyIfNeed, which may ask AccountService to verify the access key. With no valid
 * stored session, start asks the server whether the device is bound and then logs in as guest or
 * creates a device account. Every network method builds an IGGServiceRequest, parses the JSON
 * reply and reports to the caller's listener. The guest, device and third-party login paths store
 * a successful session in IGGSession.currentSession. Email and mobile-phone paths are handed to
 * their own authentication classes.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.VerifyAccessKeyListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGLogin implements IGGNotificationCenter.Observer {

    private static final String TAG = "IGGLogin";

    public static int ACCESS_KEY_EXPIRED_IN = 2592000;

    /**
     * Created on first use by sharedInstance under the class lock and kept for the life of the
     * process.
     */
    private static IGGLogin instance;

    /**
     * Receives session-expired callbacks from both the notification center and start; start throws
     * until it is set through setLoginDelegate.
     */
    private IGGLoginDelegate loginDelegate=null;
    /**
     * Only verifyIfNeed uses it, to ask the server whether a stored access key is still valid.
     */
    private AccountService service;

    /**
     * Private so that sharedInstance is the only way in. Registering as an observer here means the
     * one instance hears every "session_has_been_expired" notification from then on.
     */
    private IGGLogin() {
        service =new AccountService();
        IGGNotificationCenter.sharedInstance().addObserver("session_has_been_expired",this);
    }

    /**
     * The method is static synchronized, so concurrent first calls lock on the class and at most
     * one instance is constructed.
     */
    public synchronized static IGGLogin sharedInstance() {
        if (instance == null) {
            instance = new IGGLogin();
        }
        return instance;
    }
    public synchronized void setLoginDelegate(IGGLoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    /**
     * Synchronized with setLoginDelegate, so the delegate read here is the one most recently set.
     * With no delegate set, the expiry is dropped silently.
     */
    public synchronized void notifySessionExpired(IGGSession session){
        if (loginDelegate!=null){
            loginDelegate.onSessionExpired(session);
        }
    }

    @Override
    public void onNotification(IGGNotification not) {
        if (loginDelegate!=null){
            if(not.getObject() instanceof IGGSession){
                loginDelegate.onSessionExpired((IGGSession) not.getObject());
            }else{
                LogUtils.e(TAG,"notification object is not a IGGSession!!");
            }
        }
    }

    /**
     * Result of verifyIfNeed. nameRemoved and shouldRelogin tell start to treat the session as
     * expired. With both false, error and session go on to the caller as a normal login result.
     */
    public interface IGGSessionListener{
        void onSessionExpired(IGGException error, boolean nameRemoved, boolean shouldRelogin, IGGSession session);
    }

    /**
     * Must follow setLoginDelegate, or it throws before touching storage. Entry point: it restores
     * the stored session and makes it current, then either verifies it or falls back to a
     * device-based login. The outcome reaches the caller through listener.onLoginFinished or the
     * delegate's onSessionExpired, never both.
     */
    public void start(final IGGLoginListener listener) throws Exception {
        if (loginDelegate==null){
            throw new Exception("loginDelegate is null");
        }
        LogUtils.i(TAG,"Attempt to restore session from local storage");
        IGGSession session = IGGSession.restoreAsCurrent();
        if (session.isValid()){
            LogUtils.i(TAG,"Session fetched from local storage is valid:");
            session.dumpToLogCat();
            // In verifyIfNeed only the locally expired case sets nameRemoved, so only that case
            // goes to the delegate. Every other outcome, including a failed server verification,
            // is handed to listener.onLoginFinished with its error.
            verifyIfNeed(session, new IGGSessionListener() {
                @Override
                public void onSessionExpired(IGGException error, boolean nameRemoved, boolean shouldRelogin, IGGSession session) {
                    if (nameRemoved || shouldRelogin){
                        notifySessionExpired(session);
                    }else{
                        listener.onLoginFinished(error,session);
                    }
                }
            });
        }else{
            LogUtils.i(TAG,"Session fetched from local storage is valid. Trying to start as guest with device identifier");
            try{
                // Every error path of checkDeviceHasBind reports hasBind as false, and this
                // callback does not look at error. A failed bind check therefore leads to
                // createAndLoginWithDevice, the same as an unbound device.
                checkDeviceHasBind(new IGGCheckAccountBindStateListener() {
                    @Override
                    public void onComplete(IGGException error, String iggid,boolean hasBind,boolean networkFailed) {
                        // A bound device already has an account, so it only needs a guest access
                        // token. An unbound device first gets a member created for it.
                        if (hasBind){
                            loginAsGuest(listener);
                        }else{
                            createAndLoginWithDevice(listener);
                        }
                    }
                });
            }catch (Exception e){
                LogUtils.e(TAG,"",e);

                listener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101","10",1001),null);
            }
        }

    }

    /**
     * POSTs to /client/access_token/guest with no headers or parameters. The reply is handled by
     * the shared pattern used across this class: a missing listener drops the result; a transport
     * error is mapped through GUEST_LOGIN_CODE_MAP; a non-zero error.code is wrapped as the
     * underlying exception; a body that fails to parse becomes an exception with underlying
     * "5001".
     */
    public void loginAsGuest(final IGGLoginListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token, so only its arrival is logged
                        LogUtils.i(TAG,"(access_token/guest)rawResponse received");
                        // Checked inside the callback rather than before sending, so the request
                        // still goes out and its result is only logged when no listener was given.
                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGLoginListener!");
                            return;
                        }

                        // Transport-level failure. createException maps the error through the
                        // guest code map, with "110201" as the code passed alongside; the session
                        // is null.
                        if (error.isOccurred()) {
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"), null);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            // A missing "error" object or "code" field throws JSONException and
                            // lands in the catch below, the same as a body that is not JSON at
                            // all.
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // Assigned before the listener is called, so code that reads
                                // IGGSession.currentSession from inside the callback already sees
                                // the new session.
                                IGGSession.currentSession = createSessionFromJson(rawObject);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            } else {
                                // The server's numeric code is kept as a string in the underlying
                                // exception, so callers can tell server rejections apart from
                                // transport errors.
                                listener.onLoginFinished(IGGException.exception("110204", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onLoginFinished(IGGException.exception("110205", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        // Each request builds its own IGGServiceCall from the application, game id and secret key
        // held by IGGSDKFundamental, and sends it in the legacy CGI request format. Every network
        // method in this class ends with these two lines.
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Logs an existing third-party account in by POSTing the platform name and the profile's JSON
     * to /client/access_token/platform. A null profile throws NullPointerException at getPlatform
     * before any request is sent. The reply is handled like the guest login, with its own code map
     * and codes.
     */
    public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener) {

        // The same two parameters are built by createAndLoginWithThirdPartyAuthorization and
        // checkThirdPartyAccountHasBind, so the server sees one shape for a platform identity.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", profile.getPlatform());
        params.put("platform_token", profile.toJson());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/platform"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token, so only its arrival is logged
                        LogUtils.i(TAG,"(access_token/platform)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGLoginListener!");
                            return;
                        }

                        if (error.isOccurred()) {
                            // Transport failure, mapped through the third-party login code map; no
                            // session is created.
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401"), null);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // Replaces whatever session was current, including a restored
                                // guest session, before the listener hears of it.
                                IGGSession.currentSession = createSessionFromJson(rawObject);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            } else {
                                listener.onLoginFinished(IGGException.exception("110404", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onLoginFinished(IGGException.exception("110405", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Hands off to a new IGGMobilePhoneNumberAuthentication, which reports to the same listener;
     * this class does not see or store the resulting session.
     */
    private void loginWithMobilePhoneNumber(String phoneNumber,String verifyCode,final IGGLoginListener listener){

        IGGMobilePhoneNumberAuthentication authentication = new IGGMobilePhoneNumberAuthentication();
        authentication.loginWithMobilePhoneNumber(phoneNumber,verifyCode, listener);
    }

    /**
     * Same hand-off as loginWithMobilePhoneNumber, for the create-then-login variant.
     */
    private void createAndLoginWithMobilePhoneNumber(String phoneNumber,String verifyCode,final IGGLoginListener listener){
        IGGMobilePhoneNumberAuthentication authentication = new IGGMobilePhoneNumberAuthentication();
        authentication.createAndLoginWithMobilePhoneNumber(phoneNumber,verifyCode, listener);
    }


    /**
     * Each call builds a fresh IGGAccountEmailAuthentication bound to the application context. The
     * result reaches the listener directly, not through createSessionFromJson.
     */
    public void loginWithEmail(String email,String password,final IGGLoginListener listener){
        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication());
        authentication.loginWithEmail(email,password,listener);
    }

    /**
     * POSTs to /client/member/guest to create an account tied to the device and log it in. start
     * uses it when the device has no bound account. Success sets IGGSession.currentSession like
     * the other login paths; failures use the device-creation code map and codes.
     */
    public void createAndLoginWithDevice(final IGGLoginListener listener){


        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token, so only its arrival is logged
                        LogUtils.i(TAG,"(member/guest)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGLoginListener!");
                            return;
                        }

                        if (error.isOccurred()) {
                            // Transport failure while creating the device account; the listener
                            // gets a null session.
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901"), null);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // The reply to the create call has the same data/token_info layout
                                // as a login reply, so it uses the same parser.
                                IGGSession.currentSession = createSessionFromJson(rawObject);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            } else {
                                listener.onLoginFinished(IGGException.exception("110904", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onLoginFinished(IGGException.exception("110905", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Creates an account from third-party credentials and logs it in, POSTing to
     * /client/member/platform with the same type and platform_token parameters as
     * loginWithThirdPartyAuthorization. Reply handling matches the other login paths, with its own
     * code map and codes.
     */
    public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", profile.getPlatform());
        params.put("platform_token", profile.toJson());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/platform"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // the response carries the access token, so only its arrival is logged
                        LogUtils.i(TAG,"(member/platform)rawResponse received");
                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGLoginListener!");
                            return;
                        }

                        if (error.isOccurred()) {
                            // Transport failure, mapped through the create-with-third-party code
                            // map; no session.
                            listener.onLoginFinished(IGGException.createException(error, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"), null);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // As on the other create paths, the new account's session becomes
                                // current before the caller is told.
                                IGGSession.currentSession = createSessionFromJson(rawObject);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            } else {
                                listener.onLoginFinished(IGGException.exception("111204", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onLoginFinished(IGGException.exception("111205", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Delegates account creation and login by email and password to a new
     * IGGAccountEmailAuthentication.
     */
    public void createAndLoginWithEmail(String email,String password,final IGGLoginListener listener){

        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication());
        authentication.createAndLoginWithEmail(email,password,listener);
    }

    /**
     * Passes the original email, its verify code and the new email straight through to the email
     * authentication class, which reports to the listener.
     */
    public void createAndLoginWithNewEmail(String originalEmail,String verifyCode,String newEmail,
                                           final IGGLoginListener listener){

        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication());
        authentication.createAndLoginWithNewEmail(originalEmail,verifyCode,newEmail,listener);
    }

    /**
     * Reads data.iggid, data.access_token and data.token_info (type, lifecycle, key). If any of
     * them is missing, a JSONException is thrown and the caller turns it into its "5001" failure.
     * No session is built in that case and the profile below is left untouched.
     */
    private IGGSession createSessionFromJson(JSONObject o) throws JSONException {
        JSONObject dataObject = o.getJSONObject("data");
        String iggid = dataObject.getString("iggid");
        String accessTokenString = dataObject.getString("access_token");

        JSONObject tokenInfoObject = dataObject.getJSONObject("token_info");

        String typeString = tokenInfoObject.getString("type");
        long lifeCycleLong = tokenInfoObject.getLong("lifecycle");
        String accessKey= tokenInfoObject.getString("key");
        // The lifecycle is in seconds and is turned into an absolute time in milliseconds, stored
        // as a decimal string. For example, a lifecycle of 3600 gives now plus 3,600,000 ms.
        String expirationTimeStamp=String.valueOf(System.currentTimeMillis()+lifeCycleLong*1000);

        // Clears the cached IGGID and binding profiles on the shared user profile before the new
        // session exists. Whatever reads them next starts empty rather than seeing the previous
        // account's values.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);
        // The fourth argument is passed as true for every session built here. The slot before the
        // access key is null, and the token's key from token_info goes last.
        IGGSession session = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(typeString), iggid, accessTokenString, true, expirationTimeStamp,null, accessKey);

        return session;
    }

    /**
     * Result of a bind check. iggid is the decimal string of the server's id, and hasBind is true
     * exactly when that id is non-zero. Every path in this class passes false for networkFailed.
     */
    public static interface IGGCheckAccountBindStateListener {
        void onComplete(IGGException error, String iggid, boolean hasBind, boolean networkFailed);
    }


    /**
     * GETs /client/binding/guest to learn whether the device already has an account. Failures
     * report a null iggid and hasBind false, so start cannot tell them apart from an unbound
     * device.
     */
    public void checkDeviceHasBind(final IGGCheckAccountBindStateListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {
                        // Unlike the login callbacks, this one logs the whole raw response.
                        LogUtils.i(TAG,"(binding/guest)rawResponse:"+rawResponse);
                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (error.isOccurred()) {
                            // Transport failure, mapped through the device bind-state code map;
                            // iggid is null and both flags are false.
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"), null,false,false);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // The id is read as a long. For example, 0 yields "0" with hasBind
                                // false, and 12345 yields "12345" with hasBind true. A missing or
                                // non-numeric value throws and goes to the "5001" branch.
                                long iggid = rawObject.getJSONObject("data").getLong("iggid");
                                listener.onComplete(IGGException.noneException(), iggid + "", iggid != 0,false);
                            } else {
                                listener.onComplete(IGGException.exception("110604", "20").underlyingException(IGGException.exception("" + errorCode)), null,false,false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onComplete(IGGException.exception("110605", "10").underlyingException(IGGException.exception("5001")), null,false,false);
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }


    /**
     * Same bind check for third-party credentials, sent as GET parameters to
     * /client/binding/platform. The meaning of the callback values matches checkDeviceHasBind.
     */
    public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile profile, final IGGCheckAccountBindStateListener listener) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", profile.getPlatform());
        params.put("platform_token", profile.toJson());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        builder
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String rawResponse) {

                        LogUtils.i(TAG,"(binding/platform)rawResponse:"+rawResponse);

                        if (listener == null) {
                            LogUtils.w(TAG,"unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (error.isOccurred()) {
                            // Transport failure, mapped through the third-party bind-state code
                            // map.
                            listener.onComplete(IGGException.createException(error, IGGErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501"), null,false,false);
                            return;
                        }

                        try {
                            JSONObject rawObject = new JSONObject(rawResponse);
                            int errorCode = rawObject.getJSONObject("error").getInt("code");

                            if (errorCode == 0) {
                                // Same rule as the device check: a zero id means the credentials
                                // are not bound to any account.
                                long iggid = rawObject.getJSONObject("data").getLong("iggid");
                                listener.onComplete(IGGException.noneException(), iggid + "", iggid != 0,false);
                            } else {
                                listener.onComplete(IGGException.exception("110504", "20").underlyingException(IGGException.exception("" + errorCode)), null,false,false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG,"",e);
                            listener.onComplete(IGGException.exception("110505", "10").underlyingException(IGGException.exception("5001")), null,false,false);
                        }
                    }
                });
        IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(builder.build(), new IGGCGIServiceLegacyRequest());

    }


    /**
     * Bind check by email, answered through the same listener type by
     * IGGAccountEmailAuthentication.
     */
    public void checkEmailHasBind(String email,
                                  final IGGCheckAccountBindStateListener listener){

        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication());
        authentication.checkEmailHasBind(email,listener);
    }

    /**
     * Bind check by phone number, delegated to a new IGGMobilePhoneNumberAuthentication.
     */
    private void checkMobilePhoneNumberHasBind(String phoneNumber,final IGGCheckAccountBindStateListener listener){

        IGGMobilePhoneNumberAuthentication authentication =  new IGGMobilePhoneNumberAuthentication();
        authentication.checkMobilePhoneNumberHasBind(phoneNumber, listener);
    }

    /**
     * Callback for checkAllowChangeMobilePhoneNumberBind. Its values are filled in by
     * IGGMobilePhoneNumberAuthentication.
     */
    public static interface IGGCheckAllowChangeMobilePhoneNumberListener {
        void onComplete(IGGException error, long leftTimes, boolean allow, long second);
    }

    /**
     * Delegates the question to IGGMobilePhoneNumberAuthentication with no arguments besides the
     * listener.
     */
    private void checkAllowChangeMobilePhoneNumberBind(final IGGCheckAllowChangeMobilePhoneNumberListener listener){
        IGGMobilePhoneNumberAuthentication authentication =  new IGGMobilePhoneNumberAuthentication();
        authentication.checkAllowChangeMobilePhoneNumberBind(listener);
    }

    //--------------------------------------------------------------------------------
    //  for internal use only
    //--------------------------------------------------------------------------------

    private void verifyIfNeed(final IGGSession session, final IGGSessionListener listener) {
        // Decides from local data whether the session is usable now, must be checked by the
        // server, or has expired. It answers through listener.onSessionExpired in each case.
        if (session.isValid()){

            LogUtils.i(TAG,"Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // 获取该 session 的过期时间
            String accesskeyExpirationDate = session.getTimeToVerify();
            // Kept so that the refreshed session built after server verification carries the same
            // access key as the stored one.
            final String lastVerifyAccesskey = session.getAccesskey();

            boolean shouldVerify = false;
            try {
                // A non-empty stored time is compared with the device clock. An empty one falls
                // through to the access-key check below.
                if (!accesskeyExpirationDate.equals("")) {
                    Date deviceDate = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    // Parsed in the device's default time zone with the fixed pattern. A stored
                    // time in any other format throws ParseException, which is caught at the end
                    // and only logged.
                    Date accesskeyExpiredDate = formatter.parse(accesskeyExpirationDate);
                    LogUtils.i("IGGLogin", "" + deviceDate.getTime() + "=>" + accesskeyExpiredDate.getTime());
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    String currentDate = formatter1.format(deviceDate);
                    LogUtils.i("IGGLogin", currentDate + "=>" + accesskeyExpirationDate);

                    // accesskey is expired of the local machine
                    if (deviceDate.getTime() >= accesskeyExpiredDate.getTime()) {
                        LogUtils.i("IGGLogin", "The current time is greater than the period of time");
                        listener.onSessionExpired(IGGException.exception("111906", "10").underlyingException(IGGException.exception("7000")), true, false, session);
                        return;
                    }else if (session.shouldRefreshSession(deviceDate)){
                        shouldVerify = true;
                    }else {
                        // the local accesskey still being valid
                        LogUtils.i(TAG, "Local seesion normal, not expired");
                        // Still inside its local lifetime and not due for a check, so the stored
                        // session is used as-is with no network call.
                        listener.onSessionExpired(IGGException.noneException(),false, false, session);
                    }
                } else if (!lastVerifyAccesskey.equals("")) {
                    LogUtils.i(TAG, "Local effective time is empty, Session accessKey is not empty");
                    shouldVerify = true;
                } else {
                    LogUtils.i(TAG, "No Local seesion");
                    // Neither a time nor a key is stored. The session is returned with no error,
                    // and start hands it to onLoginFinished.
                    listener.onSessionExpired(IGGException.noneException(),false, false, session);
                }

                // verify this accesskey by server
                if (shouldVerify) {
                    Date currentDate =  new Date();
                    // The refresh timestamp moves to now before the server answers, so it is
                    // updated even if verification fails.
                    session.refreshSessionTimestamp(currentDate);
                    service.requestVerifyAccessKey(session.getAccesskey(), new VerifyAccessKeyListener() {
                        @Override
                        public void onComplete(IGGException error, boolean isValid, String rawResponse) {
                            // A transport error or an invalid key both return the original session
                            // with both flags false. start then passes this error to
                            // onLoginFinished rather than the delegate.
                            if (error.isOccurred() || !isValid) {
                                LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");

                                listener.onSessionExpired(error,false,false,session);

                            } else {
                                try {
                                    JSONObject rawObject = new JSONObject(rawResponse);
                                    // This reply carries iggid and lifecycle at the top level, not
                                    // under data as in login replies. A missing field goes to the
                                    // catch below, which only logs, so the listener is not called.
                                    String iggid = rawObject.getString("iggid");
                                    long lifeCycleLong = rawObject.getLong("lifecycle");
                                    // Same conversion as in createSessionFromJson: lifecycle
                                    // seconds times 1000, added to the current epoch milliseconds.
                                    String expirationTimeStamp=String.valueOf(System.currentTimeMillis()+lifeCycleLong*1000);
                                    IGGSession refreshedSession = IGGSession.quickCreate(session.getLoginType(), iggid, lastVerifyAccesskey, session.isHasBind(), expirationTimeStamp,session.getThirdPlatformAccessKey(),session.getThirdPlatformId());
                                    LogUtils.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                    session.dumpToLogCat();
                                    // The refreshed session goes to the listener. Unlike the login
                                    // handlers, this path does not assign
                                    // IGGSession.currentSession.
                                    listener.onSessionExpired(IGGException.noneException(),false,false,refreshedSession);
                                } catch (JSONException e) {
                                    LogUtils.e(TAG,"",e);
                                }
                            }
                        }
                    });
                }
            } catch (ParseException e) {
                LogUtils.e(TAG,"",e);
            }

        }else{
            // An invalid session is reported with no error and both flags false.
            listener.onSessionExpired(IGGException.noneException(),false,false,session);
        }
    }


}
