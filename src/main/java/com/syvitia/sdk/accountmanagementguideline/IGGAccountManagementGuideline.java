/*
 * Central singleton for the account-management guideline: it keeps the signed-in user's profile,
 * reloads it from the network when the cached one does not match the session, and serves localized
 * tip strings from app assets. A network load chains asynchronous steps: it requests the binding
 * list using the session access key and the proxy's supported login types, then, only in mainland
 * China, fetches a web SSO token and the real-name verification state, and finally reports the
 * filled profile to the listener. The userProfile field is shared state that loadUserFromNetwork
 * replaces and the callbacks fill in. Scene objects are created on first request and kept for the
 * singleton's life.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.CheckBoundResultListener;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountManagementGuideline {

    /**
     * The single instance returned by sharedInstance, created on its first call.
     */
    private static IGGAccountManagementGuideline instance;
    /**
     * Whole tips JSON text keyed by language name (such as "en" or "zh-Hant"), filled by
     * getTipsFromCache and never cleared here, so each asset file is read at most once once it
     * yields non-empty text.
     */
    private static HashMap<String, String> tipsCache = new HashMap<String, String>();
    /**
     * Supplies the supported login types and the IGGSession used for SSO tokens; starts as the
     * default proxy and can be swapped with setCompatProxy.
     */
    private IGGAccountManagerGuidelineCompatProxy proxy;
    /**
     * Receives session-expired events forwarded from IGGLogin; while it is null those events are
     * dropped.
     */
    private IGGAccountManagementGuidelineDelegate accountManagementGuidelineDelegate;

    private IGGAccountLoginScene accountLoginScene;
    private IGGEmailPasswordResetScene emailPasswordResetScene;
    private IGGAccountBindScene accountBindScene;

    private AccountService service;
    /**
     * The signed-in user's profile: loadUserFromNetwork replaces it, the network callbacks fill it
     * in, and getUserProfile creates an empty one on demand.
     */
    private IGGUserProfile userProfile;
    public static final String TAG = "Guideline";

    private IGGAccountManagementGuideline() {
        proxy = new IGGAccountManagerGuidelineDefaultCompatProxy();
        service = new AccountService();
    }

    public static IGGAccountManagementGuideline sharedInstance() {
        if (instance == null) {
            instance = new IGGAccountManagementGuideline();
        }
        return instance;
    }


    /**
     * Besides storing the delegate, installs a new IGGLoginDelegate on IGGLogin whose
     * onSessionExpired goes to notifySessionExpired, so expiry only reaches the guideline delegate
     * after this has been called.
     */
    public synchronized void setAccountManagementGuidelineDelegate(IGGAccountManagementGuidelineDelegate accountManagementGuidelineDelegate) {
        this.accountManagementGuidelineDelegate = accountManagementGuidelineDelegate;
        IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {
            @Override
            public void onSessionExpired(IGGSession currentSession) {
                notifySessionExpired(currentSession);
            }
        });
    }

    /**
     * Synchronized like the setter, so the delegate read here is the one most recently set.
     */
    public synchronized void notifySessionExpired(IGGSession currentSession) {
        if (this.accountManagementGuidelineDelegate != null) {
            this.accountManagementGuidelineDelegate.onSessionExpired(currentSession);
        }
    }

    void reset() {
    }

    /**
     * 传入 null 时保持原有代理。
     *
     * @param compatProxy
     */
    public void setCompatProxy(IGGAccountManagerGuidelineCompatProxy compatProxy) {
        if (compatProxy == null) {
            return;
        }
        proxy = compatProxy;
    }

    public IGGAccountManagerGuidelineCompatProxy getProxy() {
        return proxy;
    }

    /**
     * 加载的用户信息
     */
    public void loadUser(IGGAccountManagementGuidelineListener listener) {
        //从缓存中读取IGGUserProfile
        IGGUserProfile iggUserProfile = IGGAccountManagementGuideline.sharedInstance().getUserProfile();

        //当返回不为空，且IGGUserProfile中的IGGID和登录token中存的一致，则可以直接使用本地IGGUserProfile，否则从服务端获取。
        if (iggUserProfile != null && iggUserProfile.getBindingProfiles() != null && !android.text.TextUtils.isEmpty(iggUserProfile.getIGGID()) &&
                iggUserProfile.getIGGID().equals(IGGSession.currentSession.getIGGId()))
            listener.onComplete(IGGException.noneException(), iggUserProfile);
        else
            loadUserFromNetwork(listener);
    }


    /**
     * 从服务端获取绑定列表 和 实名认证状态
     *
     * @param listener
     */
    public void loadUserFromNetwork(final IGGAccountManagementGuidelineListener listener) {

        // Each network load starts a fresh profile, discarding any earlier binding list and
        // real-name state; the IGGID and login type are read from the session now, not in the
        // callbacks.
        userProfile = new IGGUserProfile();
        final String igGId = IGGSession.currentSession.getIGGId();
        userProfile.setIGGID(igGId);
        userProfile.setLoginType(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSession.currentSession.getLoginType()));
        /**
         * 请求绑定列表
         */
        requestBindingProfileAndRealNameVerification(igGId, listener);
    }


    /**
     * 请求服务端绑定列表
     *
     * @param iggId
     * @param listener
     */
    private void requestBindingProfileAndRealNameVerification(final String iggId, final IGGAccountManagementGuidelineListener listener) {
        // The access key and the comma-joined type list are read at request time; supported types
        // ["a", "b"] are sent as "a,b".
        String accessKey = IGGSession.currentSession.getAccesskey();
        String types = getLoginTypes(proxy.getSupportedLoginTypes());
        service.requestBindingProfile(accessKey, types, new CheckBoundResultListener() {
            @Override
            public void onComplete(IGGException error, List<String> bindList) {
                // Created before the branches so that a user with no bindings gets an empty list,
                // not null, which lets loadUser later accept the profile as cached.
                List<IGGUserBindingProfile> list = new ArrayList<IGGUserBindingProfile>();
                //当绑定列表出现错误，直接返回错误就可以了。
                if (error.isOccurred()) {
                    listener.onComplete(error, null);
                    return;
                }
                // there are no binded accounts
                else if (bindList == null || bindList.size() == 0) {
                    userProfile.setBindingProfiles(list);
                    // Only mainland China adds the real-name step; elsewhere the profile is
                    // reported at once with this call's error object, which carries no error.
                    if (IGGSDKFundamental.sharedInstance().isChinaMainland()) {
                        requestRealNameVerificationService(iggId, listener);
                    } else {
                        listener.onComplete(error, userProfile);
                    }
                    return;
                }
                // there are some binded accounts
                else {
                    try {
                        for (int i = 0; i < bindList.size(); i++) {
                            String text = bindList.get(i);
                            // Each entry is a JSON object string; type, key and label must all be
                            // present, since a missing one throws JSONException and aborts the
                            // whole list.
                            JSONObject json = new JSONObject(text);
                            IGGUserBindingProfile iggUserBindingProfile = new IGGUserBindingProfile();
                            iggUserBindingProfile.setType(json.getString("type"));
                            // Every entry returned by this list is marked as bound.
                            iggUserBindingProfile.setHasBound(true);
                            iggUserBindingProfile.setKey(json.getString("key"));
                            String displayName = json.getString("label");
                            // An empty label leaves the display name unset instead of storing an
                            // empty string.
                            if (!TextUtils.isEmpty(displayName)) {
                                iggUserBindingProfile.setDisplayName(displayName);
                            }
                            list.add(iggUserBindingProfile);
                        }

                        // The list is attached only after every entry has parsed, so a parse
                        // failure leaves the fresh profile without a binding list.
                        userProfile.setBindingProfiles(list);

                        if (IGGSDKFundamental.sharedInstance().isChinaMainland()) {
                            requestRealNameVerificationService(iggId, listener);
                        } else {
                            listener.onComplete(error, userProfile);
                        }


                    } catch (JSONException e) {
                        LogUtils.e(TAG, "",e);
                        // Parse failures are reported as a 111505 exception with 5001 as the
                        // underlying exception, and a null profile.
                        listener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")), null);
                    }
                }
            }
        });
    }

    private void requestRealNameVerificationService(final String iggId, final IGGAccountManagementGuidelineListener listener) {
        // The real-name service needs a web SSO token, so one is fetched first from the session
        // the proxy returns.
        this.proxy.getIGGSession().requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException error, String ssotoken) {
                if (error.isOccurred()) {
                    LogUtils.e(TAG, "request SSOToken error.");
                    // A token failure is reported as a 111504 exception built around the original
                    // error, with a null profile, even though the binding list is already stored
                    // in userProfile.
                    listener.onComplete(IGGException.exception("111504", null, "20", error), null);
                } else {
                    // Queries the real-name state for the IGGID captured when the load started and
                    // for the current game id.
                    new IGGRealNameVerificationService().requestState(ssotoken, iggId, IGGSDKFundamental.sharedInstance().getGameId(),
                            new IGGVerificationStateListener() {
                                @Override
                                public void onResult(IGGException error, IGGRealNameVerificationResult result) {
                                    if (error.isOccurred()) {

                                        // A real-name query error is passed to the listener as
                                        // received, with a null profile.
                                        listener.onComplete(error, null);
                                        return;
                                    }
                                    IGGRealNameVerificationState bindInfo = result.getState();
                                    // The state is written onto the shared userProfile field,
                                    // which is then reported as the finished profile.
                                    userProfile.setRealNameVerificationState(bindInfo);
                                    listener.onComplete(error, userProfile);
                                }
                            });
                }
            }
        });
    }

    /**
     * Joins the types with commas and drops the trailing one: ["a", "b", "c"] becomes "a,b,c" and
     * an empty list gives "".
     */
    private String getLoginTypes(List<String> loginTypes) {
        String types = "";
        for (int i = 0; i < loginTypes.size(); i++) {
            types += loginTypes.get(i) + ",";
        }
        if (!types.equals("")) {
            types = types.substring(0, types.length() - 1);
        }

        return types;
    }

    public IGGUserProfile getUserProfile() {
        // Never returns null; an empty profile is created if none exists yet.
        if (userProfile == null) {
            userProfile = new IGGUserProfile();
        }
        return userProfile;
    }

    public void addUserBindingProfile(IGGUserBindingProfile iggUserBindingProfile) {
        // Does nothing when there is no profile or no entry, and appends without checking whether
        // an entry of the same type or key is already present.
        if (userProfile != null && iggUserBindingProfile != null) {
            if (userProfile.getBindingProfiles() == null) {
                userProfile.setBindingProfiles(new ArrayList<IGGUserBindingProfile>());
            }
            userProfile.getBindingProfiles().add(iggUserBindingProfile);
        }
    }

    public IGGAccountLoginScene getAccountLoginScene(Context context) {
        // Created with the Context from the first call; later calls return the same scene and do
        // not use their Context.
        if (accountLoginScene == null) {
            accountLoginScene = new IGGAccountLoginScene(context);
        }
        return accountLoginScene;
    }

    public IGGAccountBindScene getAccountBindScene(Context context) {
        // Same lazy rule as the login scene: built once with the first Context passed in.
        if (accountBindScene == null) {
            accountBindScene = new IGGAccountBindScene(context);
        }
        return accountBindScene;
    }

    public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
        // Same lazy rule: the first Context builds the scene, which is then reused.
        if (emailPasswordResetScene == null) {
            emailPasswordResetScene = new IGGEmailPasswordResetScene(context);
        }
        return emailPasswordResetScene;
    }

    /**
     * 游戏ID是否设置正确的标记
     */
    private static boolean isCorrectGameId() {
        String gameid = IGGSDKFundamental.sharedInstance().getGameId();
        // Only a non-empty game id of 10 or 11 characters passes, which also keeps
        // getLanguageName's substring(4, 6) within range.
        if (!TextUtils.isEmpty(gameid) && (gameid.length() == 10 || gameid.length() == 11)) {
            return true;
        }
        return false;
    }


    /**
     * Uses English when the game id fails isCorrectGameId, loads that language's tips file, and
     * returns the value stored under key, or "" when the file or the key cannot be read.
     */
    public static String localStringByKey(Context context, String key) {
        String tips = "";
        String filename = "en";
        if (isCorrectGameId()) {
            filename = getLanguageName();
        }
        String tipsJson = getTipsFromCache(context, getFileName(filename), filename);
        tips = getTipFromAssets(tipsJson, key);

        return tips;
    }

    private static String getTipsFromCache(Context context, String fileName, String languageName) {
        // Non-empty cached text skips the asset read; an empty file is cached as "", so it is read
        // again on every call.
        String tipsJson = tipsCache.get(languageName);
        if (!TextUtils.isEmpty(tipsJson)) {
            return tipsJson;
        }
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder("");
        String line = null;
        try {
            // Reads the asset as UTF-8 and joins the lines with no separators, which leaves JSON
            // text parseable.
            InputStream stream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            tipsJson = stringBuilder.toString();
            //放入缓存
            tipsCache.put(languageName, tipsJson);
        } catch (Exception e) {
            // On a read failure the value taken from the cache above (null or empty) is returned,
            // and the cache entry is not replaced.
            LogUtils.e(TAG, "", e);
        }

        return tipsJson;
    }

    private static String getTipFromAssets(String fileContents, String key) {
        String tips = "";
        try {
            JSONObject json = new JSONObject(fileContents);
            // getString throws when the key is absent, and null or empty file text makes the
            // constructor throw; both cases return "".
            tips = json.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return tips;
    }

    private static String getLanguageName() {

        // Characters 4 and 5 of the game id are read as the language code; for example "06" gives
        // "fr" and an unlisted code such as "03" gives "en".
        int startIndex = 4;
        int readLength = 2;
        // get languageCode
        String languageCode = IGGSDKFundamental.sharedInstance().getGameId().substring(startIndex, startIndex + readLength);
        LogUtils.i(TAG, "languageCode:" + languageCode);
        // get corresponding language name
        String languageName = "";
        if (TextUtils.equals(languageCode, "01"))
            languageName = "en";
        else if (TextUtils.equals(languageCode, "02"))
            languageName = "zh-Hant";
        else if (TextUtils.equals(languageCode, "05"))
            languageName = "de";
        else if (TextUtils.equals(languageCode, "06"))
            languageName = "fr";
        else if (TextUtils.equals(languageCode, "07"))
            languageName = "ru";
        else if (TextUtils.equals(languageCode, "08"))
            languageName = "ja";
        else if (TextUtils.equals(languageCode, "09"))
            languageName = "es";
        else if (TextUtils.equals(languageCode, "10"))
            languageName = "th";
        else if (TextUtils.equals(languageCode, "11"))
            languageName = "id";
        else if (TextUtils.equals(languageCode, "12"))
            languageName = "it";
        else if (TextUtils.equals(languageCode, "13"))
            languageName = "kr";
        else if (TextUtils.equals(languageCode, "14"))
            languageName = "my";
        else if (TextUtils.equals(languageCode, "15"))
            languageName = "vi";
        else if (TextUtils.equals(languageCode, "16"))
            languageName = "tr";
        else if (TextUtils.equals(languageCode, "18"))
            languageName = "ar";
        else if (TextUtils.equals(languageCode, "19"))
            languageName = "zh-Hans";
        else if (TextUtils.equals(languageCode, "22"))
            languageName = "pt";
        else if (TextUtils.equals(languageCode, "24"))
            languageName = "uk";
        else
            languageName = "en";
        return languageName;
    }

    /**
     * Maps a language name to its asset path under guideline-localization; unknown names fall back
     * to the default tips/strings.json, the same file used for "en".
     */
    private static String getFileName(String languageName) {
        String fileName = "";
        if (TextUtils.equals(languageName, "en"))
            fileName = "guideline-localization/tips/strings.json";
        else if (TextUtils.equals(languageName, "zh-Hant"))
            fileName = "guideline-localization/tips-zh-rTW/strings.json";
        else if (TextUtils.equals(languageName, "de"))
            fileName = "guideline-localization/tips-de/strings.json";
        else if (TextUtils.equals(languageName, "fr"))
            fileName = "guideline-localization/tips-fr/strings.json";
        else if (TextUtils.equals(languageName, "ru"))
            fileName = "guideline-localization/tips-ru/strings.json";
        else if (TextUtils.equals(languageName, "ja"))
            fileName = "guideline-localization/tips-ja/strings.json";
        else if (TextUtils.equals(languageName, "es"))
            fileName = "guideline-localization/tips-es/strings.json";
        else if (TextUtils.equals(languageName, "th"))
            fileName = "guideline-localization/tips-th/strings.json";
        else if (TextUtils.equals(languageName, "id"))
            fileName = "guideline-localization/tips-in-rID/strings.json";
        else if (TextUtils.equals(languageName, "it"))
            fileName = "guideline-localization/tips-it/strings.json";
        else if (TextUtils.equals(languageName, "kr"))
            fileName = "guideline-localization/tips-ko/strings.json";
        else if (TextUtils.equals(languageName, "my"))
            fileName = "guideline-localization/tips-ms-rMY/strings.json";
        else if (TextUtils.equals(languageName, "vi"))
            fileName = "guideline-localization/tips-vi/strings.json";
        else if (TextUtils.equals(languageName, "tr"))
            fileName = "guideline-localization/tips-tr-rTR/strings.json";
        else if (TextUtils.equals(languageName, "ar"))
            fileName = "guideline-localization/tips-ar/strings.json";
        else if (TextUtils.equals(languageName, "zh-Hans"))
            fileName = "guideline-localization/tips-zh-rCN/strings.json";
        else if (TextUtils.equals(languageName, "pt"))
            fileName = "guideline-localization/tips-pt/strings.json";
        else if (TextUtils.equals(languageName, "uk"))
            fileName = "guideline-localization/tips-uk-rUA/strings.json";
        else
            fileName = "guideline-localization/tips/strings.json";

        return fileName;
    }

    /**
     * Callback for loadUser and loadUserFromNetwork: on success it receives the error object with
     * no error and the profile, on failure an error and a null profile.
     */
    public interface IGGAccountManagementGuidelineListener {
        void onComplete(IGGException error, IGGUserProfile userProfile);
    }
}
