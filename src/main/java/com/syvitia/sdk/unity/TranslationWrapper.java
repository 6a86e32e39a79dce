/*
 * Translates one string on demand and reports the outcome to Unity as a Translate message. Each
 * call builds a new IGGTranslator for the current data center, game ID and target language, and
 * submits a single source. Both the success and the failure callback funnel into
 * NotifyTranslateResult.
 */
package com.syvitia.sdk.unity;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.translate.IGGTranslation;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationWrapper
{
    public static void Translate(String origin, String targetLanguage)
    {
        // A fresh translator is built per call, so nothing is shared between requests.
        IGGTranslator translator = new IGGTranslator(IGGSDKFundamental.sharedInstance().getDataCenter(),
                                                     IGGSDK.kungfu().getGameId(),
                                                     null,
                                                     targetLanguage);
        translator.translateText(new IGGTranslationSource(origin), new IGGTranslatorListener()
        {
            @Override
            public void onTranslated(IGGTranslationSet src)
            {
                // Only one source is submitted, so only index 0 of the result set is read.
                IGGTranslation trans = src.getByIndex(0);
                NotifyTranslateResult(trans.getSourceText(), trans.getSourceLanguage(), trans.getText());
            }

            @Override
            public void onFailed(IGGException exception, List<IGGTranslationSource> failsrc)
            {
                // On failure the original text comes back with empty language and target strings,
                // which is how Unity can tell it failed.
                NotifyTranslateResult(failsrc.get(0).getText(), "", "");
            }
        });
    }

    /**
     * Shape is {"Origin", "OriginLanguage", "Target"}.
     */
    static void NotifyTranslateResult(String origin, String originLanguage, String target)
    {
        JSONObject retObj = new JSONObject();
        try
        {
            retObj.put("Origin", origin);
            retObj.put("OriginLanguage", originLanguage);
            retObj.put("Target", target);
        }
        catch (JSONException ignore)
        {
        }

        IggSdkUtility.SendMessage("Translate", retObj.toString());
    }
}
