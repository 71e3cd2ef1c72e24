/*
 * Covers the fast-reply popup that the app opens for an incoming SMS while the screen is off: what
 * it shows, what closing and replying do, how a refused store insert is handled, waking the
 * screen, and tapping the body. setUp builds the state every test shares: a paid host, Ann Smith
 * as a contact, an unread inbox row from her, a non-interactive power manager, and a popup built
 * from the intent started by a first broadcast. Receiving, paying and reading the notification use
 * IncomingSmsTest's static helpers.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.IncomingSmsTest.nextStarted;
import static com.elrenia.messaging.IncomingSmsTest.pay;
import static com.elrenia.messaging.IncomingSmsTest.posted;
import static com.elrenia.messaging.IncomingSmsTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;
import com.elrenia.messaging.smsprocessing.SmsTransactionService;
import com.elrenia.messaging.stubs.FakeSmsProvider;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.ActivityPopupFastReply;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupFastReplyTest {
    private Application app;
    /**
     * aNumberNotInContactsIsTheTitle replaces this popup, so text always reads the most recently
     * built popup.
     */
    private Activity popup;

    /** Paid, popup on (default), screen off: an SMS from a contact opens the popup, as the receiver starts it. */
    @Before
    public void setUp() throws Exception {
        Host host = TestHost.start();
        app = RuntimeEnvironment.getApplication();
        pay(host);
        host.stores.contacts.addContact("Ann Smith", "+15550001111");
        // This stored unread row is what unread counts before the close button marks the thread
        // read.
        ContentValues row = new ContentValues();
        row.put("address", "+15550001111");
        row.put("body", "Are you there?");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        // A non-interactive power manager is the screen-off case in which the receiver starts the
        // popup.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        popup = popupFrom("+15550001111");
    }

    private Activity popupFrom(String address) {
        receive(app, address, "Are you there?");
        Intent started;
        // Discards other recorded activity starts until it reaches the popup. This needs the popup
        // to have been started, because a null intent here would fail at getComponent.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(ActivityPopupFastReply.class.getName()));
        // Building from the recorded intent gives the popup the receiver's extras, and setup
        // drives it through to resumed.
        return Robolectric.buildActivity(ActivityPopupFastReply.class, started).setup().get();
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private int unread() {
        // Counts only inbox rows whose read column is 0.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void popupShowsSenderBodyAndTimeAndCloseMarksThreadRead() throws Exception {
        assertEquals("Ann Smith", text(R.id.activity_title_text));
        assertEquals("Are you there?", text(R.id.contacts_body));
        // The date must be digits, a slash, digits, a comma, a space and then more text. For
        // example, "14/3, 9:05" matches.
        assertTrue(text(R.id.contacts_date).matches("\\d+/\\d+, .+"));
        popup.findViewById(R.id.buttonClose).performClick();
        Ui.waitFor(() -> unread() == 0);
        assertNull(posted());
    }

    @Test
    public void theNextMessageAfterTheReplyIsNotifiedAlone() throws Exception {
        ((EditText) popup.findViewById(R.id.input_text)).setText("Yes, here");
        popup.findViewById(R.id.buttonSend).performClick();
        // After the reply, a message from a new number gets its own notification, titled with that
        // number and carrying both actions, rather than an inbox-style group.
        receive(app, "+15559990000", "New one");
        assertEquals("+15559990000", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, posted().actions.length);
    }

    @Test
    public void aNumberNotInContactsIsTheTitle() {
        popup = popupFrom("+15559990000");
        assertEquals("+15559990000", text(R.id.activity_title_text));
    }

    @Test
    public void sendQueuesTheReplyAndItGoesOut() throws Exception {
        ((EditText) popup.findViewById(R.id.input_text)).setText("Yes, here");
        popup.findViewById(R.id.buttonSend).performClick();
        // The service is created once and then fed each recorded start by hand, because
        // Robolectric records startService calls without running the service.
        SmsTransactionService service = Robolectric.buildService(SmsTransactionService.class).create().get();
        // Idling first lets work queued by the send click record its service starts before the
        // loop drains them.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The loop ends when nextStarted returns null, meaning no SmsTransactionService start is
        // left.
        for (Intent intent; (intent = nextStarted(SmsTransactionService.class)) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // ShadowSmsManager records the multipart send. The reply is short, so its first part holds
        // the whole text.
        Ui.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("+15550001111", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Yes, here", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    /** The phone's store when this app may not write it (it is not the default SMS app): every insert is refused. */
    public static class RefusingSmsProvider extends FakeSmsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void aRefusedReplyStaysTypedInTheOpenPopup() {
        // Registers the refusing provider under the "sms" authority, so the popup's insert on send
        // goes to it.
        Robolectric.setupContentProvider(RefusingSmsProvider.class, "sms");
        EditText input = popup.findViewById(R.id.input_text);
        input.setText("Yes, here");
        popup.findViewById(R.id.buttonSend).performClick();
        // After a refused insert the popup stays open, keeps the typed text, and sends no
        // SEND_MESSAGE broadcast.
        assertFalse(popup.isFinishing());
        assertEquals("Yes, here", input.getText().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "com.elrenia.messaging.SEND_MESSAGE".equals(i.getAction())));
    }

    @Test
    public void wakingTheScreenHoldsItOnlyForAWhile() {
        // With wake_up on, a second message from the contact must acquire a held wake lock.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wake_up", true).commit();
        receive(app, "+15550001111", "Still there?");
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());
        // Advancing the shadow clock by one minute runs the delayed work that is due, and the lock
        // must no longer be held. This bounds the hold time at one minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertFalse(screen.isHeld());
    }

    @Test
    public void tappingTheBodyOpensMainScreenForThatNumber() {
        // Tapping the body starts ActivityMain with the sender's number in the "phone_number"
        // extra.
        popup.findViewById(R.id.contacts_body).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("+15550001111", main.getStringExtra("phone_number"));
    }
}
