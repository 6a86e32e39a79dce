/*
 * Exercises LogUtils after a full SDK start, checking which of its sinks each line reaches:
 * logcat, the QA listener, the storage log and a file in an external-storage folder. The first
 * test opens the sinks through a marker file and an app config, then checks routing and that
 * access tokens are masked. The second checks that the storage log is written only while the flow
 * log is open and that it rolls over before 2 MiB.
 */
package com.syvitia.util;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.syvitia.sdk.unity.UnityTestSupport;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.log.adapter.IGGQALogAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.syvitia.sdk.eventcollection.IGGEventCollectionTest.appConfig;
import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    /**
     * 32 hex characters, so any unmasked leak shows as this exact string.
     */
    private static final String TOKEN = "0123456789abcdef0123456789abcdef";
    private static final String FLOW_LOG_OPEN = "{\"profiling\":{\"flow_log\":{\"status\":0}}}";

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /**
     * The QA listener and debug mode are set through static calls, so they are reset here to keep
     * them out of the next test.
     */
    @After
    public void stop() {
        IGGQALogAdapter.Companion.setIGGLogListener(null);
        LogUtils.setDebugMode(false);
    }

    /**
     * Reads the current storage log; an absent file reads as empty, so a closed flow log gives ""
     * rather than an exception.
     */
    private static String logback() throws Exception {
        File file = new File(PathModule.getInstance().getLogStrogeDir(), "log.0.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void logsFanOutToTheAdaptersTheCodeSetsWithTokensMasked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        folder.mkdirs();
        // The marker file must exist before LogUtils.init; the test then expects an igg_log_2…
        // file to appear in this same folder.
        new File(folder, "igg_log_open.txt").createNewFile();
        LogUtils.init(app);
        appConfig(FLOW_LOG_OPEN);
        List<String> qa = new ArrayList<>();
        IGGQALogAdapter.Companion.setIGGLogListener((type, message) -> qa.add(type + " " + message));

        LogUtils.logHTTP("GET /x?access_token=" + TOKEN);
        LogUtils.d("Fan", "debug line");
        LogUtils.w("Fan", "warn line");

        // Only the HTTP line reaches the QA listener, tagged _HTTP_ and with the token value shown
        // as ******.
        assertEquals(1, qa.size());
        assertTrue(qa.get(0).startsWith("_HTTP_ ") && qa.get(0).contains("access_token=******"));
        List<String> logcat = new ArrayList<>();
        ShadowLog.getLogsForTag("Fan").forEach(item -> logcat.add(item.msg));
        // With debug mode off, logcat gets the warning but not the debug line.
        assertTrue(logcat.toString(), logcat.size() == 1 && logcat.get(0).contains("warn line"));
        LogUtils.setDebugMode(true);
        LogUtils.d("Fan", "debug shown");
        assertEquals(2, ShadowLog.getLogsForTag("Fan").size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Fan").get(1).type);

        String logbackText = logback();
        // The storage log took the debug line even while debug mode was off, and never the raw
        // token.
        assertTrue(logbackText.contains("debug line") && logbackText.contains("warn line") && !logbackText.contains(TOKEN));
        // The external file is written later, so the looper runs until exactly one igg_log_2 file
        // holds "debug shown", failing after 20 seconds.
        await(() -> {
            File[] files = folder.listFiles((dir, name) -> name.startsWith("igg_log_2"));
            return files != null && files.length == 1 && new String(Files.readAllBytes(files[0].toPath())).contains("debug shown");
        });
    }

    @Test
    public void logbackWritesOnlyWhileFlowLogIsOpenAndRollsOverAt2MiB() throws Exception {
        appConfig("");
        LogUtils.w("Gate", "while closed");
        assertFalse(logback().contains("while closed"));

        appConfig(FLOW_LOG_OPEN);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 1024; i++) line.append('x');
        File rolled = new File(PathModule.getInstance().getLogStrogeDir(), "log.1.zip");
        // Up to 4000 lines of 1024 characters, about 4 MB or twice the 2 MiB limit, stopping once
        // log.1.zip appears. A 20 ms pause comes at i = 0, 100, 200 and so on.
        for (int i = 0; i < 4000 && !rolled.exists(); i++) {
            LogUtils.d("Roll", line.toString());
            if (i % 100 == 0) Thread.sleep(20);
        }
        assertTrue(rolled.exists());
        // 2097152 is 2 × 1024 × 1024.
        assertTrue(new File(PathModule.getInstance().getLogStrogeDir(), "log.0.txt").length() < 2097152L);
    }
}
