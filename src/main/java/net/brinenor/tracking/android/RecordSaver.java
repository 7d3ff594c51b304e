/*
 * Flushes a payload to the event database as one record, but only when its byte size is below
 * MAX_RECORD_SIZE minus ParamBuilder.getDefaultLength(); larger payloads are logged and dropped.
 */
package net.brinenor.tracking.android;

import android.content.Context;

final class RecordSaver implements Flushable {

  private static final int MAX_RECORD_SIZE = 51200;
  final Payload payload;
  private EventDatabase database;

  RecordSaver(Context context, Payload payload) {
    this.payload = payload;
    this.database = EventDatabase.getInstance(context);
  }

  @Override
  public final void flush() {
    byte[] bytes = payload.toBytes();
    int size = bytes.length;
    if (MAX_RECORD_SIZE - ParamBuilder.getDefaultLength() > size) {
      database.runInTransaction(new RecordInsertion(this, size, bytes));
    } else {
      Logger.warn("Record size is too large. " + size);
    }
  }
}
