/*
 * Exercises the settings screen opened from the main screen's entry. It checks which choices need
 * payment, how each choice is stored in the default SharedPreferences and labelled, how cycling
 * rows step through their states, how an old stored value is converted, and how the notification
 * switches depend on each other. settingsController starts a fresh host per call, optionally
 * grants the owned item, launches, clicks the settings entry and builds ActivitySettings from the
 * recorded intent. Several tests then relaunch the main screen to check that a saved choice is
 * applied where it is read.
 */
package com.elrenia.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.settings.ActivitySettings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unnamed.ThemeSettings;

/** Job 1 of the settings issue: the settings screen's toggles and cycles, opened from the main screen's entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the app (paid when the billing service lists an owned item) and opens the settings from the main screen. */
    static ActivitySettings openSettings(boolean paid) throws Exception {
        return settingsController(paid).get();
    }

    /** The host of the test's last start. */
    static Host host;

    /**
     * host is static and replaced on every call, so it always holds the last start. The owned item
     * is added before AppStart.launch so that the launch sees the app as paid.
     */
    static ActivityController<ActivitySettings> settingsController(boolean paid) throws Exception {
        host = TestHost.start();
        if (paid) {
            host.billing.addOwnedItem("beer");
        }
        Activity main = AppStart.launch();
        // The click only records the settings start. The recorded intent is checked to name
        // ActivitySettings and is then used to build the real activity.
        main.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
        // setup runs create through resume. Idling afterwards finishes work queued during start
        // before the caller reads the rows.
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the row's text after the click, which is the row's new label.
     */
    static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return text(a, id);
    }

    /** The date column of the main list, as a new start of the main screen shows it. */
    static List<String> mainListDates() throws Exception {
        // Each call launches the main screen anew, so saved settings are read again at start.
        Activity main = AppStart.launch();
        ListView list = main.findViewById(android.R.id.list);
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated with no recycled view, and its date text is read from the fresh
            // view.
            dates.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.contacts_date)).getText().toString());
        }
        return dates;
    }

    @Test
    public void gatedChoicesUnpaidShowDonateAndSaveNothing() throws Exception {
        ActivitySettings s = openSettings(false);
        // The four rows that need payment: full screen, clock, system notifications and wake-up.
        int[] ids = {R.id.text_setting_full_screen_on_off, R.id.text_setting_clock_on_off,
                R.id.text_setting_system_notifications_on_off, R.id.text_setting_system_notifications_wakeup_on_off};
        for (int id : ids) {
            String before = text(s, id);
            // Unpaid, a click leaves the label unchanged and shows the donate toast. The reset
            // makes each pass check its own toast.
            assertEquals(before, click(s, id));
            assertEquals(s.getString(R.string.userHasToDonate), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        assertFalse(prefs().contains("fullscreen"));
        assertFalse(prefs().contains("clock24"));
        assertFalse(prefs().contains("wake_up"));
        // The default passed here is true, so the check passes only if system_notifications is
        // stored as false in the unpaid state.
        assertFalse(prefs().getBoolean("system_notifications", true));
    }

    @Test
    public void gatedChoicesPaidApplyWhereTheyAreRead() throws Exception {
        ActivitySettings s = openSettings(true);
        String on = s.getString(R.string.on), off = s.getString(R.string.off);
        assertEquals(on, click(s, R.id.text_setting_full_screen_on_off));
        assertEquals(View.VISIBLE, s.findViewById(R.id.text_clock).getVisibility());
        assertEquals(off, click(s, R.id.text_setting_clock_on_off));
        assertEquals(on, click(s, R.id.text_setting_system_notifications_wakeup_on_off));
        assertEquals(off, click(s, R.id.text_setting_system_notifications_on_off));
        // Switching system notifications off hides the tone layout on the same screen.
        assertEquals(View.GONE, s.findViewById(R.id.notification_tone_layout).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(prefs().getBoolean("wake_up", false));
        assertFalse(prefs().getBoolean("system_notifications", true));

        // A message dated now makes the relaunched list show a time of day. With clock24 off it
        // must look like "9:05a": one or two hour digits, two minute digits, then a or p.
        Ui.sms("inbox", "555", "hello", System.currentTimeMillis());
        Activity main = AppStart.launch();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String time = mainListDates().get(0);
        assertTrue(time, time.matches("\\d{1,2}:\\d\\d[ap]"));
    }

    @Test
    public void plainChoicesSaveAndShowUnpaid() throws Exception {
        ActivitySettings s = openSettings(false);
        assertEquals(s.getString(R.string.on), click(s, R.id.text_settings_animation_new_item_on_screen_on_off));
        assertTrue(prefs().getBoolean("animation_new_item_on_screen", false));
        assertEquals(s.getString(R.string.day_month), click(s, R.id.text_setting_date_format_american_europe));
        // The label switches to day_month while the stored date_format becomes false.
        assertFalse(prefs().getBoolean("date_format", true));
        click(s, R.id.text_setting_system_font_main_body_type);
        // The default passed is 2, so reading 1 proves the click stored a value. assertSame
        // requires the row to use the exact Typeface instance from ThemeSettings.
        assertEquals(1, prefs().getInt("font_type_main", 2));
        assertSame(ThemeSettings.getRegularFont(), ((TextView) s.findViewById(R.id.text_setting_system_font_main_body_type)).getTypeface());
        click(s, R.id.text_setting_system_font_conversation_body_type);
        assertEquals(1, prefs().getInt("font_type_conversation", 2));
        assertSame(ThemeSettings.getRegularFont(), ((TextView) s.findViewById(R.id.text_setting_system_font_conversation_body_type)).getTypeface());
        assertNull(ShadowToast.getLatestToast());

        // 40 days is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms. The long first factor keeps the
        // product from overflowing int, whose limit is about 2.1 billion.
        long old = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        Ui.sms("inbox", "555", "hello", old);
        // An old message shows a day/month date in "dd/M" form: the day padded to two digits, the
        // month not padded.
        assertEquals(new java.text.SimpleDateFormat("dd/M", java.util.Locale.UK).format(new java.util.Date(old)), mainListDates().get(0));
    }

    @Test
    public void notificationDetailsPaidSave() throws Exception {
        ActivitySettings s = openSettings(true);
        String off = s.getString(R.string.off);
        // Switching the popup off leaves the master system_notifications flag on.
        assertEquals(off, click(s, R.id.text_setting_system_notifications_popup_on_off));
        assertFalse(prefs().getBoolean("system_notifications_popup", true));
        assertTrue(prefs().getBoolean("system_notifications", false));
    }

    @Test
    public void keyboardActionCyclesThroughFourStates() throws Exception {
        ActivitySettings s = openSettings(false);
        int[] labels = {R.string.send_message, R.string.send_message_and_hide_keyboard, R.string.new_line, R.string.hide_keyboard};
        // Click i shows labels[i] and stores (i + 1) % 4. The first click shows send_message and
        // stores 1, and the fourth shows hide_keyboard and wraps to 0.
        for (int i = 0; i < 4; i++) {
            assertEquals(s.getString(labels[i]), click(s, R.id.text_setting_keyboard_enter_action_hide_keyboard_or_send));
            assertEquals((i + 1) % 4, prefs().getInt("keyboard_action", -1));
        }
    }

    @Test
    public void deliveryReportsCycleThroughThreeStatesAndHideTheDisplayWhenOff() throws Exception {
        ActivitySettings s = openSettings(false);
        View display = s.findViewById(R.id.text_setting_delivery_reports_display);
        // The display row is hidden before any click.
        assertEquals(View.GONE, display.getVisibility());
        int[] labels = {R.string.on_with_tone, R.string.on_without_tone, R.string.off};
        for (int i = 0; i < 3; i++) {
            assertEquals(s.getString(labels[i]), click(s, R.id.text_setting_delivery_reports_on_off));
            assertEquals((i + 1) % 3, prefs().getInt("delivery_report", -1));
            // The display row is visible for the two on states (stored 1 and 2) and hidden for off
            // (stored 0).
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, display.getVisibility());
        }
        int[] displays = {R.string.display_as_a_system_bar, R.string.display_as_a_toast_and_system_bar, R.string.display_as_a_toast_message};
        for (int i = 0; i < 3; i++) {
            assertEquals(s.getString(displays[i]), click(s, R.id.text_setting_delivery_reports_display));
            // (i + 1) % 3 + 1 gives 2, 3, 1 over the three clicks. So system bar is stored as 2,
            // toast and system bar as 3, and toast only as 1.
            assertEquals((i + 1) % 3 + 1, prefs().getInt("delivery_display", -1));
        }
    }

    @Test
    public void anOldDeliveryReportSwitchedOnBecomesOnWithTone() throws Exception {
        // The old value is a boolean under the same key. Opening settings must rewrite it as the
        // int 1, or the getInt below could not read it.
        prefs().edit().putBoolean("delivery_report", true).commit();
        ActivitySettings s = openSettings(false);
        assertEquals(1, prefs().getInt("delivery_report", -1));
        assertEquals(s.getString(R.string.on_with_tone), text(s, R.id.text_setting_delivery_reports_on_off));
    }

    @Test
    public void turningThePopupOnWithVibrationToneAndLedOffKeepsNotificationsOn() throws Exception {
        // Vibration, tone, LED and popup are all stored off before opening. Turning the popup on
        // must still leave the master flag on.
        prefs().edit().putBoolean("system_notifications_vibration", false).putBoolean("system_notifications_tone", false)
                .putBoolean("system_notifications_led", false).putBoolean("system_notifications_popup", false).commit();
        ActivitySettings s = openSettings(true);
        assertEquals(s.getString(R.string.on), click(s, R.id.text_setting_system_notifications_popup_on_off));
        assertTrue(prefs().getBoolean("system_notifications", false));
    }

    @Test
    public void vibrationToneAndLedAllOffTurnNotificationsOffAndOnTurnsThemBack() throws Exception {
        ActivitySettings s = openSettings(true);
        click(s, R.id.text_setting_system_notifications_vibration_on_off);
        click(s, R.id.text_setting_system_notifications_tone_on_off);
        // With vibration and tone off, notifications stay on. The master flag goes off only when
        // the LED, the last of the three, goes off too.
        assertTrue(prefs().getBoolean("system_notifications", false));
        click(s, R.id.text_setting_system_notifications_led_on_off);
        assertFalse(prefs().getBoolean("system_notifications", true));
        assertEquals(s.getString(R.string.off), text(s, R.id.text_setting_system_notifications_on_off));
        assertEquals(View.GONE, s.findViewById(R.id.notification_vibration_layout).getVisibility());
        assertNull(ToneTest.receive("+15551234567"));

        // Switching the master back on sets vibration, tone and LED to on again, not only the
        // master flag.
        assertEquals(s.getString(R.string.on), click(s, R.id.text_setting_system_notifications_on_off));
        assertEquals(View.VISIBLE, s.findViewById(R.id.notification_vibration_layout).getVisibility());
        assertEquals(s.getString(R.string.on), text(s, R.id.text_setting_system_notifications_led_on_off));
        assertTrue(prefs().getBoolean("system_notifications_vibration", false));
        assertTrue(prefs().getBoolean("system_notifications_tone", false));
        assertTrue(prefs().getBoolean("system_notifications_led", false));
        assertNotNull(ToneTest.receive("+15551234567"));
    }
}
