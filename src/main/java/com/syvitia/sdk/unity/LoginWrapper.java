/*
 * Exposes static entry points that Unity calls for login, binding and session handling; each
 * forwards to the account SDK and replies through UnitySendMessage or IggSdkUtility.SendMessage.
 * CreateGoogleProfile and CreateFacebookProfile wrap tokens into authorization profiles that then
 * share one path per action. Candidate checks for guest, third-party and passport accounts report
 * through HandleCheckCandidate, every login path ends in HandleLogin, and both bind paths end in
 * onBindComplete. Passport login needs CheckCandidatePassport to succeed first, because it stores
 * the context that CreateAndLoginPassport and LoginPassport use.
 */
package com.syvitia.sdk.unity;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGGoogleAccountAuthenticationProfile;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginContext;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginResult;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWrapper {

    /**
     * Set only by a successful CheckCandidatePassport and overwritten by the next one; a failed
     * check leaves the previous context in place.
     */
    private static IGGPassportLoginContext sIggPassportLoginContext;

    public static void SetLoginDelegate() {
        IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {
            @Override
            public void onSessionExpired(IGGSession iggSession) {
                // The expiry notice carries the session's login type as the decimal string
                // returned by UserProfileWrapper.PlatformToInt.
                String loginType = String.valueOf(UserProfileWrapper.PlatformToInt(iggSession.getLoginType()));
                UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "SessionExpired", loginType);

            }
        });
    }

    /**
     * Requests an SSO token of the current session for web and sends it to Unity.
     */
    public static void RequestSSOToken() {
        IGGSession.currentSession.requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException e, String ssotoken) {
                // Only a non-null exception with isNone sends ResponseSSOToken; any failure sends
                // nothing, so Unity gets no reply.
                if (e != null && e.isNone()) {
                    IggSdkUtility.SendMessage("ResponseSSOToken", ssotoken);
                }
            }
        });
    }

    public static void StartAuto() {
        try {
            IGGLogin.sharedInstance().start(new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException e, IGGSession session) {
                    HandleLogin(e, session);
                }
            });
        } catch (Exception ex) {
            // An exception thrown synchronously by start is reported as OnLoginError with an empty
            // code, because HandleLogin gets a null exception.
            HandleLogin(null, null);
        }
    }

    public static void CheckCandidateDevice() {
        // Guest and third-party scenes are built from GlobalApplication.getInstance(), so they
        // rely on the application's onCreate having already run.
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getGuestLoginScene().checkCandidate(new IGGGuestLoginScene.IGGGuestLoginCheckingListener() {
            @Override
            public void onComplete(IGGException e, boolean isExist, String iggId) {
                HandleCheckCandidate(e, isExist, iggId);
            }
        });
    }

    /**
     * The string is sent as an ID token whatever the parameter is called, so callers pass
     * something like the IdToken reported by GoogleSignInFragment.
     */
    static IGGThirdPartyAuthorizationProfile CreateGoogleProfile(String authCode) {
        IGGGoogleAccountAuthenticationProfile profile = new IGGGoogleAccountAuthenticationProfile();
        profile.setPlatform("googleplus");
        profile.setTokenType(IGGGoogleAccountAuthenticationProfile.IGGGoogleAccountTokenType.ID_TOKEN);
        profile.setToken(authCode);
        return profile;
    }

    /**
     * Unlike the Google profile, this one sets no token type; it carries only the platform name
     * and the token.
     */
    static IGGThirdPartyAuthorizationProfile CreateFacebookProfile(String accessToken) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken(accessToken);
        return profile;
    }

    public static void CheckCandidateGoogle(String authCode) {
        CheckCandidateThirdParty(CreateGoogleProfile(authCode));
    }

    public static void CheckCandidateFacebook(String accessToken) {
        CheckCandidateThirdParty(CreateFacebookProfile(accessToken));
    }

    public static void CheckCandidatePassport() {
        // Passport scenes take UnityPlayer.currentActivity rather than the application and are set
        // to the browser behavior before the check starts.
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(UnityPlayer.currentActivity)
                .getIGGPassportLoginScene().setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser).checkCandidate(UnityPlayer.currentActivity, new IGGPassportLoginScene.IGGPassportLoginCheckListener() {
            @Override
            public void onComplete(IGGException e, IGGPassportLoginResult result) {
                boolean isExist = false;
                String iggId = "";
                // On error, the defaults false and an empty ID go out with the exception, so
                // HandleCheckCandidate reports CheckCandidateError and the stored context is not
                // touched.
                if (e.isOccurred()) {
                    HandleCheckCandidate(e, isExist, iggId);
                    return;
                }
                sIggPassportLoginContext = result.getContext();
                isExist = result.isHasBound();
                // The ID is read only for a bound account; an unbound one sends an empty ID and
                // reports CheckCandidateNotBind.
                iggId = isExist ? result.getIGGId() : "";
                HandleCheckCandidate(e, isExist, iggId);
            }
        });
    }

    static void CheckCandidateThirdParty(IGGThirdPartyAuthorizationProfile profile) {
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getThirdPartyAccountLoginScene().checkCandidate(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
            @Override
            public void onComplete(IGGException e, boolean isExist, String iggId) {
                HandleCheckCandidate(e, isExist, iggId);
            }
        });
    }

    public static void CreateAndLoginDevice() {
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getGuestLoginScene().createAndLogin(new IGGGuestLoginScene.IGGGuestCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    public static void LoginDevice() {
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getGuestLoginScene().login(new IGGGuestLoginScene.IGGGuestLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    public static void CreateAndLoginGoogle(String authCode) {
        CreateAndLoginThirdParty(CreateGoogleProfile(authCode));
    }

    public static void CreateAndLoginFacebook(String accessToken) {
        CreateAndLoginThirdParty(CreateFacebookProfile(accessToken));
    }

    public static void CreateAndLoginPassport() {
        // Without a context from a successful CheckCandidatePassport, this returns at once and
        // Unity is sent nothing.
        if (null == sIggPassportLoginContext) {
            return;
        }
        sIggPassportLoginContext.createAndLogin(new IGGPassportLoginContext.IGGPassportCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    public static void LoginGoogle(String authCode) {
        LoginThirdParty(CreateGoogleProfile(authCode));
    }

    public static void LoginFacebook(String accessToken) {
        LoginThirdParty(CreateFacebookProfile(accessToken));
    }

    static void CreateAndLoginThirdParty(IGGThirdPartyAuthorizationProfile profile) {
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getThirdPartyAccountLoginScene().createAndLogin(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    static void LoginThirdParty(IGGThirdPartyAuthorizationProfile profile) {
        IGGAccountManagementGuideline.sharedInstance().getAccountLoginScene(GlobalApplication.getInstance())
                .getThirdPartyAccountLoginScene().login(profile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    public static void LoginPassport() {
        // Same precondition as CreateAndLoginPassport: no stored context means no login attempt
        // and no reply.
        if (null == sIggPassportLoginContext) {
            return;
        }
        sIggPassportLoginContext.login(new IGGPassportLoginContext.IGGPassportLoginListener() {
            @Override
            public void onComplete(IGGException e, IGGSession session) {
                HandleLogin(e, session);
            }
        });
    }

    /**
     * No error with isExist true and a non-null iggId gives CheckCandidateBind with that ID. No
     * error with isExist false or a null iggId gives CheckCandidateNotBind with an empty string.
     * Any error gives CheckCandidateError with its code.
     */
    static void HandleCheckCandidate(IGGException e, Boolean isExist, String iggId) {
        if (e.isNone()) {
            if (null == iggId || !isExist) {
                UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "CheckCandidateNotBind", "");
            } else {
                UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "CheckCandidateBind", iggId);
            }
        } else {
            UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "CheckCandidateError", e.getCode());
        }
    }

    static void HandleLogin(IGGException e, IGGSession session) {
        // Success needs all four conditions: a non-null exception, isNone on it, a non-null
        // session and session.isValid(). Failing any one sends OnLoginError, with an empty code
        // when the exception is null.
        if (e != null && e.isNone() && null != session && session.isValid()) {
            // The basic profile is updated and push is uninitialized before Unity hears of the
            // login.
            UserProfileWrapper.UpdateBasicProfile(session);

            //反初始化FireBase推送
            IGGFCMPushNotification.sharedInstance().uninitialize();
            // Sends a payload such as {"IggId":...,"AccessKey":...}; a JSONException leaves out
            // the remaining key, but the message is still sent.
            JSONObject accessKeyJson = new JSONObject();
            try {
                accessKeyJson.put("IggId", session.getIGGId());
                accessKeyJson.put("AccessKey", session.getAccesskey());
            } catch (JSONException jsone) {
            }
            IggSdkUtility.SendMessage("OnLoginSuccess", accessKeyJson.toString());
        } else {
            IggSdkUtility.SendMessage("OnLoginError", e != null ? e.getCode() : "");
        }
    }

    public static void BindGoogle(String idToken) {
        BindThirdParty(CreateGoogleProfile(idToken));
    }

    public static void BindFacebook(String accessToken) {
        BindThirdParty(CreateFacebookProfile(accessToken));
    }

    public static void BindPassport() {
        // Passport binding needs no earlier check or stored context; it runs directly on the
        // current activity with the browser behavior.
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(UnityPlayer.currentActivity).getIGGPassportBindingScene().setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser).bind(UnityPlayer.currentActivity, new IGGPassportBindingScene.IGGPassportBindingListener() {
            @Override
            public void onComplete(IGGException e, String iggId) {
                onBindComplete(e, iggId);
            }
        });
    }

    static void BindThirdParty(IGGThirdPartyAuthorizationProfile profile) {
        // Third-party binding takes the application context, unlike passport binding, and both
        // lead into onBindComplete.
        IGGAccountManagementGuideline.sharedInstance().getAccountBindScene(GlobalApplication.getInstance()).getThirdPartyAccountBindingScene().bind(profile, new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
            @Override
            public void onComplete(IGGException e, final String iggId) {
                onBindComplete(e, iggId);
            }
        });
    }

    static void onBindComplete(IGGException e, String iggId) {
        // An error that still comes with a non-empty iggId is reported as OnBindAlready with that
        // ID; an error with a null or empty ID sends OnBindError with the code.
        if (e.isOccurred()) {
            if (TextUtils.isEmpty(iggId)) {
                Log.d("LoginWrapper", "onBindComplete code = " + e.getCode() + "iggId = " + iggId);
                IggSdkUtility.SendMessage("OnBindError", e.getCode());
            } else {
                IggSdkUtility.SendMessage("OnBindAlready", iggId);
            }
        } else {
            // On success, Unity first gets the refreshed user profile through
            // NotifyUserProfileUpdate, then OnBindSuccess with no payload.
            UserProfileWrapper.NotifyUserProfileUpdate(IGGAccountManagementGuideline.sharedInstance().getUserProfile(), null);
            IggSdkUtility.SendMessage("OnBindSuccess");
        }
    }

    public static void InvalidSession() {
        // Invalidates the current session and then calls restoreAsCurrent, in that order; no
        // listener is involved and nothing is sent to Unity.
        IGGSession.invalidateCurrentSession();
        IGGSession.restoreAsCurrent();
    }
}
