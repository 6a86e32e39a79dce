package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.Locale;

/**
 * Starts the IGG Passport sign-in for a result. The host activity hands the result to
 * {@link #onActivityResult(int, int, Intent)}, which gives the token (extra "token") to the listener.
 */
public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";
    /** The result intent's extra that holds the Passport token. */
    public static final String EXTRA_TOKEN = "token";

    /**
     * Only the browser behavior exists. login logs the behavior but does not branch on it.
     */
    private IGGPassportLoginBehavior behavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    private int requestCode;
    private IGGPassportLoginManagerRequestTokenListener listener;

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        this.behavior = behavior;
    }

    public void login(int requestCode, Activity activity, IGGPassportLoginManagerRequestTokenListener listener) {
        LogUtils.i(TAG, "login with behavior " + behavior);
        // Kept so that onActivityResult can ignore the results of other requests.
        this.requestCode = requestCode;
        // A second login before a result replaces this listener, and the earlier one is never
        // told.
        this.listener = listener;
        Intent intent = new Intent(activity, IGGPassportLoginActivity.class);
        // The query carries the game id and the device language, such as en.
        intent.putExtra(IGGPassportLoginActivity.EXTRA_URL, "https://passport.example/game/login.php?gameid="
                + IGGSDKFundamental.sharedInstance().getGameId() + "&lang=" + Locale.getDefault().getLanguage());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Ignores results of other requests; a cancelled sign-in ends with error 114102. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no pending login, or with another request's result, nothing happens.
        if (listener == null || requestCode != this.requestCode) {
            return;
        }
        IGGPassportLoginManagerRequestTokenListener l = listener;
        // Cleared before the call, so a repeated result is ignored and the listener is told only
        // once.
        listener = null;
        // Any result other than OK, such as RESULT_CANCELED after back, counts as cancelled.
        if (resultCode != Activity.RESULT_OK) {
            l.onLoginIGGPassportResult(IGGException.exception("114102"), null);
            return;
        }
        // An OK result without data or without a token still succeeds, but with a null result.
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        l.onLoginIGGPassportResult(IGGException.noneException(), TextUtils.isEmpty(token) ? null : new IGGPassportTokenResult(token));
    }
}
