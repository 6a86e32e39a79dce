/*
 * Runs one item-loading pass at a time. It fetches cards through IGGPaymentGoogleCardsLoader,
 * optionally adds store prices through IGGPaymentItemsComposer, caches the items and hands the
 * merged list to an IIGGLoadItemsListener. Failures are retried on a Timer, and on the first
 * failure of a pass the cached items are delivered first. isLoading blocks overlapping passes and
 * isInterrupted records destroy; teardown happens at once when idle, or otherwise through the next
 * callback or timer task.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.IGGPaymentItemsCacheManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 支付道具信息加载管理器
 */
public class IGGPaymentItemsLoadingManager implements BasePaymentCardsLoader.IGGPaymentCardsLoadedListener, IGGPaymentItemsComposer.IGGPaymentCardsComposedListener {
    private static final String TAG = "ItemsLoadingManager";
    /**
     * Counts failures in the current pass; loadFinish resets it to 0.
     */
    private int count = 0;
    private Timer timer;
    /**
     * Holds the last successful card result. Unlike loadedCards, it survives loadFinish, so
     * getPurchaseLimit still answers after a pass ends.
     */
    private BasePaymentCardsLoader.Result cacheLoadedCards;
    /**
     * Non-null from card arrival until loadFinish, which lets a retry skip straight to pricing.
     */
    private BasePaymentCardsLoader.Result loadedCards;//It is transmitted between methods.

    private IGGPaymentGoogleCardsLoader cardsLoader;
    private IGGPaymentItemsComposer composer;

    // 是否正在处理加载流程(true为正在处理)
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    // 是否应该中断正在处理流程(true为应该中断)
    private AtomicBoolean isInterrupted = new AtomicBoolean(false);

    private IIGGLoadItemsListener listener;
    private boolean isGetThirdPlatormPrice;


    public IGGPaymentItemsLoadingManager(Activity context, IGGSDKConstant.PaymentType userSelectPayType, String IGGID, String channelName, boolean isGetThirdPlatormPrice) {
        this.isGetThirdPlatormPrice = isGetThirdPlatormPrice;
        timer = new Timer();
        composer = new IGGPaymentItemsComposer(context, userSelectPayType);
        cardsLoader = new IGGPaymentGoogleCardsLoader(IGGID, channelName);

    }


    /**
     * Returns false and ignores the listener if a pass is running or destroy was called; otherwise
     * the listener is kept for this pass only.
     */
    public boolean loadItems(IIGGLoadItemsListener listener) {
        if (isLoading.compareAndSet(false, true) && !isInterrupted.get()) {
            this.listener = listener;

            loadItemsInternal();

            return true;
        }
        return false;
    }


    public void destroy() {
        // While a pass is running, teardown is left to that pass: its finish or retry path sees
        // isInterrupted and calls destroyInternal.
        if (isInterrupted.compareAndSet(false, true) && !isLoading.get()) {
            destroyInternal();
        }
    }


    public int getPurchaseLimit() {
        return cacheLoadedCards != null ? cacheLoadedCards.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
    }

    public void setGetGooglePlayPrice(boolean isGetThirdPlatormPrice) {
        this.isGetThirdPlatormPrice = isGetThirdPlatormPrice;
    }

    private void loadItemsInternal() {

        // Cards survive from an earlier attempt of this pass only when pricing failed, so the
        // retry repeats pricing without fetching the cards again.
        if (loadedCards != null) {
            composeIfNeed();

        } else {
            loadItems();
        }
    }


    private void loadItems() {

        cardsLoader.loadItems(this);

    }


