/*
 * Runs on a worker thread and asks getSkuDetails, at API version 3, for four fixed product ids. It
 * stores each product's price text in the manager's itemsPrice map, keyed by product id. A
 * RemoteException or a nonzero response code ends the run with the map unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class QueryItemsRunnable
        implements Runnable
{
    final AppLifecycleManager manager;

    QueryItemsRunnable(AppLifecycleManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void run()
    {
        ArrayList<String> itemIds = new ArrayList<String>();
        itemIds.add("beer");
        itemIds.add("concert");
        itemIds.add("dinner");
        itemIds.add("lunch");
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", itemIds);
        Bundle skuDetails;
        try
        {
            skuDetails = manager.service.getSkuDetails(3, manager.packageName, "inapp", query);
        }
        catch (RemoteException e)
        {
            return;
        }
        if (skuDetails.getInt("RESPONSE_CODE") == 0)
        {
            for (String detail : skuDetails.getStringArrayList("DETAILS_LIST"))
            {
                try
                {
                    JSONObject json = new JSONObject(detail);
                    // getString also throws JSONException when productId or price is absent, so
                    // such entries are skipped while the rest are still stored.
                    manager.itemsPrice.put(json.getString("productId"), json.getString("price"));
                }
                catch (JSONException e)
                {
                    // Entries that are not valid JSON are skipped.
                }
            }
            String priceMessage = "ManagerInAppPurchases.queryItemsAvailableForPurchase() mItemsPrice:" + manager.itemsPrice;
        }
    }
}
