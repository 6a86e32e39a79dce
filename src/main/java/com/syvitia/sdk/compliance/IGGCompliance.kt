/*
 * Decides which compliance outcome applies to the current player and reports it through a
 * listener. check loads a named app config, falling back to a cached backup when the load fails.
 * It parses the config into IGGComplianceConfig, then asks the held realNameVerification object
 * for the player's verification state. From the config switches and that state it fills an
 * IGGComplianceStatus and calls at most one of onPostponing, onAdult, onMinor, onGuest or onError.
 * Minor and guest outcomes also receive restriction objects that the generator helpers build from
 * the matching sub-config, and the same verification object backs the panel methods.
 */
package com.syvitia.sdk.compliance

import android.content.Context

import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.realname.IGGRealNameVerification
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.util.LogUtils

/**
 * 游戏合规类
 */
class IGGCompliance {

    /*
     * 实名认证对象
     */
    internal val realNameVerification: IGGRealNameVerification = IGGRealNameVerification()

    //合规配置名
    private var configName = CONFIG_NAME


    /**
     * Holds the log tag and the default config key that every new instance starts with.
     */
    companion object {
        const val TAG = "IGGCompliance"
        /**
         * This key is passed to loadConfig until setConfigName replaces it.
         */
        const val CONFIG_NAME = "compliance"
    }

