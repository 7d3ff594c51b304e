/*
 * Owns the app's single SQLite database of pending events: a records table of autoincrement ids
 * and blob payloads, created on first open. runInTransaction opens it for writing and hands it to
 * a Transaction. It commits only when execute returns true; any other outcome rolls back.
 */
package net.brinenor.tracking.android;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EventDatabase extends SQLiteOpenHelper {
    private static EventDatabase instance = null;
    /**
     * Synchronized so that concurrent first calls share one helper; the context passed on later
     * calls is ignored.
     */
    synchronized static EventDatabase getInstance(Context context) {
        if (null == instance) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    private static final String DB_NAME = "nex8tracking.db";
    private static final int DB_VERSION = 1;

    private EventDatabase(Context context) {
        super(context, EventDatabase.DB_NAME, null, EventDatabase.DB_VERSION);
    }

    //
    // Schema definition:
    //
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Initialize tables.
        String DDL = "CREATE TABLE records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "data BLOB NOT NULL"
                + ")";
        db.execSQL(DDL);
    }
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //
    // Interface
    //
    interface Transaction {
        // Returns true to commit the transaction.
        boolean execute(SQLiteDatabase db);
    }
    void runInTransaction(Transaction transaction) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (transaction.execute(db)) {
                Logger.debug("commit.");
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Logger.warn("SQL error.", e);
        } finally {
            db.endTransaction();
        }
    }
}
