package com.syvitia.sdk.service.network.http.response;

import com.syvitia.sdk.service.network.http.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * A body left on the open connection (application/octet-stream), read through byteStream.
 * closeStream closes the stream and the connection.
 */
public class HTTPResponseStreamBody extends HTTPResponseBody {
    private final InputStream inputStream;
    private final HTTPConnection connection;

    public HTTPResponseStreamBody(InputStream inputStream, HTTPConnection connection) {
        this.inputStream = inputStream;
        this.connection = connection;
    }

    /**
     * A stream body is not text: null, so the stream stays unread for byteStream.
     */
    @Override
    public String getString() {
        return null;
    }

    @Override
    public InputStream byteStream() {
        // Returns the same stream on every call. Once read or closed, it cannot be read again.
        return inputStream;
    }

    @Override
    public void closeStream() throws IOException {
        // The finally block disconnects even when closing the stream throws; that exception still
        // propagates.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
