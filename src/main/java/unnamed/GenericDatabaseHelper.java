/*
 * Opens generic.db at schema version 4 with four tables: drafts per thread, display names per
 * phone number, custom tones per contact, and signatures keyed by display name. Creation and
 * upgrade run the same CREATE TABLE IF NOT EXISTS statements, so either path leaves all four
 * tables present.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class GenericDatabaseHelper extends SQLiteOpenHelper
{
    public GenericDatabaseHelper(Context ctx) {
        super(ctx, "generic.db", 
        	null, 4);
    }

    @Override
    public final void onCreate(SQLiteDatabase _db) {
    	// thread_id is UNIQUE, so a thread holds at most one draft row, and a second plain insert
    	// for the same thread fails.
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "draft" + "(" +
    		 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
    			+ "AUTOINCREMENT" + ", " + "thread_id" + " TEXT NOT NULL UNIQUE" + ", " 
    			+ "draft" + " TEXT NOT NULL" + ")");
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "phonenumber_and_displayname" + "(" +
       		 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
       			+ "AUTOINCREMENT" + ", " + "phone_number" + " TEXT NOT NULL UNIQUE" + ", " 
       			+ "display_name" + " TEXT NOT NULL" + ")");
    	// contact_id is UNIQUE, giving one tone per contact; display_name is the only nullable
    	// column in this table.
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "custom_tone" + "(" +
       		 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
       			+ "AUTOINCREMENT" + ", " + "contact_id" + " TEXT NOT NULL UNIQUE" + ", " 
       			+ "display_name" + " TEXT, " + "tone_name" + " TEXT NOT NULL, " 
       				+ "tone_uri" + " TEXT NOT NULL" + ")");
    	// With display_name as the primary key, each name has at most one signature.
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "signatures" + "(" +
      		 "display_name" + " TEXT PRIMARY KEY" + ", " + "signature" + " TEXT NOT NULL"+ ")");
    }
    @Override
    public final void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
    	Log.w("MessagingMetro", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "draft" + "(" +
       		 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
       			+ "AUTOINCREMENT" + ", " + "thread_id" + " TEXT NOT NULL UNIQUE" + ", " 
       			+ "draft" + " TEXT NOT NULL" + ")");
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "phonenumber_and_displayname" + "(" +
    		       	 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
    		       			+ "AUTOINCREMENT" + ", " + "phone_number" + " TEXT NOT NULL UNIQUE" + ", " 
    		       			+ "display_name" + " TEXT NOT NULL" + ")");
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "custom_tone" + "(" +
    	       		 "_id" + " INTEGER NOT NULL PRIMARY KEY " 
    	       			+ "AUTOINCREMENT" + ", " + "contact_id" + " TEXT NOT NULL UNIQUE" + ", " 
    	       			+ "display_name" + " TEXT, " + "tone_name" + " TEXT NOT NULL, " 
    	       				+ "tone_uri" + " TEXT NOT NULL" + ")");
    	_db.execSQL("CREATE TABLE IF NOT EXISTS " + "signatures" + "(" +
       		 "display_name" + " TEXT PRIMARY KEY" + ", " + "signature" + " TEXT NOT NULL"+ ")");
    }
}
