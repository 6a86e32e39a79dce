/*
 * Runs a process-wide event hub that builds a game client and an SDK client from a config string
 * kept in local storage. onCreate opens that storage, reads the saved IGG id and the app version,
 * and sets up a default client. It also subscribes to the primary app config notification; each
 * notification stores the config metadata and calls initialize. initialize checks the stored
 * config, creates one Kinesis stream per client, rebuilds the limit configs when config text is
 * present, and recreates both clients with triggers and filters that share the current proxy and
 * limits. Game id and IGG id changes are queued on the shared executor and passed to both clients.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.PathModule
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

/**
 * The limit configs and mode must be set before the clients are built, because
 * createEventHubClient hands their current values to every trigger, filter and client it creates.
 */
class EventHub : IGGNotificationCenter.Observer, Module {
    /**
     * Client address from the last app config notification; it stays null until one arrives, and
     * clients created before then receive null.
     */
    private var ip: String? = null
    private var proxy: IGGEventCollectionCompatProxy
    var gameClient: EventHubClient? = null
        private set
    var internalClient: EventHubClient? = null
        private set
    private var defaultClient: DefaultEventHubClient? = null
    /**
     * Last game id seen; it stays null until the first onGameIdChange, so that first change is
     * only stored and not forwarded.
     */
    private var gameId: String? = null
    /**
     * Loaded from local storage in onCreate, so an id change between app runs is still detected on
     * the first callback.
     */
    private var IGGId: String? = null
    private var localStorage: LocalStorage? = null
    /**
     * Mode given to the game and SDK clients; it stays Normal until a parsed config replaces it.
     */
    private var eventCollectionConfig: EventCollectionConfig.Mode

    /**
     * Empty until onCreate has a context; used to verify and parse the stored config.
     */
    private var gameVersionName: String = ""

    /**
     * All three stay null until setEventCollectionConfig runs, and clients built before that
     * receive null limits.
     */
    var iggIdEventLimitConfig: EventLimitWithIGGIDConfig? = null
    var gameEventLimitConfig: EventLimitConfig? = null
    var sdkEventLimitConfig: EventLimitConfig? = null

    init {
        this.eventCollectionConfig = EventCollectionConfig.Mode.Normal
        this.proxy = IGGEventCollectionDefaultCompatProxy()
    }

    /**
     * initialize calls this before applying new config text, so it also clears the default client
     * made in onCreate; initialize then rebuilds only the game and SDK clients.
     */
    fun reset() {
        eventCollectionConfig = EventCollectionConfig.Mode.Normal
        sdkEventLimitConfig = null
        gameEventLimitConfig = null
        iggIdEventLimitConfig = null
        gameClient = null
        internalClient = null
        defaultClient = null
    }

