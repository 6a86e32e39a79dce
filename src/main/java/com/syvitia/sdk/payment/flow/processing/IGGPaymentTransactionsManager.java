/*
 * Takes store purchases, submits each to the payment gateway and, once the gateway accepts,
 * settles it with the store, running one transaction at a time from a queue. enqueue adds a
 * Transaction and records its purchase in beConsumePurchases; next moves the head of the queue
 * into current and calls submit; finish clears current and calls next, so each completion starts
 * the following transaction. submit picks the IGG ID and order payload, onSubmitted reports to the
 * state listener and chooses consume or acknowledge, and settled drops the purchase and its cached
 * order info once the store confirms. init must run before the first transaction.
 */
package com.syvitia.sdk.payment.flow.processing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumeFinishListener;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseAcknowledgement;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hands store purchases to the payment gateway, one at a time, and settles each one the gateway
 * accepts with the store: in-app purchases are consumed, subscriptions acknowledged. A purchase
 * stays in getBeConsumePurchases() until it is settled, so a failed one is tried again when the
 * purchase query finds it or the item is bought again. The payload and IGG ID sent are the ones
 * cached for the order when it was bought, else the current ones.
 */
public class IGGPaymentTransactionsManager {
    private static final String TAG = "TransactionsManager";

    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;
    private String gameId;
    /**
     * IGG ID used for a purchase that has no cached order info.
     */
    private String iggId;
    /**
     * Current game payload, used only to build an order payload when no cache exists; null until
     * setPayload is called.
     */
    private IGGPaymentPayload payload;
    private IGGPaymentTransactionStateListener listener;
    private IGGPaymentGateway gateway = new IGGPaymentGateway();
    private IGGPaymentStorage paymentStorage;
    private IGGPurchaseConsumer consumer;
    private IGGPurchaseAcknowledgement acknowledgement;
    /**
     * Purchases handed in but not yet settled, kept without duplicates by purchase id and order
     * id; only settled removes entries, and destory leaves the list as it is.
     */
    private final List<IGGPaymentClientPurchase> beConsumePurchases = new ArrayList<IGGPaymentClientPurchase>();
    /**
     * Transactions waiting to run, guarded by the instance lock together with current and
     * destroyed.
     */
    private final LinkedList<Transaction> queue = new LinkedList<Transaction>();
    /**
     * The transaction being submitted or settled; while it is non-null next starts nothing, so at
     * most one transaction runs at a time.
     */
    private Transaction current;
    /**
     * Once true, enqueue and next do nothing; nothing in this class sets it back to false.
     */
    private boolean destroyed = false;

