/*
 * Marshals each billing call into a Parcel by hand and sends it over the binder under a fixed
 * transaction code. Every proxy call first goes through start, which writes the interface token,
 * the API version and the package name in that order. The call then writes its own arguments and
 * hands the parcel to transact. If the service wrote an exception into the reply, transact
 * rethrows it. readInt or readBundle then reads the result and recycles the reply. Argument order
 * and codes must match the receiving side exactly.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Turns the billing service's binder into an IInAppBillingService: the binder's own object when
 * it lives in this process, otherwise a proxy that makes the calls over the binder.
 */
public final class BillingServiceStub
{
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * Consecutive codes from FIRST_CALL_TRANSACTION; the service dispatches on these numbers, so a
     * shifted code reaches a different method.
     */
    static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

    public static IInAppBillingService asInterface(IBinder binder)
    {
        // Null in, null out, so the caller must check the result before use.
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // When the binder lives in this process and already exposes an IInAppBillingService, calls
        // go to that object directly, with no parceling.
        if (local instanceof IInAppBillingService)
            return (IInAppBillingService) local;
        return new Proxy(binder);
    }

    private static final class Proxy
            implements IInAppBillingService
    {
        private final IBinder remote;

        Proxy(IBinder remote)
        {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder()
        {
            return remote;
        }

        @Override
        public final int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
        {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            return readInt(transact(TRANSACTION_isBillingSupported, data));
        }

        @Override
        public final Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException
        {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            // A presence flag comes before the bundle: 1 followed by its contents, or a bare 0 for
            // null, so the reader can tell the two apart.
            if (skusBundle != null)
            {
                data.writeInt(1);
                skusBundle.writeToParcel(data, 0);
            }
            else
            {
                data.writeInt(0);
            }
            return readBundle(transact(TRANSACTION_getSkuDetails, data));
        }

        @Override
        public final Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException
        {
            Parcel data = start(apiVersion, packageName);
            data.writeString(sku);
            data.writeString(type);
            data.writeString(developerPayload);
            return readBundle(transact(TRANSACTION_getBuyIntent, data));
        }

        @Override
        public final Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException
        {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            data.writeString(continuationToken);
            return readBundle(transact(TRANSACTION_getPurchases, data));
        }

        @Override
        public final int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException
        {
            Parcel data = start(apiVersion, packageName);
            data.writeString(purchaseToken);
            return readInt(transact(TRANSACTION_consumePurchase, data));
        }

        /** A call's parcel with the arguments that every call begins with. */
        private static Parcel start(int apiVersion, String packageName)
        {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            return data;
        }

        /** Makes the call and gives back its reply, past the service's exception if it threw one. */
        private Parcel transact(int code, Parcel data) throws RemoteException
        {
            Parcel reply = Parcel.obtain();
            try
            {
                // Flags 0 makes this a two-way call that blocks until the reply is filled.
                remote.transact(code, data, reply, 0);
                // Rethrows here if the service wrote an exception header, before any result is
                // read.
                reply.readException();
                return reply;
            }
            catch (RemoteException | RuntimeException e)
            {
                // The caller never receives the reply on failure, so it is recycled here; on
                // success the caller's readInt or readBundle recycles it.
                reply.recycle();
                throw e;
            }
            finally
            {
                // The request is recycled on every path, so the parcel from start must not be
                // touched after transact.
                data.recycle();
            }
        }

        private static int readInt(Parcel reply)
        {
            try
            {
                return reply.readInt();
            }
            finally
            {
                reply.recycle();
            }
        }

        private static Bundle readBundle(Parcel reply)
        {
            try
            {
                // Reads the same presence flag that getSkuDetails writes: 0 means the service sent
                // no bundle, and null is returned.
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            }
            finally
            {
                reply.recycle();
            }
        }
    }
}
