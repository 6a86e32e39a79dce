/*
 * Groups the third-party account binding scene and the passport binding scene, creating each once
 * in the constructor and returning the same instances from the getters for the life of this
 * object.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;

public class IGGAccountBindScene {
    private IGGThirdPartyAccountBindingScene thirdPartyAccountBindingScene;
    private IGGPassportBindingScene iggPassportBindingScene;

    /**
     * IGGAccountManagementGuideline.getAccountBindScene creates this lazily, so there is one
     * instance per guideline singleton.
     */
    public IGGAccountBindScene(Context context) {
        thirdPartyAccountBindingScene = new IGGThirdPartyAccountBindingScene();
        iggPassportBindingScene = new IGGPassportBindingScene();
    }

    public IGGThirdPartyAccountBindingScene getThirdPartyAccountBindingScene() {
        return thirdPartyAccountBindingScene;
    }

    public IGGPassportBindingScene getIGGPassportBindingScene() {
        return iggPassportBindingScene;
    }
}
