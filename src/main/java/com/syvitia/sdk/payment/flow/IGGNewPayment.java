/*
 * Runs in-app purchases and subscriptions by tying a payment client proxy, a transactions manager,
 * a transaction querier and a payment gateway together. initialize builds the querier, storage and
 * gateway, then starts the client. When onInitialized reports success, it creates the manager.
 * Pending purchases then reach the manager either through a one-off history query (SAMSUNG) or
 * through a periodic scheduler. pay, subscribeTo and fraudPay store per-order state (payType,
 * rmId, payload) that payOrSubscribe and cachePurchaseInfo read later, so these fields always
 * describe the most recent order. Callbacks from the client, manager and scheduler come back here
 * and are relayed to purchaseListener until destroy clears it.
 */
package com.syvitia.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.cache.IGGPaymentItemsCacheManager;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumeFinishListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.listener.IGGSubscriptionStateListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionHandleType;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionStateListener;
import com.syvitia.sdk.payment.flow.processing.IGGPaymentTransactionsManager;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to the client proxy, the transactions manager and the scheduler. It also implements the
 * same purchase-state interface it relays to, so each of those callbacks ends up on
 * purchaseListener.
 */
public class IGGNewPayment implements IGGPaymentClientInitializeListener,IGGPaymentClientPurchasedListener,
        IIGGPurchaseStateListener,IGGPaymentTransactionStateListener ,IGGQueryPurchasesScheduler.IGGQueryPurchasesScheduleResultListener {

    private static final String TAG = "IGGPaymentNew";
    private IGGSDKConstant.PaymentType paymentType;
    private Activity activity;
    /**
     * Downstream receiver of every event. destroy sets it to null, so each relay checks it first
     * and silently drops late events.
     */
    private IIGGPurchaseStateListener purchaseListener;
    private String gameId, IGGID;
    /**
     * payType and rmId are set by pay or fraudPay. They are read when building the in-app order
     * payload and when caching purchase info. A NORMAL order resets rmId to "".
     */
    private IGGSDKConstant.OrderType payType;
    private String rmId;
    /**
     * Created only for non-SAMSUNG payment types, and only after a successful onInitialized.
     */
    private IGGQueryPurchasesScheduler queryPurchasesSchedule;
    /**
     * Stays null until onInitialized succeeds. pay and subscribeTo null-check it before
     * setPayload. payOrSubscribe instead relies on the isAvailable gate before it touches it.
     */
    private IGGPaymentTransactionsManager manager;
    private IGGPaymentClientProxy paymentClient;
    /**
     * Set to true only by a successful onInitialized and back to false by destroy. It gates
     * purchases, onActivityResult forwarding and manager teardown.
     */
    private AtomicBoolean isAvailable = new AtomicBoolean(false);
    /**
     * Set by destroy so that an onInitialized arriving afterwards reports a setup error instead of
     * building a manager.
     */
    private boolean isFinalize = false;
    /**
     * SKU of the purchase flow currently open. It is cleared by onIGGPurchaseFinished and
     * onIGGPurchaseFailed. Scheduler results with this SKU are skipped so they are not processed
     * twice.
     */
    private String currentPurchaseingItem = "";
    private IGGNewPaymentGateway newPaymentGateway;
    private IGGTransactionQuerier transactionQuerier;
    private IGGSDKTask task = new IGGSDKTask();
    /**
     * Either "subs" or "inapp", chosen in payOrSubscribe and passed to the client purchase flow.
     */
    private String currentBillingType;
    private IGGPaymentStorage paymentStorage;
    private IGGPaymentPayload payload;

    public IGGNewPayment(Activity activity, IGGSDKConstant.PaymentType paymentType,
            String gameId, String IGGID){
        this.gameId = gameId;
        this.IGGID = IGGID;
        this.paymentType = paymentType;
        this.activity = activity;
    }

    /**
     * Must run before any purchase call. The querier, storage and gateway are created before the
     * client starts because onInitialized, cachePurchaseInfo and destroy use them.
     */
    public void initialize(IIGGPurchaseStateListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        transactionQuerier = new IGGTransactionQuerier(activity,paymentType);
        paymentStorage = new IGGPaymentStorage(activity);
        newPaymentGateway = new IGGNewPaymentGateway();
        initPaymentClient();
    }

    /**
     * The outcome of init arrives asynchronously in onInitialized.
     */
    private void initPaymentClient(){
        paymentClient = new IGGPaymentClientProxy(activity,paymentType);
        paymentClient.init(this);
    }


    /**
     * The listener is cleared first, so events raised during or after teardown go nowhere. The
     * scheduler and manager exist only when initialization succeeded, hence the isAvailable check.
     */
    public void destroy() {
        LogUtils.d(TAG,"destroy.");
        isFinalize = true;
        purchaseListener = null;
        if(isAvailable()){
            if(queryPurchasesSchedule != null){
                queryPurchasesSchedule.stop();
                queryPurchasesSchedule = null;
            }
            manager.destory();
        }
        transactionQuerier.destroy();
        destoryPaymentClient();
        // Reset last, after every component has been torn down.
        isAvailable.set(false);
    }

    private void destoryPaymentClient(){
        LogUtils.d(TAG,"Destroying PaymentClient.");
        if (paymentClient != null) {
            LogUtils.i(TAG,"IGGNewPayment destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * Queries purchase history asynchronously and reports whether any entry matches productID,
     * using the list overload below. The query exception is passed through as is.
     */
    private void hasSubscribed(final String productID, final IGGSubscriptionStateListener listener){
        transactionQuerier.query(new IGGTransactionQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> history) {
                listener.onGetSubscriptionState(e,hasSubscribed(history,productID));
            }
        });
    }

    /**
     * Stops at the first match. A null or empty history yields false.
     */
    private boolean hasSubscribed(List<IGGPaymentClientPurchase> history, String productID) {
        boolean result = false;
        if (history != null && history.size() > 0) {
            for (IGGPaymentClientPurchase purchase : history) {
                if (isSimilarSubscription(productID,purchase.getSku(),purchase.getItemType())) {
                    result =  true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Two IDs count as the same subscription when the item type is "subs" and their first 7
     * characters are equal. For example, "abcdefg1" and "abcdefg9" match. An ID of 7 characters or
     * fewer never matches, which also keeps substring(0,7) in range.
     */
    private boolean isSimilarSubscription(String productID1,String productID2,String itemType){
        return TextUtils.equals(itemType, "subs") && productID2.length()>7 && productID1.length() > 7 &&
                TextUtils.equals(productID2.substring(0,7),productID1.substring(0,7));
    }

    /**
     * Marks the order as FRAUD_REPAY with the given rmId. It goes straight to an in-app purchase
     * and skips the consumed-subscription-item check that pay performs.
     */
    public void fraudPay(String itemID, String rmId, IGGPaymentPayload payload) {
        this.payType = IGGSDKConstant.OrderType.FRAUD_REPAY;
        this.rmId = rmId;
        payOrSubscribe(itemID,false);
    }

    /**
     * Plain in-app purchase. If the cached item is flagged by isConsumedSubItem and has an
     * associated subscription ID, the gateway is asked first through preSubscribe. It still buys
     * as in-app because the flag passed there is true.
     */
    public void pay(final String itemID, IGGPaymentPayload payload) {
        this.payType = IGGSDKConstant.OrderType.NORMAL;
        this.rmId = "";
        this.payload = payload;
        if(manager!=null){
            manager.setPayload(payload);
        }
        Pair<Boolean,String> resultPair = isConsumedSubItem(itemID);
        // Both conditions are needed. A flagged item with no associated ID yields (true, "") and
        // falls through to a direct purchase.
        if(resultPair.first && !TextUtils.isEmpty(resultPair.second)){
            preSubscribe(itemID, resultPair.second,true);
        }else {
            payOrSubscribe(itemID,false);
        }
    }

    /**
     * Checks history for a similar subscription. If one exists, the listener gets the cached subs
     * item, which is null when not found in the cache, and nothing is bought. Otherwise
     * preSubscribe runs with the item as its own subscription ID, which leads to a "subs"
     * purchase.
     */
    public void subscribeTo(final String itemID, IGGPaymentPayload payload) {
        this.payload = payload;
        if(manager!=null){
            manager.setPayload(payload);
        }
        hasSubscribed(itemID, new IGGSubscriptionStateListener() {
            @Override
            public void onGetSubscriptionState(IGGException e, boolean result) {
                LogUtils.i(TAG,"hasSubscribed:" + result);
                if(result){
                    onIGGSubscriptionShouldMakeRecurringPaymentsInstead(findIGGGameSubsItemById(itemID));
                }else{
                    preSubscribe(itemID,itemID,false);
                }
            }
        });
    }

    /**
     * Scans the cached game items for a matching ID. A match counts only when category is 99 and
     * type is 1. For example, item 1001 with category 99, type 1 and associated ID 2001 gives
     * (true, "2001"). An unknown ID gives (false, "").
     */
    private Pair<Boolean,String> isConsumedSubItem(String itemId){
        // 处理一次性道具
        boolean isConsumedSubItem = false;
        String associatedSubItemId = "";
        List<IGGGameItem> gameItemList = IGGPaymentItemsCacheManager.sharedInstance().loadGameItems();
        if( gameItemList != null && gameItemList.size() >0 ){
            for(IGGGameItem item : gameItemList){
                // IDs are compared by their string form, so "1001" matches an item whose numeric
                // ID is 1001.
                if(TextUtils.equals(item.getId().toString(),itemId)){
                    if(item.getCategory() == 99 && item.getType() == 1){
                        isConsumedSubItem = true;
                        if(item.getAssociatedSubscriptionItemId() != null){
                            associatedSubItemId = item.getAssociatedSubscriptionItemId().toString();
                        }
                        break;
                    }
                }
            }
        }
        return new Pair<>(isConsumedSubItem,associatedSubItemId);
    }

    /**
     * Asks the gateway whether a subscription is available for associatedSubItemId. A false result
     * starts the purchase: as a subscription when isConsumedSubItem is false, as in-app when true.
     * A true result or a gateway error ends with distinct starting-finished errors.
     */
    private void preSubscribe(final String itemID,String associatedSubItemId,final boolean isConsumedSubItem){
        newPaymentGateway.isSubscriptionAvailable(IGGID, gameId, associatedSubItemId, new IGGNewPaymentGateway.IGGSubscriptionAvailableListener() {
            @Override
            public void onResult(IGGException e, boolean result, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
                // A successful result is marked by e.isNone(). The retry profile is not used here.
                if(e.isNone()){
                    if(!result){
                        payOrSubscribe(itemID,!isConsumedSubItem);
                    }else{
                        onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120305","10", 101));
                    }
                }else{
                    onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120310","10", 101));
                }
            }
        });
    }

    /**
     * When unavailable, it fails fast through onIGGPurchaseStartingFinished. For in-app items it
     * first lets the manager finish a pending purchase of the same SKU. Only otherwise does it
     * open a new client flow, whose result returns in onPurchased.
     */
    private void payOrSubscribe(String itemID,boolean isSubscription) {
        if(!isAvailable()){
            onIGGPurchaseStartingFinished(IGGExceptionUtils.instantiatedIGGException("120303","10"));
            return;
        }

        boolean isProcessTransaction = false;
        // Subscriptions never take the pending-purchase shortcut.
        if(!isSubscription){
            //交易处理中立即处理交易
            isProcessTransaction = processTransactionImmediatelyIfNeed(itemID);
        }
        if(!isProcessTransaction){
            LogUtils.d(TAG, "try to buy flow " + itemID);
            try{
                String orderPayload;
                if(isSubscription){
                    currentBillingType = "subs";
                    orderPayload = IGGGatewayPayload.generateSubItemPayload(IGGID,gameId, payload);
                }else{
                    currentBillingType = "inapp";
                    orderPayload = IGGGatewayPayload.generateInAppItemPayload(IGGID,payType,rmId, payload);
                }
                // Recorded before launching so that scheduler results for this SKU are skipped
                // while the flow is open.
                currentPurchaseingItem = itemID;
                // Passes an MD5 digest of "IGGID:" plus the player ID along with the order
                // payload. The client answers this object through onPurchased.
                paymentClient.purchaseFlow(itemID,currentBillingType,new MD5().getMD5ofStr("IGGID:"+IGGID),orderPayload,this);
            } catch (Exception e){
                LogUtils.e(TAG,"Error launching purchase flow. Another async operation in progress.", e);
                onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120304","10", 301),IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE,null);
            }
        }
        LogUtils.d(TAG, "out pay");
    }

    /**
     * Looks in the manager's pending-consume list for the first "inapp" entry with the same SKU.
     * If found, it hands that entry to the manager immediately and returns true, so no duplicate
     * flow is launched. Subscription entries are ignored.
     */
    private boolean processTransactionImmediatelyIfNeed(String itemID){
        List<IGGPaymentClientPurchase> purchaseList = manager.getBeConsumePurchases();
        IGGPaymentClientPurchase unconsumedPurchase = null;
        boolean isMyitem = false;
        if (purchaseList != null && purchaseList.size() > 0) {
            for (IGGPaymentClientPurchase purchase : purchaseList) {
                LogUtils.e(TAG, "The last  unconsumed product ID:" + purchase.getSku());
                if (TextUtils.equals(purchase.getItemType(),"inapp") && purchase.getSku().equals(itemID)) {
                    isMyitem = true;
                    unconsumedPurchase = purchase;
                    break;
                }
            }
        }

        if (isMyitem) {
            LogUtils.d(TAG,"you have by the item just post to igg:" + itemID);
            manager.processTransactionImmediately(unconsumedPurchase);
        }
        return isMyitem;
    }

    /**
     * Linear search of the cached subscription items by string ID. It returns null when the cache
     * is empty or has no match.
     */
    private IGGGameItem findIGGGameSubsItemById(String subsItemID){
        IGGGameItem item = null;
        List<IGGGameItem> gameItemList = IGGPaymentItemsCacheManager.sharedInstance().loadGameSubsItems();
        if( gameItemList != null && gameItemList.size() >0 ){
            for(IGGGameItem subItem : gameItemList){
                if(TextUtils.equals(subItem.getId().toString(),subsItemID)){
                    item = subItem;
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Called after a successful gateway commit. It packs the delivery state, player ID and the
     * matching cached item into a result and reports it with a none exception.
     */
    private void onIGGPurchaseFinished(IGGPaymentClientPurchase purchase,String iggId,IGGPaymentDeliveryState deliveryState){
        IGGPaymentGatewayResult gatewayResult = new IGGPaymentGatewayResult();
        gatewayResult.setDeliveryState(deliveryState);
        gatewayResult.setIGGID(iggId);
        gatewayResult.setItem(getIGGGameItemByPurchase(purchase,deliveryState));
        onIGGPurchaseFinished(IGGException.noneException(),purchase,gatewayResult);
    }

    /**
     * Returns null when deliveryState is null or the item cache is empty. The SKU is parsed as an
     * int, so "1001" finds item 1001. A non-numeric SKU logs the parse error and leaves itemId at
     * 0, so only an item with ID 0 could match.
     */
    private IGGGameItem getIGGGameItemByPurchase(IGGPaymentClientPurchase purchase,IGGPaymentDeliveryState deliveryState){
        IGGGameItem gameItem = null;
        if(deliveryState != null) {
            LogUtils.d(TAG,"item purchase state:" + deliveryState);
            List<IGGGameItem> gameItemList = IGGPaymentItemsCacheManager.sharedInstance().loadGameItems();
            if (gameItemList == null || gameItemList.size() == 0) {
                return null;
            }
            int itemId = 0;
            try {
                itemId = Integer.parseInt(purchase.getSku());
            } catch (Exception e) {
                LogUtils.e(TAG,"",e);
            }

            LogUtils.d(TAG,"itemId:" + itemId);
            for (IGGGameItem gi : gameItemList) {
                if (gi.getId().intValue() == itemId) {
                    LogUtils.d(TAG,"item type:" + gi.getType());
                    gameItem = gi;
                    break;
                }
            }
        }

        return gameItem;
    }

    // 通知准备销售结束
    @Override
    public void onIGGPurchasePreparingFinished(IGGException e) {
        // This and the following relays drop the event when destroy has already cleared the
        // listener.
        if(purchaseListener != null){
            purchaseListener.onIGGPurchasePreparingFinished(e);
        }
    }

    @Override
    public void onIGGPurchaseStartingFinished(IGGException e) {
        if(purchaseListener != null){
            purchaseListener.onIGGPurchaseStartingFinished(e);
        }
    }

    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem){
        if(purchaseListener != null){
            purchaseListener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(gameItem);
        }
    }

    @Override
    public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase purchase,IGGPaymentGatewayResult paymentResult){
        // Cleared before relaying, so later scheduler results for this SKU are processed again.
        currentPurchaseingItem = "";
        if(purchaseListener != null){
            purchaseListener.onIGGPurchaseFinished(e, purchase,paymentResult);
        }
    }

    @Override
    public void onIGGPurchaseFailed(IGGException e,IGGPayment.IGGPurchaseFailureType failureCode,IGGPaymentClientPurchase purchase){
        currentPurchaseingItem = "";
        if(purchaseListener != null){
            purchaseListener.onIGGPurchaseFailed(e,failureCode, purchase);
        }
    }

    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {
        if(purchaseListener != null){
            purchaseListener.onIGGPurchaseSuccessFromPlatfrom(purchase);
        }
    }

    /**
     * Forwards to the client only while available. It returns false in every case.
     */
    public boolean onActivityResult(int requestCode,int resultCode,Intent intent) {
        LogUtils.d("PayActivity", "onActivityResult("+requestCode+","+resultCode);
        if(isAvailable()){
            paymentClient.onActivityResult(requestCode,resultCode,intent);
        }
        return false;
    }

    @Override
    public void onReceivedQueryInventoryTaskInterval(int seconds) {
        // Only the periodic scheduler uses the interval. Under SAMSUNG the field is null and the
        // value is ignored.
        if(queryPurchasesSchedule != null){
            queryPurchasesSchedule.reset(seconds);
        }
    }

    @Override
    public void onCommitGatewayFail(IGGPaymentTransactionHandleType finishStatus, IGGPaymentClientPurchase purchase) {
        // The exception code is the decimal ordinal of IGG_GATEWAY as a string. finishStatus is
        // not passed on.
        onIGGPurchaseFailed(IGGException.exception("" + IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY.ordinal())
                ,IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY,purchase);
    }

    @Override
    public void onCommitGatewaySuccess(IGGPaymentClientPurchase paymentClientPurchase, String iggId, IGGPaymentDeliveryState state) {
        onIGGPurchaseFinished(paymentClientPurchase,iggId,state);
    }

    public IGGSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

    public boolean isAvailable(){
        return isAvailable.get();
    }

    @Override
    public void onInitialized(IGGException exception) {

        // A client that finishes setting up after destroy must not recreate the manager. The
        // caller instead hears an IAB_SETUP error.
        if(isFinalize){
            onIGGPurchasePreparingFinished(IGGExceptionUtils.instantiatedIGGException("120309","10", IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal()));
            return;
        }
        LogUtils.i(TAG,"QueryHelper startSetup Success");
        // On success, mark the object available and create the manager before anything can hand it
        // purchases.
        if(exception.isNone()){
            LogUtils.i(TAG,"QueryHelper startSetup Success e.isNone()");
            isAvailable.set(true);
            manager = new IGGPaymentTransactionsManager(activity,paymentType,gameId,IGGID);
            manager.init(this);
            // SAMSUNG does a single history query and processes the results one by one. The
            // preparing-finished event is sent only when that chain ends, which is why the check
            // below skips the immediate notification for SAMSUNG.
            if(paymentType == IGGSDKConstant.PaymentType.SAMSUNG){
                // Replaces the querier created in initialize with a new one for this query.
                transactionQuerier = new IGGTransactionQuerier(activity,paymentType);
                transactionQuerier.query(new IGGTransactionQuerier.IGGQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> history) {
                        processTransaction(history,0);
                    }
                });
            }else{
                // 开始定时查询游戏内物品清单
                queryPurchasesSchedule = new IGGQueryPurchasesScheduler(activity,paymentType);
                queryPurchasesSchedule.start(this);
            }
            if(paymentType != IGGSDKConstant.PaymentType.SAMSUNG){
                onIGGPurchasePreparingFinished(exception);
            }
        }else{
            // On failure isAvailable stays false, so any later payOrSubscribe reports the
            // unavailable error.
            onIGGPurchasePreparingFinished(exception);
            LogUtils.i(TAG,"QueryHelper startSetup Success e.isOccurred():" +  exception.getCode());
        }
    }

    /**
     * Processes purchases[index] and waits for its consume callback before moving to index+1.
     * After the last one succeeds, or at the first failure, it reports preparing finished with no
     * error. For example, with 3 entries where index 1 fails, entry 2 is never processed. A null
     * or empty list reports at once.
     */
    private void processTransaction(final List<IGGPaymentClientPurchase> purchases,final int index){
        if(purchases != null && purchases.size()>0){
            final int count = purchases.size();
            IGGPaymentClientPurchase paymentClientPurchase = purchases.get(index);
            LogUtils.d(TAG,"processTransaction paymentClientPurchase skyu:" + paymentClientPurchase.getSku());
            // Caches order info before handing the purchase to the manager, using the current
            // per-order fields.
            cachePurchaseInfo(paymentClientPurchase);
            manager.processTransactionImmediately(paymentClientPurchase, new IGGPaymentClientConsumeFinishListener() {
                @Override
                public void onFinish(IGGException e, boolean result) {
                    LogUtils.d(TAG,"manager.processTransactionImmediately onFinish:" + result);
                    if(result){
                        int result_index = index+1;
                        if(count > result_index){
                            processTransaction(purchases,result_index);
                        }else{
                            if(purchaseListener != null){
                                purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
                            }
                        }
                    }else{
                        if(purchaseListener != null){
                            purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
                        }
                    }
                }
            });
        }else{
            if(purchaseListener != null){
                LogUtils.d(TAG,"manager.processTransactionImmediately purchases null");
                purchaseListener.onIGGPurchasePreparingFinished(IGGException.noneException());
            }
        }
    }

    @Override
    public void onPurchased(final IGGException e, final List<IGGPaymentClientPurchase> purchases) {
        task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<PurchaseTaskResult>() {
            @Override
            public PurchaseTaskResult run() throws Exception {

                if (e.isNone() && purchases != null && purchases.size() > 0) {
                    LogUtils.d(TAG, "Purchase successful try to post to igg");
                    onIGGPurchaseSuccessFromPlatfrom(purchases.get(0));
                    if (purchases.size() == 1) {
                        IGGPaymentClientPurchase purchase = purchases.get(0);
                        LogUtils.i(TAG, "onPurchased:" + purchase);
                        cachePurchaseInfo(purchase);
                        manager.processTransactionImmediately(purchase);
                    } else {
                        for (IGGPaymentClientPurchase purchase : purchases) {
                            cachePurchaseInfo(purchase);
                        }
                        manager.processTransactions(purchases);
                    }
                } else if (TextUtils.equals(e.getCode(), "-3")) {// 用户取消购买
                    // A cancellation is reported as IAB_CANCELED carrying a none exception rather
                    // than an error.
                    onIGGPurchaseFailed(IGGException.noneException(),IGGPayment.IGGPurchaseFailureType.IAB_CANCELED,null);
                } else if (TextUtils.equals(e.getCode(), "-4")) {
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120913","20"),IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE,null);
                } else {
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120307","20"),IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE,null);
                }
                LogUtils.d(TAG, "out OnIabPurchaseFinishedListener");
                // The task result is always null. The result listener below acts only when the
                // task reports an exception.
                return null;
            }
        }, new IGGSDKTask.IGGSDKTaskResultListener<PurchaseTaskResult>() {
            @Override
            public void onResult(IGGException e, PurchaseTaskResult purchaseTaskResult) {
                // An exception thrown inside run, for example from the manager, ends the flow as a
                // generic IAB_PURCHASE failure.
                if(e.isOccurred()){
                    onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120307","20"),IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE,null);
                }
            }
        });
    }

    /**
     * Keys the cache entry by the purchase order ID together with the player ID and game ID. The
     * payload is always built as an in-app payload from the current payType, rmId and payload,
     * even for subscription purchases.
     */
    private void cachePurchaseInfo(IGGPaymentClientPurchase purchase) {
        String orderPayload = IGGGatewayPayload.generateInAppItemPayload(IGGID, payType, rmId, payload);
        IGGPaymentStorage.PurchaseInfoCache purchaseInfoCache = new IGGPaymentStorage.PurchaseInfoCache(purchase.getOrderId(), IGGID, gameId, orderPayload);
        paymentStorage.cachePurchaseInfo(purchaseInfoCache);
    }

    /**
     * This and the two callbacks below are left empty, so sub-item commits and consume outcomes
     * are not relayed to purchaseListener.
     */
    @Override
    public void onSubItemHasCommited() {
    }

    @Override
    public void onConsumeFail(IGGPaymentTransactionHandleType finishStatus, IGGPaymentClientPurchase purchase) {
    }

    @Override
    public void onConsumeSuccess(IGGPaymentTransactionHandleType finishStatus, IGGPaymentClientPurchase purchase) {
    }

    @Override
    public void onQueryPurchasesScheduleResult(IGGException e, List<IGGPaymentClientPurchase> list) {
        if (list != null) {
            LogUtils.i(TAG, "onQueryPurchasesScheduleResult:" + list.size());
            for (IGGPaymentClientPurchase purchase : list) {
                LogUtils.i(TAG, "onQueryPurchasesScheduleResult:" + purchase);
                if (TextUtils.equals(purchase.getSku(), currentPurchaseingItem)) {
                    continue;
                }
                manager.processTransaction(purchase);
            }
        }
    }

    /**
     * Type argument of the purchase task. run always returns null, so no instance is created in
     * this class.
     */
    private class PurchaseTaskResult{
        private IGGException exception;
        private IGGPayment.IGGPurchaseFailureType type;
        private IGGPaymentClientPurchase purchase;
        public PurchaseTaskResult(IGGException exception,IGGPayment.IGGPurchaseFailureType type,IGGPaymentClientPurchase purchase){
            this.exception = exception;
            this.type = type;
            this.purchase = purchase;
        }
    }
}