    //Loading the callback of the channel.
    @Override
    public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result loadedResult) {
        //Success
        if (!error.isOccurred()) {
            loadedCards = loadedResult;
            cacheLoadedCards = loadedResult;
            // Cards are cached before pricing, so the cache holds them even if pricing later
            // fails.
            cacheResult(loadedCards.getIGGGameSubItems(), loadedCards.getIGGGameItems());
            composeIfNeed();
            return;
        }

        LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + count );

        // Runs before retryLoad increments count, so cached items are sent only on the first
        // failure of a pass.
        onLoadCachePaymentItemsFinished();
        //Retry on failure until the retry limit is reached.
        boolean willRetry = retryLoad();
        if (!willRetry) {
            //Notifies the upper layer that the load failed.
            onPaymentItemsLoadFinished(error, null, null);
        }
    }


    //Decide whether to query third-party prices for the loaded items.
    private void composeIfNeed() {
        ArrayList<IGGGameItem> gameItems = loadedCards.getIGGGameItems();
        ArrayList<IGGGameItem> gameSubItems = loadedCards.getIGGGameSubItems();

        //Third-party prices are only queried when enabled and there are items.
        if (isGetThirdPlatormPrice && ( (gameItems != null && gameItems.size() > 0) || (gameSubItems != null && gameSubItems.size() > 0)) ) {
            composer.compose(gameSubItems, gameItems, IGGPaymentItemsLoadingManager.this);
        } else {
            onPaymentItemsLoadFinished(IGGException.noneException(), gameSubItems, gameItems);
        }
    }


    //Third-party price callback
    @Override
    public void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {

        if (!error.isOccurred()) {
            //Cache the items and notify the upper layer.
            cacheResult(gameSubsItems, gameInAppItems);

            onPaymentItemsLoadFinished(error, gameSubsItems, gameInAppItems);
        } else {

            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + count );
            onLoadCachePaymentItemsFinished();
            //An error occurred when you get a third party price.
            boolean willRetry = retryLoad();
            // Without a retry, the items are returned to the upper layer as they are.
            if (!willRetry) {
                // The error is replaced with no error, so the listener still gets the cards,
                // possibly without store prices.
                onPaymentItemsLoadFinished(IGGException.noneException(), gameSubsItems, gameInAppItems);
            }
        }

        LogUtils.i(TAG, "compose end");
    }


    private void cacheResult(List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        IGGPaymentItemsCacheManager.sharedInstance().saveGameItems(gameInAppItems);
        IGGPaymentItemsCacheManager.sharedInstance().saveGameSubsItems(gameSubsItems);
    }


    /**
     * Failures 1 and 2 retry after 3 s, failures 3 to 9 retry after 20 s, and the 10th failure
     * returns false so the caller reports the final result, giving at most 9 retries per pass.
     * After destroy, it tears down and returns false without retrying.
     */
    private boolean retryLoad() {
        if (isInterrupted.get()) {
            destroyInternal();
            return false;
        }

        count = count + 1;
        if (count == 10) {
            return false;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // The task runs on the Timer's thread, so the retried pass continues there.
                if (!isInterrupted.get()) {
                    loadItemsInternal();
                } else {
                    // Ends the pass without notifying the listener when destroy happened during
                    // the wait.
                    loadFinish();
                    destroyInternal();
                }
            }
        };

        if (count < 3) {
            timer.schedule(task, 3000);
        } else {
            timer.schedule(task, 20 * 1000);
        }

        return true;
    }

    private void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        LogUtils.i(TAG, "onLoadFinished");
        // After destroy, the listener is skipped but the pass is still closed, so isLoading
        // returns to false.
        if (listener != null && !isInterrupted.get()) {
            LogUtils.i(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, mergeGameItems(gameSubsItems, gameInAppItems));
        }
        if (isInterrupted.get()) {
            destroyInternal();
        }
        loadFinish();
    }


    private void onLoadCachePaymentItemsFinished() {
        if (count==0 && listener != null && !isInterrupted.get()) {
            IGGPaymentItemsCacheManager manager = IGGPaymentItemsCacheManager.sharedInstance();
            listener.onLoadCachePaymentItemsFinished(manager.loadAllGameItems());
        }
    }

    private void loadFinish() {
        listener = null;
        count = 0;
        loadedCards = null;
        isLoading.set(false);
    }


    /**
     * A cancelled Timer drops pending retries and cannot schedule again, so this manager cannot
     * retry after teardown.
     */
    private void destroyInternal() {
        composer.destroy();
        timer.cancel();
    }

    /**
     * Subscription items come first, then in-app items. Null or empty lists add nothing, and the
     * result is never null.
     */
    private List<IGGGameItem> mergeGameItems(List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        List<IGGGameItem> gameItems = new ArrayList<IGGGameItem>();
        if (gameSubsItems != null && gameSubsItems.size() > 0) {
            gameItems.addAll(gameSubsItems);
        }

        if (gameInAppItems != null && gameInAppItems.size() > 0) {
            gameItems.addAll(gameInAppItems);
        }
        return gameItems;
    }

}
