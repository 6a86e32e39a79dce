/*
 * Runs phone-number login around an IGGMobilePhoneNumberAuthentication that the constructor
 * creates. Two send methods pick between a code for login and a code for login-and-create, and
 * both pass the SDK's error and result to the same listener type unchanged. login(IGGSession)
 * hands the fields of an existing session to IGGSession.quickCreate.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 使用手机登录场景。
 */
class IGGMobilePhoneNumberLoginScene {

    /**
     * Used only by the two send methods.
     */
    private IGGMobilePhoneNumberAuthentication mobilePhoneNumberAuthentication;

    public IGGMobilePhoneNumberLoginScene(){
        mobilePhoneNumberAuthentication = new IGGMobilePhoneNumberAuthentication();
    }

    /**
     * 获取仅含一个手机号码的候选登录结果。
     * @param phoneNumber 手机号码。
     * @param listener 结果回调。
     */
    public void checkCandidate(String phoneNumber, IGGMobilePhoneNumberCheckCandidateListener listener){

    }

    /**
     * 直接创建普通手机账号并登录。
     * @param phoneNumber 手机号码。
     * @param verificationCode 验证码。
     * @param listener 结果回调。
     */
    public void createAndlogin(String phoneNumber, String verificationCode, IGGMobilePhoneNumberLoginListener listener){

    }

    /**
     * 使用手机号码登录。
     * @param phoneNumber 手机号码。
     * @param verificationCode 验证码。
     * @param listener 结果回调。
     */
    public void login(String phoneNumber, String verificationCode, IGGMobilePhoneNumberLoginListener listener){

    }

    /**
     * 发送用于普通手机登录的验证码。
     * @param phoneNumber 手机号码。
     * @param listener 结果回调。
     */
    public void sendVerificationCode(String phoneNumber, final IGGSendVerificationCodeListener listener){
        // Requests a code for logging in to an existing phone account. The create variant below
        // calls sendVerificationCodeForLoginAndCreate instead.
        mobilePhoneNumberAuthentication.sendVerificationCodeForLogin(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult iggMobilePhoneNumberVerficationCodeResult) {
                listener.onComplete(e, iggMobilePhoneNumberVerficationCodeResult);
            }
        });
    }

    /**
     * 发送用于普通手机登录、并创建账号的验证码。
     * @param phoneNumber 手机号码。
     * @param listener 结果回调。
     */
    public void sendVerificationCodeForLoginAndCreate(String phoneNumber, final IGGSendVerificationCodeListener listener){
        // Same forwarding as sendVerificationCode, differing only in the SDK method called, so one
        // listener type serves both.
        mobilePhoneNumberAuthentication.sendVerificationCodeForLoginAndCreate(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult iggMobilePhoneNumberVerficationCodeResult) {
                listener.onComplete(e, iggMobilePhoneNumberVerficationCodeResult);
            }
        });
    }

    /**
     * 使用已有会话登录。
     * @param session 会话。
     */
    public void login(IGGSession session){
        // Reads seven fields in this order: login type, IGG id, access key, bind flag, time to
        // verify, third-platform key and third-platform id. session must be non-null because it is
        // dereferenced at once.
        IGGSession.quickCreate(session.getLoginType(), session.getIGGId(), session.getAccesskey(), session.isHasBind(), session.getTimeToVerify(), session.getThirdPlatformAccessKey(), session.getThirdPlatformId());
    }

    /**
     * 手机账号登录场景的账号检查回调。
     */
    public interface IGGMobilePhoneNumberCheckCandidateListener{
        public void onComplete(IGGException error, boolean bBound, final String iggId);
    }

    /**
     * 手机登录回调。
     */
    public interface IGGMobilePhoneNumberLoginListener{
        public void onComplete(IGGException error, IGGSession iggSession);
    }

    /**
     * 发送验证码回调。
     */
    public interface IGGSendVerificationCodeListener{
        /**
         * Shared by both send methods, so the result alone does not say which kind of code was
         * requested.
         */
        public void onComplete(IGGException error, IGGMobilePhoneNumberVerficationCodeResult result);
    }
}