    public IGGPaymentTransactionsManager(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId,
                                         String iggId) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.iggId = iggId;
        paymentStorage = new IGGPaymentStorage(activity);
    }

    /**
     * Must run before the first transaction: the consume and acknowledge steps in onSubmitted use
     * the objects created here.
     */
    public void init(IGGPaymentTransactionStateListener listener) {
        this.listener = listener;
        consumer = new IGGPurchaseConsumer(activity, paymentType);
        acknowledgement = new IGGPurchaseAcknowledgement(activity, paymentType);
    }

    /** Transactions still queued are dropped; the purchase query finds them again next time. */
    public synchronized void destory() {
        // A transaction already in flight still completes and calls its finish listener, but with
        // listener null its state events go unreported, and next starts nothing more.
        destroyed = true;
        listener = null;
        queue.clear();
        if (consumer != null) {
            consumer.destroy();
        }
        if (acknowledgement != null) {
            acknowledgement.destroy();
        }
    }

    public void setPayload(IGGPaymentPayload payload) {
        this.payload = payload;
    }

    /**
     * Returns a copy, so callers can iterate it while transactions add and remove entries.
     */
    public synchronized List<IGGPaymentClientPurchase> getBeConsumePurchases() {
        return new ArrayList<IGGPaymentClientPurchase>(beConsumePurchases);
    }

    public void processTransactionImmediately(IGGPaymentClientPurchase purchase) {
        processTransactionImmediately(purchase, null);
    }

    /** The listener hears whether the purchase was settled with the store. */
    public void processTransactionImmediately(IGGPaymentClientPurchase purchase,
                                              IGGPaymentClientConsumeFinishListener finishListener) {
        // true puts it at the head of the queue, ahead of waiting purchases; it does not interrupt
        // the transaction already running, and no duplicate check is made.
        enqueue(new Transaction(purchase, IGGPaymentTransactionHandleType.IMMEDIATELY, finishListener), true);
    }

    public void processTransactions(List<IGGPaymentClientPurchase> purchases) {
        // Each purchase is appended in list order as IMMEDIATELY, without the duplicate check that
        // processTransaction makes.
        for (IGGPaymentClientPurchase purchase : purchases) {
            enqueue(new Transaction(purchase, IGGPaymentTransactionHandleType.IMMEDIATELY, null), false);
        }
    }

    /** A purchase already queued or being processed is skipped. */
    public void processTransaction(IGGPaymentClientPurchase purchase) {
        // Compares against current and every queued transaction, e.g. a purchase found by two
        // query runs before the first one finished is submitted only once.
        synchronized (this) {
            if (current != null && isSame(current.purchase, purchase)) {
                return;
            }
            for (Transaction transaction : queue) {
                if (isSame(transaction.purchase, purchase)) {
                    return;
                }
            }
        }
        enqueue(new Transaction(purchase, IGGPaymentTransactionHandleType.SCHEDULED, null), false);
    }

    /**
     * Purchases match only when both purchase id and order id are equal; TextUtils.equals counts
     * two nulls as equal.
     */
    private boolean isSame(IGGPaymentClientPurchase a, IGGPaymentClientPurchase b) {
        return TextUtils.equals(a.getPurchaseId(), b.getPurchaseId()) && TextUtils.equals(a.getOrderId(), b.getOrderId());
    }

    private void enqueue(Transaction transaction, boolean first) {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            if (first) {
                queue.addFirst(transaction);
            } else {
                queue.addLast(transaction);
            }
            // Adds the purchase only if no entry with the same ids is already there, so a purchase
            // retried several times keeps one entry.
            boolean known = false;
            for (IGGPaymentClientPurchase purchase : beConsumePurchases) {
                known = known || isSame(purchase, transaction.purchase);
            }
            if (!known) {
                beConsumePurchases.add(transaction.purchase);
            }
        }
        // Called after the lock is released; next takes it again and does nothing if a transaction
        // is already running.
        next();
    }

    /**
     * Claims the head of the queue under the lock and submits it after the lock is released, so
     * gateway work and its callbacks do not hold this object's lock.
     */
    private void next() {
        Transaction transaction;
        synchronized (this) {
            if (current != null || queue.isEmpty() || destroyed) {
                return;
            }
            transaction = queue.removeFirst();
            current = transaction;
        }
        submit(transaction);
    }

    private void submit(final Transaction transaction) {
        final IGGPaymentClientPurchase purchase = transaction.purchase;
        // Cached info is looked up by order id; e.g. a purchase made before the player switched
        // accounts is still submitted with the IGG ID and payload saved when it was bought.
        IGGPaymentStorage.PurchaseInfoCache cache = paymentStorage.loadPurchaseInfo(purchase.getOrderId());
        final String purchaseIGGId = cache != null ? cache.iggId : iggId;
        String orderPayload;
        if (cache != null) {
            orderPayload = cache.payload;
        } else if (TextUtils.equals(purchase.getItemType(), "subs")) {
            orderPayload = IGGGatewayPayload.generateSubItemPayload(iggId, gameId, payload);
        } else {
            orderPayload = IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, "", payload);
        }
        String serverId = "";
        String chaId = "";
        // server_id and cha_id are read from the JSON payload for the gateway; if it does not
        // parse they stay empty and the submit still goes ahead.
        try {
            JSONObject json = new JSONObject(orderPayload);
            serverId = json.optString("server_id");
            chaId = json.optString("cha_id");
        } catch (Exception e) {
            LogUtils.e(TAG, "payload", e);
        }
        LogUtils.i(TAG, "submit " + purchase + " as " + transaction.handleType);
        // An exception while starting the submit is treated as a refusal, so current is still
        // cleared through onSubmitted and the queue keeps moving.
        try {
            gateway.submit(paymentType, purchase, gameId, purchaseIGGId, serverId, orderPayload, chaId,
                    new IGGPaymentGateway.SubmittalFinishedListener() {
                        @Override
                        public void onIGGPurchaseSubmittalFinished(boolean submitted, IGGPaymentDeliveryState deliveryState,
                                                                   IGGPaymentClientPurchase p, int retryInterval) {
                            onSubmitted(transaction, submitted, deliveryState, purchaseIGGId, retryInterval);
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "submit", e);
            onSubmitted(transaction, false, null, purchaseIGGId, 0);
        }
    }

    private void onSubmitted(final Transaction transaction, boolean submitted, IGGPaymentDeliveryState deliveryState,
                             String purchaseIGGId, int retryInterval) {
        IGGPaymentTransactionStateListener stateListener = listener;
        // A new positive interval from the gateway is stored and announced once; 0, a negative
        // value or the stored value changes nothing.
        if (retryInterval > 0 && retryInterval != paymentStorage.currentRetryInterval()) {
            paymentStorage.saveRetryInterval(retryInterval);
            if (stateListener != null) {
                stateListener.onReceivedQueryInventoryTaskInterval(retryInterval);
            }
        }
        final IGGPaymentClientPurchase purchase = transaction.purchase;
        // A refused purchase stays in beConsumePurchases; its finish listener gets the IGG_GATEWAY
        // ordinal as the error code with settled false.
        if (!submitted) {
            LogUtils.w(TAG, "gateway refused " + purchase);
            if (stateListener != null) {
                stateListener.onCommitGatewayFail(transaction.handleType, purchase);
            }
            finish(transaction, IGGException.exception("" + IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY.ordinal()), false);
            return;
        }
        if (stateListener != null) {
            stateListener.onCommitGatewaySuccess(purchase, purchaseIGGId, deliveryState);
        }
        // isConsumable, not the item type, decides the store step: consumable purchases are
        // consumed and all others acknowledged.
        if (purchase.isConsumable()) {
            consumer.consume(purchase, purchase.getSku(), new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(IGGPaymentClientPurchase consumed, boolean result) {
                    // listener is read again here because destory may have cleared it while the
                    // store call ran.
                    IGGPaymentTransactionStateListener l = listener;
                    if (result) {
                        settled(purchase);
                        if (l != null) {
                            l.onConsumeSuccess(transaction.handleType, purchase);
                        }
                    } else if (l != null) {
                        l.onConsumeFail(transaction.handleType, purchase);
                    }
                    // A failed consume leaves the purchase unsettled so a later query or purchase
                    // can retry it; either way finish releases current.
                    finish(transaction, result ? IGGException.noneException() : IGGException.exception("-1"), result);
                }
            });
        } else {
            acknowledgement.acknowledge(purchase, purchase.getSku(), new IGGPurchaseAcknowledgement.IGGAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledgeFinished(boolean result) {
                    IGGPaymentTransactionStateListener l = listener;
                    // A failed acknowledge sends no event to the state listener; only the finish
                    // listener hears "-1".
                    if (result) {
                        settled(purchase);
                        if (l != null) {
                            l.onSubItemHasCommited();
                        }
                    }
                    finish(transaction, result ? IGGException.noneException() : IGGException.exception("-1"), result);
                }
            });
        }
    }

    /**
     * Removes every entry matching the purchase, walking backwards so removals do not shift
     * indexes still to be visited, then drops the cached order info; an empty order id skips that
     * removal.
     */
    private synchronized void settled(IGGPaymentClientPurchase purchase) {
        for (int i = beConsumePurchases.size() - 1; i >= 0; i--) {
            if (isSame(beConsumePurchases.get(i), purchase)) {
                beConsumePurchases.remove(i);
            }
        }
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            paymentStorage.removePurchaseInfo(purchase.getOrderId());
        }
    }

    /**
     * The finish listener is called before current is cleared, so a transaction it enqueues waits
     * until this one is released and is then started by next.
     */
    private void finish(Transaction transaction, IGGException exception, boolean settled) {
        if (transaction.finishListener != null) {
            transaction.finishListener.onFinish(exception, settled);
        }
        synchronized (this) {
            current = null;
        }
        next();
    }

    /**
     * One queued unit of work: the purchase, how it arrived, and an optional listener told of the
     * outcome.
     */
    private static class Transaction {
        final IGGPaymentClientPurchase purchase;
        final IGGPaymentTransactionHandleType handleType;
        final IGGPaymentClientConsumeFinishListener finishListener;

        Transaction(IGGPaymentClientPurchase purchase, IGGPaymentTransactionHandleType handleType,
                    IGGPaymentClientConsumeFinishListener finishListener) {
            this.purchase = purchase;
            this.handleType = handleType;
            this.finishListener = finishListener;
        }
    }
}
