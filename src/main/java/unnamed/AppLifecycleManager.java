/*
 * Holds the shared in-app billing state. start creates the price map, reads the package name,
 * opens the default shared preferences with an editor, and builds the service connection. Once
 * that connection is bound, it fills in the service and the support flag, then starts the price
 * and purchase queries. Owned purchases are recorded through the theme settings database helper,
 * and per-item hash values are kept in preferences. stop unbinds the helper's and this object's
 * connections only when a service is present and billing is supported, but it drops both
 * references in every case. start must run before storeHash or stop, which use the editor and
 * connection it creates.
 */
package unnamed;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppLifecycleManager {
    IInAppBillingService service;
    boolean billingSupported;
    private SharedPreferences.Editor editor;
    public String packageName;
    SharedPreferences preferences;
    public ServiceConnection serviceConnection;
    /**
     * Maps product id to price text. QueryItemsRunnable fills it from its own worker thread after
     * the service connects, so it is empty until that query finishes.
     */
    Map itemsPrice;
    public BillingHelper helper;

    // Sums the characters of all given strings into a single char.
    public static String checksum(String ... parts)
    {
        int sum = 0;
        int count = parts.length;
        for (int k = 0; k < count; k++)
        {
            String part = parts[k];
            int length = part.length();
            for (int n = 0; n < length; n++)
            {
                char c = part.charAt(n);
                sum += c;
            }
        }
        // The cast keeps only the low 16 bits of the sum, so long inputs wrap around. For example,
        // "A" and "B" give 65 + 66 = 131, returned as the one-character string whose char code is
        // 131.
        return String.valueOf((char)sum);
    }

    /**
     * Asks the bound service for owned in-app items with API version 3 and no continuation token.
     * On response code 0 it returns the owned item list, after clearing the purchased table when
     * the list is empty or saving one record per data entry otherwise. A RemoteException or a
     * nonzero code yields a new empty list.
     */
    public final List getPurchasedItems(){
        try {
            Bundle purchases = service.getPurchases(3, packageName,
                "inapp", null);

            if (purchases.getInt("RESPONSE_CODE") == 0)
            {
                ArrayList purchasedItems = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList purchaseData = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchasedItems.size() == 0)
                {
                    ThemeSettings.getHelper().database.delete("purchased", null, null);
                } else {
                    for(int j = 0; j < purchaseData.size(); j++){
                        String skuMessage = "ManagerInAppPurchases.getPurchasedItems sku:" + (String)purchasedItems.get(j);
                        // Every entry saves the same value, the hash code of a fixed string, which
                        // PurchaseFlowListener also saves after a matching purchase.
                        ThemeSettings.getHelper().savePurchase(String.valueOf("dinnerlunchbeerconcert".hashCode()));
                    }
                }
                return purchasedItems;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ArrayList emptyList = new ArrayList(0);
        return emptyList;
    }

    public final void start(Context context){
        itemsPrice = new HashMap();
        packageName = context.getPackageName();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        serviceConnection = new BillingServiceConnection2(this);
    }

    /**
     * Stores only the int hash code of value, not the text. commit writes synchronously, so the
     * value is persisted before this returns.
     */
    public final void storeHash(String key, String value)
    {
        editor.putInt(key, value.hashCode());
        editor.commit();
    }

    public final void stop(Context context){
        String serviceMessage = "mInAppBillingService:" + service;
        String supportedMessage = "mBillingSupported:" + billingSupported;
        String connectionMessage = "mServiceConnection:" + serviceConnection;
        String helperMessage = "mHelper:" + helper;
        // Unbinding happens only with a live service and supported billing; without those, nothing
        // is unbound, but the references below are still cleared.
        if (service != null && billingSupported)
        {
            if (helper != null)
            {
                // Tear down the billing helper and its service binding.
                BillingHelper billingHelper = helper;
                billingHelper.logDebug();
                // Clearing setupDone makes later helper operations fail checkSetupDone until setup
                // completes again.
                billingHelper.setupDone = false;
                if (billingHelper.serviceConnection != null)
                {
                    billingHelper.logDebug();
                    if (billingHelper.context != null)
                        billingHelper.context.unbindService(billingHelper.serviceConnection);
                    billingHelper.serviceConnection = null;
                    billingHelper.service = null;
                    billingHelper.purchaseListener = null;
                }
            }
            if (serviceConnection != null)
                context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        helper = null;
    }
}
