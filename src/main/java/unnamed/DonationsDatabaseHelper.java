/*
 * Opens donations.db at schema version 1, creating a purchased table keyed by a text _id with a
 * text security column. The upgrade hook only logs the version change and leaves the schema as it
 * is.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DonationsDatabaseHelper extends SQLiteOpenHelper
{
    public DonationsDatabaseHelper(Context ctx) {
        super(ctx, "donations.db", 
        	null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase _db) {
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "purchased" + "(" +
       		 "_id" + " TEXT PRIMARY KEY" + ", " 
       			+ "security" + " TEXT" + ")");
    }
    @Override
    public final void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
    	Log.w("MessagingMetro", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
    }
}
