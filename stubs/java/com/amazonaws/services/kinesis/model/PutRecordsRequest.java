/*
 * Stand-in for the AWS Android Kinesis model class (aws-android-sdk-kinesis isn't served here).
 */
package com.amazonaws.services.kinesis.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PutRecordsRequest extends AmazonWebServiceRequest {
    private List<PutRecordsRequestEntry> records = new ArrayList<PutRecordsRequestEntry>();
    private String streamName;

    /**
     * Only this Collection form exists here; the AWS SDK also offers a varargs withRecords and
     * setters.
     */
    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records = new ArrayList<PutRecordsRequestEntry>(records);
        return this;
    }

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }

    public String getStreamName() {
        return streamName;
    }
}
