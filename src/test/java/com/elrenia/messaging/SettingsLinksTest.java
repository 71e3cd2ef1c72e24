/*
 * Drives the link rows of the settings screen. The timestamp-fix row points to the store page for
 * FIX until that package is installed, and then launches it. The feedback row opens the app's own
 * store page. Settings are opened unpaid through SettingsTest's helpers, and row text is read with
 * SettingsTest.text.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.elrenia.messaging.ui.settings.ActivitySettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 7 of the settings issue: the timestamp-fix row, feedback and donate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {

    /**
     * The package the fix row looks for and links to. The launcher activity registered later is
     * FIX + ".Main".
     */
    static final String FIX = "com.example.smsfix";

    /** Waits for the settings' own background check to put the given text on the fix row. */
    static void awaitFixRow(Activity s, int textId) {
        // Compares against the string resource rather than fixed text. The assertion after the
        // wait reports the actual row text if the two still differ.
        Ui.waitFor(() -> text(s, R.id.text_settings_fix_sms_timestamp).equals(s.getString(textId)));
        assertEquals(s.getString(textId), text(s, R.id.text_settings_fix_sms_timestamp));
    }

    @Test
    public void fixRowOpensTheStoreThenTheInstalledApp() throws Exception {
        ActivityController<ActivitySettings> controller = SettingsTest.settingsController(false);
        ActivitySettings s = controller.get();
        awaitFixRow(s, R.string.install_sms_time_fix_application);
        s.findViewById(R.id.text_settings_fix_sms_timestamp).performClick();
        // The store is opened for a result, so its intent is read from the for-result queue, not
        // the plain start queue.
        Intent store = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + FIX, store.getDataString());

        ShadowPackageManager pm = shadowOf(s.getPackageManager());
        ComponentName launcher = new ComponentName(FIX, FIX + ".Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report FIX
        // as installed with a launch intent.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        // Delivering RESULT_OK for the store request makes the screen start the now-installed
        // package right away.
        shadowOf(s).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals(FIX, shadowOf(s).getNextStartedActivity().getPackage());

        // Cycling through pause, stop, restart and resume brings the screen back to the front, so
        // the row's check runs again and now finds FIX installed.
        controller.pause().stop().restart().start().resume();
        awaitFixRow(s, R.string.fix_sms_timestamp);
        s.findViewById(R.id.text_settings_fix_sms_timestamp).performClick();
        assertEquals(FIX, shadowOf(s).getNextStartedActivity().getPackage());
    }

    @Test
    public void feedbackOpensTheStorePage() throws Exception {
        ActivitySettings s = SettingsTest.openSettings(false);
        s.findViewById(R.id.text_setting_feedback_go).performClick();
        // The feedback link builds its store URI from the app's own package name.
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());
    }
}
