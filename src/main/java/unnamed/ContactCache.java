/*
 * Keeps a process-wide cache over one SQLite database opened through GenericDatabaseHelper. It
 * stores drafts per thread id, signatures per display name, custom tones per contact id, and a
 * phone number to display name map. getInstance creates the single instance on first use. The
 * phone name map is loaded from the table once and then returned as the same map, and loading it
 * starts a low-priority ValueRefreshTask thread unless one is already recorded. Inserts replace on
 * conflict, so a repeated key overwrites the earlier row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactCache
{
    private static ContactCache instance = null;
    static Thread contactNameThread = null;
    private GenericDatabaseHelper helper = null;
    private SQLiteDatabase database;
    private ConcurrentHashMap phoneNames = null;

    Context context;

    private ContactCache(Context context)
    {
        // helper is always null in a new object, so this branch always runs. getWritableDatabase
        // then reopens the database after the close.
        if (helper == null)
        {
            this.context = context;
            helper = new GenericDatabaseHelper(context);
            helper.close();
        }
        database = helper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads cannot both create an instance. Later calls ignore their
     * context argument and return the first instance.
     */
    public static synchronized ContactCache getInstance(Context context)
    {
        if (instance == null)
            instance = new ContactCache(context);
        return instance;
    }

    /**
     * Reads and then deletes the draft for a thread, so a second call for the same thread returns
     * null. If several rows match, only the first is returned but all are deleted.
     */
    public final String popDraft(int threadId)
    {
        String draft = null;
        String[] columns = { "draft" };
        String[] selectionArgs = { String.valueOf(threadId) };
        Cursor cursor = database.query("draft", columns, "thread_id = ?", selectionArgs, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    draft = cursor.getString(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        database.delete("draft", "thread_id = ?", selectionArgs);
        return draft;
    }

    public final String getSignature(String displayName)
    {
        // SQLite matches column names without regard to case, so DISPLAY_NAME here is the same
        // column that getSignatures reads as display_name. No match returns null, and the cursor
        // is closed on every path.
        Cursor cursor = database.query("signatures", null, "DISPLAY_NAME = ?", new String[] { displayName }, null, null, null);
        try
        {
            if (cursor.getCount() <= 0)
                return null;
            int signatureIndex = cursor.getColumnIndex("signature");
            cursor.moveToFirst();
            return cursor.getString(signatureIndex);
        }
        finally
        {
            cursor.close();
        }
    }

    public final synchronized ConcurrentHashMap getPhoneNames()
    {
        // Loads only on the first call. Later calls return the same map, even if savePhoneName has
        // added rows since then.
        if (phoneNames == null)
        {
            phoneNames = new ConcurrentHashMap(0);
            Cursor cursor = database.query("phonenumber_and_displayname", null, null, null, null, null, null);
            if (cursor != null)
            {
                try
                {
                    int count = cursor.getCount();
                    if (count > 0)
                    {
                        // Replaces the empty map with one presized to the row count. Columns 1 and
                        // 2 are read as number and name, which depends on the table's column
                        // order.
                        phoneNames = new ConcurrentHashMap(count);
                        while (cursor.moveToNext())
                            phoneNames.put(cursor.getString(1), cursor.getString(2));
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            // Start one low-priority worker over the loaded entries.
            if (phoneNames.size() > 0 && contactNameThread == null)
            {
                contactNameThread = new Thread(new ValueRefreshTask(this, phoneNames));
                contactNameThread.setPriority(1);
                contactNameThread.start();
            }
        }
        return phoneNames;
    }

    /**
     * Called by ValueRefreshTask when it is done, so that a later refresh can start.
     */
    static void onRefreshFinished()
    {
        // Clearing the static reference lets a later map load start another worker.
        contactNameThread = null;
    }

    public final void saveDraft(int threadId, String draft)
    {
        ContentValues values = new ContentValues();
        values.put("thread_id", Integer.valueOf(threadId));
        values.put("draft", draft);
        // With replace on conflict, a new draft for a thread id that violates a unique constraint
        // replaces the stored row rather than failing.
        database.insertWithOnConflict("draft", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void saveCustomTone(ContactLabelHolder holder)
    {
        ContentValues values = new ContentValues();
        values.put("contact_id", holder.number);
        values.put("display_name", holder.name);
        values.put("tone_name", holder.toneName);
        values.put("tone_uri", holder.toneUri.toString());
        database.insertWithOnConflict("custom_tone", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds nothing when the name equals the number itself.
     */
    public final void savePhoneName(String phoneNumber, String displayName)
    {
        if (!phoneNumber.equals(displayName))
        {
            ContentValues values = new ContentValues();
            values.put("phone_number", phoneNumber);
            values.put("display_name", displayName);
            database.insertWithOnConflict("phonenumber_and_displayname", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces all signatures in one transaction: old rows are deleted, then the new ones
     * inserted. If any step throws, endTransaction runs without setTransactionSuccessful and rolls
     * back, so the old rows remain. Each element must be a ContentValues, or the cast throws.
     */
    public final void saveSignatures(ArrayList signatures)
    {
        database.beginTransaction();
        try
        {
            database.delete("signatures", null, null);
            for (Object signature : signatures)
            {
                ContentValues values = (ContentValues)signature;
                database.insertWithOnConflict("signatures", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            return;
        }
        finally
        {
            database.endTransaction();
        }
    }

    public final void deleteCustomTone(String contactId)
    {
        String[] selectionArgs = { contactId };
        database.delete("custom_tone", "contact_id = ?", selectionArgs);
    }

    /**
     * Returns one NamedValuePair of display name and signature per row, or null rather than an
     * empty array when the table is empty.
     */
    public final NamedValuePair[] getSignatures()
    {
        Cursor cursor = database.query("signatures", null, null, null, null, null, null);
        try
        {
            int count = cursor.getCount();
            if (count > 0)
            {
                NamedValuePair[] signatures = new NamedValuePair[count];
                int nameIndex = cursor.getColumnIndex("display_name");
                int signatureIndex = cursor.getColumnIndex("signature");
                int m = 0;
                while (cursor.moveToNext())
                {
                    signatures[m] = new NamedValuePair(cursor.getString(nameIndex), cursor.getString(signatureIndex));
                    m++;
                }
                return signatures;
            }
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    /**
     * Maps thread id to draft text. An empty table gives an empty SparseArray, not null.
     */
    public final SparseArray getDrafts()
    {
        SparseArray drafts = new SparseArray(0);
        Cursor cursor = database.query("draft", null, null, null, null, null, null);
        try
        {
            int threadIdIndex = cursor.getColumnIndex("thread_id");
            int draftIndex = cursor.getColumnIndex("draft");
            while (cursor.moveToNext())
            {
                drafts.put(cursor.getInt(threadIdIndex), cursor.getString(draftIndex));
            }
            return drafts;
        }
        finally
        {
            cursor.close();
        }
    }

    public final void deleteCustomTones()
    {
        database.delete("custom_tone", null, null);
    }

    /**
     * Maps contact id to a three-element array of display name, tone name and tone URI text. An
     * empty table gives an empty map.
     */
    public final Map getCustomTones()
    {
        HashMap tones = new HashMap();
        Cursor cursor = database.query("custom_tone", null, null, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                int contactIdIndex = cursor.getColumnIndex("contact_id");
                int nameIndex = cursor.getColumnIndex("display_name");
                int toneNameIndex = cursor.getColumnIndex("tone_name");
                int toneUriIndex = cursor.getColumnIndex("tone_uri");
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext())
                    {
                        tones.put(cursor.getString(contactIdIndex), new String[] {
                                cursor.getString(nameIndex), cursor.getString(toneNameIndex),
                                cursor.getString(toneUriIndex) });
                    }
            }
            finally
            {
                cursor.close();
            }
        }
        return tones;
    }

    public final void deleteSignatures()
    {
        database.delete("signatures", null, null);
    }
}
