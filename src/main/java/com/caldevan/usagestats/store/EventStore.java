package com.caldevan.usagestats.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods lock this instance. Other EventStore instances share the same database through the
 * singleton helper.
 */
public class EventStore {

    private static String logTag = "EventStoreManager";
    private SQLiteDatabase database;
    private Context context;
    private EventDatabaseHelper dbHelper;
    /**
     * getPendingEvents reads at most this many of the oldest rows.
     */
    private final int batchSize = 30;
    private String[] columns = new String[]{"eventId", "eventData", "dateCreated"};

    /**
     * The constructor.
     *
     * @param context - context
     */
    public EventStore(Context context) {
        this.context = context;
        dbHelper = EventDatabaseHelper.getInstance(this.context);
        // A failed open is only logged. Each method then returns its empty value: -1, 0, an empty
        // list or false.
        openDatabase();
        if (!isDatabaseOpen()) {
            Log.w(logTag, "Database open fail.");
        }
    }

    /**
     * Open the database.
     */
    private synchronized void openDatabase() {
        if (!isDatabaseOpen()) {
            try {
                // Only a can't-open error is caught; other exceptions reach the constructor.
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isDatabaseOpen() {
        boolean opened = false;
        if ((database != null) && (database.isOpen())) {
            opened = true;
        }

        if (!opened) {
            Log.d(logTag, "database not open!");
        }

        return opened;
    }

    /**
     * Insert an event data.
     *
     * @param eventPayloadBean The event data to insert.
     * @return The row ID of the inserted record.
     */
    public synchronized long insertEvent(EventPayloadBean eventPayloadBean) {
        // Stays -1 when the database is closed or locked; SQLiteDatabase.insert also returns -1 on
        // error.
        long rowId = -1;
        if (isDatabaseOpen()) {
            try {
                EventDOBean eventDOBean = EventDOBean.fromPayload(eventPayloadBean);

                ContentValues dataToInsert = new ContentValues();
                // Only eventData is written; the table fills eventId and dateCreated.
                dataToInsert.put("eventData", eventDOBean.getEventData());

                rowId = database.insert("events", null, dataToInsert);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }

        }
        return rowId;
    }

    /**
     * Count number of records.
     *
     * @param where If specified, complies with the where clause.
     * @return The count of records
     */
    public synchronized long countEvents(String where) {
        long count = 0L;
        if (isDatabaseOpen()) {
            // A null where counts all rows.
            count = DatabaseUtils.queryNumEntries(database, "events", where);
        }
        return count;
    }

    /**
     * Get pending upload event list.
     *
     * @return ArrayList
     */
    public ArrayList<EventEmittableBean> getPendingEvents() {
        synchronized (this) {
            ArrayList<EventEmittableBean> result = new ArrayList<>();

            // Oldest rows come first. Rows that fail to parse are dropped from the result but stay
            // in the table and still use up the batch limit.
            List<EventDOBean> allItems = queryBatch(null, batchSize);
            for (EventDOBean item : allItems) {
                long id = item.getId();
                EventPayloadBean eventPayloadBean = EventDOBean.toPayload(item);
                if (eventPayloadBean != null)
                    result.add(new EventEmittableBean(id, eventPayloadBean));
            }
            return result;
        }
    }

    public synchronized List<EventDOBean> queryBatch(String where, int batch) {
        // batch is appended to the ORDER BY clause as the LIMIT.
        return queryEvents("events", where, "eventId ASC LIMIT " + batch);
    }

    /**
     * Query a list of event data.
     *
     * @param table   The table to query data from.
     * @param where   If specified, complies with the where clause.
     * @param orderBy If specified, complies with the orderBy clause.
     * @return List of event data
     */
    private List<EventDOBean> queryEvents(String table, String where, String orderBy) {
        synchronized (this) {
            List<EventDOBean> resultList = new ArrayList<>();
            if (isDatabaseOpen()) {

                Cursor cursor = database.query(table, columns, where, null, null, null, orderBy);
                // The cursor is closed even when it has no rows.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        EventDOBean item = new EventDOBean();
                        item.setId(cursor.getInt(cursor.getColumnIndex("eventId")));
                        item.setEventData(cursor.getString(cursor.getColumnIndex("eventData")));
                        item.setDateCreated(cursor.getString(cursor.getColumnIndex("dateCreated")));

                        resultList.add(item);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            return resultList;
        }
    }

    /**
     * Delete the item by the specified id.
     *
     * @param id - The key of item to delete.
     * @return true - If the operation is successful.
     * else - false, the operation is failed.
     */
    public synchronized boolean deleteEvent(long id) {
        int result = -1;

        if (isDatabaseOpen()) {
            try {
                // Returns true only when exactly one row was removed; an unknown id gives false.
                result = database.delete("events", "eventId=" + id, null);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }

        return result == 1;
    }

}
