// Stand-in for the AWS Android SDK's AmazonClientException (relocated to com.syvitia.aws): a failure reaching the service.
package com.syvitia.aws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
