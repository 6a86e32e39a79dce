/*
 * Runs an email login flow by wrapping the shared IGGLogin instance and an
 * IGGAccountEmailAuthentication, with every result returned through a callback. A caller first
 * checks a candidate email, which turns the server's bind flags into an IGGCandidateState. The
 * caller then either sends a verification code and calls createAndLogin, or logs in with a
 * password. The authentication object is the only state kept: both usable check outcomes and every
 * code send pass the email to setHistoryEmail.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 使用IGG邮箱账号登入场景。
 * @deprecated
 */
@Deprecated
class IGGEmailLoginScene {

    /**
     * Built once from the Context in the constructor, and shared by checkCandidate and
     * sendVerificationCode, which are the only callers of setHistoryEmail on it.
     */
    private IGGAccountEmailAuthentication authentication;

    public IGGEmailLoginScene(Context context){
        authentication=new IGGAccountEmailAuthentication(context);
    }

    /**
     * 获取仅含一个邮箱的邮箱候选登录结果。
     * @param email 邮箱。
     * @param listener 结果回调。
     */
    public void checkCandidate(final String email, final IGGEmailLoginCheckListener listener){
        // The listener gets one call for each bind-check result. On error it gets UNAVAIABLE with
        // a null iggId; otherwise it gets the check's iggId and a state chosen from the two flags.
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException e, String iggId, boolean bBound, boolean bBoundInOtherGame) {
                // bBound is tested before bBoundInOtherGame. If both are true, the email is
                // reported UNAVAIABLE and is not stored as history.
                if(e.isNone()){
                    if(bBound){
                        //已绑定，不可用
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, iggId);

                    }else if(bBoundInOtherGame){//已绑定在其他游戏
                        authentication.setHistoryEmail(email);
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, iggId);

                    }else{//未绑定
                        authentication.setHistoryEmail(email);
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE, iggId);
                    }
                }else{
                    // The iggId from a failed check is dropped and null is passed instead.
                    listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
                }
            }
        });
    }

    /**
     * 发送用于注册邮件新账号的验证码。
     * @param email 邮箱。
     * @param listener 结果回调。
     */
    public void sendVerificationCode(final String email, final IGGSendEmailVerificationCodeListener listener){
		authentication.sendVerificationCodeForCreating(email, new IGGEmailVerficationCodeSenderListener() {
			@Override
			public void onSend(IGGException e, IGGEmailVerficationCodeSenderResult iggEmailVerficationCodeSenderResult) {
                // The email is stored as history whether or not e reports an error, and the SDK's
                // error and result are forwarded unchanged.
                authentication.setHistoryEmail(email);
                listener.onComplete(e, iggEmailVerficationCodeSenderResult);
			}
		});
    }

    /**
     * 注册邮箱账号。
     * @param email 邮箱。
     * @param password 密码。
     * @param verificationCode 验证码。
     * @param listener 结果回调。
     */
    public void createAndLogin(String email, String password, String verificationCode, final IGGEmailCreateAndLoginListener listener){
        // The code from sendVerificationCode goes with the password to createAndLoginWithNewEmail.
        // The error and session are forwarded without inspection.
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(email, password, verificationCode, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e,iggSession);
            }
        });
    }

    /**
     * 创建并快速登录。
     * @param email 邮箱。
     * @param password 密码。
     * @param listener 结果回调。
     */
    public void login(String email, String password, final IGGEmailCreateAndLoginListener listener){
        // Calls createAndLoginWithEmail, which takes no verification code. The two login overloads
        // differ only in listener type, so passing null as the listener is ambiguous and needs a
        // cast.
        IGGLogin.sharedInstance().createAndLoginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, IGGSession iggSession) {
                listener.onComplete(e,iggSession);
            }
        });
    }

    /**
     * 使用邮箱密码登录。
     * @param email 邮箱。
     * @param password 密码。
     * @param listener 结果回调。
     */
    public void login(String email, String password, final IGGEmailPasswodLoginListener listener){
        IGGLogin.sharedInstance().loginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException e, com.syvitia.sdk.account.IGGSession iggSession) {
                listener.onComplete(e,iggSession);
            }
        });
    }

    /**
     * 邮箱账号登录场景的账号检查回调。
     */
    public interface IGGEmailLoginCheckListener{
        public void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState state, final String iggId);
    }

    /**
     * 发送邮箱验证码回调。
     */
    public interface IGGSendEmailVerificationCodeListener {
        public void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);
    }

    /**
     * 注册并登录回调。
     */
    public interface IGGEmailCreateAndLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }

    /**
     * 邮箱密码登录回调。
     */
    public interface IGGEmailPasswodLoginListener{
        public void onComplete(IGGException e, IGGSession iggSession);
    }
}
