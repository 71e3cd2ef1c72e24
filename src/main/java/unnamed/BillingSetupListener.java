/*
 * Callback that receives the outcome of billing setup as a BillingResult.
 */
package unnamed;

public abstract interface BillingSetupListener
{
    public abstract void onIabSetupFinished(BillingResult result);
}
