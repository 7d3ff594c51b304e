/*
 * Wires the event store to Kinesis. Construction opens the shared EventDatabase and builds a
 * Kinesis client with Cognito credentials. flush runs one DispatchTransaction, which reads this
 * sender's context, settings, client and stream name. Record carries one row while it is sent, and
 * isRetryableError decides from an error code whether failed rows are kept.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

/**
 * Sends stored events to the Kinesis stream named by ServerConfig and keeps or drops them
 * depending on the error.
 */
final class KinesisSender implements Flushable {
    private static final String ACCOUNT_ID = "000000000000";
    private static final String IDENTITY_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    private static final String ROLE_ARN =
            "arn:aws:iam::000000000000:role/YOUR_UNAUTH_ROLE";

    //
    // Interface
    //
    /**
     * Returns false if the error code of the exception is one of
     * {@link #NON_RETRYABLE_CODES}, true otherwise.
     */
    static boolean isRetryableError(AmazonServiceException e) {
        boolean retryable = true;

        String code = e.getErrorCode();
        for (String unretryable : KinesisSender.NON_RETRYABLE_CODES) {
            // equalsIgnoreCase returns false for a null code, so an error without a code counts as
            // retryable; "validationerror" matches "ValidationError".
            if (unretryable.equalsIgnoreCase(code)) {
                retryable = false;
                break;
            }
        }
        return retryable;
    }

    // Error codes for which unsent records are dropped instead of kept.
    static final String[] NON_RETRYABLE_CODES = {
            "ValidationError",
            "MissingParameter",
            "MissingAction",
            "MalformedQueryString",
            "InvalidQueryParameter",
            "InvalidParameterValue",
            "InvalidParameterCombination"
    };

    final Context context;
    final TrackingSettings settings;
    AmazonKinesisClient kinesisClient;
    private EventDatabase database;
    /**
     * Read once, at construction, so initDevMode must run before construction for the dev stream
     * name to apply.
     */
    String streamName;

    KinesisSender(Context context, TrackingSettings settings) {
        this.context = context;
        this.settings = settings;
        this.database = EventDatabase.getInstance(context);

        CognitoCredentialsProvider credentialsProvider =
                new CognitoCredentialsProvider(
                        ACCOUNT_ID,
                        IDENTITY_POOL_ID,
                        ROLE_ARN,
                        "",
                        Regions.US_EAST_1);
        // Cognito credentials are obtained in US_EAST_1, while Kinesis calls go to AP_NORTHEAST_1,
        // set just below.
        kinesisClient = new AmazonKinesisClient(credentialsProvider);
        Region region = Region.getRegion(Regions.AP_NORTHEAST_1);
        kinesisClient.setRegion(region);
        streamName = ServerConfig.getStreamName();
    }

    @Override
    final public void flush() {
        // Runs synchronously on the calling thread, including the network call and the waits for
        // the advertising id and config.
        database.runInTransaction(new DispatchTransaction(this));
    }

    // A stored event row: its database id and its payload.
    static final class Record {
        final int recordId;
        /**
         * Not final, because addMetadata replaces it with the extended payload.
         */
        byte[] data;

        Record(int recordId, byte[] data) {
            this.recordId = recordId;
            this.data = data;
        }
        final void addMetadata(String advertisingId, long cursor, long sentTime) {
            // Decodes the stored bytes with the default charset, then re-encodes them after
            // ParamBuilder adds the advertising id, cursor and sent time.
            ParamBuilder builder = new ParamBuilder(new String(this.data));
            this.data = builder.addParam(
                    "_t", advertisingId
            ).addParam(
                    "_c", cursor
            ).addParam(
                    "_k", sentTime
            ).build().getBytes();
        }
    }
}
