/*
 * Stand-in for the AWS Android Kinesis model class (aws-android-sdk-kinesis isn't served here):
 * an accepted record has no error code.
 */
package com.amazonaws.services.kinesis.model;

/**
 * No sequence number or shard id, unlike the AWS SDK.
 */
public class PutRecordsResultEntry {
    private final String errorCode;
    private final String errorMessage;

    public PutRecordsResultEntry(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
