/*
 * Tests battle record upload and download through the facade against the test backend. upload
 * writes bytes into a temporary file and reports either "uploaded after N" with the attempt count
 * or "localCode serverCode"; download saves into a fresh temporary folder and returns the record
 * or the same code pair. MiscRoutes.busyUploads makes the backend answer busy that many times,
 * driving the retry path.
 */
package com.syvitia.sdk.battle;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.unity.UnityTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.MiscRoutes;

import static com.syvitia.sdk.unity.UnityTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IGGBattleRecordFacadeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * One slot for both helpers; it holds either a String or an IGGBattleRecord.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        UnityTestSupport.initialize();
    }

    /**
     * The retry count goes straight to the facade; the listener maps success to its attempt count
     * and failure to local code plus error code.
     */
    private String upload(String name, byte[] bytes, int retries) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        new IGGBattleRecordFacade().upload(new IGGBattleRecord(file), retries, new IGGBattleRecordUploader.IGGBattleRecordUpladerListener() {
            @Override
            public void onUploadFinished(IGGException error, IGGBattleRecord file, int attempts) {
                result.set("uploaded after " + attempts);
            }

            @Override
            public void onUplaoadFailed(IGGException error, IGGBattleRecord file, int localErrorCode, String errorMessage) {
                result.set(localErrorCode + " " + error.getCode());
            }
        });
        return (String) await(result);
    }

    private Object download(String uniqueName) throws Exception {
        // Each download gets its own new folder, given as a path ending with a slash.
        new IGGBattleRecordFacade().download(uniqueName, folder.newFolder().getPath() + "/", new IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener() {
            @Override
            public void onDownloadFinished(IGGException error, IGGBattleRecord file) {
                result.set(file);
            }

            @Override
            public void onDownloadFailed(IGGException error, String uniqueName, int localErrorCode, String errorMessage) {
                result.set(localErrorCode + " " + error.getCode());
            }
        });
        return await(result);
    }

    @Test
    public void uploadedRecordDownloadsWithTheSameBytes() throws Exception {
        byte[] bytes = new byte[3000];
        // i * 7 cast to byte fills 3000 bytes with a repeating pattern, so a wrong or truncated
        // copy shows up in the byte comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        assertEquals("uploaded after 1", upload("fight1.gz", bytes, 2));
        // The record is fetched as "br_" plus the uploaded name, and its base name keeps that
        // prefix.
        IGGBattleRecord record = (IGGBattleRecord) download("br_fight1.gz");
        assertEquals("br_fight1.gz", record.getBaseName());
        assertArrayEquals(bytes, Files.readAllBytes(record.getLocalFile().toPath()));
    }

    @Test
    public void aBusyStorageIsRetriedAndAfterTheLastRetryFailsWith103() throws Exception {
        MiscRoutes.busyUploads = 1;
        // One busy answer with one retry succeeds on the second attempt; two busy answers exhaust
        // the single retry and fail with local code 103 and 230204, and the .zip record fails with
        // 103 and 230202.
        assertEquals("uploaded after 2", upload("fight2.gz", new byte[]{1, 2}, 1));
        MiscRoutes.busyUploads = 2;
        assertEquals("103 230204", upload("fight3.gz", new byte[]{1, 2}, 1));
        assertEquals("103 230202", upload("fight4.zip", new byte[]{1, 2}, 1));
    }

    @Test
    public void aDownloadThatIsNoOctetStreamFailsWith102() throws Exception {
        // A name the backend doesn't hold is not answered as an octet stream and fails with 102
        // and 230104.
        assertEquals("102 230104", download("br_missing.gz"));
    }
}
