/*
 * Keeps one shared instance holding the latest non-empty in-app and subscription item lists; the
 * save methods fill them and the load methods return them, singly or merged.
 */
package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages payable items cache.
 */
public class IGGPaymentItemsCacheManager {
    private static final String TAG = "CacheLoadingManager";

    private static IGGPaymentItemsCacheManager instance;
    private List<IGGGameItem> gameInAppItems;//store InApp payable items
    private List<IGGGameItem> gameSubsItems;//store subscription payable items

    private IGGPaymentItemsCacheManager() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static IGGPaymentItemsCacheManager sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentItemsCacheManager();
        }
        return instance;
    }

    public List<IGGGameItem> loadGameItems() {
        if (gameInAppItems == null || gameInAppItems.size() == 0) {
            LogUtils.i(TAG, "load gameInAppItems warning:list of item is null");
        }
        // Returns the stored list itself, or null if no non-empty list was ever saved.
        return gameInAppItems;
    }

    public List<IGGGameItem> loadGameSubsItems() {
        if (gameSubsItems == null || gameSubsItems.size() == 0) {
            LogUtils.i(TAG, "load gameSubsItems warning:list of item is null");
        }
        return gameSubsItems;
    }

    public List<IGGGameItem> loadAllGameItems() {
        // Subscription items come first: two of each yields four, subscriptions at indexes 0–1.
        // Empty when neither list is set.
        List<IGGGameItem> allGameItems = new ArrayList<>();
        if (gameSubsItems != null && gameSubsItems.size() > 0)
            allGameItems.addAll(gameSubsItems);

        if (gameInAppItems != null && gameInAppItems.size() > 0)
            allGameItems.addAll(gameInAppItems);

        return allGameItems;
    }

    public void saveGameItems(List<IGGGameItem> gameInAppItems) {
        // A null or empty list is only logged, so any previously saved list stays.
        if (gameInAppItems == null || gameInAppItems.size() == 0) {
            LogUtils.i(TAG, "save gameInAppItems warning:list of item is null");
            return;
        }
        // Stores the caller's list by reference, not a copy.
        this.gameInAppItems = gameInAppItems;
    }

    public void saveGameSubsItems(List<IGGGameItem> gameSubsItems) {
        if (gameSubsItems == null || gameSubsItems.size() == 0) {
            LogUtils.i(TAG, "save gameSubsItems warning:list of item is null");
            return;
        }
        this.gameSubsItems = gameSubsItems;
    }
}
