/*
 * Checks that uploading a three-byte file to the /nowhere path still ends in onFinish and reports
 * -1 as its response code.
 */
package com.syvitia.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadFileRequestTest {
    @Test
    public void anErrorStatusStillFinishesTheUpload() throws Exception {
        BackendServer.startAndProxy();
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Starts at 0, so if onFinish never ran the -1 assertion would fail.
        AtomicInteger code = new AtomicInteger(0);
        UploadFileRequest.upload("http://upload.service.example/nowhere", file, null, new UploadFileRequest.FileUploadListener() {
            public void onProgress(long sended, double progress) { }
            public void onFinish(int responseCode, String responseStr, Map<String, List<String>> headers) { code.set(responseCode); }
        });
        // Checked right after upload returns, so this relies on onFinish having run by the time
        // upload returns.
        assertEquals(-1, code.get());
    }
}
