/*
 * Holds the settings a caller gives the SDK. Five values come through the constructor, and the
 * rest are optional fields that keep their defaults until a setter changes them. Each getter
 * returns its field as stored and each setter overwrites it with no checks, so null or empty
 * values pass through unchanged. The object is a plain mutable holder with no synchronization, so
 * changes made after it has been handed on are seen by anything that reads it later.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;

/**
 * 配置提供类
 */

public class IGGConfigurationProvider {

    private Application application;
    // 游戏id
    private String gameId;
    //密钥
    private String secretKey;
    // 支付key
    private String paymentKey;
    // 应用id
    private String appId;
    // igg 家族
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    // 需要访问的数据中心
    private IGGSDKConstant.IGGIDC dataCenter = IGGSDKConstant.IGGIDC.SND;
    // 需要访问的区域中心服
    private IGGSDKConstant.IGGIDC regionalCenter = IGGSDKConstant.IGGIDC.SND;
    // 是否使用https
    private boolean switchHttps = false;
    // 是否是中国大陆
    private boolean chinaMainland = false;
    // 合规审核配置
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    // 是否使用外部存储,默认否
    private boolean useExternalStorage = false;
    // 是否使用自定义推送处理,默认否
    private boolean pushMessageCustomHandle = false;

    //游戏回调
    private IGGGameDelegate gameDelegate;


    /**
     * 初始化信息
     *
     * @param application
     * @param gameId
     * @param secretKey
     * @param paymentKey
     * @param gameDelegate
     */
    public IGGConfigurationProvider(Application application, String gameId, String secretKey, String paymentKey, IGGGameDelegate gameDelegate) {
        // Only these five values are set here, and none is checked, so a null is stored as given.
        // appId stays null, family stays IGG, both data and regional center stay SND, the four
        // boolean flags stay false, and the compliance configuration stays null.
        this.application = application;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.paymentKey = paymentKey;
        this.gameDelegate = gameDelegate;
    }

    /**
     * Returns null unless setAppId has been called, because the constructor takes no app id.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    /**
     * The data center and regional center are separate fields that both default to SND, so setting
     * one leaves the other at its own value.
     */
    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    /**
     * Null unless a configuration has been set, so callers must handle the null case.
     */
    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Replaces the application passed to the constructor. Anything that already read the old value
     * keeps it.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public boolean isPushMessageCustomHandle() {
        return pushMessageCustomHandle;
    }

    public void setPushMessageCustomHandle(boolean pushMessageCustomHandle) {
        this.pushMessageCustomHandle = pushMessageCustomHandle;
    }
}
