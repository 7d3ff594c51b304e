/*
 * Runs inside an EventDatabase transaction to send every stored event row to Kinesis in one
 * PutRecords call. It reads all rows, blocks for the advertising id and a current ServerConfig,
 * and stamps each payload with the id and two timestamps. It then deletes the rows whose result
 * entry has no error code. On an exception it keeps all rows when the error is judged retryable
 * and deletes every row otherwise; the return value tells runInTransaction whether to commit the
 * deletes.
 */
package net.brinenor.tracking.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class DispatchTransaction implements EventDatabase.Transaction {
    private KinesisSender sender;
    DispatchTransaction(KinesisSender sender) {
        this.sender = sender;
    }

    @Override
    public final boolean execute(SQLiteDatabase db) {
        boolean commit = false;
        List<KinesisSender.Record> records = new ArrayList<>();
        // Reads the whole table with no filter or limit, so a single batch holds every pending
        // row.
        Cursor data = db.query("records", null, null, null, null, null, null);
        if (null != data) {
            try {
                while (data.moveToNext()) {
                    int recordId = data.getInt(data.getColumnIndex("_id"));
                    byte[] bytes = data.getBlob(data.getColumnIndex("data"));
                    KinesisSender.Record record = new KinesisSender.Record(recordId, bytes);
                    records.add(record);
                }
            } finally {
                data.close();
            }
        }
        // With no rows nothing is sent and false is returned, so the empty transaction is rolled
        // back.
        if (records.isEmpty()) {
            Logger.debug("No events.");
        } else {
            PutRecordsRequest request = null;
            try {
                Logger.debug("Dispatch " + records.size() + " records.");
                // Blocks this thread until the loader's worker finishes. If ad tracking is limited
                // the future fails, get throws ExecutionException, and the generic catch below
                // deletes every row.
                String advertisingId = AdvertisingIdLoader.getInstance()
                        .fetchAdvertisingId(sender.context).get();
                // May block on a network refresh when the cached config is missing or older than
                // its cache window.
                ServerConfig config = sender.settings.getConfig(advertisingId);
                if (config.optedOut) {
                    // Thrown into the catch below; it is not an AmazonClientException, so all
                    // stored rows are deleted.
                    throw new IllegalStateException("App is optout.");
                }

                // Add metadata to each record; all records share the advertising id as partition key.
                List<PutRecordsRequestEntry> kinesisRecords = new ArrayList<>(records.size());
                // Both values are taken once, so every record in the batch shares them; e.g.
                // device time 1000 s with offset 30 gives cursor 1030 and sentTime 1000.
                long cursor = System.currentTimeMillis() / 1000L + config.timeOffset;
                long sentTime = System.currentTimeMillis() / 1000L;
                for (int i = 0; i < records.size(); ++i) {
                    KinesisSender.Record record = records.get(i);
                    record.addMetadata(advertisingId, cursor, sentTime);
                    kinesisRecords.add(
                            new PutRecordsRequestEntry().withData(
                                    ByteBuffer.wrap(record.data)
                            ).withPartitionKey(
                                    advertisingId
                            )
                    );
                }
                request = new PutRecordsRequest().withRecords(
                        kinesisRecords
                ).withStreamName(
                        sender.streamName
                );
                PutRecordsResult response = sender.kinesisClient.putRecords(request);
                // Delete only the records that were accepted.
                for (int i = 0; i < response.getRecords().size(); ++i) {
                    // Kinesis returns result entries in request order, so index i here matches
                    // records.get(i). For example, results [ok, error, ok] delete the first and
                    // third rows and keep the second for the next flush.
                    PutRecordsResultEntry result = response.getRecords().get(i);
                    if (TextUtils.isEmpty(result.getErrorCode())) {
                        KinesisSender.Record record = records.get(i);
                        Logger.debug("Delete sent record which id is " + record.recordId + ".");
                        db.delete(
                                "records",
                                "_id = ?",
                                new String[]{String.valueOf(record.recordId)}
                        );
                        // Set on any accepted record, so partial success still commits. If every
                        // entry failed, commit stays false and nothing changes.
                        commit = true;
                    } else {
                        Logger.warn("Failed to put record. " + result.getErrorCode() + ", " + result.getErrorMessage());
                    }
                }
                Logger.debug("Finished.");
            } catch (Exception e) {
                Logger.error("Failed to dispatch records", e);
                boolean drop = false;
                if (e instanceof AmazonClientException) {
                    // Keep the records if the error is retryable, drop them otherwise.
                    if (PredefinedRetryPolicies.DEFAULT_RETRY_CONDITION.shouldRetry(request, (AmazonClientException) e, 1)) {
                        Logger.warn("Keep unsent records.");
                    } else if (e instanceof AmazonServiceException
                            && KinesisSender.isRetryableError((AmazonServiceException) e)) {
                        Logger.warn("Keep unsent records.");
                    } else {
                        drop = true;
                    }
                } else {
                    drop = true;
                }
                if (drop) {
                    Logger.warn("Drop unsent records.");
                    // A null where clause deletes every row in the table.
                    db.delete("records", null, null);
                    commit = true;
                }
            }
        }
        // True commits the deletions; false lets runInTransaction end without marking success,
        // rolling them back.
        return commit;
    }
}
