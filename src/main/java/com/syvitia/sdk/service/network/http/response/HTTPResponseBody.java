package com.syvitia.sdk.service.network.http.response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Body of a response, read as text or as a stream.
 */
public abstract class HTTPResponseBody {
    private String contentType;

    /**
     * May return null; a stream body always does.
     */
    public abstract String getString();

    public abstract InputStream byteStream();

    /**
     * Call this when done with the body. A stream body also disconnects its connection here.
     */
    public abstract void closeStream() throws IOException;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
