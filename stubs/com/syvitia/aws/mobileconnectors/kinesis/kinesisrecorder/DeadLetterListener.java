// Stand-in for the AWS Android SDK's Kinesis DeadLetterListener (relocated to com.syvitia.aws): told of records the stream refused.
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

public interface DeadLetterListener {
    void onRecordsDropped(String streamName, List<byte[]> records);
}