    public fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
        // Clients already built get their filters, triggers and packet context again with this proxy.
        if (gameClient != null || internalClient != null) initialize()
    }

    /**
     * The observer is registered before the context check, so config notifications are still
     * handled when context is null.
     */
    override fun onCreate(context: Context?) {
        LogUtils.i(TAG, "onCreate")
        IGGNotificationCenter.sharedInstance().addObserver("primary_app_config_notification", this)

        if (context == null) return
        localStorage = LocalStorage(context, "event_collection.profile")
        IGGId = localStorage?.readString(KEY_IGG_ID)
        gameVersionName = DeviceUtil.getAppVersionName(context)

        // The default client's uploads depend on this single trigger.
        val uploadingTrigger = UploadingTrigger()
        uploadingTrigger.addTrigger(FlushTrigger())
        // The default client is built with its own default stream, no filters and no limit config,
        // and only a FlushTrigger.
        defaultClient = DefaultEventHubClient(EventCollectionConfig.Mode.Normal, uploadingTrigger, null, EventPacketContextProvider(proxy), "", gameVersionName)
        defaultClient?.onEventHubInit()
    }

    override fun onDestroy() {
        IGGNotificationCenter.sharedInstance().removeObserver("primary_app_config_notification", this)
    }

    override fun onNotification(notification: IGGNotification?) {
        LogUtils.i(TAG, "onNotification")
        if (notification == null) return
        // The notification's object is cast directly, so only an IGGPrimaryAppConfig may be posted
        // under this name.
        val primaryAppConfig = notification.getObject() as IGGPrimaryAppConfig
        processAppConfig(primaryAppConfig)
    }

    /**
     * The metadata is written first because initialize and generateConfig read the config back
     * from storage and not from this object.
     */
    private fun processAppConfig(primaryAppConfig: IGGPrimaryAppConfig) {
        writeData(primaryAppConfig.metaData)
        ip = primaryAppConfig.clientIP
        initialize()
    }

    /**
     * Shares the instance lock with generateConfig, gameClient and internalClient; calling them
     * from here works because the lock is reentrant.
     */
    @Synchronized
    public fun initialize() {

        LogUtils.i(TAG, "initialize")

        val config = generateConfig()

        // On an unusable config it returns early, so any clients and limits built earlier stay in
        // use.
        if (config == null) {
            LogUtils.e(TAG, "AWSKinesisStreamConfig is null, Appconfig loaded?")

            return
        }

        val gameStream = AWSGameKinesisStream(config.generateGameStreamConfig())
        val sdkStream = AWSSDKKinesisStream(config.generateSdkStreamConfig())

        val data = getData()

        // When there is config text, every limit object is replaced, never merged; when it is
        // empty, the current mode and limits are used for the new clients.
        if (!TextUtils.isEmpty(data)) {
            //重置EventCollectionConfig
            reset()
            setEventCollectionConfig(EventCollectionConfig.create(data as String, gameVersionName))
        }

        //游戏客户端
        gameClient(gameStream)
        //建立内部客户端
        internalClient(sdkStream)

        // onEventHubInit runs on the executor, outside this lock, and reads the fields when it
        // runs, so a later initialize may already have replaced the clients.
        LogUtils.d(TAG, "EventHub flush at initialization.")
        EventCollectionExcutor.instance().execute {
            gameClient?.onEventHubInit()
            internalClient?.onEventHubInit()
        }

    }

    @Synchronized
    public fun generateConfig(): AWSKinesisStreamConfig? {

        val data = getData()

        // Returns a config only when the stored string passes verification against the current app
        // version.
        if (AWSKinesisStreamConfig.verifyEventCollection(data!!, gameVersionName)) {
            return AWSKinesisStreamConfig.create(data)
        }

        return null
    }

    @Synchronized
    fun gameClient(streamService: IStreamService): EventHubClient? {
        // The game and SDK clients keep recorder caches in separate directories under the cache
        // root.
        gameClient = createEventHubClient(streamService, EventHubClientType.GAME, PathModule.getInstance().getCacheRootDir() + "/EventCollection/game/KinesisRecorder", gameEventLimitConfig)
        return gameClient
    }

    @Synchronized
    fun internalClient(streamService: IStreamService): EventHubClient? {
        internalClient = createEventHubClient(streamService, EventHubClientType.SDK, PathModule.getInstance().getCacheRootDir() + "/EventCollection/sdk/KinesisRecorder", sdkEventLimitConfig)
        return internalClient
    }

    fun getDefaultClient(): EventHubClient? {
        return defaultClient
    }

    /**
     * The original argument is ignored and the stored gameId is used. Example: null then "A" only
     * stores A; "B" next sends (A, B) to both clients; null next is stored without forwarding, so
     * a following "C" is again only stored.
     */
    override fun onGameIdChange(original: String?, newGameId: String?) {
        LogUtils.i(TAG, "onGameIdChanged:" + newGameId + ", current gameId:" + gameId)

        EventCollectionExcutor.instance().execute {
            if (gameId != null && !newGameId.equals(gameId) && newGameId != null) {
                gameClient?.onGameIdChanged(gameId, newGameId)
                internalClient?.onGameIdChanged(gameId, newGameId)
            }

            gameId = newGameId

        }
    }

    /**
     * Kotlin's nullable equals treats two nulls as equal. Example: stored "1", new "2" is
     * forwarded as (1, 2) and saved; new null is not forwarded but is still written to storage,
     * and IGGId becomes null.
     */
    override fun onIGGIdChange(original: String?, newIGGId: String?) {
        LogUtils.i(TAG, "onIGGIdChanged:" + newIGGId + ", current iggid:" + IGGId)

        EventCollectionExcutor.instance().execute {
            if (!newIGGId.equals(IGGId)) {
                if (newIGGId != null) {
                    gameClient?.onIGGIdChanged(IGGId, newIGGId)
                    internalClient?.onIGGIdChanged(IGGId, newIGGId)
                }

                localStorage?.writeString(KEY_IGG_ID, newIGGId)
            }

            IGGId = newIGGId

        }
    }

    override fun onInitSDKFinish() {
    }

    override fun processAsync() {
    }

    /**
     * Each call creates new trigger and filter instances, so a rebuilt client shares no trigger
     * state with the one it replaces.
     */
    private fun createEventHubClient(streamService: IStreamService, type: EventHubClientType, dir: String, eventLimitConfig: EventLimitConfig?): EventHubClient {
        var uploadingTrigger = UploadingTrigger()
        uploadingTrigger.addTrigger(DeviceEventTrigger())
        // Both the volume and flushing-cycle triggers receive the per-type limits and the IGGID
        // limits, which are null before any config has been applied.
        uploadingTrigger.addTrigger(VolumeTrigger(IGGSDKFundamental.sharedInstance().getApplication(), type, dir, proxy, eventLimitConfig, iggIdEventLimitConfig))
        uploadingTrigger.addTrigger(FlushingCycleTrigger(IGGSDKFundamental.sharedInstance().getApplication(), type, proxy, eventLimitConfig, iggIdEventLimitConfig))

        val filters = ArrayList<EventFilter>()
        filters.add(EventLevelFilter(proxy, eventLimitConfig, iggIdEventLimitConfig))
        filters.add(EventNameFilter(proxy, eventLimitConfig, iggIdEventLimitConfig))

        val packetContextProvider = EventPacketContextProvider(proxy)

        // Only GAME selects the game client; every other type gets an SDK client.
        return if (EventHubClientType.GAME == type)
            GameEventHubClient(eventCollectionConfig, streamService, uploadingTrigger, filters, packetContextProvider, ip, gameVersionName)
        else
            SDKEventHubClient(eventCollectionConfig, streamService, uploadingTrigger, filters, packetContextProvider, ip, gameVersionName)
    }

    /**
     * A null config leaves the mode and all limits unchanged.
     */
    protected fun setEventCollectionConfig(eventCollectionConfig: EventCollectionConfig?) {
        if (eventCollectionConfig == null) return
        this.eventCollectionConfig = eventCollectionConfig.mode

        // Each call creates new limit objects, and only clients created afterwards see them.
        sdkEventLimitConfig = EventLimitConfig("sdk")
        sdkEventLimitConfig?.maxRecordCount = eventCollectionConfig.getSDKMaxRecordCount()
        sdkEventLimitConfig?.maxCacheSize = eventCollectionConfig.getSDKMaxCacheSize()
        sdkEventLimitConfig?.sendInternal = eventCollectionConfig.getSDKSendInternal()
        sdkEventLimitConfig?.eventLevel = eventCollectionConfig.getSDKEventLevel()
        sdkEventLimitConfig?.eventNameFilters = eventCollectionConfig.getSDKEventNameFilters()

        gameEventLimitConfig = EventLimitConfig("game")
        gameEventLimitConfig?.maxRecordCount = eventCollectionConfig.getGameMaxRecordCount()
        gameEventLimitConfig?.maxCacheSize = eventCollectionConfig.getGameMaxCacheSize()
        gameEventLimitConfig?.sendInternal = eventCollectionConfig.getGameSendInternal()
        gameEventLimitConfig?.eventLevel = eventCollectionConfig.getGameEventLevel()
        gameEventLimitConfig?.eventNameFilters = eventCollectionConfig.getGameEventNameFilters()

        // Unlike the per-type limits, this one also carries the list of IGG ids it applies to.
        iggIdEventLimitConfig = EventLimitWithIGGIDConfig("IGGID")
        iggIdEventLimitConfig?.maxRecordCount = eventCollectionConfig.getCurrentIGGIDMaxRecordCount()
        iggIdEventLimitConfig?.maxCacheSize = eventCollectionConfig.getCurrentIGGIDMaxCacheSize()
        iggIdEventLimitConfig?.sendInternal = eventCollectionConfig.getCurrentIGGIDSendInternal()
        iggIdEventLimitConfig?.eventLevel = eventCollectionConfig.getCurrentIGGIDEventLevel()
        iggIdEventLimitConfig?.eventNameFilters = eventCollectionConfig.getCurrentIGGIDEventNameFilters()
        iggIdEventLimitConfig?.IGGIDs = eventCollectionConfig.getCurrentIGGIDs()


        LogUtils.i(TAG, "ip:" + ip)
        LogUtils.i(TAG, "mode:" + this.eventCollectionConfig)
        LogUtils.i(TAG, "limit:" + sdkEventLimitConfig)
        LogUtils.i(TAG, "limit:" + gameEventLimitConfig)
        LogUtils.i(TAG, "limit:" + iggIdEventLimitConfig)

    }

    /**
     * Null metadata leaves the earlier stored config in place, so the following initialize reuses
     * it.
     */
    private fun writeData(data: String?) {
        if (data == null) return
        localStorage?.writeString(KEY_CONFIG, data)
    }

    /**
     * Returns null when onCreate never received a context, because localStorage is never set in
     * that case.
     */
    fun getData(): String? {
        return localStorage?.readString(KEY_CONFIG)
    }

    /**
     * Runs on the executor, so both buffers are purged after any earlier queued work such as id
     * changes.
     */
    fun purgeBuffer() {
        EventCollectionExcutor.instance().execute {
            gameClient?.purgeBuffer()
            internalClient?.purgeBuffer()
        }
    }

    companion object {
        private val TAG = "EventHub"
        /**
         * Created lazily on first sharedInstance call.
         */
        private var instance: EventHub? = null
        private val KEY_CONFIG = "config"
        private val KEY_IGG_ID = "igg_id"

        /**
         * The companion lock makes concurrent first calls share a single instance.
         */
        @Synchronized
        public fun sharedInstance(): EventHub {
            if (instance == null) {
                instance = EventHub()
            }

            return instance!!
        }
    }
}
