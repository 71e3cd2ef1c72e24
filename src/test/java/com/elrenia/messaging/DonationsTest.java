/*
 * Drives the donation flow under Robolectric with FakeBillingService registered as the billing
 * service. It covers the billing binding and catalogue and owned-items queries at start, opening
 * the donations page from the main panel and from settings, and how purchase results are handled.
 * Each test starts the host, optionally marks items owned or turns billing support off, and
 * launches ActivityMain through AppStart. It then builds each started intent into
 * ActivityDonations or the store's PurchaseScreen and feeds results back with deliver.
 * ThemeSettings.getHelper().loadPurchase() stays null unless an owned purchase was found at start,
 * and assertPage pins the unpaid page so tests that must record nothing can reuse it.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.elrenia.messaging.stubs.FakeBillingService;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.ActivityDonations;
import com.elrenia.messaging.ui.main.ActivityMain;
import com.elrenia.messaging.ui.settings.ActivitySettings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import unnamed.AppLifecycleManager;
import unnamed.ThemeSettings;

/** Donations and in-app billing: ActivityMain's billing start, the donations page and BillingHelper's results. */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {

    /**
     * Button labels in on-page order, compared index by index with the four donation buttons in
     * assertPage.
     */
    private static final String[] CHOICES = {"beer", "lunch", "dinner", "concert"};

    /**
     * Cast to MessagingMetro to reach the lifecycle manager, and shadowed to inspect bound
     * services and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startBindsBillingAsksDetailsChecksOwnedAndShowsDonateEntry() throws Exception {
        TestHost.start();
        Noting billing = new Noting();
        // Registers Noting as the billing service so the calls the app makes at start are
        // recorded.
        FakeBillingService.register(app, billing);
        ActivityMain main = (ActivityMain) AppStart.launch();
        AppLifecycleManager manager = ((MessagingMetro) app).getService();
        // Two bound connections with billing available; the unsupported-billing test expects one
        // instead.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(manager.helper.setupDone);
        // The calls may arrive after launch returns, so the test polls the synchronized list
        // before checking it.
        Ui.waitFor(() -> billing.calls.contains("details"));
        assertTrue(billing.calls.contains("details"));
        assertTrue(billing.calls.contains("purchases"));
        // With nothing owned no purchase is recorded and the donate entry stays visible.
        assertNull(ThemeSettings.getHelper().loadPurchase());
        assertEquals(View.VISIBLE, main.findViewById(R.id.donate).getVisibility());
    }

    @Test
    public void donateFromMainPanelAndFromSettingsOpensThePageWithFourChoices() throws Exception {
        TestHost.start();
        ActivityMain main = (ActivityMain) AppStart.launch();
        main.findViewById(R.id.donate).performClick();
        assertPage(openPage(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.settings).performClick();
        // Robolectric does not launch started activities itself, so each next intent is built into
        // an activity by hand.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.text_setting_donate_go).performClick();
        assertPage(openPage(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void cancelledPurchaseRecordsNothingKeepsThePageAndASecondChoiceWorks() throws Exception {
        TestHost.start();
        ActivityDonations page = openPageFromMain();
        page.findViewById(R.id.donation_beer_button).performClick();
        // The buy click must start the store's purchase screen carrying the chosen item id.
        Intent store = storeScreen();
        assertEquals("beer", store.getStringExtra("ITEM_ID"));
        // The purchase screen is set up without any interaction and its own result code and intent
        // are handed back, which this test treats as a cancellation.
        Activity screen = Robolectric.buildActivity(FakeBillingService.PurchaseScreen.class, store).setup().get();
        deliver(page, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNull(ThemeSettings.getHelper().loadPurchase());
        assertPage(page);
        // A second choice still reaching the store shows the first attempt left the page usable.
        page.findViewById(R.id.donation_lunch_button).performClick();
        assertEquals("lunch", storeScreen().getStringExtra("ITEM_ID"));
    }

    @Test
    public void ownedItemIsRecordedAtStartAndOpensTheDonorPage() throws Exception {
        Host host = TestHost.start();
        host.billing.addOwnedItem("beer");
        ActivityController<? extends Activity> first = Robolectric.buildActivity(ActivityMain.class).setup();
        // Runs the queued start-up work so the owned item is recorded before the first screen is
        // destroyed and a fresh one starts.
        ShadowLooper.idleMainLooper();
        first.pause().stop().destroy();
        ActivityMain main = (ActivityMain) AppStart.launch();
        assertEquals(View.GONE, main.findViewById(R.id.donate).getVisibility());
        main.findViewById(R.id.settings).performClick();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.text_setting_donate_go).performClick();
        ActivityDonations page = openPage(shadowOf(settings).getNextStartedActivity());
        // For a donor the first description line switches to the already-donated text, the seventh
        // line shows, and the owned beer choice hides while lunch stays.
        assertEquals(app.getString(R.string.support_the_developer_description_already_donated_line_1),
                text(page, R.id.text_support_description_line_1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_support_description_line_7).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_beer).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_lunch).getVisibility());
    }

    @Test
    public void purchaseResultWhoseSignatureDoesNotVerifyRecordsNothing() throws Exception {
        TestHost.start();
        ActivityDonations page = openPageFromMain();
        page.findViewById(R.id.donation_beer_button).performClick();
        // Echoing the payload the app sent keeps product and payload matching, so only the
        // signature check can reject this result.
        String payload = storeScreen().getStringExtra("DEVELOPER_PAYLOAD");
        // Response code 0 with valid-looking purchase data but a signature that does not verify
        // must still record nothing.
        deliver(page, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"beer\",\"developerPayload\":\""
                        + payload + "\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertNull(ThemeSettings.getHelper().loadPurchase());
        assertPage(page);
    }

    @Test
    public void noBillingServiceReportsUnavailableAndTheAppRunsOn() throws Exception {
        TestHost.start();
        // Removing the store's resolve info for the bind action leaves nothing to bind to.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(FakeBillingService.BIND_ACTION).setPackage(FakeBillingService.STORE_PACKAGE),
                FakeBillingService.STORE_PACKAGE);
        ActivityDonations page = openPageFromMain();
        AppLifecycleManager manager = ((MessagingMetro) app).getService();
        // No connection is bound and setup is not done, yet the page still opens in its unpaid
        // state.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(manager.helper.setupDone);
        assertNull(ThemeSettings.getHelper().loadPurchase());
        assertPage(page);
    }

    @Test
    public void billingNotSupportedSetsNothingUpAndRestoresNothing() throws Exception {
        Host host = TestHost.start();
        host.billing.addOwnedItem("beer");
        host.billing.setBillingSupported(false);
        AppStart.launch();
        // The bind still happens, but with one connection instead of two; setup stays undone and
        // the owned beer is not restored.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(((MessagingMetro) app).getService().helper.setupDone);
        assertNull(ThemeSettings.getHelper().loadPurchase());
    }

    @Test
    public void purchaseResultWithoutDataRecordsNothingAndEndsTheBusyState() throws Exception {
        TestHost.start();
        ActivityDonations page = openPageFromMain();
        page.findViewById(R.id.donation_beer_button).performClick();
        storeScreen();
        // An OK result code with no data intent records nothing; the later dinner click reaching
        // the store shows the page left its busy state.
        deliver(page, Activity.RESULT_OK, null);
        assertNull(ThemeSettings.getHelper().loadPurchase());
        page.findViewById(R.id.donation_dinner_button).performClick();
        assertEquals("dinner", storeScreen().getStringExtra("ITEM_ID"));
    }

    private ActivityDonations openPageFromMain() throws Exception {
        ActivityMain main = (ActivityMain) AppStart.launch();
        main.findViewById(R.id.donate).performClick();
        return openPage(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityDonations openPage(Intent intent) {
        // Failing here on a wrong target gives a clearer error than a later lookup on the wrong
        // screen.
        assertEquals(ActivityDonations.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityDonations.class, intent).setup().get();
    }

    /** The store's purchase screen that the page's buy intent started. */
    private Intent storeScreen() {
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        // The purchase screen's intent is read from the application's started activities and must
        // name the store package's PurchaseScreen.
        assertEquals(new ComponentName(FakeBillingService.STORE_PACKAGE, FakeBillingService.PurchaseScreen.class.getName()),
                store.getComponent());
        return store;
    }

    /** Hands the page the result of the purchase screen it started for a result. */
    private static void deliver(ActivityDonations page, int resultCode, Intent data) {
        // Uses the request code of the page's last IntentSender request, so the page matches the
        // result to its own buy request.
        shadowOf(page).callOnActivityResult(shadowOf(page).getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    /** The donate page as an unpaid user sees it. */
    private static void assertPage(ActivityDonations page) {
        assertEquals("SUPPORT THE DEVELOPER", text(page, R.id.text_support));
        assertEquals("this app is free and has no ads.", text(page, R.id.text_support_description_line_1));
        assertEquals("donors get access to options that are reserved for them.", text(page, R.id.text_support_description_line_4));
        // The seventh description line is shown only on the donor page.
        assertEquals(View.GONE, page.findViewById(R.id.text_support_description_line_7).getVisibility());
        int[] buttons = {R.id.donation_beer_button, R.id.donation_lunch_button, R.id.donation_dinner_button, R.id.donation_concert_button};
        for (int i = 0; i < buttons.length; i++) {
            View button = page.findViewById(buttons[i]);
            assertEquals(CHOICES[i], ((TextView) button).getText().toString());
            // isShown also requires every ancestor to be visible, so a hidden choice layout fails
            // here too.
            assertTrue(button.isShown());
        }
    }

    /** The stand-in, noting the catalogue and owned-items calls the app makes. */
    static class Noting extends FakeBillingService {
        /**
         * Synchronized because the calls may come from another thread while the test polls this
         * list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            calls.add("details");
            // Notes the call, then defers to the base class so the app still gets its normal
            // answers.
            return super.getSkuDetails(apiVersion, packageName, type, skus);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            calls.add("purchases");
            return super.getPurchases(apiVersion, packageName, type, token);
        }
    }
}
