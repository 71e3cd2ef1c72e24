/*
 * Stores purchase ids in donations.db, each beside the value ThemeSettings.hashWithSalt returns
 * for it, and reads one back. The database is opened writable in the constructor and kept in a
 * public field for both calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class PurchaseStore
{
	public DonationsDatabaseHelper helper;
    public SQLiteDatabase database;
    
    public PurchaseStore(Context ctx)
    {
    	helper = new DonationsDatabaseHelper(ctx);
    	helper.close();
    	database = helper.getWritableDatabase();
	}
	
	public final void savePurchase(String purchase)
	{
		ContentValues values = new ContentValues();
		values.put("_id", purchase);
		String s = ThemeSettings.hashWithSalt(purchase);
		values.put("security", s);
		// replace inserts or overwrites the row with this _id, so saving the same purchase twice
		// leaves one row.
		database.replace("purchased", null, values);
	}
	
	public final String[] loadPurchase()
	{
		String result[] = null;
		String cols[] = new String[2];
		cols[0] = "_id";
		cols[1] = "security";
		// The query has no ordering, so when several rows exist SQLite decides which comes first.
		// An empty table or a null cursor gives null.
		Cursor c = database.query("purchased", cols, null, null, null, null, null);
		if(c != null)
		{
			try
			{
				if(c.getCount() > 0)
				{
					c.moveToFirst();					
					String values[] = new String[2];
					values[0] = c.getString(0);
					values[1] = c.getString(1);
					result = values;
				}
			}
			finally
			{
				c.close();
			}
		}
		return result;
	}
}
