/*
 * Reacts to the end of billing setup. On failure it returns without binding. On success it binds
 * the store's billing service with the manager's service connection, so the manager's start must
 * have created that connection first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class BillingSetupCallback
        implements BillingSetupListener
{
    private final Context context;
    final AppLifecycleManager manager;

    public BillingSetupCallback(AppLifecycleManager manager, Context context)
    {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onIabSetupFinished(BillingResult result)
    {
        if (!result.isSuccess())
        {
                String problemMessage = "ManagerInAppPurchases.onCreate() Problem setting up In-app Billing: " + result;
                return;
        }
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Names the store's package, so that no other app's service can answer the bind.
        bindIntent.setPackage("com.android.vending");
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running.
        context.bindService(bindIntent, manager.serviceConnection, 1);
    }
}
