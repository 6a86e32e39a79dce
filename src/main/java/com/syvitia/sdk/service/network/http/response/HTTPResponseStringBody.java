/*
 * Keeps a response body as bytes, as text, or both. setBodyBytes followed by parseString fills
 * both, while setBodyString keeps only the text. byteStream serves the bytes when present and
 * otherwise re-encodes the text as UTF-8.
 */
package com.syvitia.sdk.service.network.http.response;

import com.syvitia.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A body read whole into memory and decoded as UTF-8 text.
 */
public class HTTPResponseStringBody extends HTTPResponseBody {
    private static final String TAG = "HTTPResponseStringBody";
    private byte[] bodyBytes;
    private String bodyString;

    public HTTPResponseStringBody() {
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    /**
     * Decodes the bytes set by setBodyBytes into the body string.
     */
    public void parseString() {
        // With no bytes there is no text either, so a string set earlier by setBodyString is
        // cleared here.
        if (bodyBytes == null) {
            bodyString = null;
            return;
        }
        try {
            bodyString = new String(bodyBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback decodes with the platform's default charset; UTF-8 is a charset every
            // Java platform must support.
            LogUtils.e(TAG, "", e);
            bodyString = new String(bodyBytes);
        }
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
        // Drops old bytes so that byteStream can't return bytes that disagree with the new text.
        this.bodyBytes = null;
    }

    @Override
    public String getString() {
        return bodyString;
    }

    @Override
    public InputStream byteStream() {
        if (bodyBytes != null) {
            return new ByteArrayInputStream(bodyBytes);
        }
        if (bodyString != null) {
            try {
                return new ByteArrayInputStream(bodyString.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        // Null only when neither bytes nor text has been set.
        return null;
    }

    /**
     * There is nothing to release: the data is in memory, and each byteStream call returns a new
     * stream.
     */
    @Override
    public void closeStream() {
    }
}
