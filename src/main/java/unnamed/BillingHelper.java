/*
 * Handles the outcome of an in-app purchase flow. handleActivityResult matches the request code,
 * decodes the response code and purchase extras, and verifies the signature against
 * base64PublicKey. It then reports one BillingResult to the purchase listener, adding the parsed
 * Purchase where one exists. getResponseDesc turns service codes 0 to 8 and helper codes -1001 to
 * -1010 into text. setupDone guards operations through checkSetupDone, while asyncInProgress and
 * asyncOperation mark a running operation that endAsyncOperation clears. logError writes to the
 * Android error log under logTag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;

public final class BillingHelper
{
    public PurchaseListener purchaseListener;
    boolean debugLog = false;
    String logTag = "IabHelper";
    public int requestCode;
    public boolean setupDone = false;
    public boolean subscriptionsSupported = false;
    public boolean asyncInProgress = false;
    public String asyncOperation = "";
    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    public String itemType;
    String base64PublicKey = null;

    public BillingHelper(Context context, String base64PublicKey)
    {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
        logDebug();
    }

    /**
     * Codes at or below -1000 index the helper table by -1000 - code, so -1003 gives index 3,
     * "-1003:Purchase signature verification failed". Codes 0 to 8 index the service table
     * directly. Any other code, such as 9 or -5, gets ":Unknown" appended to its number.
     */
    public static String getResponseDesc(int code)
    {
        String[] serviceCodes = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        String[] helperCodes = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");
        if (code <= -1000)
        {
            int index = -1000 - code;
            if ((index >= 0) && (index < helperCodes.length))
                return helperCodes[index];
            return String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        if ((code < 0) || (code >= serviceCodes.length))
            return String.valueOf(code) + ":Unknown";
        return serviceCodes[code];
    }

    /**
     * Logs the error and then throws IllegalStateException, so a caller stops before using the
     * service when setup has not completed.
     */
    public final void checkSetupDone(String operation)
    {
        if (!setupDone)
        {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public final void endAsyncOperation()
    {
        String message = "Ending async operation: " + asyncOperation;
        logDebug();
        // Resetting both markers lets a new asynchronous operation begin.
        asyncOperation = "";
        asyncInProgress = false;
    }

    // Debug logging produces no output.
    public final void logDebug()
    {
        if (debugLog)
        {
            String tag = logTag;
        }
    }

    public final void logError(String message)
    {
        Log.e(logTag, "In-app billing error: " + message);
    }

    /**
     * Returns false only when requestCode differs from the one stored for the purchase flow.
     * Otherwise it ends the async operation and returns true, after passing at most one result to
     * the listener. It throws instead if setup is not done or the response code has an unexpected
     * type.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != this.requestCode)
            return false;
        checkSetupDone("handleActivityResult");
        endAsyncOperation();
        if (data == null)
        {
            logError("Null data in IAB activity result.");
            BillingResult nullDataResult = new BillingResult(-1002, "Null data in IAB result");
            if (this.purchaseListener != null)
                this.purchaseListener.onIabPurchaseFinished(nullDataResult, null);
            return true;
        }
        int responseCode;
        // The response code may arrive as an Integer or a Long. A missing code is treated as 0,
        // meaning OK, and any other type throws a RuntimeException.
        Object responseValue = data.getExtras().get("RESPONSE_CODE");
        if (responseValue == null)
        {
            logError("Intent with no response code, assuming OK (known issue)");
            responseCode = 0;
        }
        else if (responseValue instanceof Integer)
            responseCode = ((Integer)responseValue).intValue();
        else if (responseValue instanceof Long)
            responseCode = (int)((Long)responseValue).longValue();
        else
        {
            logError("Unexpected type for intent response code.");
            logError(responseValue.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseValue.getClass().getName());
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A resultCode of -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Only OK together with
        // service response 0 reaches signature verification.
        if ((resultCode == -1) && (responseCode == 0))
        {
            logDebug();
            String purchaseDataMessage = "Purchase data: " + purchaseData;
            logDebug();
            String signatureMessage = "Data signature: " + dataSignature;
            logDebug();
            String extrasMessage = "Extras: " + data.getExtras();
            logDebug();
            String itemTypeMessage = "Expected item type: " + this.itemType;
            logDebug();
            // Without both the data and its signature there is nothing to verify, so the listener
            // gets -1008 and no purchase.
            if ((purchaseData == null) || (dataSignature == null))
            {
                logError("BUG: either purchaseData or dataSignature is null.");
                String extrasText = "Extras: " + data.getExtras().toString();
                logDebug();
                BillingResult missingDataResult = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                if (this.purchaseListener != null)
                    this.purchaseListener.onIabPurchaseFinished(missingDataResult, null);
                return true;
            }
            Purchase purchase;
            try
            {
                // Parsing the JSON purchase data can throw JSONException, which the catch below
                // reports as -1002.
                purchase = new Purchase(this.itemType, purchaseData, dataSignature);
                String sku = purchase.sku;
                String publicKey = this.base64PublicKey;
                // Check the purchase signature against the app's public key.
                boolean verified;
                if (purchaseData == null)
                {
                    Log.e("IABUtil/Security", "data is null");
                    verified = false;
                }
                else if (TextUtils.isEmpty(dataSignature) || !Security.verify(Security.generatePublicKey(publicKey), purchaseData, dataSignature))
                {
                    Log.w("IABUtil/Security", "signature does not match data.");
                    verified = false;
                }
                else
                {
                    verified = true;
                }
                if (!verified)
                {
                    logError("Purchase signature verification FAILED for sku " + sku);
                    BillingResult verificationResult = new BillingResult(-1003, "Signature verification failed for sku " + sku);
                    // On a failed check the listener still receives the parsed purchase alongside
                    // -1003, while every other failure path passes null.
                    if (this.purchaseListener != null)
                        this.purchaseListener.onIabPurchaseFinished(verificationResult, purchase);
                    return true;
                }
                logDebug();
            }
            catch (JSONException e)
            {
                logError("Failed to parse purchase data.");
                e.printStackTrace();
                BillingResult parseResult = new BillingResult(-1002, "Failed to parse purchase data.");
                if (this.purchaseListener != null)
                    this.purchaseListener.onIabPurchaseFinished(parseResult, null);
                return true;
            }
            // Reached only after a successful parse and verification, so success is reported with
            // response 0 and the purchase.
            if (this.purchaseListener != null)
                this.purchaseListener.onIabPurchaseFinished(new BillingResult(0, "Success"), purchase);
        }
        else if (resultCode == -1)
        {
            String responseMessage = "Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode);
            logDebug();
            if (this.purchaseListener != null)
            {
                // The activity finished OK but the service reported an error, so the service's own
                // code is passed on and described from the service table.
                BillingResult problemResult = new BillingResult(responseCode, "Problem purchashing item.");
                this.purchaseListener.onIabPurchaseFinished(problemResult, null);
            }
        }
        else if (resultCode == 0)
        {
            String canceledMessage = "Purchase canceled - Response: " + getResponseDesc(responseCode);
            logDebug();
            // A cancelled activity is reported as -1005 whatever the service's response code was.
            BillingResult canceledResult = new BillingResult(-1005, "User canceled.");
            if (this.purchaseListener != null)
                this.purchaseListener.onIabPurchaseFinished(canceledResult, null);
        }
        else
        {
            logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDesc(responseCode));
            // Any result code other than OK or cancelled is reported as -1006.
            BillingResult unknownResult = new BillingResult(-1006, "Unknown purchase response.");
            if (this.purchaseListener != null)
                this.purchaseListener.onIabPurchaseFinished(unknownResult, null);
        }
        return true;
    }
}
