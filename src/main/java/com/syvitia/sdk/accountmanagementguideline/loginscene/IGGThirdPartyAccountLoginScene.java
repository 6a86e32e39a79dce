/*
 * Sends a caller-built IGGThirdPartyAuthorizationProfile to the shared IGGLogin instance for a
 * bind check, a login, or a create-and-login, and keeps no state. checkCandidate reports whether
 * the profile is bound, which a caller can use to choose between login and createAndLogin. All
 * three calls forward the SDK's error unchanged, and none accepts a null listener.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * 使用第三方授权登录场景。
 */
public class IGGThirdPartyAccountLoginScene {

    /**
     * 获取仅含一个第三方的候选登录结果。
     * @param thirdPartyAuthorizationProfile 三方授权配置。
     * @param listener 结果回调。
     */
    public void checkCandidate(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final IGGThirdPartyAccountLoginCheckListener listener){
        // bBoundInOtherGame is dropped. The error is not checked, so bBound and iggId should be
        // read only when it reports none.
        IGGLogin.sharedInstance().checkThirdPartyAccountHasBind(thirdPartyAuthorizationProfile, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException e, String iggId, boolean bBound, boolean bBoundInOtherGame) {
                listener.onComplete(e, bBound, iggId);
            }
        });
    }

    /**
     * 使用第三方账号登录。
     * @param thirdPartyAuthorizationProfile 三方授权信息。
     * @param listener 结果回调。
     */
    public void login(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final IGGThirdPartyAccountLoginListener listener){
        // The profile goes to the SDK as given; this method neither checks nor changes it.
        IGGLogin.sharedInstance().loginWithThirdPartyAccount(thirdPartyAuthorizationProfile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e, iggSession);
            }
        });
    }

    /**
     * 使用第三方创建账号。
     * @param thirdPartyAuthorizationProfile 三方授权信息。
     * @param listener 结果回调。
     */
    public void createAndLogin(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final IGGThirdPartyAccountCreateAndLoginListener listener){
        // Takes the same profile shape as login but calls the create path, and passes the
        // resulting session straight back.
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(thirdPartyAuthorizationProfile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e, iggSession);
            }
        });
    }

    /**
     * 第三方账号授权登录回调。
     */
    public interface IGGThirdPartyAccountLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }

    /**
     * 第三方账号授权创建账号并登录回调。
     */
    public interface IGGThirdPartyAccountCreateAndLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }

    /**
     * 账号三方授权检查候选回调。
     */
    public interface IGGThirdPartyAccountLoginCheckListener{
        /**
         * iggId comes straight from the bind check and may be unset when error reports a failure.
         */
        public void onComplete(IGGException error, boolean bBound, final String iggId);
    }
}
