/*
 * Fetches three support URLs from the shared IGGURLBundle: live chat, payment live chat and
 * service ticket. Each is reported to Unity under its own message name. Every query is
 * asynchronous, and each listener builds the same {"IsSuccess", "URL"} JSON shape, so Unity tells
 * the three apart only by message name.
 */
package com.syvitia.sdk.unity;

import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlBundleWrapper
{
    public static void QueryLiveChat()
    {
        IGGURLBundle.sharedInstance().livechatURL(new IGGURLBundle.IGGURLBundleListener()
        {
            @Override
            public void onComplete(IGGException e, String s)
            {
                JSONObject retObj = new JSONObject();
                try
                {
                    // IsSuccess is the inverse of isOccurred. A null URL leaves the "URL" key out,
                    // since JSONObject.put with a null value removes the key.
                    retObj.put("IsSuccess", !e.isOccurred());
                    retObj.put("URL", s);
                }
                catch (JSONException ignore)
                {
                }

                IggSdkUtility.SendMessage("UrlBundleLiveChat", retObj.toString());
            }
        });
    }

    public static void QueryPaymentLiveChat()
    {
        IGGURLBundle.sharedInstance().paymentLivechatURL(new IGGURLBundle.IGGURLBundleListener()
        {
            @Override
            public void onComplete(IGGException e, String s)
            {
                JSONObject retObj = new JSONObject();
                try
                {
                    // Same shape as the live chat result, sent as UrlBundlePaymentLiveChat.
                    retObj.put("IsSuccess", !e.isOccurred());
                    retObj.put("URL", s);
                }
                catch (JSONException ignore)
                {
                }

                IggSdkUtility.SendMessage("UrlBundlePaymentLiveChat", retObj.toString());
            }
        });
    }

    public static void QueryTicket()
    {
        IGGURLBundle.sharedInstance().serviceURL(new IGGURLBundle.IGGURLBundleListener()
        {
            @Override
            public void onComplete(IGGException e, String s)
            {
                JSONObject retObj = new JSONObject();
                try
                {
                    // Same shape; the service URL is reported as UrlBundleTicket.
                    retObj.put("IsSuccess", !e.isOccurred());
                    retObj.put("URL", s);
                }
                catch (JSONException ignore)
                {
                }

                IggSdkUtility.SendMessage("UrlBundleTicket", retObj.toString());
            }
        });
    }
}
