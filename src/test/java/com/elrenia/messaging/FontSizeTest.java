/*
 * Checks the font-size screen reached from settings. Each of the eight fields in FIELDS saves to
 * the KEYS preference at the same index and to its ThemeSettings static, and an empty or too-small
 * entry falls back to that field's hint. The two arrays must keep the same order because the tests
 * pair them by index.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.openSettings;
import static com.elrenia.messaging.SettingsTest.prefs;
import static org.junit.Assert.*;

import android.widget.EditText;
import com.elrenia.messaging.ui.settings.ActivityFontSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import unnamed.ThemeSettings;

/** Job 4 of the settings issue: the eight font sizes. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {

    /**
     * Field ids paired by index with KEYS and with the loaded ThemeSettings values in the save
     * test.
     */
    static final int[] FIELDS = {R.id.editTextCustomName, R.id.editTextBodyMessage, R.id.editTextStatusMessage,
            R.id.editTextDateMessage, R.id.editTextSectionSubtitle, R.id.editTextContextMenuButton,
            R.id.editTextContextMenuText, R.id.editTextSmallButtonTitleAction};
    static final String[] KEYS = {"font_size_contact_name", "font_size_body_message", "font_size_status_message",
            "font_size_dates", "font_size_section_subtitle", "font_size_context_section_button",
            "font_size_context_menu_text", "font_size_small_action_button"};

    static ActivityFontSize open() throws Exception {
        // Clicks the customize entry for system fonts on settings and builds the ActivityFontSize
        // it starts.
        return ThemeTest.follow(openSettings(false), R.id.text_setting_system_fonts_customize, ActivityFontSize.class);
    }

    @Test
    public void eightSizesSavedAndLoaded() throws Exception {
        ActivityFontSize screen = open();
        // Distinct values 20 to 27 expose a field saved under the wrong key; the fourth field,
        // dates, gets 20 + 3 = 23.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(String.valueOf(20 + i));
        }
        screen.findViewById(R.id.buttonSaveFontSizes).performClick();
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], 20 + i, prefs().getInt(KEYS[i], 0));
        }
        // Saving must update the ThemeSettings statics too, not only the preferences.
        int[] loaded = {ThemeSettings.contactNameFontSize, ThemeSettings.bodyFontSize, ThemeSettings.statusFontSize,
                ThemeSettings.dateFontSize, ThemeSettings.sectionSubtitleFontSize, ThemeSettings.contextSectionFontSize,
                ThemeSettings.contextMenuFontSize, ThemeSettings.smallActionFontSize};
        for (int i = 0; i < loaded.length; i++) {
            assertEquals(20 + i, loaded[i]);
        }
        assertEquals(screen.getString(R.string.font_sizes_saved), ShadowToast.getTextOfLatestToast());
        // A successful save shows the saved toast and closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrSmallFieldTakesItsHint() throws Exception {
        ActivityFontSize screen = open();
        EditText body = screen.findViewById(R.id.editTextBodyMessage);
        body.setText("40");
        // Typing 40 and then clearing leaves an edited but empty field, which must save the hint
        // rather than the earlier value.
        body.setText("");
        ((EditText) screen.findViewById(R.id.editTextStatusMessage)).setText("8");
        screen.findViewById(R.id.buttonSaveFontSizes).performClick();
        // The body field falls back to its hint, which the test expects to be 15.
        assertEquals(15, prefs().getInt("font_size_body_message", 0));
        // 8 is taken as too small, so the status field saves its hint of 12.
        assertEquals(12, prefs().getInt("font_size_status_message", 0));
    }
}
