/*
 * Keeps the logged-in account's session in memory and in storage, with its login type, ID, access
 * key, verify time, bind flag, third-platform ID, optional extras and an SSO token. quickCreate
 * fills a new instance, saves it through the nested SessionCache, tells ModulesManager about the
 * ID change, then reloads from storage, so currentSession is the rebuilt copy and not the built
 * object. Plain fields go to LocalStorage "igg_login_session" in one transaction. The access key
 * and SSO token data go to an encrypted store indexed by the ID, so setIndexSeed precedes each
 * read and write. Expiry is stored as a UTC time string and read back as local time; expiring a
 * session rewrites it two days in the past and posts a notification.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.service.IGGSessionService;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenService;
import com.syvitia.sdk.account.utils.EncryptedStorageUtil;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session information class of currently-logged-in IGG ID.
 * <p>
 * This class has information such as identification information, login method of logged-in IGG ID and access key for server authentication.
 */
public class IGGSession {
    public static final String TAG = "IGGSession";

    /**
     * Get current login session.
     */
    public static IGGSession currentSession;
    private IGGSessionService sessionService;

    /**
     * Setters turn null strings into "", and only a non-empty timeToVerify is converted to UTC; a
     * null timeToVerify throws NullPointerException at the equals check. The return value comes
     * from restoreAsCurrent, so it carries an empty thirdPlatformAccessKey and no extras, because
     * restoreSession does not read them back.
     */
    public static IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind,
                                         String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
        IGGSession session = new IGGSession();
        session.setLoginType(loginType);
        session.setIGGId(IGGId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accesskey);
        if (!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);  //储存前转换为UTC时间
        LogUtils.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId + "|accesskey: "
                + (TextUtils.isEmpty(accesskey) ? "" : "******")
                + "|hasBind: " + hasBind + "|timeToVerify(UTC):" + timeToVerify
                + "|thirdPlatformAccessKey:" + (TextUtils.isEmpty(session.thirdPlatformAccessKey) ? "" : "******")
                + "|thirdPlatformId:" + session.thirdPlatformId);
        session.storeToCache();
        //检测IGG id是否改变
        String oldIggId = IGGSession.currentSession != null ? IGGSession.currentSession.IGGId : "";
        ModulesManager.sharedInstance().onIGGIdChange(oldIggId, IGGId);
        return restoreAsCurrent();
    }

    /**
     * Builds a session in memory only: fields are set directly, which skips the setters'
     * null-to-"" handling and the UTC conversion, and nothing is stored or made current.
     */
    public static IGGSession generateSession(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind,
                                             String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {

        IGGSession session = new IGGSession();
        session.loginType = loginType;
        session.IGGId = IGGId;
        session.accessKey = accesskey;
        session.hasBind = hasBind;
        session.timeToVerify = timeToVerify;
        session.thirdPlatformAccessKey = thirdPlatformAccessKey;
        session.thirdPlatformId = thirdPlatformId;

        return session;
    }

    /**
     * Writes a past expiry into the stored session, posts "session_has_been_invalid" and clears
     * currentSession, so it always returns null. A later restoreAsCurrent still finds the stored
     * data, but its isSessionExpired is true.
     */
    public static IGGSession invalidateCurrentSession() {
        LogUtils.d(TAG, "invalidateCurrentSession");
        IGGSession.setSessionToExpire();
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_invalid"));
        // setSessionToExpire sets currentSession through restoreAsCurrent, so the clearing must
        // come after it or the reloaded session would stay current.
        IGGSession.currentSession = null;
        return IGGSession.currentSession;
    }



    /**
     * Expires the stored session, not this instance, and the notification carries currentSession,
     * which setSessionToExpire has just replaced with a copy reloaded from storage.
     */
    void notifySessionExpired() {
        IGGSession.setSessionToExpire();
        IGGNotificationCenter.sharedInstance().postNotification(
                new IGGNotification("session_has_been_expired", IGGSession.currentSession)
        );
    }

    /**
     * Sets the stored verify time to two days before now. For example, now = 1,000,000,000,000 ms
     * minus 172,800,000 gives 999,827,200,000, which is converted to UTC and saved. As a side
     * effect, currentSession becomes the reloaded session.
     */
    private static void setSessionToExpire() {
        long expireTime = new Date().getTime() - (2 * MILLISECONDS_PER_DAY);
        LogUtils.e(TAG, "expireTime:"+expireTime+" " + DeviceUtil.timestampToUTC(expireTime + ""));
        IGGSession session = IGGSession.restoreAsCurrent();
        LogUtils.e(TAG, "session.getTimeToVerify(): "+session.getTimeToVerify());
        if(!TextUtils.isEmpty(expireTime + "")){
            session.setTimeToVerify(DeviceUtil.timestampToUTC(expireTime + ""));
            session.storeToCache();
        }

    }

    /**
     * Always returns a new instance, even with nothing stored; that one has loginType NONE and
     * fails isValid. In-memory data that is not persisted, such as extras, is lost from
     * currentSession.
     */
    public static IGGSession restoreAsCurrent() {
        IGGSession.currentSession = SessionCache.restoreSession();
        return IGGSession.currentSession;
    }

    /**
     * Each session owns an instance with its own LocalStorage, while the encrypted store is static
     * and shared by all instances and by the static restoreSession. It is created by the first
     * constructor call.
     */
    private static class SessionCache {
        private static final String TAG = "SessionCache";

        public static final String storageName = "igg_login_session";
        /**
         * Kept in the same storage file as the session fields, so it is one timestamp for the app
         * and not one per ID.
         */
        private static final String refreshTimestampKey="igg_last_refresh_session_timestamp";
        /**
         * The prefix keeps extras apart from the fixed keys so dumpExtra can pick them out of
         * getAll.
         */
        private static final String extraKeyPrefix = "com.syvitia.sdk.account.session.extra.";

        private LocalStorage storage;
        private static EncryptedStorageUtil encryptedStorage;

        private SessionCache() {
            storage = new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), storageName);
            if (encryptedStorage == null) {
                encryptedStorage = new EncryptedStorageUtil(IGGSDKFundamental.sharedInstance().getApplication().getCacheDir().toURI().getPath());
            }
        }

        /**
         * The new IGGSession created below builds a SessionCache, which guarantees the shared
         * encrypted store exists before it is used further down.
         */
        public static IGGSession restoreSession() {
            LocalStorage storage = new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), SessionCache.storageName);

            IGGSDKConstant.IGGLoginType type;
            try {
                // Any stored name that valueOf rejects, such as an empty one, falls back to NONE.
                type = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
            } catch (IllegalArgumentException e) {
                //loginType not set, return no session
                type = IGGSDKConstant.IGGLoginType.NONE;
            }

            IGGSession session = new IGGSession();
            session.loginType = type;

            session.IGGId = storage.readString("IGGId");
            session.hasBind = storage.readBoolean("hasBind");


            // Any stored third-platform access key is blanked, and the restored session always
            // gets "", so that value never survives a reload.
            if (!TextUtils.isEmpty(storage.readString("thirdPlatformAccessKey"))){
                storage.writeString("thirdPlatformAccessKey", "");
            }
            session.thirdPlatformAccessKey = "";


            session.thirdPlatformId = storage.readString("thirdPlatformId");

            EncryptedStorageUtil es = encryptedStorage;
            // The seed must be this session's ID before the migration write and the read, so both
            // touch the record for this ID.
            es.setIndexSeed(session.IGGId);

            // migrate a plain access key left in local storage into the encrypted storage
            String _accesskey = storage.readString("accesskey");
            if (!TextUtils.isEmpty(_accesskey)) {
                EncryptedStorageUtil.DataStruct data = new EncryptedStorageUtil.DataStruct();
                data.accessKey = _accesskey;
                es.write(data);
                storage.writeString("accesskey", ""); // cleanup
            }

            // When nothing is stored, accessKey stays null and isValid reports the session
            // invalid; the SSO token is restored only when its data is non-empty.
            EncryptedStorageUtil.DataStruct data = es.read();
            if (data != null) {
                session.accessKey = data.accessKey;
                if (!TextUtils.isEmpty(data.SSOTokenData)) {
                    session.ssoToken = IGGSSOToken.createFormPersistenceJson(data.SSOTokenData);
                }
            }
            LogUtils.d(TAG, "read local storage UTC Time:"+storage.readString("timetoverify"));
            // Storage holds UTC, while the in-memory value is local time, which is what
            // isSessionExpired parses.
            if (!storage.readString("timetoverify").equals("")){
                session.timeToVerify = DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify"));
            } else {
                session.timeToVerify ="";
            }
            LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + type.name() + "|IGGId: " + session.IGGId + "|accesskey: "
                    + (TextUtils.isEmpty(session.accessKey) ? "" : "******")
                    + "|hasBind: " + session.hasBind + "|timeToVerify(local):" +session.timeToVerify
                    + "|thirdPlatformAccessKey:" + session.thirdPlatformAccessKey + "|thirdPlatformId:" + session.thirdPlatformId);
            return session;
        }

        /**
         * Plain fields are written between start and end of one transaction, then the encrypted
         * part. Extras are written only for entries present, so stored extra keys absent from the
         * map are left as they were.
         */
        public void storeSession(IGGSession session) {
            LocalStorage storage = new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), SessionCache.storageName);
            LocalStorage.Transaction transaction = storage.getTransaction();
            transaction.start();
            transaction.writeString("timetoverify", session.timeToVerify);

            transaction.writeBoolean("hasBind", session.hasBind);

            transaction.writeString("loginType", session.loginType.name());
            transaction.writeString("IGGId", session.IGGId);

            transaction.writeString("thirdPlatformId", session.thirdPlatformId);

            Map<String, String> extra = session.getExtra();
            if (extra != null && extra.size() > 0) {
                // store extra params with a custom prefix.
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    transaction.writeString(extraKeyPrefix + entry.getKey(), entry.getValue());
                }
            }

            transaction.end();

            EncryptedStorageUtil es = encryptedStorage;
            // Sets the index to this ID so the write lands where restoreSession will read it for
            // the same ID.
            es.setIndexSeed(session.IGGId);
            storeEncryptedData(session);
        }

        /**
         * Writes a fresh record each time. The SSO token is included only while valid, so an
         * expired or missing token is dropped from storage on the next save.
         */
        private void storeEncryptedData(IGGSession session) {
            // save sensitive data in a lib with builtin security mecanism

            EncryptedStorageUtil es = encryptedStorage;
            EncryptedStorageUtil.DataStruct data = new EncryptedStorageUtil.DataStruct();
            data.accessKey = session.accessKey;
            if (session.ssoToken!=null && session.ssoToken.isValid()) {
                data.SSOTokenData = session.ssoToken.toPersistenceJson();
            }
            es.write(data);
        }

        private void storeRefreshTimestamp(long timestamp) {
            storage.writeLong(refreshTimestampKey, timestamp);
        }

        private long readRefreshTimestamp() {
            return storage.readLong(refreshTimestampKey);
        }


        /**
         * Dump extra params to the log.
         * */
        public synchronized void dumpExtra() {
            LogUtils.i(TAG, "dumpExtra start");
            for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
                if (entry.getKey().startsWith(extraKeyPrefix)) {
                    // Strips the prefix for display, e.g. key
                    // "com.syvitia.sdk.account.session.extra.region" is logged as "region".
                    String key = entry.getKey().substring(extraKeyPrefix.length());
                    if (entry.getValue() != null)
                        LogUtils.i(TAG, String.format("%s:%s", key, entry.getValue().toString()));
                    else
                        LogUtils.e(TAG, String.format("%s:null", key));
                }
            }
            LogUtils.i(TAG, "dumpExtra end");
        }

        public void dumpStorage() {
            // Logs every key in the session file, including fixed fields and the refresh
            // timestamp, not only extras.
            for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
                LogUtils.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
            }
        }
    }

    /**
     * One cache per session instance; its storage also serves the refresh-timestamp methods.
     */
    private SessionCache sessionCache;
    /**
     * In-memory SSO token, filled from encrypted storage by restoreSession or by
     * requestSSOTokenForWeb.
     */
    private IGGSSOToken ssoToken;

    /**
     * Private, so sessions come only from the static factories and restoreSession; each one also
     * builds its SessionCache.
     */
    private IGGSession() {
        LogUtils.d(TAG, "Session " + this.hashCode() + " create");

        sessionCache = new SessionCache();
        sessionService = new IGGSessionService();
    }

    /**
     * Return whether the session is valid or not
     */
    public boolean isValid() {
        LogUtils.i(TAG, "In isAcceptable");

        // Valid means a login type other than NONE and a non-empty access key; expiry is not
        // checked here, see isSessionExpired.
        boolean ret = this.loginType != IGGSDKConstant.IGGLoginType.NONE
                && !TextUtils.isEmpty(this.accessKey);

        if (ret) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.w(TAG, "Session is invalid");
        }

        LogUtils.i(TAG, "Out isAcceptable");
        return ret;
    }

    /**
     * Parses the local-time string with the device default time zone and reports expired once now
     * reaches it; an empty or unparsable value counts as not expired.
     */
    public boolean isSessionExpired(){
        try{
            String timeToVerify = this.getTimeToVerify();
            if (!TextUtils.equals("",timeToVerify )) {
                Date currentDate = new Date();
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                Date date = format.parse(timeToVerify);

                if (currentDate.getTime() >= date.getTime() ) {
                    return true;
                }
            }
        } catch (Exception e){
            LogUtils.e(TAG, "", e);
        }

        return false;
    }

    private String accessKey;

    /**
     * Get the access key for server authentication.
     */
    public synchronized String getAccesskey() {
        return this.accessKey;
    }

    /**
     * Update the access key for server authentication.
     */
    public synchronized void setAccesskey(String accesskey) {
        // Null is stored as "", which isValid treats as missing.
        this.accessKey = accesskey != null ? accesskey : "";
    }

    private String timeToVerify;

    /**
     * Get access key expired time.
     */
    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    /**
     * Set access key expired time.
     */
    public synchronized void setTimeToVerify(String strTime) {
        timeToVerify = strTime != null ? strTime : "";
    }

    private boolean hasBind;

    /**
     * Return whether the current session is bound to an IGG ID.
     * <p>
     * A return value of false means that the current session has not logged in with an IGG ID.
     */
    public synchronized boolean isHasBind() {
        return this.hasBind;
    }

    /**
     * Set whether the current session is bound to an IGG ID.
     */
    public synchronized void setHasBind(boolean _hasBind) {
        this.hasBind = _hasBind;
    }

    private IGGSDKConstant.IGGLoginType loginType;

    /**
     * Get the IGGLoginType for current session
     */
    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return this.loginType;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType _loginType) {
        this.loginType = _loginType;
    }

    private String IGGId;

    /**
     * Get IGG ID of current session.
     */
    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized void setIGGId(String _IGGId) {
        IGGId = _IGGId != null ? _IGGId : "";
    }

    private String thirdPlatformId;

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String _thirdPlatformId) {
        thirdPlatformId = _thirdPlatformId != null ? _thirdPlatformId : "";
    }

    private String thirdPlatformAccessKey;

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String _thirdPlatformAccessKey) {
        thirdPlatformAccessKey = _thirdPlatformAccessKey != null ? _thirdPlatformAccessKey : "";
    }


    /**
     * Written to storage with extraKeyPrefix by storeSession, never read back by restoreSession;
     * null means no extras.
     */
    private Map<String, String> extras;

    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized void setExtra(Map<String, String> _extras) {
        extras = _extras;
    }

    public synchronized void dumpAll() {
        sessionCache.dumpStorage();
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + loginType);
        LogUtils.i(TAG, "Session IGG Id: " + IGGId);
        LogUtils.i(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? "" : "******"));
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? "" : "******"));
        // Logs the extras held in storage, not this instance's map.
        dumpExtra();
    }

    public synchronized void dumpExtra() {
        sessionCache.dumpExtra();
    }

    /**
     * Persists this instance's fields, overwriting whatever session is stored.
     */
    public synchronized void storeToCache() {
        sessionCache.storeSession(this);
    }

    /**
     * Request an SSO Token for accessing IGG ID Server in web mode
     *
     * @param listener the callback functor for completion of the request.
     */
    public synchronized void requestSSOTokenForWeb(final IGGRequestSSOTokenForWebListener listener) {

        // A cached token that is still valid is returned at once, with no request.
        if (ssoToken != null) {
            LogUtils.d(TAG, "Web SSO Token memory cache exist.");
            if (ssoToken.isValid()) {
                LogUtils.d(TAG, "cached Web SSO Token is valid. ExoiresAt:" + ssoToken.getExpiresAt());
                listener.onComplete(IGGException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }

        IGGSSOTokenService ssoTokenService = new IGGSSOTokenService();

        ssoTokenService.request(accessKey, new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException error, String data) {

                // Service errors are mapped through REQUEST_SSO_TOKEN_MAP and reported with a null
                // token; the cached token is left unchanged.
                if (error.isOccurred()) {
                    LogUtils.d(TAG, "request is error:"+error.getReadableUniqueCode());
                    IGGException e = IGGException.createException(error, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004");
                    listener.onComplete(e, null);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject SSODATA = json.getJSONObject("data");
                    // Expects the token fields under "data", and binds the token to the access key
                    // held when the response arrives.
                    ssoToken = IGGSSOToken.createFormJson(accessKey, SSODATA);

                    // The token is persisted through currentSession, not this instance, so it
                    // reaches storage only when this session is the current one, and not at all
                    // once the session has been invalidated.
                    if (currentSession != null) currentSession.storeToCache();

                    listener.onComplete(IGGException.noneException(), ssoToken.getSsoToken());
                } catch (JSONException e) {
                    LogUtils.e(TAG,"", e);
                    LogUtils.d(TAG, "json data is invalid.");
                    // Malformed JSON is reported as an error with a null token.
                    listener.onComplete(IGGException.exception("115005","10").underlyingException(IGGException.exception("5001")), null);
                }
            }
        });
    }

    /**
     * Callback to provide the SSO Token requested by requestSSOTokenForWeb(IGGRequestSSOTokenForWebListener).
     */
    public interface IGGRequestSSOTokenForWebListener {
        /**
         * Callback function for IGG error and SSO token of IGG ID returned from the server.
         *
         * @param error     IGG error generated during running the operation.
         * @param SSOToken  SSO Token information.
         */
        void onComplete(IGGException error, String SSOToken);
    }

    /**
     * 3600 × 1000 × 24 = 86,400,000 ms.
     */
    private static final long MILLISECONDS_PER_DAY = (3600 * 1000 * 24);

    /**
     * True once at least a day has passed since the stored timestamp: with last = 1,000, now =
     * 86,401,000 gives 86,400,000 (true), and now = 86,400,999 gives 86,399,999 (false).
     */
    public boolean shouldRefreshSession(Date now){
        long last = sessionCache.readRefreshTimestamp();
        return ((now.getTime() - last) >=  MILLISECONDS_PER_DAY);
    }

    /**
     * Callers record this after refreshing; until then shouldRefreshSession keeps returning true.
     */
    public void refreshSessionTimestamp(Date now){
        sessionCache.storeRefreshTimestamp(now.getTime());
    }
}
