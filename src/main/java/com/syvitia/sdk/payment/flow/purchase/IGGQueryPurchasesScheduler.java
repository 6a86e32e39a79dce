/*
 * Polls a transaction querier on a java.util.Timer and passes each result on while polling is
 * active. start creates the querier and a repeating QueryPurchasesTask, whose runs call query with
 * this object as the callback. reset replaces the task and timer with a new period, and stop
 * cancels both and destroys the querier. The isStarting flag links these paths: it blocks a second
 * start and drops results that arrive after stop.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQueryPurchasesScheduler implements IGGTransactionQuerier.IGGQueryTransactionListener{

    private static final String TAG = "QueryPurchasesSchedule";
    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;
    private Timer queryUnConsumePuchaseTimer;
    private TimerTask queryUnConsumePuchaseTask;
    private AtomicBoolean isStarting;
    private IGGQueryPurchasesScheduleResultListener queryPurchasesScheduleResultListener;
    private IGGTransactionQuerier transactionQuerier;
    private IGGPaymentStorage paymentStorage;

    public IGGQueryPurchasesScheduler(Activity activity, IGGSDKConstant.PaymentType paymentType){
        isStarting = new AtomicBoolean(false);
        paymentStorage = new IGGPaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(IGGQueryPurchasesScheduleResultListener listener){
        // compareAndSet lets only one caller start polling; a repeat call while running returns
        // without replacing the listener or timer.
        if (!isStarting.compareAndSet(false, true)){
            return;
        }
        int interval = paymentStorage.currentRetryInterval();
        // A stored interval of 0 falls back to 30 seconds, so the first query runs at once and
        // then every 30000 ms.
        if (interval == 0) {
            interval = 30;
        }
        this.queryPurchasesScheduleResultListener = listener;
        transactionQuerier = new IGGTransactionQuerier(activity, paymentType);
        queryUnConsumePuchaseTask = new QueryPurchasesTask();
        queryUnConsumePuchaseTimer = new Timer();
        queryUnConsumePuchaseTimer.schedule(queryUnConsumePuchaseTask, 0,
                interval * 1000);
    }

    public void reset(int retryInterval){
        // Does nothing before start or after stop, because those fields are null then; the querier
        // and listener are kept.
        if (queryUnConsumePuchaseTask != null && queryUnConsumePuchaseTimer != null ){
            queryUnConsumePuchaseTask.cancel();
            queryUnConsumePuchaseTimer.cancel();
            LogUtils.i(TAG, "retryInterval:" + retryInterval);
            queryUnConsumePuchaseTask = new QueryPurchasesTask();
            queryUnConsumePuchaseTimer = new Timer();
            // Unlike start, the first run waits a full period: reset(60) queries after 60000 ms
            // and then every 60000 ms. Timer rejects a non-positive period, so retryInterval must
            // be above 0.
            queryUnConsumePuchaseTimer.schedule(queryUnConsumePuchaseTask, retryInterval * 1000,
                    retryInterval * 1000);
        }
    }


    public void stop(){
        // Cleared before cancelling so a query already in flight reports nothing to the listener.
        isStarting.set(false);
        if (queryUnConsumePuchaseTask != null) {
            queryUnConsumePuchaseTask.cancel();
        }

        if (queryUnConsumePuchaseTimer != null) {
            queryUnConsumePuchaseTimer.cancel();
        }
        queryUnConsumePuchaseTask = null;
        queryUnConsumePuchaseTimer = null;
        if (transactionQuerier != null) {
            transactionQuerier.destroy();
        }
    }

    @Override
    public void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        if (queryPurchasesScheduleResultListener == null || !isStarting.get()) {
            return;
        }
        queryPurchasesScheduleResultListener.onQueryPurchasesScheduleResult(exception, purchases);
    }

    private class QueryPurchasesTask extends TimerTask{
        @Override
        public void run() {
            try {
                LogUtils.d(TAG, "QueryInventory");
                transactionQuerier.query(IGGQueryPurchasesScheduler.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public interface IGGQueryPurchasesScheduleResultListener{
        void onQueryPurchasesScheduleResult(IGGException exception, List<IGGPaymentClientPurchase> purchases);
    }
}
