/*
 * Sends a verification code for binding a phone number. It forwards the given number to
 * IGGMobilePhoneNumberAuthentication and passes the error and the code result back to the listener
 * unchanged.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 类描述：手机绑定场景处理类
 */
class IGGMobilePhoneNumberBindingScene {
	public interface IGGMobilePhoneNumberCheckCandidateListener{
		void onComplete(IGGException e, boolean phishingDetection, String userid);
	}

	public interface IGGSendVerificationCodeListener {
		void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result);
	}

	public interface IGGBindMobilePhoneNumberListener{
		void onComplete(IGGException e, String userid);
	}
	
	/**
	 * One authentication helper is created per scene and shared by every call on this instance.
	 */
	private IGGMobilePhoneNumberAuthentication mobilePhoneNumberAuthentication;


	public IGGMobilePhoneNumberBindingScene(){
		this.mobilePhoneNumberAuthentication = new IGGMobilePhoneNumberAuthentication();
	}

	public void checkCandidate(String verificationCode,IGGMobilePhoneNumberCheckCandidateListener listener){

	}

	public void sendVerificationCode(String phonenumber,final IGGSendVerificationCodeListener listener){
		this.mobilePhoneNumberAuthentication.sendVerificationCodeForBinding(phonenumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
			@Override
			public void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result) {
				// Relays the result as is, adding no checks or profile registration, unlike the
				// email and third-party scenes.
				listener.onComplete(e,result);
			}
		});
	}

	public void bind(String phoneNumber, String verificationCode, final IGGBindMobilePhoneNumberListener listener){

	}
}
