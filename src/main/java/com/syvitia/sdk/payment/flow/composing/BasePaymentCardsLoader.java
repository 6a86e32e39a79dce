/*
 * Fetches a channel's payment item list through IGGPaymentService and turns the JSON reply into a
 * Result that holds subscription items, in-app items and a purchase-limit bit mask. Subclasses
 * implement loadItems. They start the service request and pass an IGGServiceResultListener, whose
 * onFinish hands the raw text to parseResult. Service failures are sorted by code into network,
 * response-data or unknown callbacks. Every outcome reaches the caller through
 * IGGPaymentCardsLoadedListener, with a null Result whenever the error is set.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付卡信息加载器
 */
public abstract class BasePaymentCardsLoader {
    private static final String TAG = "BasePaymentCardsLoader";

    /**
     * Each loader instance creates its own service object, and subclasses use it to send the
     * request.
     */
    protected IGGPaymentService service = new IGGPaymentService();

    protected String IGGID;
    protected String channelName;


    public BasePaymentCardsLoader(String iggID, String channelName) {
        IGGID = iggID;
        this.channelName = channelName;
    }


    public abstract void loadItems(IGGPaymentCardsLoadedListener listener);


    /**
     * Expects an object with error.code and a data object. A code other than 0 is reported with
     * that code attached. Any missing key or malformed JSON lands in the catch and is reported as
     * a generic parse error, so a partial Result is never delivered.
     */
    protected void parseResult(String response, IGGPaymentCardsLoadedListener listener) {
        try {
            JSONObject result = new JSONObject(response);

            JSONObject error = result.getJSONObject("error");
            int code = error.getInt("code");
            // 0: 成功
            if (code != 0) {
                IGGException exception = IGGExceptionUtils.instantiatedIGGException("120104", "10", code);
                listener.onPaymentCardsLoaded(exception, null);
                return;
            }

            JSONObject data = result.getJSONObject("data");

            // All three parts must parse before the listener is called; a failure in any of them
            // discards the others.
            int purchaseLimitation = parseLimitation(data);
            ArrayList<IGGGameItem> iggGameSubItems = parseSubsItems(data);
            ArrayList<IGGGameItem> iggGameItems = parseInAppItems(data);

            listener.onPaymentCardsLoaded(IGGException.noneException(), new Result(iggGameSubItems, iggGameItems, purchaseLimitation));
        } catch (Exception e) {
            LogUtils.e(TAG, "load items!", e);
            listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120103", "20"), null);
        }
    }


    private ArrayList<IGGGameItem> parseSubsItems(JSONObject data) throws JSONException {
        // The value is read as a string and then parsed separately as a JSON array.
        String subsCardData = data.getString("sub_card");
        return parseCards(subsCardData);
    }

    private ArrayList<IGGGameItem> parseInAppItems(JSONObject data) throws JSONException {
        String cardData = data.getString("card_data");
        return parseCards(cardData);
    }

    /**
     * Builds one item per array element, in order. An empty array yields an empty list, not null,
     * and one bad element throws and fails the whole parse.
     */
    private ArrayList<IGGGameItem> parseCards(String cardData) throws JSONException {
        JSONArray cards = new JSONArray(cardData);
        ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
        for (int index = 0; index < cards.length(); index++) {
            JSONObject card = cards.getJSONObject(index);
            IGGGameItem item = IGGGameItem.createFromJSON(card);
            items.add(item);
        }

        return items;
    }


    private int parseLimitation(JSONObject data) throws JSONException {
        // Starts at the None value and ORs in one flag per true key, so both keys true gives None
        // | User | Device. Both keys must be present, or getBoolean throws.
        int limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();

        // If the customer is restricted from making this purchase
        boolean ifUserLimit = data.getBoolean("user_limit");
        if (ifUserLimit) {
            limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
        }
        LogUtils.i(TAG, "user_limit=>" + ifUserLimit);

        // If the device is restricted from making this purchase
        boolean ifDeviceLimit = data.getBoolean("device_limit");
        if (ifDeviceLimit) {
            limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
        }
        LogUtils.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);

        return limitation;
    }


    /**
     * Holds one parse result; purchaseLimit is the bit mask built by parseLimitation.
     */
    public class Result {
        private ArrayList<IGGGameItem> gameSubsItems;
        private ArrayList<IGGGameItem> gameInAppItems;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> gameSubsItem, ArrayList<IGGGameItem> gameInAppItems, int purchaseLimit) {
            this.gameSubsItems = gameSubsItem;
            this.gameInAppItems = gameInAppItems;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return gameSubsItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return gameInAppItems;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }


    /**
     * Splits the service callback. A result without an error goes to onFinish with the raw
     * response; otherwise the error code picks one of three handlers, so exactly one abstract
     * method runs per callback.
     */
    protected static abstract class IGGServiceResultListener implements IGGPaymentService.PaymentItemsListener {
        @Override
        public void onPaymentItemsLoadFinished(IGGException error, String response) {
            if (!error.isOccurred()) {
                onFinish(response);
                return;
            }

            parseException(error);
        }


        private void parseException(IGGException error) {
            // If the code can't be read as an integer, it stays 0 and falls to onUnknownError. For
            // example, 6000 goes to onNetError and 5001 goes to onResponseDataError.
            int codeNumber = 0;
            try {
                codeNumber = error.getCodeInteger();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

            // 4000/6000: network errors, 5000/5001: response data errors
            switch (codeNumber) {
                case 4000:
                case 6000:
                    onNetError(error);
                    break;
                case 5000:
                case 5001:
                    onResponseDataError(error);
                    break;
                default:
                    onUnknownError(error);
                    break;
            }
        }


        public abstract void onFinish(String response);

        public abstract void onNetError(IGGException error);

        public abstract void onUnknownError(IGGException error);

        public abstract void onResponseDataError(IGGException error);
    }


    /**
     * loadedResult is non-null only when error reports that no error occurred.
     */
    public interface IGGPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(IGGException error, Result loadedResult);
    }
}
