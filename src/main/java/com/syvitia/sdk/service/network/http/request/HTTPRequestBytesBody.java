/*
 * Wraps a byte array as a request body, returning it from getBytes() and its size from length(),
 * which reports 0 when no array is held.
 */
package com.syvitia.sdk.service.network.http.request;

public class HTTPRequestBytesBody extends HTTPRequestBody {
    private byte[] content;

    @Override
    public byte[] getBytes() {
        return content;
    }

    @Override
    public long length() {
        if (content != null) {
            return content.length;
        }
        return 0;
    }

    public HTTPRequestBytesBody(byte[] content) {
        this.content = new byte[content.length];
        System.arraycopy(content, 0, this.content, 0, content.length);
        this.content = content;
    }

    /**
     * The source body must hold a non-null array, because its length is read first.
     */
    public HTTPRequestBytesBody(HTTPRequestBytesBody httpRequestBody) {
        this.content = new byte[httpRequestBody.content.length];
        System.arraycopy(httpRequestBody.content, 0, this.content, 0, httpRequestBody.content.length);
        this.content = httpRequestBody.content;
    }
}
