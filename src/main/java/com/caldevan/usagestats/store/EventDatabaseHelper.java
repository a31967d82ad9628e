/*
 * Opens the one SQLite file that holds queued events, at schema version 1, and creates the events
 * table when the file is first created.
 */
package com.caldevan.usagestats.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static EventDatabaseHelper instance;

    /**
     * Get a shared instance of the database.
     *
     * @param context - context
     */
    public static synchronized EventDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context because the single instance lives as long as the
            // process.
            instance = new EventDatabaseHelper(context.getApplicationContext(), "wdusagestatsapp.db");
        }
        return instance;
    }

    private EventDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // eventId autoincrements, so ids rise in insert order, and dateCreated defaults to the
        // insert time.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'events' (eventId INTEGER PRIMARY KEY autoincrement, eventData TEXT, dateCreated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Only logs, so existing tables are left as they are when the version changes.
        Log.d("EventDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}
