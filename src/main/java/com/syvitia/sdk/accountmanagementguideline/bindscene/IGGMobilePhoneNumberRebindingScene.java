/*
 * Handles changing the bound phone number as a sequence of stages marked step1 to step3. A code is
 * first sent to the current number, which is never passed in, so the authentication helper must
 * supply it. A code is then sent to the new number. Each send uses the same
 * IGGMobilePhoneNumberAuthentication instance and relays its error and result to the caller
 * without change.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 类描述：手机号重新绑定
 */
class IGGMobilePhoneNumberRebindingScene {

	public interface IGGIdentifyingOldNumberForRebindingListener {
		void onComplete(IGGException e);
	}

	/**
     * 提出重新绑定请求（验证当前手机号）
     *
     */
	public interface IGGRebindingcheckCandidateListener {
		/**
		 * The user id here is a long, whereas the other listeners in these scenes pass it as a
		 * String.
		 */
		void onComplete(IGGException e, boolean phishingDetection, long userid);
	}

	public interface IGGSendVerificationCodeToCurrenPhoneListener {
		void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result);
	}

	public interface IGGSendVerificationCodeToNewPhoneListener {
		void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result);
	}

	public interface IGGRebindWithPhoneNumberListener{
		void onComplete(IGGException e, String userid);
	}

	/**
	 * Created once in the constructor and used by both send methods.
	 */
	private IGGMobilePhoneNumberAuthentication mobilePhoneNumberAuthentication;

	public IGGMobilePhoneNumberRebindingScene(){
		this.mobilePhoneNumberAuthentication = new IGGMobilePhoneNumberAuthentication();
	}

	// step1
	public void checkCandidate(IGGRebindingcheckCandidateListener listener){

	}


	public void sendVerificationCodeToCurrentPhoneNumber(final IGGSendVerificationCodeToCurrenPhoneListener listener){
		// Takes no number argument; the target is the phone already bound, as known to the helper.
		mobilePhoneNumberAuthentication.sendVerificationCodeForChangeingCurrent(new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
			@Override
			public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result) {
				listener.onComplete(e,result);
			}
		});
	}

	// step2
	public void identifyingOldNumberForRebinding(String verificationCode,IGGIdentifyingOldNumberForRebindingListener listener){

	}


	public void sendVerificationCodeToNewPhoneNumber(String newPhoneNumber,final IGGSendVerificationCodeToNewPhoneListener listener){
		// Uses a different helper call than the current-number send, with the new number passed
		// explicitly.
		mobilePhoneNumberAuthentication.sendVerificationCodeForChangeingConfirm(newPhoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
			@Override
			public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result) {
				listener.onComplete(e,result);
			}
		});
	}

	// step3
	public void rebindWithPhoneNumber(String accessKey, String verificationCode, final IGGRebindWithPhoneNumberListener listener){

	}


}
