/*
 * Uses a file as a request body, reading its whole contents into memory in 1024-byte chunks each
 * time getBytes() is called and recording the byte count for length(). A read failure is logged
 * and yields an empty array and a length of 0.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HTTPRequestFileBody extends HTTPRequestBody {
    private final static String TAG = "HTTPRequestFileBody";
    private File content;
    private int length = 0;
    /**
     * Shares the same File; the recorded length starts at 0 and is set on the first read.
     */
    public HTTPRequestFileBody(HTTPRequestFileBody httpRequestBody) {
        this.content = httpRequestBody.content;
    }

    public HTTPRequestFileBody(File content) {
        this.content = content;
    }

    @Override
    public byte[] getBytes() {
        FileInputStream fi = null;
        ByteArrayOutputStream os = null;
        try {
            byte[] buffer = new byte[1024];

            fi = new FileInputStream(content);
            os = new ByteArrayOutputStream();

            int len;
            while ((len = fi.read(buffer)) != -1)
                os.write(buffer, 0, len);

            byte[] result = os.toByteArray();
            length = result.length;
            return result;
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        // Reached only after an exception, because the try block returns on success.
        length = 0;
        return new byte[0];
    }

    /**
     * Zero doubles as "not yet read", so an empty or unreadable file is read again on every call
     * and still reports 0.
     */
    @Override
    public long length() {
        if (length == 0) {
            getBytes();
        }
        return length;
    }
}
