/*
 * Runs TranslationWrapper.Translate through the Unity host after a fresh SDK start. It checks the
 * single Translate message sent to the plug-in object, whose JSON gives the origin text, its
 * language and the target text.
 */
package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UnityHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TranslationWrapperTest {
    @Before
    public void initialize() throws Exception {
        UnityTestSupport.initialize();
    }

    @Test
    public void translateSendsTheStandInsTranslation() throws Exception {
        UnityHost.call("TranslationWrapper.Translate \"good morning\" fr");
        UnityHost.settle();
        // The test backend answers with the origin behind the bracketed target code and reports en
        // as the origin language.
        assertEquals("UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT
                + " Translate {\"Origin\":\"good morning\",\"OriginLanguage\":\"en\",\"Target\":\"[fr] good morning\"}", UnityPlayer.messages.get(0));
    }

    @Test
    public void aRefusedTranslationSendsTheOriginWithEmptyFields() throws Exception {
        UnityHost.call("TranslationWrapper.Translate hello \"\"");
        UnityHost.settle();
        // An empty target language still gets a reply: the origin, with blank language and target.
        assertEquals("UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT
                + " Translate {\"Origin\":\"hello\",\"OriginLanguage\":\"\",\"Target\":\"\"}", UnityPlayer.messages.get(0));
    }
}
