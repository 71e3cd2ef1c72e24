/*
 * Callback for the end of a purchase flow, given a BillingResult and the Purchase, which may be
 * null.
 */
package unnamed;

public abstract interface PurchaseListener
{
    public abstract void onIabPurchaseFinished(BillingResult result, Purchase purchase);
}
