package com.syvitia.sdk.service.network.http;

/**
 * Http exception codes. 900-902 are the failures to reach the server (IGGServiceCall then tries
 * the next prefix); 800-801 are faults of the request itself.
 */
public enum HTTPExceptionCode {
    /**
     * These are faults of the request, so sending the same request to another host would not help.
     */
    INVALID_REQUEST_URL(800),
    REQUEST_METHOD_UNSUPPORT(801),
    /**
     * These are failures to reach the server, so the next host may still succeed.
     */
    CREATE_REQUEST_FAIL(900),
    REQUEST_THROW_EXCEPTION_FAIL(901),
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(902);

    private final int code;

    HTTPExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
