/*
 * Stand-in for the AWS Android Kinesis client: aws-android-sdk-kinesis isn't served here and the
 * Kinesis service can't be had. It keeps each stream's records in memory, accepts each entry that
 * has a partition key and data (an error code on the entry otherwise), and logs one line per
 * accepted record. It asks the credentials provider for nothing: the sign-in service (Cognito)
 * isn't rebuilt.
 */
package com.amazonaws.services.kinesis;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonKinesisClient {
    private static final Map<String, List<String>> STREAMS = new HashMap<String, List<String>>();

    private Region region;

    public AmazonKinesisClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public PutRecordsResult putRecords(PutRecordsRequest request) {
        List<PutRecordsResultEntry> results = new ArrayList<PutRecordsResultEntry>();
        // No limit on entry count or size is enforced here, unlike Kinesis, which takes at most
        // 500 records per call.
        for (PutRecordsRequestEntry entry : request.getRecords()) {
            ByteBuffer data = entry.getData();
            // Real Kinesis rejects the whole PutRecords call when an entry lacks its partition
            // key; this stub marks only that entry with ValidationError and stores the rest.
            if (TextUtils.isEmpty(entry.getPartitionKey()) || null == data || !data.hasRemaining()) {
                results.add(new PutRecordsResultEntry("ValidationError", "A record needs a partition key and data."));
                continue;
            }
            byte[] bytes = new byte[data.remaining()];
            data.duplicate().get(bytes);
            String record = new String(bytes, StandardCharsets.UTF_8);
            synchronized (STREAMS) {
                List<String> stream = STREAMS.get(request.getStreamName());
                if (null == stream) {
                    stream = new ArrayList<String>();
                    STREAMS.put(request.getStreamName(), stream);
                }
                stream.add(record);
            }
            Log.i("AmazonKinesisClient", request.getStreamName() + " (" + region + ") " + entry.getPartitionKey() + ": " + record);
            results.add(new PutRecordsResultEntry(null, null));
        }
        return new PutRecordsResult(results);
    }

    /**
     * The records a stream has received in this process, oldest first.
     */
    public static List<String> getStreamRecords(String streamName) {
        synchronized (STREAMS) {
            List<String> stream = STREAMS.get(streamName);
            return null == stream ? new ArrayList<String>() : new ArrayList<String>(stream);
        }
    }
}
