/*
 * Starts the SDK. It copies settings from a configuration provider into the shared
 * IGGSDKFundamental singleton, starts a MainStub bound to the application, and then runs the
 * fundamental initialization. The app config that reaches the init callbacks is kept and later
 * read by getAgreementSigning and getAppRating, which use defaults until a config arrives.
 * setConfigurationProvider must be called before initialize for the settings and the stub to take
 * effect, and destroy releases the stub.
 */
package com.syvitia.sdk;

import androidx.annotation.NonNull;

import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.utils.stub.MainStub;
import com.syvitia.util.LogUtils;

public class Kungfu {

    public static final String TAG = "Kungfu";

    /**
     * Stays null unless setConfigurationProvider is called; in that case initialize copies no
     * settings and creates no stub.
     */
    private IGGConfigurationProvider configurationProvider = null;
    private MainStub mainStub;
    private IGGPrimaryAppConfig appConfig;


    public Kungfu(){
    }


    public void setConfigurationProvider(IGGConfigurationProvider provider){
        this.configurationProvider = provider;
    }

    /**
     * Writes straight to the shared singleton, so every reader of the game id there sees the
     * change, not only this object.
     */
    public void changeGameId(String gameId){
        IGGSDKFundamental.sharedInstance().setGameId(gameId);
    }

    public String getGameId(){
        return  IGGSDKFundamental.sharedInstance().getGameId();
    }


    public void initialize(String gameId, IGGSDKInitFinishedListener listener) {
        if (configurationProvider != null) {
            IGGSDKFundamental.sharedInstance().setAppId(configurationProvider.getAppId());
            IGGSDKFundamental.sharedInstance().setGameDelegate(configurationProvider.getGameDelegate());
            IGGSDKFundamental.sharedInstance().setFamily(configurationProvider.getFamily());
            IGGSDKFundamental.sharedInstance().setPaymentKey(configurationProvider.getPaymentKey());
            // The provider's game id is stored here, and the gameId argument is then passed
            // separately to the fundamental initialize below.
            IGGSDKFundamental.sharedInstance().setGameId(configurationProvider.getGameId());
            IGGSDKFundamental.sharedInstance().setSecretKey(configurationProvider.getSecretKey());

            IGGSDKFundamental.sharedInstance().setRegionalCenter(configurationProvider.getRegionalCenter());
            IGGSDKFundamental.sharedInstance().setDataCenter(configurationProvider.getDataCenter());

            IGGSDKFundamental.sharedInstance().setChinaMainland(configurationProvider.isChinaMainland());
            IGGSDKFundamental.sharedInstance().setUseExternalStorage(configurationProvider.isUseExternalStorage());
            IGGSDKFundamental.sharedInstance().setSwitchHttps(configurationProvider.isSwitchHttps());
            IGGSDKFundamental.sharedInstance().setComplianceReviewConfiguration(configurationProvider.getComplianceReviewConfiguration());

            IGGSDKFundamental.sharedInstance().setApplication(configurationProvider.getApplication());
            IGGSDKFundamental.sharedInstance().setPushMessageCustomHandle(configurationProvider.getApplication(), configurationProvider.isPushMessageCustomHandle());
        }

        if (configurationProvider != null && configurationProvider.getApplication() != null) {
            // A second initialize without destroy tears down the earlier stub first, so only one
            // stub stays live.
            if (mainStub != null) {
                LogUtils.e(TAG, "mainStub exist, make sure Kungfu is destroy?");
                mainStub.onDestroy();
            }
            mainStub = new MainStub();
            mainStub.onCreate(configurationProvider.getApplication());
        }

        IGGSDKFundamental.sharedInstance().initialize(gameId, new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, @NonNull IGGEasternStandardTime igtTime) {
                // The config is stored before the user listener runs, so the listener can already
                // call getAgreementSigning or getAppRating.
                Kungfu.this.appConfig = appConf;
                listener.onInitialized(appConf, igtTime);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfBackup, @NonNull IGGEasternStandardTime igtTime) {
                // A null backup leaves appConfig as it was, null on a first run, and forwards null
                // to the listener.
                if (appConfBackup == null){
                    listener.onFailback(null, igtTime);
                    return;
                }
                Kungfu.this.appConfig = appConfBackup.appConf;
                listener.onFailback(appConfBackup, igtTime);
            }
        });
    }

    /**
     * Before any config has arrived, or when the config has no body, the inform type falls back to ASAP.
     */
    public  IGGAgreementSigning getAgreementSigning() {
        if(appConfig != null && appConfig.getInformType() != null) {
            return new IGGAgreementSigning(appConfig.getInformType());
        }
        return new IGGAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
    }


    public IGGAppRating getAppRating() {
        int mode ;
        // The status is a string: a numeric value is parsed and mapped with getByValue, and a
        // missing config or status gives Minimized.
        if (appConfig == null || appConfig.getAppRatingStatus() == null) {
            return new IGGAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
        }
        try {
            mode = Integer.parseInt(appConfig.getAppRatingStatus());
            IGGAppRatingStatus appRatingStatus = new IGGAppRatingStatus(IGGAppRatingMode.getByValue(mode));
            return new IGGAppRating(appRatingStatus);
        } catch (Exception e){
            LogUtils.e(TAG,"", e);
        }

        return new IGGAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));

    }

    /**
     * Destroy the api
     */
    public void destroy() {
        // Skipped if initialize never built a stub; mainStub is cleared here, so a later
        // initialize does not call onDestroy on it again.
        if (mainStub != null) {
            mainStub.onDestroy();
            mainStub = null;
        }
        LogUtils.e(TAG, "Kungfu is destroyed.");

    }

    /**
     * Mirrors the fundamental listener; onFailback may receive a null backup, while the time is
     * annotated as never null.
     */
    public interface IGGSDKInitFinishedListener {
        void onInitialized(IGGPrimaryAppConfig appConf, @NonNull IGGEasternStandardTime igtTime);
        void onFailback(IGGPrimaryAppConfigBackup appConfBackup, @NonNull IGGEasternStandardTime igtTime);
    }
}
