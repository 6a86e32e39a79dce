/*
 * Bridges Unity purchase calls to one IGGPayment instance held in static state, and reports every
 * outcome back to Unity as a JSON string. InitPayment must run first. It parses the server ID,
 * replaces any existing payment object and initializes it. Only a successful preparation sets
 * sPrepared to true and loads the item list automatically. Buy, Subscribe, LoadItems and
 * HandleActivityResult all return early until sPayment is set and sPrepared is true. Purchases are
 * further gated by checkPurchaseLimit, which reports a device or user cap to Unity instead of
 * paying.
 */
package com.syvitia.sdk.unity;

import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWrapper
{
    /**
     * Shared by every static entry point; null before InitPayment and after DestroyPayment.
     */
    static IGGPayment sPayment;
    /**
     * True only after the current payment object has reported a successful preparation. It is
     * reset whenever that object is destroyed, so the flag never carries over to a new instance.
     */
    static boolean sPrepared;
    /**
     * Parsed once in InitPayment and copied into every payload built by createPayload.
     */
    private static int sServerId;

    public static void InitPayment(String serverId)
    {
        Log.d("Payment", "InitPayment with server ID : " + serverId);
        // Integer.parseInt throws NumberFormatException on a non-numeric ID, before any existing
        // payment object is touched.
        sServerId = Integer.parseInt(serverId);

        // Destroys the previous instance so re-initializing leaves only one payment object
        // listening. sPrepared is cleared because the new instance has not prepared yet.
        if (sPayment != null)
        {
            sPayment.destroy();
            sPrepared = false;
        }

        // Reads the game ID and the current session's IGG ID at this moment, so the session must
        // already hold the intended user.
        sPayment = new IGGPayment(UnityPlayer.currentActivity, IGGSDK.kungfu().getGameId(), IGGSession.currentSession.getIGGId(), true);
        sPayment.initialize(new IGGPayment.IGGPurchaseListener()
        {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e)
            {
                // On a preparation error nothing is reported to Unity and sPrepared stays false,
                // so later Buy, Subscribe and LoadItems calls do nothing.
                if (e.isNone())
                {
                    sPrepared = true;
                    LoadItems();
                }
            }

            @Override
            public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase iggPaymentClientPurchase, IGGPaymentGatewayResult iggPaymentGatewayResult)
            {
                // Success is reported with empty hint and error strings; the purchase and gateway
                // result objects are not forwarded.
                NotifyPurchaseFinish(true, "", "");
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType iggPurchaseFailureType, IGGPaymentClientPurchase iggPaymentClientPurchase)
            {
                // The callback name goes into the hint field so Unity can tell which path fired.
                // The error code is empty when the exception reports no occurrence.
                NotifyPurchaseFinish(false, "onIGGPurchaseFailed", e.isOccurred() ? e.getCode() : "");
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e)
            {
                // This path reports Success false even when the exception reports no error.
                NotifyPurchaseFinish(false, "onIGGPurchaseStartingFinished", e.isOccurred() ? e.getCode() : "");
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem iggGameItem)
            {
                // Sent straight through UnityPlayer rather than IggSdkUtility.SendMessage, with
                // the item ID converted to a plain string.
                UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "SubscriptionShouldReplace", iggGameItem.getId().toString());
            }
        });
    }

    public static void DestroyPayment()
    {
        if (sPayment != null)
        {
            sPayment.destroy();
            sPayment = null;
            sPrepared = false;
        }
    }

    public static void LoadItems()
    {
        // Also called from the preparation callback, so a manual call before preparation is simply
        // ignored.
        if (sPayment == null || !sPrepared)
        {
            return;
        }

        // Set before loading so the items carry a third-platform price and currency code, which
        // ParsePaymentItem reads.
        IGGPaymentConfigure.sharedInstance().setGetThirdPlatormPrice(true);
        sPayment.loadItems(new IGGPayment.IGGPaymentItemsListener()
        {
            @Override
            public void onPaymentItemsLoadFinished(IGGException iggException, List<IGGGameItem> list)
            {
                // The load exception is not inspected, so a failed load still sends whatever list
                // arrives, with Cache false.
                PaymentWrapper.HandlePaymentItems(list, false);
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> list)
            {
                // The cached list is reported with Cache true, so Unity may receive
                // LoadPaymentItems twice for one load: once cached and once fresh.
                PaymentWrapper.HandlePaymentItems(list, true);
            }
        });
    }

    /**
     * Builds {"Cache": bool, "Items": [...]}. A null list yields an empty array; for example, a
     * cache callback with null sends {"Cache":true,"Items":[]}.
     */
    static void HandlePaymentItems(List<IGGGameItem> items, boolean isCache)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("Cache", isCache);
            JSONArray itemsArray = new JSONArray();
            if (items != null)
            {
                for (IGGGameItem item : items)
                {
                    itemsArray.put(ParsePaymentItem(item));
                }
            }
            retObj.put("Items", itemsArray);
        }
        catch (JSONException ignored)
        {
        }

        UnityPlayer.UnitySendMessage(IggSdkUtility.IGG_SDK_PLUGIN_OBJECT, "LoadPaymentItems", retObj.toString());
    }

    /**
     * Any exception while reading a field, such as a missing purchase object, stops the filling.
     * Unity then receives only the fields put before the failure.
     */
    static JSONObject ParsePaymentItem(IGGGameItem item)
    {
        JSONObject itemObj = new JSONObject();
        try
        {
            itemObj.put("Id", item.getId());
            itemObj.put("Type", item.getType());
            itemObj.put("Category", item.getCategory());
            itemObj.put("Title", item.getTitle());
            itemObj.put("Flag", item.getFlag());
            itemObj.put("Point", item.getPoint());
            itemObj.put("FreePoint", item.getFreePoint());
            itemObj.put("Memo", item.getPurchase().getMemo());
            itemObj.put("Price", item.getPurchase().getThirdPlatformCurrencyPrice());
            itemObj.put("CurrencyCode", item.getPurchase().getThirdPlatformPriceCurrencyCode());
        }
        catch (Exception ignore)
        {
        }

        return itemObj;
    }

    /**
     * Shape is {"Success", "CallbackName", "ErrorCode"}, sent through IggSdkUtility.SendMessage as
     * OnPurchaseFinish.
     */
    static void NotifyPurchaseFinish(boolean success, String hint, String error)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("Success", success);
            retObj.put("CallbackName", hint);
            retObj.put("ErrorCode", error);
        }
        catch (Exception ignore)
        {
        }

        IggSdkUtility.SendMessage("OnPurchaseFinish", retObj.toString());
    }

    public static void Buy(String productId, String itemMallId)
    {
        // Order matters: checkPurchaseLimit dereferences sPayment, so the null and prepared checks
        // must short-circuit first. When a limit is hit, Unity gets OnPurchaseLimit and no
        // purchase starts.
        if (sPayment == null || !sPrepared || !checkPurchaseLimit())
        {
            return;
        }

        sPayment.pay(productId, createPayload(itemMallId));
    }

    public static void Subscribe(String productId)
    {
        if (sPayment == null || !sPrepared || !checkPurchaseLimit())
        {
            return;
        }

        // Subscriptions always use the item mall ID "0" in their payload.
        sPayment.subscribeTo(productId, createPayload("0"));
    }

    private static IGGPaymentPayload createPayload(String itemMallId)
    {
        // Each payload carries the server ID from InitPayment plus an "itemmallid" entry.
        IGGPaymentPayload payload = new IGGPaymentPayload("", sServerId);
        payload.setValue("itemmallid", itemMallId);

        return payload;
    }

    /**
     * Compares the limit value with each enum value in turn. Both caps report (true, true), device
     * only reports (true, false) and user only reports (false, true). Any other value means no
     * limit and returns true.
     */
    static boolean checkPurchaseLimit()
    {
        Log.d("checkPurchaseLimit", "checkPurchaseLimit value = " + sPayment.getPurchaseLimit());
        if (sPayment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue())
        {
            // 设备与用户的支付次数均已达上限。
            onPurchaseLimit(true, true);
            return false;
        } else if (sPayment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue())
        {
            // 该 Device ID 下的支付次数已达上限。
            onPurchaseLimit(true, false);
            return false;
        } else if (sPayment.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue())
        {
            // UID 下的支付次数已达上限。
            onPurchaseLimit(false, true);
            return false;
        } else
        {
            //未发现支付限制，可以正常使用 IGGPayment 支付物品
            return true;
        }
    }

    /**
     * Sends {"Device": bool, "User": bool} as OnPurchaseLimit.
     */
    static void onPurchaseLimit(boolean device, boolean user)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("Device", device);
            retObj.put("User", user);
        }
        catch (Exception ignore)
        {
        }

        IggSdkUtility.SendMessage("OnPurchaseLimit", retObj.toString());
    }

    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false lets UnityActivity fall through to the base class handler; a null Intent
        // is never passed to the payment object.
        if (sPayment == null || !sPrepared || data == null)
        {
            return false;
        }
        return sPayment.onActivityResult(requestCode, resultCode, data);
    }
}
