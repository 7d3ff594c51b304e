/*
 * Stand-in for the AWS Android Kinesis model class (aws-android-sdk-kinesis isn't served here):
 * one result entry per request entry, in the same order.
 */
package com.amazonaws.services.kinesis.model;

import java.util.List;

/**
 * Lacks the AWS SDK's getFailedRecordCount.
 */
public class PutRecordsResult {
    private final List<PutRecordsResultEntry> records;

    public PutRecordsResult(List<PutRecordsResultEntry> records) {
        this.records = records;
    }

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }
}
