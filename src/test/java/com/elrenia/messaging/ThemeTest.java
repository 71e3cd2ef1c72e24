/*
 * Robolectric tests for the theme screen, the colour picker it shares with other settings, and the
 * LED colour label. follow clicks a view, starts the activity that the click launched through
 * ConversationTest.next, then idles the main looper. pick finds a colour by its shown name. Paid
 * and unpaid settings differ: unpaid background and accent changes show the donate toast and write
 * nothing. Paid changes are checked in preferences and in ThemeSettings' static fields after the
 * app's onCreate runs again.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.openSettings;
import static com.elrenia.messaging.SettingsTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import com.elrenia.messaging.ui.settings.ActivitySettings;
import com.elrenia.messaging.ui.settings.ActivityTheme;
import com.elrenia.messaging.ui.settings.ActivityThemeAccentColor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unnamed.ThemeSettings;

/** Jobs 2 and 3 of the settings issue: the theme screen, the accent and bubble colours and the LED colour. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /** Starts the activity the clicked view started. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        T next = ConversationTest.next(from, type);
        // Runs posted work so the started screen is fully set up before the test uses it.
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Picks the named colour in the picker list. */
    static void pick(ActivityThemeAccentColor picker, int nameId) {
        String name = picker.getString(nameId);
        // The first item whose text contains the colour's name is clicked, and a missing name
        // fails the test with that name.
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            if (picker.getListView().getAdapter().getItem(i).toString().contains(name)) {
                shadowOf(picker.getListView()).performItemClick(i);
                return;
            }
        }
        fail(name);
    }

    static ActivityTheme openTheme(boolean paid) throws Exception {
        ActivitySettings settings = openSettings(paid);
        // The theme screen is reached through the settings label, in paid or unpaid mode.
        return follow(settings, R.id.text_setting_theme_name, ActivityTheme.class);
    }

    @Test
    public void backgroundAndAccentUnpaidShowDonateAndSaveNothing() throws Exception {
        ActivityTheme theme = openTheme(false);
        theme.findViewById(R.id.linearlayout_theme_background).performClick();
        theme.findViewById(R.id.text_theme_light).performClick();
        // Unpaid, picking the light background shows the donate toast, and neither the preference
        // nor themeId changes.
        assertEquals(theme.getString(R.string.userHasToDonate), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("theme"));
        assertEquals(android.R.color.black, ThemeSettings.themeId);

        // Clears the earlier toast, so the next check proves the accent pick showed its own toast.
        ShadowToast.reset();
        ActivityThemeAccentColor picker = follow(theme, R.id.linearlayout_theme_accent, ActivityThemeAccentColor.class);
        pick(picker, R.string.red);
        assertEquals(theme.getString(R.string.userHasToDonate), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("accent_color"));
    }

    @Test
    public void backgroundAndAccentPaidApplyAtNextStart() throws Exception {
        ActivityTheme theme = openTheme(true);
        theme.findViewById(R.id.linearlayout_theme_background).performClick();
        theme.findViewById(R.id.text_theme_light).performClick();
        // Paid, the choice is saved as "light" and the selected label shows at once.
        assertEquals("light", prefs().getString("theme", null));
        assertEquals(theme.getString(R.string.light), ((TextView) theme.findViewById(R.id.text_theme_selected)).getText().toString());
        ActivityThemeAccentColor picker = follow(theme, R.id.linearlayout_theme_accent, ActivityThemeAccentColor.class);
        pick(picker, R.string.red);
        assertTrue(picker.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // The accent is saved as the colour resource id, not the resolved colour.
        assertEquals(R.color.red, prefs().getInt("accent_color", 0));

        // Zeroing the statics and running the application's onCreate again acts as a new start:
        // "light" maps to android.R.color.white, and the resource id resolves to the red colour.
        ThemeSettings.themeId = 0;
        ThemeSettings.accentColor = 0;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(android.R.color.white, ThemeSettings.themeId);
        assertEquals(theme.getColor(R.color.red), ThemeSettings.accentColor);
    }

    @Test
    public void incomingBubbleModes() throws Exception {
        ActivityTheme theme = openTheme(true);
        // The default bubble colour is on from the start; turning autodark on switches it off.
        assertTrue(prefs().getBoolean("incoming_message_bubble_color_default_on_off", false));
        theme.findViewById(R.id.text_setting_automatic_dark_bubble_on_off).performClick();
        assertTrue(prefs().getBoolean("autodark", false));
        assertFalse(prefs().getBoolean("incoming_message_bubble_color_default_on_off", true));

        TextView custom = theme.findViewById(R.id.text_setting_incoming_message_bubble_color);
        ClickableSpan[] spans = ((Spanned) custom.getText()).getSpans(0, custom.length(), ClickableSpan.class);
        // The label's second clickable span turns the custom colour on and autodark off, then
        // starts the picker with "from" set to "incoming_message_bubble".
        spans[1].onClick(custom);
        assertTrue(prefs().getBoolean("incoming_message_bubble_color_on_off", false));
        assertFalse(prefs().getBoolean("autodark", true));
        Intent intent = shadowOf(theme).getNextStartedActivity();
        assertEquals("incoming_message_bubble", intent.getStringExtra("from"));
        ActivityThemeAccentColor picker = Robolectric.buildActivity(ActivityThemeAccentColor.class, intent).setup().get();
        pick(picker, R.string.green);
        // For the bubble, the picker saves the resolved colour value.
        assertEquals(theme.getColor(R.color.green), prefs().getInt("incoming_message_bubble_color", 0));

        // Choosing the default again switches the custom colour off, so only one bubble mode is on
        // at a time.
        theme.findViewById(R.id.text_setting_incoming_message_bubble_color_default).performClick();
        assertTrue(prefs().getBoolean("incoming_message_bubble_color_default_on_off", false));
        assertFalse(prefs().getBoolean("incoming_message_bubble_color_on_off", true));
    }

    @Test
    public void autodarkDarkensTheAccentMoreOnDark() throws Exception {
        ActivityTheme theme = openTheme(false);
        int accent = ThemeSettings.accentColor;
        // With autodark off, the adjusted accent is the accent itself.
        assertEquals(accent, ThemeSettings.getAdjustedAccentColor());
        theme.findViewById(R.id.text_setting_automatic_dark_bubble_on_off).performClick();
        // With autodark on the dark default, the HSV value is scaled by 0.75, so 0.8 becomes 0.6.
        assertEquals(0.75f * value(accent), value(ThemeSettings.getAdjustedAccentColor()), 0.01f);
        ThemeSettings.applyTheme(android.R.color.white);
        // On the light theme the factor is 0.85, so 0.8 becomes 0.68, which is less darkening than
        // on dark.
        assertEquals(0.85f * value(accent), value(ThemeSettings.getAdjustedAccentColor()), 0.01f);
    }

    private static float value(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // hsv[2] is the brightness in 0 to 1.
        return hsv[2];
    }

    @Test
    public void ledColourSavedAndShownOnTheLabel() throws Exception {
        ActivityController<ActivitySettings> controller = SettingsTest.settingsController(false);
        ActivitySettings settings = controller.get();
        ActivityThemeAccentColor picker = follow(settings, R.id.text_setting_system_notifications_led, ActivityThemeAccentColor.class);
        pick(picker, R.string.orange);
        int orange = settings.getColor(R.color.orange);
        // The LED colour is saved as the resolved colour value.
        assertEquals(orange, prefs().getInt("led_color", 0));
        // Pausing through to resuming rebuilds the label from the saved value instead of relying
        // on the picker's result.
        controller.pause().stop().restart().start().resume();
        TextView label = settings.findViewById(R.id.text_setting_system_notifications_led);
        ForegroundColorSpan[] spans = ((Spanned) label.getText()).getSpans(0, label.length(), ForegroundColorSpan.class);
        // The label's first colour span shows the saved LED colour.
        assertEquals(orange, spans[0].getForegroundColor());
    }
}
