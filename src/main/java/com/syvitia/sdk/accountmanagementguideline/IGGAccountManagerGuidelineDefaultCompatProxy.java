/*
 * Default proxy for the account management guideline: it hands back whatever session is current at
 * the time of each call, and a fixed list of four login types.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;

import java.util.ArrayList;
import java.util.List;

/** The current session, and the guest, Google, Facebook and IGG Passport login types. */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
    @Override
    public IGGSession getIGGSession() {
        return IGGSession.currentSession;
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        // A new list is built on each call, so callers may change it freely; the order is guest,
        // Google Play, Facebook, IGG Passport.
        List<String> loginTypes = new ArrayList<String>();
        loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
        loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY));
        loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.FACEBOOK));
        loginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT));
        return loginTypes;
    }
}
