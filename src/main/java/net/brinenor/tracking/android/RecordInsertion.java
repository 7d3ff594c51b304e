/*
 * A database transaction that logs the record size and the saver's payload, then inserts the bytes
 * into the data column of the records table, returning true whatever insert returns.
 */
package net.brinenor.tracking.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class RecordInsertion implements EventDatabase.Transaction {

  private RecordSaver saver;
  private int size;
  private byte[] data;

  RecordInsertion(RecordSaver saver, int size, byte[] data) {
    this.saver = saver;
    this.size = size;
    this.data = data;
  }

  @Override
  public final boolean execute(SQLiteDatabase database) {
    Logger.debug("Save " + size + "bytes data.");
    Logger.debug(saver.payload.toString());
    ContentValues values = new ContentValues();
    values.put("data", data);
    database.insert("records", null, values);
    return true;
  }
}
