/*
 * Stand-in for the AWS Android Kinesis model class (aws-android-sdk-kinesis isn't served here).
 */
package com.amazonaws.services.kinesis.model;

import java.nio.ByteBuffer;

/**
 * Lacks the explicit hash key that the AWS SDK entry carries.
 */
public class PutRecordsRequestEntry {
    private ByteBuffer data;
    private String partitionKey;

    public PutRecordsRequestEntry withData(ByteBuffer data) {
        this.data = data;
        return this;
    }

    public PutRecordsRequestEntry withPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }

    public ByteBuffer getData() {
        return data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }
}
