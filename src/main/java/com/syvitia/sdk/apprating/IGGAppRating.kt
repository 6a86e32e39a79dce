/*
 * Turns an app rating status into one of four caller outcomes: disabled, error, minimized mode or
 * standard mode. Unless the mode is Disable, it first looks up the distributor's app store through
 * IGGAppRatingService, using the game ID from a replaceable compat proxy. It then wraps that store
 * in the rating object for the mode.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.bean.IGGAppRatingMode
import com.syvitia.sdk.bean.IGGAppRatingStatus
import com.syvitia.sdk.error.IGGException

/**
 * 根据评价状态的模式, 获取分发商应用商店后回调开发者对应的评价模式
 */
class IGGAppRating(private val appRatingStatus: IGGAppRatingStatus) {
    private val service: IGGAppRatingService = IGGAppRatingService()
    /**
     * Starts as the session-backed default and is dereferenced with !! when a request runs, so
     * call setCompatProxy before requestReview.
     */
    private var proxy: IGGAppRatingCompatProxy? = IGGAppRatingDefaultCompatProxy()

    interface IGGAppRatingListener {
        fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    interface IGGRequestReviewListener {
        fun onDisabled(appRatingStatus: IGGAppRatingStatus)
        fun onError(exception: IGGException)
        fun onMinimizedModeEnabled(minimizedAppRating: IGGMinimizedAppRating)
        fun onStarndardModeEnabled(starndardAppRating: IGGStarndardAppRating)
    }

    fun setCompatProxy(proxy: IGGAppRatingCompatProxy) {
        this.proxy = proxy
    }

    /**
     * Passes an empty distributor name, and requestReview uses only this lookup.
     */
    private fun getDefaultDistributorAppStore(listener: IGGAppRatingListener) {
        getDistributorAppStore("", listener)
    }

    private fun getDistributorAppStore(distributorName: String, listener: IGGAppRatingListener) {
        service.requestDistributorAppStore(proxy!!.getGameId(), distributorName,
            object : IGGAppRatingService.IGGAppRatingServiceListener {
                override fun onResponse(
                    exception: IGGException,
                    appStore: IGGDistributorAppStore?
                ) {
                    listener.onFinish(exception, appStore)
                }
            })
    }

    /**
     * 请求评价
     * @param listener 回调类
     */
    fun requestReview(listener: IGGRequestReviewListener) {
        // Disable mode reports at once and makes no network request.
        if (appRatingStatus.mode == IGGAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
        } else {
            getDefaultDistributorAppStore(object : IGGAppRatingListener {
                override fun onFinish(
                    exception: IGGException,
                    appStore: IGGDistributorAppStore?
                ) {
                    // A store is used only if there is no exception and the store is non-null;
                    // otherwise the exception goes to onError, even when isOccurred is false.
                    if (!exception.isOccurred && appStore != null) {
                        // The proxy is read again here, at callback time, and handed to the
                        // standard rating.
                        if (appRatingStatus.mode === IGGAppRatingMode.Standard) {
                            listener.onStarndardModeEnabled(
                                IGGStarndardAppRating(
                                    appStore, proxy!!
                                )
                            )
                        } else {
                            // Every mode other than Disable and Standard ends here, so a new mode
                            // value would get the minimized rating.
                            listener.onMinimizedModeEnabled(IGGMinimizedAppRating(appStore))
                        }
                    } else {
                        listener.onError(exception)
                    }
                }
            })
        }
    }

}
