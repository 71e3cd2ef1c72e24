// Stand-in for the store's in-app billing service (v3 binder) for tests: a user who has paid nothing, unless a test adds an owned item.
package com.elrenia.messaging.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingServiceStub;
import unnamed.IInAppBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Answers the four billing calls the app makes the way the store does for a user with no purchases:
 * billing is supported, the catalogue holds no item details, nothing is owned and every purchase
 * request gets the store's purchase screen, where the user backs out ({@link PurchaseScreen}). Only
 * {@link #addOwnedItem(String)} makes it list an owned item; such items carry no store signature,
 * because the stand-in has no store key.
 */
public class FakeBillingService extends Binder implements IInAppBillingService {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String SERVICE_CLASS = "com.android.vending.billing.InAppBillingService";

    // Response codes of the v3 billing API.
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final List<String> ownedSkus = new ArrayList<String>();
    private boolean billingSupported = true;
    private Application application;

    public FakeBillingService() {
        attachInterface(this, BillingServiceStub.DESCRIPTOR);
    }

    /**
     * Registers a new stand-in with Robolectric for the BIND intent as the app sends it (action and
     * the store's package): queryIntentServices finds it and bindService hands its binder to the
     * connection.
     */
    public static FakeBillingService register(Application application) {
        return register(application, new FakeBillingService());
    }

    /** Registers the given service (a test's subclass, say) as the store's billing service. */
    public static FakeBillingService register(Application application, FakeBillingService service) {
        service.application = application;
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(STORE_PACKAGE);
        ComponentName component = new ComponentName(STORE_PACKAGE, SERVICE_CLASS);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = STORE_PACKAGE;
        resolveInfo.serviceInfo.name = SERVICE_CLASS;
        resolveInfo.serviceInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.serviceInfo.applicationInfo.packageName = STORE_PACKAGE;
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
        return service;
    }

    /** A test's own call: from now on the user owns this item. */
    public synchronized void addOwnedItem(String sku) {
        if (!ownedSkus.contains(sku)) {
            ownedSkus.add(sku);
        }
    }

    /** A test's own call: the service answers that billing is (not) supported. */
    public synchronized void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private boolean supports(int apiVersion, String type) {
        return billingSupported && apiVersion >= 3 && "inapp".equals(type);
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return supports(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** An answer bundle holding the response code. */
    private static Bundle answer(int responseCode) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", responseCode);
        return result;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        if (!supports(apiVersion, type)) {
            return answer(RESULT_BILLING_UNAVAILABLE);
        }
        Bundle result = answer(RESULT_OK);
        // No product is set up in this store, so no asked item has details.
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supports(apiVersion, type)) {
            return answer(RESULT_BILLING_UNAVAILABLE);
        }
        Bundle result = answer(RESULT_OK);
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String sku : ownedSkus) {
            items.add(sku);
            data.add(purchaseJson(packageName, sku, "token." + sku));
            // Each signature is empty here, unlike the store, which returns a signature of each
            // purchase's data.
            signatures.add("");
        }
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!supports(apiVersion, type)) {
            return answer(RESULT_BILLING_UNAVAILABLE);
        }
        // The store's purchase screen for this item and payload.
        Intent screen = new Intent().setClassName(STORE_PACKAGE, PurchaseScreen.class.getName())
                .putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", developerPayload);
        Bundle result = answer(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * Throws for any token, unlike the store's consumePurchase, which consumes an owned purchase
     * and returns a response code.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The app never consumes a purchase.
        throw new UnsupportedOperationException();
    }

    /** The store's purchase screen: the user, who pays nothing, backs out of it. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The purchase always ends cancelled, unlike the store's screen, where the user can
            // complete it.
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
            finish();
        }
    }

    private static String purchaseJson(String packageName, String sku, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "stand-in." + token);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", 0L);
            json.put("purchaseState", 0);
            json.put("developerPayload", "");
            json.put("purchaseToken", token);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
