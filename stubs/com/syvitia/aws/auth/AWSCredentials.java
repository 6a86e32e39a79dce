// Stand-in for the AWS Android SDK's AWSCredentials (relocated to com.syvitia.aws).
package com.syvitia.aws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
