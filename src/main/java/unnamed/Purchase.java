package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the fields are read from its JSON.
 */
public final class Purchase
{
    public String itemType;
    public String orderId;
    public String sku;
    public String developerPayload;
    public String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.itemType = itemType;
        // Only text that is not a JSON object throws; missing keys never do.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.signature = signature;
    }
}
