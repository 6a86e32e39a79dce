package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.syvitia.sdk.utils.stub.PersistenceStub;
import com.syvitia.util.LogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import standin.BackendServer;

import static com.syvitia.sdk.eventcollection.IGGEventCollectionTest.appConfig;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGLoggerTest {
    private String iggid;

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
        iggid = UnityTestSupport.loginAsGuest();
    }

    @Test
    public void loginAndAdLogsReachTheCollectHostOfTheDataCenter() throws Exception {
        IGGLogger logger = new IGGLogger(IGGSDKConstant.IGGIDC.SND);
        AtomicReference<IGGException> login = new AtomicReference<>(), ad = new AtomicReference<>();
        logger.loginLog("campaign", "google", login::set);
        logger.adLog("facebook", "ad-7", ad::set);
        // Both callbacks run asynchronously, so the test waits until each has stored its result
        // before checking that neither reports an error.
        await(() -> login.get() != null && ad.get() != null);
        assertTrue(login.get().isNone() && ad.get().isNone());
        List<BackendServer.Request> loginLogs = sent("/loginlog.php"), adLogs = sent("/adlog.php");
        assertEquals(Map.of("g_id", "2", "userid", iggid, "ad_str", "campaign", "from", "google"), loginLogs.get(loginLogs.size() - 1).params);
        assertEquals(Map.of("g_id", "2", "userid", iggid, "channel", "facebook", "ADId", "ad-7"), adLogs.get(adLogs.size() - 1).params);
    }

    @Test
    public void vipLogsAreZippedAndUploadedAsAnIncidentOnceADay() throws Exception {
        // The marker line is logged while no VIP is listed; the upload is only awaited after the
        // config below lists this player's id.
        appConfig("{\"profiling\":{\"flow_log\":{\"status\":0,\"vips\":[]}}}");
        LogUtils.w("Vip", "vip marker");
        String vips = "{\"profiling\":{\"flow_log\":{\"status\":0,\"vips\":[\"1\",\"" + iggid + "\"]}}}";
        appConfig(vips);
        await(() -> uploads().size() > 0);
        Map<String, String> incident = uploads().get(0);
        assertEquals("log.0.txt.zip", incident.get("filename"));
        assertEquals("2", incident.get("g_id"));
        assertEquals("3", incident.get("device_platform"));
        // The file part comes back as ISO-8859-1 text, which maps each char to exactly one byte,
        // so getBytes recovers the zip bytes unchanged.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(incident.get("file").getBytes(StandardCharsets.ISO_8859_1)));
        zip.getNextEntry();
        assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("vip marker"));

        int uploaded = uploads().size();
        // Waits until the persisted last-upload time for this player is set, then sends the same
        // VIP config again; after a one-second pause the upload count must not have grown.
        await(() -> PersistenceStub.sharedInstance().readLong("last_upload_time_" + iggid) > 0);
        appConfig(vips);
        Thread.sleep(1000);
        assertEquals(uploaded, uploads().size());
    }

    /** The requests the backend stand-in got on the path, oldest first. */
    private static List<BackendServer.Request> sent(String path) throws Exception {
        // Copies the shared request list before streaming it, so requests that arrive meanwhile
        // cannot disturb the filter.
        return new ArrayList<>(BackendServer.startAndProxy().requests).stream().filter(r -> r.path.endsWith(path)).toList();
    }

    /** This player's incident uploads: the form fields, plus "filename" and "file" (the bytes as ISO-8859-1). */
    private List<Map<String, String>> uploads() throws Exception {
        return sent("/incident.php").stream().map(BackendServer.Request::parts).filter(i -> iggid.equals(i.get("iggid"))).toList();
    }
}
