/*
 * Tests the tone customising screen and the SMS receiver's use of its tones. Picks are answered
 * through answer(), which returns RESULT_OK with the data for the last startActivityForResult
 * request. The test sets a generic tone and one contact row, checks the saved map and the
 * notification sound per sender, then removes the row.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.openSettings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import com.elrenia.messaging.ui.settings.ActivityToneCustomize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import unnamed.ContactCache;

/** Job 5 of the settings issue: the generic and per-contact tones, read by the SMS receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToneTest {

    static final Uri GENERIC = Uri.parse("content://media/internal/audio/media/11");
    static final Uri ANN_TONE = Uri.parse("content://media/internal/audio/media/22");

    /** Answers the activity's last pick request with the given data. */
    static void answer(Activity a, Intent data) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Only the latest request is answered, so each answer must follow its click.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
    }

    static Intent tone(Uri uri) {
        return new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
    }

    /** The notification that an incoming SMS from this number posts, or null. */
    static Notification receive(String from) {
        IncomingSmsTest.receive(RuntimeEnvironment.getApplication(), from, "hi");
        return IncomingSmsTest.posted();
    }

    @Test
    public void genericAndContactTonesSavedAndUsedByTheReceiver() throws Exception {
        ActivityToneCustomize screen = ThemeTest.follow(openSettings(true),
                R.id.text_setting_system_notifications_tone_customize, ActivityToneCustomize.class);
        for (Uri uri : new Uri[] {GENERIC, ANN_TONE}) {
            // Registers both URIs with ShadowMediaPlayer (duration 500 ms, no preparation delay),
            // so a MediaPlayer given them can prepare instead of failing.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        long ann = SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567");
        screen.findViewById(R.id.textGenericToneIsDefault).performClick();
        answer(screen, tone(GENERIC));
        screen.findViewById(R.id.buttonPlus).performClick();
        // After the plus click, the new row is child 3 of parenLayout.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.parenLayout)).getChildAt(3);
        row.findViewById(R.id.textContact).performClick();
        answer(screen, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ann)));
        row.findViewById(R.id.textContactTone).performClick();
        answer(screen, tone(ANN_TONE));

        // Custom tones are keyed by the contact id as a string, and element 2 of the stored array
        // holds the tone URI.
        assertEquals(ANN_TONE.toString(), ((String[]) ContactCache.getInstance(screen).getCustomTones().get(String.valueOf(ann)))[2]);
        // A known sender gets the contact's tone, and any other number falls back to the generic
        // tone.
        assertEquals(ANN_TONE, receive("+15551234567").sound);
        assertEquals(GENERIC, receive("+15559999999").sound);

        screen.findViewById(R.id.buttonRemove).performClick();
        // Removing the row drops the contact's entry at once, without leaving the screen.
        assertFalse(ContactCache.getInstance(screen).getCustomTones().containsKey(String.valueOf(ann)));
    }
}
