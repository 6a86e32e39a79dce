/*
 * Wraps IGGLogin and IGGAccountEmailAuthentication for the email password-reset flow, turning
 * their callbacks into this class's own listener interfaces. checkCandidate classifies an email by
 * where it is already bound, sendVerificationCode asks for a reset code, and the two reset
 * overloads change the password either directly or with a verification code. Each method passes
 * the error object it receives to the caller unchanged, and the scene keeps one authentication
 * helper for its whole life.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordModifyListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordResetListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

public class IGGEmailPasswordResetScene {

    /**
     * Built once from the constructor's Context and used by sendVerificationCode and both reset
     * methods.
     */
    private IGGAccountEmailAuthentication authentication;

    public IGGEmailPasswordResetScene(Context context) {
        authentication = new IGGAccountEmailAuthentication(context);
    }

    public interface IGGEmailStateListener {
        void onComplete(IGGException e, IGGAccountEmailAuthentication.IGGCandidateState result);
    }

    public void checkCandidate(String email, final IGGEmailStateListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException e, String account, boolean bindedInCurrentGame, boolean bindedInOtherGame) {
                // Being bound in this game is checked first, so an email bound both here and in
                // another game is reported as UNAVAIABLE.
                if (e.isNone()) {
                    if (bindedInCurrentGame) {
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                    } else if (bindedInOtherGame) {
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME);
                    } else {
                        listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE);
                    }
                } else {
                    // A failed check also yields UNAVAIABLE, so callers must read the error before
                    // treating the email as taken.
                    listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                }
            }
        });
    }

    public interface IGGSendVerificationCodeListener {
        void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);

    }

    public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener) {
        authentication.sendVerificationCodeForReset(email, new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult iggEmailVerficationCodeSenderResult) {
                listener.onComplete(error, iggEmailVerficationCodeSenderResult);
            }
        });
    }

    public interface IGGEmailUpdatePasswordListener {

        void onComplete(IGGException error);
    }

    /**
     * Changes the password with no verification code, through modifyEmailPassword.
     */
    public void reset(String email, String newPassword, final IGGEmailUpdatePasswordListener listener) {
        authentication.modifyEmailPassword(email, newPassword, new IGGEmailPasswordModifyListener() {
            @Override
            public void onResult(IGGException error) {
                listener.onComplete(error);
            }
        });
    }

    public interface IGGEmailResetPasswordListener{
        void onComplete(IGGException e);
    }

    public void reset(String email, String verificationcode,String newPassword, final IGGEmailResetPasswordListener listener) {
        // The underlying call takes the new password before the verification code, the reverse of
        // this method's parameter order, so the arguments are swapped here on purpose.
        authentication.resetEmailPassword(email, newPassword, verificationcode, new IGGEmailPasswordResetListener() {
            @Override
            public void onResult(IGGException error) {
                listener.onComplete(error);
            }
        });
    }
}
