// Stand-in for the AWS Android SDK's KinesisRecorderConfig (relocated to com.syvitia.aws).
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
