/*
 * Handles a finished purchase. A failed result is ignored. On success it compares the int stored
 * in preferences under the purchase's SKU with the hash code of its developer payload, using -192
 * when nothing is stored. Only on a match does it overwrite that preference with the hash of a
 * checksum over the SKU, the package name and a fixed string, and then save a purchase record
 * through the theme settings helper.
 */
package unnamed;

public final class PurchaseFlowListener
        implements PurchaseListener
{
    final AppLifecycleManager manager;

    public PurchaseFlowListener(AppLifecycleManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onIabPurchaseFinished(BillingResult result, Purchase purchase)
    {
        if (!result.isSuccess())
        {
            String failureMessage = "ManagerInAppPurchases purchaseItem onIabPurchaseFinished response != OK, response:" + result.message;
        }
        else
        {
            String skuMessage = "ManagerInAppPurchases purchaseItem productID " + purchase.sku;
            String signatureMessage = "ManagerInAppPurchases purchaseItem dataSignature " + purchase.signature;
            String payloadMessage = "ManagerInAppPurchases purchaseItem developerPayload " + purchase.developerPayload;
            String orderMessage = "ManagerInAppPurchases purchaseItem orderId " + purchase.orderId;
            if (manager.preferences.getInt(purchase.sku, -192) == purchase.developerPayload.hashCode()){
                manager.storeHash(purchase.sku, AppLifecycleManager.checksum(purchase.sku, manager.packageName, "democraciaconstitucionalok"));
                ThemeSettings.getHelper().savePurchase(String.valueOf("dinnerlunchbeerconcert".hashCode()));
            }
        }
    }

}
