// Stand-in for the AWS Android SDK's StaticCredentialsProvider (relocated to com.syvitia.aws): holds fixed credentials.
package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;

public class StaticCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }
}
