/*
 * Runs a passport login in two stages. manager.login starts authorization from an Activity, and
 * when the manager delivers a token, the scene checks whether that token is bound. The caller gets
 * an IGGPassportLoginResult whose context can log in or create an account and log in. The manager
 * is the only state kept, and the activity's result must be passed through onActivityResult for
 * the first stage to finish.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * IGG通行证授权登陆场景。
 */
public class IGGPassportLoginScene {
    private static final String TAG = "IGGPassportLoginScene";

    private IGGPassportLoginManager manager;

    public IGGPassportLoginScene() {
        this.manager = new IGGPassportLoginManager();
    }

    /**
     * 设置IGG通行证授权登录行为。
     *
     * @param behavior 通行证授权登录行为。
     * @return 返回通行证授权登录场景。
     */
    public IGGPassportLoginScene setBehavior(IGGPassportLoginBehavior behavior) {
        // Returns this so the call can be chained with checkCandidate. The behavior is stored on
        // the manager that later logins use.
        manager.setBehavior(behavior);
        return this;
    }

    /**
     * 检测候选结果。
     *
     * @param activityContext Android的活动上下文。
     * @param listener 候选结果回调。
     */
    public void checkCandidate(Activity activityContext, final IGGPassportLoginCheckListener listener) {
        // 开始使用IGG通行证授权进行登录，结果需经 onActivityResult() 交给管理器处理
        manager.login(16641, activityContext, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException e, IGGPassportTokenResult result) {
                //发生异常
                if (e.isOccurred()) {
                    // Only this error path allows a null listener; the no-token path and the
                    // bind-check callback call it directly.
                    if (listener != null) {
                        listener.onComplete(e, null);//结束
                    }
                    return;
                }
                //异常：没有token返回
                if (result == null) {
                    // A missing result with no error is reported as exception 114101, wrapping the
                    // same code as its underlying cause, with a null result.
                    LogUtils.e(TAG, "数据异常！");
                    listener.onComplete(
                            IGGException.exception("114101")
                                    .underlyingException(IGGException.exception("114101")),
                            null);
                    return;
                }

                //正常：返回数据
                IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
                // Built the same way as IGGPassportLoginContext builds its profile, so the bind
                // state checked here is for the profile that context will send.
                profile.setPlatform("iggaccount");
                profile.setToken(result.getToken());

                //查询是否绑定
                IGGLogin.sharedInstance().checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
                    @Override
                    public void onComplete(IGGException e, String iggId, boolean bBound, boolean bBoundInOtherGame) {
                        // The result is built even when the bind check fails, so the caller gets
                        // the context with e set and must check e before using iggId or hasBound.
                        IGGPassportLoginResult loginResult = new IGGPassportLoginResult();
                        loginResult.setIGGId(iggId);
                        loginResult.setHasBound(bBound);
                        loginResult.setContext(new IGGPassportLoginContext(result.getToken()));
                        listener.onComplete(e, loginResult);
                    }
                });
            }
        });
    }

    /**
     * 处理IGG通行证授权返回的数据，应在活动的<code>onActivityResult</code>方法内调用。
     *
     * @param requestCode  请求码。
     * @param responseCode  结果码。
     * @param data  返回的数据。
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data){
        // Forwards all three values unchanged, letting the manager finish the token request that
        // checkCandidate started.
        manager.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * IGG通行证授权检查候选回调。
     */
    public interface IGGPassportLoginCheckListener {
        public void onComplete(IGGException e, IGGPassportLoginResult result);
    }
}
