/*
 * Runs guest login by device through three calls on the shared IGGLogin instance, each handing the
 * SDK's error and session or bind state straight to the caller's listener. No state is kept.
 * checkCandidate reports whether the device is bound, which a caller can use to choose between
 * login and createAndLogin.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

/**
 * 使用设备登入场景。
 */
public class IGGGuestLoginScene {

    public IGGGuestLoginScene(){

    }

    /**
     * 检查设备候选。
     * @param listener 结果回调。
     */
    public void checkCandidate(final IGGGuestLoginCheckingListener listener) {
        // Only bBound reaches the listener, and bBoundInOtherGame is dropped. The error is
        // forwarded unchecked, so bBound and iggId should be read only when it reports none.
        IGGLogin.sharedInstance().checkDeviceHasBind(new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String iggId, boolean bBound, boolean bBoundInOtherGame) {
                listener.onComplete(error, bBound, iggId);
            }
        });
    }

    /**
     * 按照游客模式登录。
     * @param listener 结果回调。
     */
    public void login(final IGGGuestLoginListener listener){
        IGGLogin.sharedInstance().loginAsGuest(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, com.syvitia.sdk.account.IGGSession iggSession) {
                listener.onComplete(e,iggSession);
            }
        });
    }

    /**
     * 创建并快速登录。
     * @param listener 结果回调。
     */
    public void createAndLogin(final IGGGuestCreateAndLoginListener listener){
        // Creates an account tied to this device and logs in. The session comes back through the
        // listener unchanged.
        IGGLogin.sharedInstance().createAndLoginWithDevice(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, com.syvitia.sdk.account.IGGSession iggSession) {
                listener.onComplete(e,iggSession);
            }
        });
    }

    /**
     * 游客登录场景的账号是否绑定检查回调。
     */
    public interface IGGGuestLoginCheckingListener{
        public void onComplete(IGGException error, boolean bBound, final String iggId);
    }

    /**
     * 游客登录回调。
     */
    public interface IGGGuestLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }

    /**
     * 游客创建并登录回调。
     */
    public interface IGGGuestCreateAndLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }
}
