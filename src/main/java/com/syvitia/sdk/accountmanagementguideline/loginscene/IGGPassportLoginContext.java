/*
 * Holds a passport token and uses it to log in, or to create an account and log in, through the
 * shared IGGLogin instance. Each call builds a fresh IGGThirdPartyAuthorizationProfile with
 * platform "iggaccount" and the stored token, so repeated calls send the same token.
 * IGGPassportLoginScene creates one after each bind check and returns it inside
 * IGGPassportLoginResult.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * IGG通行证登录上下文。
 */
public class IGGPassportLoginContext {
    /**
     * Set only by the constructor and never changed here.
     */
    private String token;

    public IGGPassportLoginContext(String token){
        this.token = token;
    }

    /**
     * 使用IGG通行证授权登录
     *
     * @param listener 结果回调。
     */
    public void login(final IGGPassportLoginListener listener) {
        // 先构造 IGGThirdPartyAuthorizationProfile
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        // This is the same platform string that IGGPassportLoginScene uses for its bind check on
        // this token.
        profile.setPlatform("iggaccount");
        profile.setToken(token);

        // 开始使用第三方授权信息登录
        IGGLogin.sharedInstance().loginWithThirdPartyAccount(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggUserInfo) {
                // A null listener is allowed here, and the result is then dropped.
                if (listener != null) {
                    listener.onComplete(e, iggUserInfo);
                }
            }
        });
    }

    /**
     * 使用IGG通行证授权创建账号并登录
     *
     * @param listener 结果回调。
     */
    public void createAndLogin(final IGGPassportCreateAndLoginListener listener) {
        // 先构造 IGGThirdPartyAuthorizationProfile
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("iggaccount");
        profile.setToken(token);

        // 开始使用第三方授权信息创建账号并登录
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggUserInfo) {
                // Unlike login, this dereferences listener without a null check, so the listener
                // must be non-null.
                listener.onComplete(e, iggUserInfo);
            }
        });
    }

    /**
     * IGG通行证授权登录回调。
     */
    public interface IGGPassportLoginListener {
        public void onComplete(IGGException e, IGGSession iggSession);

    }

    /**
     * IGG通行证授权创建账号并登录回调。
     */
    public interface IGGPassportCreateAndLoginListener {
        public void onComplete(IGGException e, IGGSession iggSession);
    }



}
