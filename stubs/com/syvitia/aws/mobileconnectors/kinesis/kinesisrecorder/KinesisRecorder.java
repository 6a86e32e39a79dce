// Stand-in for the AWS Android SDK's KinesisRecorder (relocated to com.syvitia.aws): keeps records in <dir>/KinesisRecorder and on submit posts them per stream (PutRecords JSON) to http://kinesis.aws.example/, the backend stand-in.
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.internal.StaticCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The region and credentials provider are not kept, so requests go out unsigned, whereas the real
 * recorder signs each call with them for the chosen region.
 */
public class KinesisRecorder {
    private final File records;
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, StaticCredentialsProvider provider, KinesisRecorderConfig config) {
        File folder = new File(directory, "KinesisRecorder");
        folder.mkdirs();
        this.records = new File(folder, "records");
        this.config = config;
    }

    /** One line a record: the stream name, a tab, the data in Base64. */
    public synchronized void saveRecord(String data, String streamName) {
        try (FileWriter writer = new FileWriter(records, true)) {
            writer.write(streamName + "\t" + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) + "\n");
        } catch (IOException e) {
            throw new AmazonClientException("cannot save record", e);
        }
    }

    /**
     * Sent records are removed; records the service refuses (4xx) go to the dead letter listener and are removed too;
     * on a connection failure or 5xx the records are kept and the exception is thrown.
     */
    public synchronized void submitAllRecords() {
        if (!records.exists()) return;
        Map<String, List<byte[]>> byStream = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(records.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab < 0) continue;
                byStream.computeIfAbsent(line.substring(0, tab), k -> new ArrayList<>()).add(Base64.getDecoder().decode(line.substring(tab + 1)));
            }
            for (Map.Entry<String, List<byte[]>> entry : byStream.entrySet()) {
                int code = putRecords(entry.getKey(), entry.getValue());
                if (code >= 500) throw new IOException("HTTP " + code);
                if (code >= 300 && config.getDeadLetterListener() != null) {
                    config.getDeadLetterListener().onRecordsDropped(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            throw new AmazonClientException("cannot submit records", e);
        }
        records.delete();
    }

    public synchronized void deleteAllRecords() {
        records.delete();
    }

    private int putRecords(String streamName, List<byte[]> data) throws Exception {
        JSONArray items = new JSONArray();
        for (byte[] record : data) {
            items.put(new JSONObject().put("Data", Base64.getEncoder().encodeToString(record)).put("PartitionKey", UUID.randomUUID().toString()));
        }
        byte[] body = new JSONObject().put("StreamName", streamName).put("Records", items).toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://kinesis.aws.example/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
        connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
