// Stand-in for the phone's contacts store (ContactsContract, com.android.contacts), an in-memory SQLite database, for the tests and the start.
package com.elrenia.messaging.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves Contacts.CONTENT_URI (_id, display_name, has_phone_number), Phone.CONTENT_URI (_id, contact_id,
 * display_name, data1), PhoneLookup.CONTENT_FILTER_URI/&lt;number&gt; (_id, display_name, number of the contacts
 * with that number, compared as the platform compares numbers) and a contact's photo, which no contact has.
 * Contacts come in through {@link #addContact}, as a phone gets them from its user or account sync.
 */
public class FakeContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, has_phone_number INTEGER)");
                d.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
                d.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p.contact_id AS contact_id,"
                        + " c.display_name AS display_name, p.data1 AS data1 FROM phones p JOIN contacts c ON c._id = p.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** Adds a contact with the given name and phone numbers (none is fine) and returns its _id. */
    public synchronized long addContact(String displayName, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", displayName);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            db.insert("phones", null, phone);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 1 && s.get(0).equals("contacts"))
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        if (s.size() == 3 && s.get(0).equals("contacts") && TextUtils.isDigitsOnly(s.get(1)) && s.get(2).equals("photo"))
            return new MatrixCursor(projection != null ? projection : new String[] {ContactsContract.Contacts.Photo.PHOTO});
        if (s.size() == 2 && s.get(0).equals("data") && s.get(1).equals("phones"))
            return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
        if (s.size() == 2 && s.get(0).equals("phone_lookup"))
            return lookup(s.get(1), projection, selection, selectionArgs, sortOrder);
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** The phone rows whose number matches, as PhoneLookup rows: the contact's _id and display_name, and the number. */
    private Cursor lookup(String number, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> phoneIds = new ArrayList<String>();
        Cursor c = db.query("phones", new String[] {"_id", "data1"}, null, null, null, null, null);
        try {
            while (c.moveToNext())
                if (PhoneNumberUtils.compare(getContext(), number, c.getString(1)))
                    phoneIds.add(c.getString(0));
        } finally {
            c.close();
        }
        String matching = "phone_id IN (" + TextUtils.join(",", Collections.nCopies(phoneIds.size(), "?")) + ")";
        if (selectionArgs != null)
            phoneIds.addAll(Arrays.asList(selectionArgs));
        return db.query("(SELECT contact_id AS _id, display_name, data1 AS number, _id AS phone_id FROM phones_view)",
                projection, DatabaseUtils.concatenateWhere(matching, selection), phoneIds.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Contacts are added with addContact");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete contacts");
    }

    @Override
    public String getType(Uri uri) {
        // Always null, whereas the platform's contacts provider answers each URI with its MIME
        // type.
        return null;
    }
}
