package com.syvitia.sdk.service.network.http.request;

/**
 * Body of a request: its bytes and the Content-Type it is sent with.
 */
public abstract class HTTPRequestBody {
    /**
     * Null unless set. APIGatewayImpl sets the url-encoded form type for its form posts.
     */
    private String contentType;

    public abstract byte[] getBytes();

    public abstract long length();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
