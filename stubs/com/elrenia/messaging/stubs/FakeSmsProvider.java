// Stand-in for the phone's SMS store (content://sms), an in-memory SQLite table, for the tests and the start.
package com.elrenia.messaging.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import java.util.List;
import java.util.Map;

/**
 * Serves content://sms/, content://sms/&lt;id&gt;, the boxes content://sms/inbox, sent and queued (the rows of
 * type 1, 2 and 6) and content://sms/conversations/&lt;thread&gt;, as the platform's SMS provider does. Every
 * change notifies content://sms/ and content://mms-sms/conversations/.
 */
public class FakeSmsProvider extends ContentProvider {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri CONVERSATIONS = Uri.parse("content://mms-sms/conversations/");
    private static final Map<String, Integer> BOXES = Map.of("inbox", 1, "sent", 2, "queued", 6);

    private SQLiteDatabase db;
    /** The highest thread id handed out so far, so that a thread's id is not reused after its rows are deleted. */
    private long lastThreadId;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The column and value that the URI picks rows by, or null for content://sms/ (all rows). */
    private static String[] scope(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty())
            return null;
        if (s.size() == 1 && TextUtils.isDigitsOnly(s.get(0)))
            return new String[] {"_id", s.get(0)};
        if (s.size() == 1 && BOXES.containsKey(s.get(0)))
            return new String[] {"type", String.valueOf(BOXES.get(s.get(0)))};
        if (s.size() == 2 && s.get(0).equals("conversations") && TextUtils.isDigitsOnly(s.get(1)))
            return new String[] {"thread_id", s.get(1)};
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String where(String[] scope, String selection) {
        return scope == null ? selection : DatabaseUtils.concatenateWhere(scope[0] + " = ?", selection);
    }

    private static String[] args(String[] scope, String[] selectionArgs) {
        if (scope == null)
            return selectionArgs;
        return selectionArgs == null ? new String[] {scope[1]} : DatabaseUtils.appendSelectionArgs(new String[] {scope[1]}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] scope = scope(uri);
        return db.query("sms", projection, where(scope, selection), args(scope, selectionArgs), null, null, sortOrder);
    }

    /** content://sms/ keeps the given type, a box sets its own; a row without thread_id joins its address's thread. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] scope = scope(uri);
        if (scope != null && !scope[0].equals("type"))
            throw new IllegalArgumentException("Cannot insert into " + uri);
        ContentValues row = new ContentValues(values);
        if (scope != null)
            row.put("type", Integer.valueOf(scope[1]));
        if (row.get("date") == null)
            row.put("date", System.currentTimeMillis());
        if (row.get("thread_id") == null)
            row.put("thread_id", threadFor(row.getAsString("address")));
        long id = db.insert("sms", null, row);
        if (id < 0)
            return null;
        notifyChanged();
        return ContentUris.withAppendedId(SMS, id);
    }

    /**
     * A row with the same address string joins that row's thread, and any other address gets a new
     * id. This stub compares addresses as exact strings, unlike the platform's SMS provider, which
     * takes thread ids from its mms-sms thread tables and matches phone numbers loosely.
     */
    private long threadFor(String address) {
        if (address != null) {
            Cursor c = db.query("sms", new String[] {"thread_id"}, "address = ? AND thread_id IS NOT NULL",
                    new String[] {address}, null, null, null, "1");
            try {
                if (c.moveToFirst())
                    return c.getLong(0);
            } finally {
                c.close();
            }
        }
        lastThreadId = Math.max(lastThreadId, DatabaseUtils.longForQuery(db, "SELECT ifnull(max(thread_id), 0) FROM sms", null)) + 1;
        return lastThreadId;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] scope = scope(uri);
        int count = db.update("sms", values, where(scope, selection), args(scope, selectionArgs));
        if (count > 0)
            notifyChanged();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] scope = scope(uri);
        int count = db.delete("sms", where(scope, selection), args(scope, selectionArgs));
        if (count > 0)
            notifyChanged();
        return count;
    }

    private void notifyChanged() {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(Uri.parse("content://sms/"), null);
        resolver.notifyChange(CONVERSATIONS, null);
    }

    /**
     * This stub gives null for every URI, unlike the platform's SMS provider, which returns an SMS
     * MIME type for its URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