    /**
     * 显示实名认证面板
     *
     * @param listener 实名验证监听器
     */
    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        // Panel display is delegated to the same verification object whose state check later
        // queries.
        realNameVerification.showPanel(context, listener)
    }

    /**
     * 关闭实名认证面板
     */
    fun closeRealNameVerificationPanel() {
        // Closing also goes through the shared verification object, so it acts on the panel opened
        // by showRealNameVerificationPanel.
        realNameVerification.closePanel()
    }

    /**
     * 获取合规信息后的返回结果
     */
    interface IGGComplianceClearListener {
        /**
         * 被判定为 未成年人 游戏合规结果
         *
         * @param status 通用状态信息
         * @param restrictions 限制信息列表，其中包含 时长限制列表,充值配置.开启限制才返回对象
         */
        fun onMinor(
            status: IGGComplianceStatus,
            restrictions: IGGComplianceRestrictions?
        )

        /**
         * 被判定为 游客 游戏合规结果
         *
         * @param status 通用状态信息
         * @param restrictions 限制信息列表，其中包含 时长限制列表,充值配置
         */
        fun onGuest(
            status: IGGComplianceStatus,
            restrictions: IGGComplianceRestrictions?
        )

        /**
         * 被判定为 成年人 游戏合规结果
         *
         * @param status 通用状态信息
         */
        fun onAdult(status: IGGComplianceStatus)

        /**
         * 被延期 游戏合规结果
         *
         * @param status 延期状态信息
         */
        fun onPostponing(status: IGGComplianceStatus)

        /**
         * 合规信息请求错误
         *
         * @param ex IGG exception 对象
         */
        fun onError(ex: IGGException)
    }

    /**
     * 更改合规配置Key
     *
     * @param configName 配置文件名
     */
     fun setConfigName(configName: String) {
        // Takes effect on the next call to check, because check reads configName when it starts
        // the load. A load already started keeps the key it was given.
        this.configName = configName
    }

    /**
     * 检查游戏合规性
     * 获取经过处理后的合规信息
     * @param listener 合规结果监听器 IGGComplianceClearListener
     */
    fun check(listener: IGGComplianceClearListener?) {
        // A new service object is created for every check, and the config is loaded under whatever
        // key configName holds at this moment.
        IGGAppConfigService().loadConfig(
            configName,
            object : IGGAppConfigService.AppConfigListener {
                /**
                 * App 字段 api加载成功回调
                 * @param appConfig app 字段对象
                 * @param serverTime 服务器时间 对象
                 */
                override fun onAppConfigLoadFinished(
                    appConfig: IGGAppConfig?,
                    serverTime: IGGEasternStandardTime
                ) {
                    // Server time from a successful load is passed on, so generatorTimestamp can
                    // prefer it over the device clock.
                    process(appConfig, serverTime)
                }

                /**
                 * App 字段 api 加载失败
                 * @param appConfigBackup app字段对象 缓存 serviceLevel和 appConf的缓存数据结构
                 * @param currentTime 本地时间
                 * @param ex 请求失败异常
                 */
                override fun onAppConfigLoadFailed(
                    appConfigBackup: IGGAppConfigBackup?,
                    currentTime: IGGEasternStandardTime,
                    ex: IGGException
                ) {
                    // With no cached backup there is nothing to evaluate, so a compliance result
                    // is produced only from live or cached config.
                    if (appConfigBackup == null) { // 未拉去到配置数据
                        LogUtils.d(TAG, "load AppConf Error.")
                        // APIs应返回后台Compliance系统不可达的异常
                        if (ex.isOccurred) {
                            // The failure is reported as code 330102 and wraps the original
                            // exception. If ex is not marked as occurred, the listener receives no
                            // callback at all on this path.
                            listener?.onError(
                                IGGException.exception(
                                    "330102",
                                    null,
                                    "20",
                                    ex
                                )
                            )
                        }
                    } else {// 拉取到缓存数据
                        LogUtils.d(TAG, "load from backup.")
                        // The cached appConf is evaluated the same way as a fresh one, but with
                        // currentTime instead of server time. generatorTimestamp may then use
                        // currentTime, depending on the backup config's isLocalConfig flag.
                        process(appConfigBackup.appConf, currentTime)
                    }
                }

                /**
                 * 处理合规状态逻辑，分拨发布事件
                 * @param appconfig app字段
                 * @param time 服务器时间
                 */
                private fun process(appconfig: IGGAppConfig?, time: IGGEasternStandardTime) {
                    // A null appconfig or a null rawString becomes an empty string. parseFromJson
                    // then decides the outcome, and a null result falls through to the 330103
                    // error below.
                    val config: IGGComplianceConfig? =
                        IGGComplianceConfig.parseFromJson(appconfig?.rawString ?: "")
                    if (config == null) {
                        // A parse failure ends the check before any real-name request is made.
                        listener?.onError(IGGException.exception("330103", "20"))
                        return
                    }
                    // Logs the parsed config through its toString.
                    LogUtils.d(TAG, config.toString())
                    LogUtils.d(TAG, "RealName Verification request.")
                    // The verification state is requested only after a valid config exists.
                    // Everything the listener receives from here on is decided inside this
                    // callback.
                    realNameVerification.requestState(object : IGGVerificationStateListener {
                        /**
                         * 实名认证状态回调
                         * @param e 请求状态异常
                         * @param result 实名验证结果
                         */
                        override fun onResult(
                            e: IGGException,
                            result: IGGRealNameVerificationResult?
                        ) {
                            // A failed state request is wrapped as 330101 with the original error
                            // as its cause, and no status is built.
                            if (e.isOccurred) {
                                listener?.onError(
                                    IGGException.exception(
                                        "330101",
                                        null,
                                        "20",
                                        e
                                    )
                                )
                                return
                            }
                            // A null result with no error produces no listener callback.
                            if (result != null) {
                                val on: Boolean = config.on
                                val status = IGGComplianceStatus()
                                status.realNameVerificationResult = result
                                // With the master switch off, all three flags are forced off and
                                // the mode is set to graceful, regardless of the sub-configs. The
                                // verification state is not examined further, though the result is
                                // still attached to the status.
                                if (!on) { // 合规开关关闭
                                    status.isRealNameVerficationEnable = false // 关闭实名认证
                                    status.realNameVerficationMode =
                                        IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                    status.isGuestRestrictEnable = false
                                    status.isMinorsRestrictEnable = false
                                    listener?.onPostponing(status)
                                    return
                                }
                                /**
                                 * 设置实名认证状态
                                 */
                                if (config.realNameConfig == null) {
                                    // A missing real-name sub-config behaves like a disabled one
                                    // and uses the graceful mode.
                                    status.isRealNameVerficationEnable = false
                                    status.realNameVerficationMode =
                                        IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                } else {
                                    val rnc: IGGComplianceConfig.RealNameConfig? =
                                        config.realNameConfig
                                    if (rnc != null) {
                                        // The enable flag is taken as configured, and the raw mode
                                        // value is mapped through RealnameMode.getMode.
                                        status.isRealNameVerficationEnable = rnc.on
                                        status.realNameVerficationMode =
                                            IGGComplianceStatus.RealnameMode.getMode(rnc.mode)
                                    }
                                }
                                /**
                                 * 设置游客配置
                                 */
                                if (config.guestComplianceConfig == null) {
                                    // A missing guest sub-config leaves the guest flag false,
                                    // which later keeps guest restrictions null.
                                    status.isGuestRestrictEnable = false
                                } else {
                                    val gc: IGGComplianceConfig.GuestComplianceConfig? =
                                        config.guestComplianceConfig
                                    if (gc != null) {
                                        status.isGuestRestrictEnable = gc.on // 游客限制打开
                                    }
                                }
                                /**
                                 * 设置未成年人配置
                                 */
                                if (config.minorsComplianceConfig == null) {
                                    // A missing minors sub-config leaves the minors flag false, so
                                    // an authorized minor then gets null restrictions.
                                    status.isMinorsRestrictEnable = false
                                } else {
                                    val minors: IGGComplianceConfig.MinorsComplianceConfig? =
                                        config.minorsComplianceConfig
                                    if (minors != null) {
                                        status.isMinorsRestrictEnable = minors.on // 未成年人限制打开
                                    }
                                }
                                // Only the authorized state counts as verified; every other state
                                // is handled as a guest below.
                                val realNameState = result.state
                                /**
                                 * 查询 游戏限制列表
                                 */
                                when (realNameState) {
                                    IGGRealNameVerificationState.IGGRealNameVerificationAuthorized -> {
                                        // Authorized adults get onAdult with the status flags
                                        // only, and no restrictions or timestamp are computed.
                                        if (!result.isMinor) {
                                            LogUtils.d(TAG, "player is adult.")
                                            listener?.onAdult(status) // 成年人未触发限制
                                            return
                                        }
                                        // When minor restrictions are disabled, onMinor receives
                                        // null restrictions and the status timestamp is not set
                                        // here.
                                        val restrictions: IGGComplianceRestrictions? =
                                            if (status.isMinorsRestrictEnable) {
                                                val minorRestrictions =
                                                    generatorMinorRestrictions(result, config)
                                                status.setTimestamp(
                                                    generatorTimestamp(appconfig, time))
                                                minorRestrictions
                                            } else {
                                                null
                                            }
                                        LogUtils.d(TAG, "player is minor.")
                                        // Every authorized minor reaches onMinor, whether or not
                                        // restrictions were built.
                                        listener?.onMinor(
                                            status,
                                            restrictions
                                        ) // 未成年人触发限制
                                    }
                                    else -> {
                                        // Restrictions stay null unless the guest switch is on.
                                        var restrictions: IGGComplianceRestrictions? = null
                                        if (status.isGuestRestrictEnable) { // 游客限制开启
                                            restrictions =
                                                generatorGuestRestrictions(result, config)
                                        }
                                        // Unlike the minor branch, the timestamp is set even when
                                        // no restrictions are produced.
                                        status.setTimestamp(generatorTimestamp(appconfig, time))
                                        LogUtils.d(TAG, "player is guest.")
                                        listener?.onGuest(
                                            status,
                                            restrictions
                                        ) // 游客触发限制
                                    }
                                }
                            }
                        }
                    })
                }
            })
    }

    /**
     *  产生用时戳
     *  非本地配置且有服务器时间时使用服务器时间,否则使用本地系统时间
     *  @param appconfig app 字段配置
     *  @param time 服务器时间
     */
    internal fun generatorTimestamp(
        appconfig: IGGAppConfig?,
        time: IGGEasternStandardTime
    ): Long {
        // The default is the device clock in milliseconds.
        var timestamp = System.currentTimeMillis()
        // A null appconfig counts as local. Server time is used only for a non-local config that
        // also carries a server timestamp.
        val localConfig: Boolean = appconfig?.isLocalConfig ?: true
        LogUtils.d(TAG, "using server time judge? $localConfig")
        val servertime = time.timestamp
        if (!localConfig && servertime != null) {
            // The server value is multiplied by 1000 to match the millisecond clock; for example,
            // 1,234 becomes 1,234,000. If servertime is null, the device clock value is kept.
            timestamp = 1000 * servertime
        }
        return timestamp
    }

    /**
     *  游客 - 生成 游客类型游戏合规限制列表
     *  @param iggRealNameVerificationResult  实名认证结果
     *  @param complianceConfig  游戏合规Json解析对象
     */
    internal fun generatorGuestRestrictions(
        iggRealNameVerificationResult: IGGRealNameVerificationResult,
        complianceConfig: IGGComplianceConfig
    ): IGGComplianceRestrictions {
        // The method always returns a non-null container. Each part of it is null when the config
        // piece it comes from is missing.
        val restrictions = IGGComplianceRestrictions()
        if (complianceConfig.guestComplianceConfig == null) {
            LogUtils.d(
                TAG,
                "Do not find guest compliance config."
            )
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
        } else {
            val guest = complianceConfig.guestComplianceConfig
            if (guest != null) {
                // Duration and period restrictions are built independently, and either may be null
                // if its config field is absent.
                restrictions.duration = generatorDurationRestriction(
                    iggRealNameVerificationResult,
                    guest.durationAllowed
                )
                restrictions.time = generatorTimeRestriction(
                    guest.periodAllowed
                )
                if (guest.paymentCap == null) {
                    restrictions.purchase = null
                } else {
                    val pc: IGGComplianceConfig.PaymentCap? = guest.paymentCap
                    if (pc != null) {
                        /**
                         * 消费限制
                         *          >0  具体限制数值
                         *          == 0 限制购买全部
                         *          == -1 不限制
                         */
                        restrictions.purchase = generatorCapRestriction(
                            pc.cap
                        )
                        // Tips are copied only when a purchase restriction exists, which here
                        // means pc.cap was non-null.
                        if (restrictions.purchase != null) {
                            restrictions.purchase?.tips = pc.text
                        }
                    }
                }
            }
        }
        return restrictions
    }

    /**
     *  未成年人 - 生成 未成年游戏合规限制列表
     *  @param iggRealNameVerificationResult  实名认证结果
     *  @param complianceConfig  游戏合规Json解析对象
     */
    internal fun generatorMinorRestrictions(
        iggRealNameVerificationResult: IGGRealNameVerificationResult,
        complianceConfig: IGGComplianceConfig
    ): IGGComplianceRestrictions {
        // Follows the same shape as the guest version, except the purchase cap is staged and
        // chosen by the player's juvenilesLevel.
        val restrictions = IGGComplianceRestrictions()
        if (complianceConfig.minorsComplianceConfig == null) {
            LogUtils.d(
                TAG,
                "Do not find minors compliance config."
            )
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
        } else {
            val minor = complianceConfig.minorsComplianceConfig
            if (minor != null) {
                restrictions.duration = generatorDurationRestriction(
                    iggRealNameVerificationResult,
                    minor.durationAllowed
                )
                restrictions.time = generatorTimeRestriction(
                    minor.periodAllowed
                )
                if (minor.stagedPaymentCap == null) {
                    restrictions.purchase = null
                } else {
                    val pc: IGGComplianceConfig.StagedPaymentCap? = minor.stagedPaymentCap
                    if (pc != null) {
                        // The player's level must be a key in stages. An unknown level logs an
                        // error and leaves purchase null, while duration and time restrictions
                        // still apply.
                        if (!pc.stages.containsKey(iggRealNameVerificationResult.juvenilesLevel)
                        ) {
                            LogUtils.e(
                                TAG,
                                "Do not find stage in config.${iggRealNameVerificationResult.juvenilesLevel}"
                            )
                            restrictions.purchase = null
                        } else {
                            /**
                             * 消费限制
                             *          >0  具体限制数值
                             *          == 0 限制购买全部
                             *          == -1 不限制
                             */
                            val stage: IGGComplianceConfig.Stage? =
                                pc.stages[iggRealNameVerificationResult.juvenilesLevel]
                            // A key that maps to a null stage leaves purchase unassigned in this
                            // method.
                            if (stage != null) {
                                restrictions.purchase =
                                    generatorCapRestriction(stage.cap)
                                if (restrictions.purchase != null) {
                                    restrictions.purchase?.tips = stage.text
                                }
                            }
                        }
                    }
                }
            }
        }
        return restrictions
    }

    /**
     * 根据返回的Cap对象创建 支付限制类对象 IGGPurchaseRestriction()
     * @param cap  配置文件中微支付限制列表中某个微支付限制类
     */
    private fun generatorCapRestriction(cap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
        // A missing cap means no purchase restriction object at all, so the callers skip setting
        // tips.
        if (cap == null) {
            return null
        }
        // single and monthly are set independently. In every branch the stored value equals the
        // configured one, so 0.0, -1.0 and, for example, 30.0 all pass through unchanged.
        val restriction = IGGPurchaseRestriction()
        if (cap.single == 0.0) {
            restriction.single = 0.0
        } else if (cap.single == -1.0) {
            restriction.single = -1.0
        } else {
            restriction.single = cap.single
        }
        if (cap.monthly == 0.0) {
            restriction.monthly = 0.0
        } else if (cap.monthly == -1.0) {
            restriction.monthly = -1.0
        } else {
            restriction.monthly = cap.monthly
        }
        return restriction
    }

    /**
     * 从时长管理中生成 游戏合规限制中 时间限制类对象
     * @param durationAllowed 时长管理对象
     */
    private fun generatorDurationRestriction(
        iggRealNameVerificationResult: IGGRealNameVerificationResult,
        durationAllowed: IGGComplianceConfig.DurationAllowed?
    ): IGGComplianceDurationRestriction? {
        // A missing duration config yields null, so the container's duration is null too.
        if (durationAllowed == null) {
            return null
        }
        val restriction = IGGComplianceDurationRestriction()
        // Tips and rotation are copied whichever allowance ends up applying.
        restriction.tips = durationAllowed.text
        restriction.rotation = durationAllowed.rotation
        // The holiday flag from the verification result selects legalHolidays over general. A
        // configured 0.0 in either means UNLIMITED; for example, general 2.0 on a normal day gives
        // duration 2.0, while general 0.0 gives UNLIMITED.
        if (iggRealNameVerificationResult.isHoliday) {
            if (0.0 == durationAllowed.legalHolidays) {
                restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = durationAllowed.legalHolidays
            }
        } else {
            if (0.0 == durationAllowed.general) {
                restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = durationAllowed.general
            }
        }
        return restriction
    }

    /**
     * 根据从配置对象中每日限制列表 生成 时段限制类对象
     * 不检查 start 小于 end
     * @param periodAllowed 每日限制列表对象
     */
    private fun generatorTimeRestriction(periodAllowed: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
        // A missing period config means no daily window restriction.
        if (periodAllowed == null) {
            return null
        }
        val restriction = IGGComplianceTimeRestriction()
        // The from and to values are copied as given, so a window whose start is after its end is
        // passed on unchanged.
        restriction.start = periodAllowed.from
        restriction.end = periodAllowed.to
        restriction.tips = periodAllowed.text
        return restriction
    }
}
