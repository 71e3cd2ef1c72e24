/*
 * Receives the billing service binding for an AppLifecycleManager. On connect it stores the
 * service interface and records whether in-app billing at API version 3 is supported. When it is,
 * it starts the price query on a new thread and reads owned purchases on the calling thread. On
 * disconnect it clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class BillingServiceConnection2 implements ServiceConnection
{
    final AppLifecycleManager manager;

    BillingServiceConnection2(AppLifecycleManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        manager.service = BillingServiceStub.asInterface(binder);
        try
        {
            // If this call throws a RemoteException, billingSupported keeps its earlier value,
            // which is false unless a previous connection set it.
            manager.billingSupported = manager.service.isBillingSupported(3, manager.packageName, "inapp") == 0;
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        String serviceMessage = new StringBuilder("ManagerInAppPurchases.start() onServiceConnected mInAppBillingService != null:")
                .append(manager.service != null).toString();
        String supportedMessage = "ManagerInAppPurchases.start() onServiceConnected mBillingSupported:" + manager.billingSupported;
        if (manager.service != null && manager.billingSupported)
        {
            new Thread(new QueryItemsRunnable(manager)).start();
            manager.getPurchasedItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        manager.service = null;
    }
}
