/*
 * Configures and starts the SDK from parameters supplied by Unity, then wires up login handling.
 * InitializeSdk builds a configuration provider with fixed options: external storage off, HTTPS
 * switch off and custom push handling off. It maps the numeric IDC index to an enum used for both
 * the regional and the data center, and optionally attaches a compliance review configuration. It
 * then hands the provider to Kungfu before calling initialize. Both initialize callbacks send
 * InitializeFinish, followed either by the app config and server timestamp or by
 * AppConfigLoadFail. InitNotification is separate and requires a valid session, since push
 * registration uses that session's IGG ID.
 */
package com.syvitia.sdk.unity;

import android.util.Log;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.push.IGGFCMPushNotification;

@SuppressWarnings({"unused"})
public class SdkWrapper
{
    private static boolean sInitialized;

    public static void InitializeSdk(String gameId,
                                     String serverId,
                                     String gameClientId,
                                     String gameClientSecret,
                                     int serverIdc,
                                     boolean isChinaMainland,
                                     boolean usesComplianceReview,
                                     String walletId)
    {
        // The game delegate always reports server ID 0 and no character.
        final IGGConfigurationProvider igfConfigProvider = new IGGConfigurationProvider(GlobalApplication.getInstance(),
                                                                                        serverId,
                                                                                        gameClientId,
                                                                                        gameClientSecret,
                                                                                        new IGGGameDelegate()
                                                                                        {
                                                                                            @Override
                                                                                            public IGGServerInfo getServerInfo()
                                                                                            {
                                                                                                IGGServerInfo serverInfo = new IGGServerInfo();
                                                                                                serverInfo.setServerId(0);
                                                                                                return serverInfo;
                                                                                            }

                                                                                            @Override
                                                                                            public IGGCharacter getCharacter()
                                                                                            {
                                                                                                return null;
                                                                                            }
                                                                                        });
        igfConfigProvider.setFamily(IGGSDKConstant.IGGFamily.IGG);
        igfConfigProvider.setUseExternalStorage(false);
        igfConfigProvider.setSwitchHttps(false);
        igfConfigProvider.setChinaMainland(isChinaMainland);
        igfConfigProvider.setPushMessageCustomHandle(false);

        // serverIdc is an ordinal into IGGIDC.values(), so 0 selects the first declared IDC. A
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        IGGSDKConstant.IGGIDC idc = IGGSDKConstant.IGGIDC.values()[serverIdc];
        igfConfigProvider.setRegionalCenter(idc);
        igfConfigProvider.setDataCenter(idc);

        // With compliance review on, the configuration is attached even when no wallet ID is set;
        // with it off, null is set explicitly.
        if (usesComplianceReview)
        {
            ComplianceReviewConfiguration config = new ComplianceReviewConfiguration();
            // Only a non-empty walletId is copied into the configuration.
            if (!walletId.isEmpty() && walletId.length() > 0)
            {
                config.setWalletId(walletId);
            }
            igfConfigProvider.setComplianceReviewConfiguration(config);
        } else
        {
            igfConfigProvider.setComplianceReviewConfiguration(null);
        }

        // Kungfu 初始化
        IGGSDK.kungfu().setConfigurationProvider(igfConfigProvider);
        // Initialization is asynchronous; LoginWrapper.SetLoginDelegate below runs as soon as
        // initialize returns, without waiting for either callback.
        IGGSDK.kungfu().initialize(gameId, new Kungfu.IGGSDKInitFinishedListener()
        {
            @Override
            public void onInitialized(IGGPrimaryAppConfig verifiedAppConf, @NonNull IGGEasternStandardTime serTime)
            {
                // InitializeFinish is sent first, then the verified config as its raw string and
                // the server timestamp as a decimal string.
                IggSdkUtility.SendMessage("InitializeFinish");
                IggSdkUtility.SendMessage("AppConfigLoadSuccess", verifiedAppConf.getRawString());
                IggSdkUtility.SendMessage("AppServerTimestamp", String.valueOf(serTime.getTimestamp()));
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup verifiedAppConfBackup, @NonNull IGGEasternStandardTime serTime)
            {
                // With a backup config present, the same message names as on success are used, so
                // Unity cannot tell a backup config from a verified one by message alone.
                if (verifiedAppConfBackup != null)
                {
                    IggSdkUtility.SendMessage("InitializeFinish");
                    IggSdkUtility.SendMessage("AppConfigLoadSuccess", verifiedAppConfBackup.appConf.getRawString());
                    IggSdkUtility.SendMessage("AppServerTimestamp", String.valueOf(serTime.getTimestamp()));
                } else
                {
                    IggSdkUtility.SendMessage("InitializeFinish");
                    // Without a backup config, AppConfigLoadFail is sent with an empty payload and
                    // no timestamp.
                    IggSdkUtility.SendMessage("AppConfigLoadFail", "");
                }
            }
        });

        LoginWrapper.SetLoginDelegate();
    }

    public static void InitNotification()
    {
        // Push registration is skipped with only a log line, so this must be called again once the
        // session is valid.
        if (!IGGSession.currentSession.isValid())
        {
            Log.d("sdkWrapper", "InitNotification IGGSession is invalid");
            return;
        }
        // 通知服务功能初始化
        String iggId = IGGSession.currentSession.getIGGId();
        Log.d("sdkWrapper", "InitNotification: " + iggId);
        IGGFCMPushNotification.sharedInstance().initialize(iggId);
    }
}
