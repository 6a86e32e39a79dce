/*
 * Tests event collection end to end: each test posts a primary app config whose metadata holds
 * event_collection settings for a game stream and an sdk stream, pushes events or logs, then
 * watches both the recorder files under the cache folder and the records EventsRoutes received.
 * Stream names take a fresh counter value in each setup so records from earlier tests never match,
 * and EventHub is reset after each test so the next config builds its clients anew. Most checks
 * poll with await on a condition, because recording and submitting happen away from the test
 * thread.
 */
package com.syvitia.sdk.eventcollection;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.log.IGGLogger;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.unity.UnityTestSupport;
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor;
import com.syvitia.sdk.utils.modules.PathModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.EventsRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IGGEventCollectionTest {
    /**
     * Incremented in each setup to give every test its own pair of stream names.
     */
    private static int streams;
    private String game, sdk;
    private final IGGEventCollection collection = IGGEventCollection.Companion.sharedInstance();

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
        // level_up is predefined as IMPORTANT; its sent record later shows importance 2.
        collection.eventCollector().initialize(Collections.singletonList(new IGGPredefinedEvent("level_up", IGGEventImportance.IMPORTANT)));
        game = "game-stream-" + ++streams;
        sdk = "sdk-stream-" + streams;
    }

    @After
    public void unconfigure() {
        EventHub.Companion.sharedInstance().reset();
    }

    /** Gives the SDK the primary app config, with this metadata, as the app config service does. */
    public static void appConfig(String metaData) {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        config.setMetaData(metaData);
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("primary_app_config_notification", config));
    }

    private void eventCollection(String gameLimits, String sdkLimits, String more) {
        eventCollection(gameLimits, sdkLimits, more, "");
    }

    /**
     * metaData and more are placed right before the key that follows them, so each must end with a
     * comma when not empty; the limits go inside each client's object.
     */
    private void eventCollection(String gameLimits, String sdkLimits, String more, String metaData) {
        appConfig("{" + metaData + "\"event_collection\":{" + more
                + "\"game\":{\"access_key_id\":\"id\",\"secret_key\":\"key\",\"region\":\"test-1\",\"stream_name\":\"" + game + "\"," + gameLimits + "},"
                + "\"sdk\":{\"access_key_id\":\"id\",\"secret_key\":\"key\",\"region\":\"test-1\",\"stream_name\":\"" + sdk + "\"," + sdkLimits + "}}}");
    }

    /** The event names the stand-in received on a stream, in order. */
    private static List<String> names(String stream) throws Exception {
        List<String> names = new ArrayList<>();
        for (String record : EventsRoutes.records.getOrDefault(stream, Collections.emptyList())) {
            names.add(new JSONObject(record).getString("name"));
        }
        return names;
    }

    /**
     * Sums lines across files in the client's KinesisRecorder folder; a missing folder counts 0,
     * and a file removed between listing and reading is skipped since submission may delete it
     * meanwhile.
     */
    private static int kept(String client) throws Exception {
        File[] files = new File(PathModule.getInstance().getCacheRootDir() + "/EventCollection/" + client + "/KinesisRecorder").listFiles();
        int lines = 0;
        for (File file : files == null ? new File[0] : files) {
            try {
                lines += Files.readAllLines(file.toPath()).size();
            } catch (java.nio.file.NoSuchFileException submittedMeanwhile) {
                // the recorder removed the file after listing it
            }
        }
        return lines;
    }

    @Test
    public void eventsAreKeptUnderTheCacheFolderAndSubmittedAtTheRecordLimit() throws Exception {
        eventCollection("\"max_record_count\":3", "\"max_record_count\":100", "");
        collection.eventCollector().push("level_up", new JSONObject().put("level", 3));
        collection.logCollector().fatal("crash");
        // Two records are kept and nothing sent under a game limit of 3; the third push reaches
        // it, all three are submitted and no lines stay kept.
        await(() -> kept("game") == 2);
        assertNull(EventsRoutes.records.get(game));

        collection.unmanagedEventCollector().push("shop_open", new JSONObject());
        await(() -> names(game).size() == 3);
        // Sent names carry the "game." prefix; the fatal log appears as game.._log.
        assertEquals(List.of("game.level_up", "game.._log", "game.shop_open"), names(game));
        JSONObject first = new JSONObject(EventsRoutes.records.get(game).get(0));
        assertEquals(3, first.getJSONObject("value").getInt("level"));
        // level_up arrives with importance 2, the fatal log with 3.
        assertEquals(2, first.getInt("importance"));
        assertEquals("crash", new JSONObject(EventsRoutes.records.get(game).get(1)).getJSONObject("value").getString("message"));
        assertEquals(3, new JSONObject(EventsRoutes.records.get(game).get(1)).getInt("importance"));
        assertEquals(0, kept("game"));
    }

    @Test
    public void levelNameAndPerIdLimitsFilterEventsAndTheProxyReachesBuiltClients() throws Exception {
        // The game client has event level 2 and filters "spam" by name, so the default-importance
        // "low" and "spam" are dropped and only "kept" is sent; the per-id rule for 4242 sets
        // level 3.
        eventCollection("\"max_record_count\":1,\"event_level\":2,\"event_name_filters\":[\"spam\"]", "\"max_record_count\":1",
                "\"iggid\":{\"iggids\":[\"4242\"],\"event_level\":3,\"max_record_count\":1},");
        collection.unmanagedEventCollector().push("low", new JSONObject());
        collection.unmanagedEventCollector().push("spam", new JSONObject(), IGGEventImportance.IMPORTANT);
        collection.unmanagedEventCollector().push("kept", new JSONObject(), IGGEventImportance.IMPORTANT);
        await(() -> names(game).size() == 1);
        assertEquals(List.of("game.kept"), names(game));

        // Switching the proxy id to 4242 makes the already built clients apply the per-id rule:
        // the warning is dropped and the fatal log becomes the second record, carrying 4242 in its
        // context. The finally block restores the default proxy for later tests.
        collection.setCompatProxy(new IGGEventCollectionCompatProxy() {
            public String getIGGID() { return "4242"; }
            public String getGameId() { return "1051"; }
        });
        try {
            collection.logCollector().warn("vip warning");
            collection.logCollector().fatal("vip crash");
            await(() -> names(game).size() == 2);
            JSONObject record = new JSONObject(EventsRoutes.records.get(game).get(1));
            assertEquals("vip crash", record.getJSONObject("value").getString("message"));
            assertEquals("4242", record.getJSONObject("context").getString("iggid"));
        } finally {
            collection.setCompatProxy(new IGGEventCollectionDefaultCompatProxy());
        }
    }

    @Test
    public void aZeroSendIntervalUploadsAtOnceAndPurgedRecordsAreNeverSent() throws Exception {
        // A send_internal of 0 submits a push at once, without reaching any record limit.
        eventCollection("\"send_internal\":0", "\"max_record_count\":100", "");
        collection.unmanagedEventCollector().push("now", new JSONObject());
        await(() -> names(game).size() == 1);

        // A new stream name keeps the second config's records apart from the first.
        game = game + "-b";
        eventCollection("\"max_record_count\":2", "\"max_record_count\":100", "");
        collection.unmanagedEventCollector().push("purged", new JSONObject());
        await(() -> kept("game") == 1);
        // purgeBuffer removes the kept record; afterwards only "sent" reaches the stream, so the
        // purged one is never submitted.
        collection.purgeBuffer();
        await(() -> kept("game") == 0);
        collection.unmanagedEventCollector().push("sent", new JSONObject());
        await(() -> names(game).size() == 1);
        assertEquals(List.of("game.sent"), names(game));
    }

    @Test
    public void closedModeKeepsNothing() throws Exception {
        eventCollection("\"max_record_count\":1", "\"max_record_count\":1", "\"mode\":\"close\",");
        collection.logCollector().fatal("closed");
        collection.unmanagedEventCollector().push("after", new JSONObject());
        CountDownLatch drained = new CountDownLatch(1);
        // The test waits up to five seconds for a task queued on the collection executor before
        // checking that close mode kept and sent nothing.
        EventCollectionExcutor.Companion.instance().execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertEquals(0, kept("game"));
        assertNull(EventsRoutes.records.get(game));
    }

    @Test
    public void theSdkReportsItsDeviceAndMaskedApiFailuresOnItsOwnStream() throws Exception {
        // With this profiling setting a call answering HTTP 200 is reported as sdk.api.failed with
        // code http_200; the sdk limit of 1 sends each record at once.
        eventCollection("\"max_record_count\":100", "\"max_record_count\":1", "",
                "\"profiling\":{\"remote_api\":{\"status\":0,\"codes\":[200]}},");
        String iggid = UnityTestSupport.loginAsGuest();
        // Logging in produces an sdk.device record on the sdk stream.
        await(() -> names(sdk).contains("sdk.device"));

        String token = "0123456789abcdef0123456789abcdef";
        // No sdk record may contain the token given to the login log; the failed call's path shows
        // ad_str masked with asterisks and userid set to the guest's id.
        new IGGLogger(IGGSDKConstant.IGGIDC.SND).loginLog(token, "test", ex -> { });
        await(() -> EventsRoutes.records.getOrDefault(sdk, List.of()).stream().anyMatch(r -> r.contains("loginlog.php")));
        for (String record : EventsRoutes.records.get(sdk)) {
            assertFalse(record.contains(token));
            if (record.contains("loginlog.php")) {
                JSONObject value = new JSONObject(record).getJSONObject("value");
                assertEquals("sdk.api.failed", new JSONObject(record).getString("name"));
                assertEquals("http_200", value.getString("code"));
                assertTrue(value.getString("path").contains("ad_str=******"));
                assertTrue(value.getString("path").contains("userid=" + iggid));
            }
        }
    }
}
