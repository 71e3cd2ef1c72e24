package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the in-app billing service.
 *
 * Results carry a response code, where 0 means success.
 */
public interface IInAppBillingService extends IInterface {
	
    /**
     * Checks support for the requested billing API version, package and item type.
     * @return 0 when supported
     */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	    
    /**
     * Gets the details of the items listed under "ITEM_ID_LIST" in the given bundle.
     * @return Bundle with "RESPONSE_CODE" and a "DETAILS_LIST" of JSON strings
     */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
	    
    /**
     * Gets the items owned by the user.
     * @return Bundle with "RESPONSE_CODE", the owned items under "INAPP_PURCHASE_ITEM_LIST"
     *         and their purchase data under "INAPP_PURCHASE_DATA_LIST"
     */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Requests the purchase of the given item.
     */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;
	    
    /**
     * Consumes the purchase identified by the given token.
     * @return 0 on success
     */
	int consumePurchase(int apiVersion, String packageName,	String purchaseToken) throws RemoteException;
}
