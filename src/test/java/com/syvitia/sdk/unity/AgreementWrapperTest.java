package com.syvitia.sdk.unity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import standin.AccountRoutes;
import standin.UnityHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AgreementWrapperTest {
    private static final String TERMS = "{\"Name\":\"Terms of Service\",\"Url\":\"https://agreement.example/2/terms\",\"AgreementType\":1}";
    private static final String PRIVACY = "{\"Name\":\"Privacy Policy\",\"Url\":\"https://agreement.example/2/privacy\",\"AgreementType\":2}";

    @Before
    public void start() throws Exception {
        AgreementTestSupport.start("2110", "{\"InformedConsent\":{\"mode\":\"asap\"}}");
    }

    private static List<String> call(String line) throws Exception {
        UnityPlayer.messages.clear();
        UnityHost.call(line);
        UnityHost.settle();
        // org.json writes "/" as "\\/".
        return UnityPlayer.messages.stream().map(m -> m.replace("\\/", "/")).collect(Collectors.toList());
    }

    private static String message(String method, String text) {
        return "UnitySendMessage " + IggSdkUtility.IGG_SDK_PLUGIN_OBJECT + " " + method + " " + text;
    }

    @Test
    public void statusAcceptAndAssignedAgreements() throws Exception {
        UnityTestSupport.loginAsGuest();
        // The types are put in the order 1, 2 although the server lists type 2 first.
        assertEquals(List.of(message("AgreementRequestStatusSuccess", "{\"Title\":\"Our agreements have changed\","
                + "\"Caption\":\"Please read and accept them to go on playing.\",\"Action\":\"Accept\",\"AgreementItems\":["
                + TERMS + "," + PRIVACY + "]}")), call("AgreementWrapper.RequestStatus"));
        assertEquals(List.of(message("AgreementAcceptSuccess", "")), call("AgreementWrapper.Accept"));
        assertEquals(List.of(message("AgreementRequestStatusSuccess", "")), call("AgreementWrapper.RequestStatus"));
        assertEquals(List.of(message("RequestAssignedAgreementsSuccess", "{\"AgreementItems\":[" + PRIVACY + "," + TERMS + "]}")),
                call("AgreementWrapper.RequestAssignedAgreements"));
    }

    @Test
    public void statusOfAnEndedSessionFailsWithTheBusinessCode() throws Exception {
        AccountRoutes.endSessions(UnityTestSupport.loginAsGuest());
        assertEquals(List.of(message("AgreementRequestStatusFail", "320104")), call("AgreementWrapper.RequestStatus"));
    }
}
