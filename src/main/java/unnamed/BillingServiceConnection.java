/*
 * Finishes in-app billing setup once the service binds. It stores the service interface on the
 * helper and asks whether API version 3 in-app billing is supported for this package. It then
 * reports the outcome to the listener once, on each of its three paths. A disconnect sets the
 * helper's service back to null, so later calls see no service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public final class BillingServiceConnection implements ServiceConnection
{
    final BillingHelper helper;
    final BillingSetupListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingSetupListener listener)
    {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        helper.logDebug();
        helper.service = BillingServiceStub.asInterface(binder);
        try
        {
            helper.logDebug();
            // A non-zero answer goes to the listener as the failure code, and setupDone stays
            // false.
            int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
            if (response != 0)
            {
                listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                return;
            }
            // The only place where setup becomes done: the service answered that in-app billing is supported.
            helper.setupDone = true;
        }
        catch (RemoteException e)
        {
            // The listener gets a fixed failure code instead of the exception; the stack trace is
            // only printed.
            listener.onIabSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            e.printStackTrace();
            return;
        }
        listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        helper.logDebug();
        helper.service = null;
    }
}
