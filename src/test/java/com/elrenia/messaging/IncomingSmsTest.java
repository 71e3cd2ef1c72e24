/*
 * Checks how the app reacts to an incoming SMS broadcast under Robolectric: whether a notification
 * is posted, what it shows, which actions it carries, what tapping it or its actions does, and how
 * sound, vibration and LED follow stored preferences. setUp starts a fresh host for each test.
 * Most tests then grant the owned billing item with pay, feed raw PDUs through receive, and read
 * the result back through posted. The static helpers pdu, receive, pay, posted and nextStarted are
 * package-visible and imported by PopupFastReplyTest, so changing them changes both test classes.
 */
package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import com.elrenia.messaging.smsprocessing.NotificationDispatcherService;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.main.ActivityMain;
import com.elrenia.messaging.stubs.Host;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import unnamed.ContactCache;
import unnamed.ContactLabelHolder;
import unnamed.PendingMessageQueue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingSmsTest {
    /**
     * Kept as a field so tests can add contacts and owned billing items after setUp has started
     * the host.
     */
    private Host host;
    private Application app;

    @Before
    public void setUp() {
        host = TestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, UCS-2 body). */
    static byte[] pdu(String from, String body) {
        // Bytes go out in this order: SMSC length, first octet, sender digit count, address type,
        // swapped sender digits, protocol identifier, data coding, timestamp, body length and
        // body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plus sign is dropped because the international form is carried by the address type
        // byte, not by a digit.
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        // The length byte counts digits, not bytes: "+15551234567" gives 11, although the padded
        // digits fill 6 bytes.
        out.write(digits.length());
        out.write(0x91);
        // An odd digit count gets an F filler, so the pair loop below never reads past the end of
        // the string.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written swapped, with the second digit in the high nibble: "15" becomes
            // 0x51 and the last pair "7F" becomes 0xF7. Character.digit with radix 16 is what
            // turns the F filler into 15.
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        // The same timestamp bytes go into every PDU, so the message time does not vary between
        // runs.
        byte[] when = {0x42, 0x10, 0x31, 0x21, 0x43, 0x65, 0x00};
        out.write(when, 0, when.length);
        // The body length goes into a single byte, so the UTF-16BE body must fit in 255 bytes,
        // which is at most 127 characters of two bytes each. For example, "Lunch at noon?" has 14
        // characters, so the length byte is 28.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /**
     * Builds one PDU per body, all from the same sender, and packs them into the "pdus" extra the
     * way the platform's SMS_RECEIVED broadcast carries them. Several bodies in one call make a
     * single broadcast. Separate calls, as in the two-message test, make separate broadcasts.
     */
    static void receive(Context context, String from, String... bodies) {
        Object[] pdus = new Object[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            pdus[i] = pdu(from, bodies[i]);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        // Robolectric queues broadcasts on the paused main looper, so idling it runs the receiver
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The owned item must be in the stub billing before the launch, so that the app's start sees
     * it as paid. unpaidNothingIsPosted shows that without this step no notification appears.
     */
    static void pay(Host host) throws Exception {
        host.billing.addOwnedItem("beer");
        AppStart.launch();
        ShadowLooper.idleMainLooper();
    }

    static Notification posted() {
        // Always reads notification id 1, so these tests expect incoming-message notifications
        // under that id. It returns null when none is showing.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Fires a notification action as the tap does and runs the service it starts. */
    private void runAction(Notification n, int index) throws Exception {
        // Sending the PendingIntent only records a service start. The service itself is built and
        // started by hand on the next line.
        n.actions[index].actionIntent.send();
        // nextStarted picks the dispatcher's intent out of the recorded starts, and startCommand
        // with start id 1 runs onStartCommand on it.
        Robolectric.buildService(NotificationDispatcherService.class, nextStarted(NotificationDispatcherService.class))
                .create().startCommand(0, 1);
    }

    /** The next service start of the given class that the app asked for, skipping others (the billing bind). */
    static Intent nextStarted(Class<?> type) {
        // Each getNextStartedService call removes one recorded start, so the starts skipped here
        // are lost to later callers. Implicit intents with no component are skipped as well. The
        // loop ends at the first match, or returns null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    private int count(String uri) {
        // The query has no selection, so the count covers every row under the URI.
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void incomingSmsIsNotifiedWithContactNameBodyAndActions() throws Exception {
        pay(host);
        host.stores.contacts.addContact("Ann Smith", "+15551234567");
        // With the sender saved as a contact, the title shows the contact name instead of the
        // number. Call is action 0 and delete is action 1, the indices that runAction relies on
        // below.
        receive(app, "+15551234567", "Lunch at noon?");
        Notification n = posted();
        assertEquals("Ann Smith", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lunch at noon?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.call), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.delete), n.actions[1].title.toString());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
    }

    @Test
    public void unpaidNothingIsPosted() {
        host.stores.contacts.addContact("Ann Smith", "+15551234567");
        receive(app, "+15551234567", "Lunch at noon?");
        assertNull(posted());
    }

    @Test
    public void severalMessagesFromUnknownNumberShowOneInboxWithCount() throws Exception {
        pay(host);
        // Two broadcasts from the same unknown number merge into one inbox-style notification. Its
        // title is the raw number, its big title and number field count 2 messages, and it has no
        // actions.
        receive(app, "+15550001111", "first");
        receive(app, "+15550001111", "second");
        Notification n = posted();
        assertEquals("+15550001111", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 new messages", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(2, n.number);
        assertNull(n.actions);
    }

    @Test
    public void tapOpensThatThreadOrOnlyClearsForSeveral() throws Exception {
        pay(host);
        receive(app, "+15550001111", "hello");
        // The saved intent behind the content intent launches ActivityMain directly, as a tap
        // would. With one pending message, the main screen opens that conversation and clears both
        // the queue and the notification.
        Robolectric.buildActivity(ActivityMain.class, shadowOf(posted().contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PendingMessageQueue.getSize());
        assertNull(posted());
        assertEquals(ActivityConversation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With two senders pending, the same tap clears everything but opens no conversation.
        receive(app, "+15550001111", "one");
        receive(app, "+15550002222", "two");
        Robolectric.buildActivity(ActivityMain.class, shadowOf(posted().contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PendingMessageQueue.getSize());
        assertNull(posted());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callAndDeleteActOnTheirOwnMessage() throws Exception {
        pay(host);
        ContentValues row = new ContentValues();
        row.put("address", "+15550001111");
        row.put("body", "delete me");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        receive(app, "+15550001111", "delete me");
        runAction(posted(), 1);
        Ui.waitFor(() -> count("content://sms/") == 0 && PendingMessageQueue.getSize() == 0);
        assertNull(posted());

        receive(app, "+15550002222", "call me");
        // Index 0 is the call action. It must start ACTION_CALL with a tel: URI built from this
        // message's sender, not from the earlier one.
        runAction(posted(), 0);
        Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550002222", call.getDataString());
    }

    @Test
    public void customToneOfAnotherContactLeavesTheDefaultSound() throws Exception {
        pay(host);
        // The custom tone is saved for number "99", so a message from another number must keep
        // DEFAULT_SOUND.
        ContactLabelHolder tone = new ContactLabelHolder(null, null);
        tone.setTone(Uri.parse("content://media/internal/audio/media/7"), "Bell");
        tone.setNumberAndName("99", "Bob");
        ContactCache.getInstance(app).saveCustomTone(tone);
        receive(app, "+15550001111", "hi");
        assertTrue((posted().defaults & Notification.DEFAULT_SOUND) != 0);
    }

    @Test
    public void toneVibrationAndLedFollowTheSettings() throws Exception {
        pay(host);
        // With tone and vibration turned off, both default bits are clear and sound stays null.
        // The stored LED colour is copied into ledARGB unchanged.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("system_notifications_tone", false)
                .putBoolean("system_notifications_vibration", false).putInt("led_color", 0xff00ff00).commit();
        receive(app, "+15550001111", "hi");
        Notification n = posted();
        assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertNull(n.sound);
        assertEquals(0xff00ff00, n.ledARGB);
    }
}
