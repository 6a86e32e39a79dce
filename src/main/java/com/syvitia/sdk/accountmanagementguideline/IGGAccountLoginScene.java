/*
 * Groups the guest, passport and third-party account login scenes, creating each once in the
 * constructor and returning the same instances from the getters for the life of this object.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;

public class IGGAccountLoginScene {
    private IGGGuestLoginScene guestLoginScene;
    private IGGPassportLoginScene iggPassportLoginScene;
    private IGGThirdPartyAccountLoginScene thirdPartyAccountLoginScene;
    /**
     * IGGAccountManagementGuideline.getAccountLoginScene creates this lazily, so every caller of
     * that method shares these three scene objects.
     */
    public IGGAccountLoginScene(Context context) {
        guestLoginScene = new IGGGuestLoginScene();
        thirdPartyAccountLoginScene = new IGGThirdPartyAccountLoginScene();
        iggPassportLoginScene = new IGGPassportLoginScene();
    }

    public IGGGuestLoginScene getGuestLoginScene() {
        return guestLoginScene;
    }

    public IGGThirdPartyAccountLoginScene getThirdPartyAccountLoginScene() {
        return thirdPartyAccountLoginScene;
    }

    public IGGPassportLoginScene getIGGPassportLoginScene() {
        return iggPassportLoginScene;
    }
}
