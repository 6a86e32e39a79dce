/*
 * Carries an HTTPExceptionCode plus its own cause field. It extends Throwable directly and never
 * passes the cause to the superclass, so getCause() and getMessage() return null and callers must
 * use getThrowable().
 */
package com.syvitia.sdk.service.network.http;

/**
 * Http networking exception.
 */
public class HTTPException extends Throwable {
    /**
     * Http exception error code.
     */
    private HTTPExceptionCode error;
    /**
     * Underlying cause of the http exception.
     */
    private Throwable throwable;

    public HTTPException(HTTPExceptionCode error, Throwable throwable) {
        this.error = error;
        this.throwable = throwable;
    }

    /**
     * Wraps the message in a new Exception.
     */
    public HTTPException(HTTPExceptionCode error, String message) {
        this.error = error;
        this.throwable = new Exception(message);
    }

    public HTTPExceptionCode getError() {
        return error;
    }

    public void setError(HTTPExceptionCode error) {
        this.error = error;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
