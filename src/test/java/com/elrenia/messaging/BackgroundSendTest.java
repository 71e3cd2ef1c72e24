package com.elrenia.messaging;

import static com.elrenia.messaging.IncomingSmsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;
import com.elrenia.messaging.smsprocessing.SmsTransactionService;
import com.elrenia.messaging.stubs.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSendTest {
    /**
     * The fake host from TestHost.start; its stores give the tests the contacts the app looks
     * names up in.
     */
    private Host host;
    private Application app;
    /**
     * One instance created in setUp; runStarts feeds it every start the app requests, since
     * Robolectric only records startService calls.
     */
    private SmsTransactionService service;
    /**
     * Incremented for each delivered start, so every onStartCommand sees a new start id, as the
     * system would give.
     */
    private int startId;

    @Before
    public void setUp() {
        host = TestHost.start();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SmsTransactionService.class).create().get();
    }

    /** Hands every start of the transaction service that the app asked for to the one running service. */
    private void runStarts() {
        // Idling first lets pending broadcasts and main-thread posts run, so the starts they
        // request are recorded before the loop drains them.
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = nextStarted(SmsTransactionService.class)) != null; ) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private Uri queue(String address, String body) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("body", body);
        // The returned URI names this one row, so type can follow it through the whole send.
        return app.getContentResolver().insert(Uri.parse("content://sms/queued"), row);
    }

    private int type(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {"type"}, null, null, null)) {
            // -1 when the row is gone, a value that no wait in these tests accepts.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private ShadowSmsManager.TextMultipartParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** Sends the SEND_MESSAGE broadcast as the app's senders do and waits until the radio got the message. */
    private ShadowSmsManager.TextMultipartParams sendQueued(Uri uri) throws Exception {
        // Clearing first makes sent() non-null only for a send made during this call, not for an
        // earlier one.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        app.sendBroadcast(new Intent("com.elrenia.messaging.SEND_MESSAGE", null, app, SmsBroadcastDispatcher.class));
        runStarts();
        // The send runs off the test thread, so this polls until the radio holds the parts and the
        // row's type has moved to 4.
        Ui.waitFor(() -> sent() != null && type(uri) == 4);
        return sent();
    }

    /** The radio's answer: the PendingIntent's broadcast with the result code. */
    private void radioAnswers(PendingIntent pending, int resultCode) {
        // Ordered delivery is what carries a result code to the receiver; the three nulls before
        // the code are permission, result receiver and handler, and the two after are data and
        // extras.
        app.sendOrderedBroadcast(shadowOf(pending).getSavedIntent(), null, null, null, resultCode, null, null);
        runStarts();
    }

    @Test
    public void queuedLongMessageGoesOutInPartsAndIsMarkedSent() throws Exception {
        // 200 letters are more than one SMS part holds; at 153 per part of a multipart message,
        // they split into the two parts asserted below.
        String body = new String(new char[200]).replace('\0', 'a');
        Uri uri = queue("+15550001111", body);
        ShadowSmsManager.TextMultipartParams params = sendQueued(uri);
        assertEquals("+15550001111", params.getDestinationAddress());
        assertEquals(2, params.getParts().size());
        assertEquals(body, params.getParts().get(0) + params.getParts().get(1));
        assertEquals(2, params.getSentIntents().size());
        // Only the last part's sent intent is answered, and that is enough for the row to reach
        // type 2.
        radioAnswers(params.getSentIntents().get(1), Activity.RESULT_OK);
        Ui.waitFor(() -> type(uri) == 2);
    }

    @Test
    public void noServiceQueuesTheMessageAndItGoesOutWhenServiceReturns() throws Exception {
        Uri uri = queue("+15550001111", "hello");
        ShadowSmsManager.TextMultipartParams params = sendQueued(uri);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // A no-service answer must not end in failure: the wait expects type 6 and the queued
        // toast, and no new send happens while the radio is out.
        radioAnswers(params.getSentIntents().get(0), SmsManager.RESULT_ERROR_NO_SERVICE);
        Ui.waitFor(() -> type(uri) == 6 && app.getString(R.string.message_queued).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(sent());

        // No new SEND_MESSAGE is broadcast; the resend must follow from this service-state change
        // and the starts it causes.
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
        runStarts();
        Ui.waitFor(() -> sent() != null && type(uri) == 4);
    }

    @Test
    public void failureMarksTheMessageFailedAndTheNextOneGoesOut() throws Exception {
        Uri first = queue("+15550001111", "first");
        Uri second = queue("+15550002222", "second");
        ShadowSmsManager.TextMultipartParams params = sendQueued(first);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // After a generic failure, the first row must reach 5, and the service must go on to the
        // second message by itself, without another broadcast.
        radioAnswers(params.getSentIntents().get(0), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Ui.waitFor(() -> type(first) == 5 && sent() != null);
        assertEquals("+15550002222", sent().getDestinationAddress());
        // The second row sits at 4, like any message already handed to the radio.
        assertEquals(4, type(second));
    }

    @Test
    public void resultsThatWaitBehindASendEachMarkTheirOwnMessage() throws Exception {
        Uri first = queue("+15550001111", "first");
        Uri second = queue("+15550002222", "second");
        // Sending holds the service's lock, so both results arrive before the first is handled.
        synchronized (service) {
            app.sendBroadcast(new Intent("com.elrenia.messaging.SEND_MESSAGE", null, app, SmsBroadcastDispatcher.class));
            runStarts();
            // Each MESSAGE_SENT intent carries its own row's URI as data, which is how the two
            // results, OK for the first and a generic failure for the second, reach different
            // rows.
            app.sendOrderedBroadcast(new Intent("com.elrenia.messaging.MESSAGE_SENT", first, app, SmsBroadcastDispatcher.class),
                    null, null, null, Activity.RESULT_OK, null, null);
            runStarts();
            app.sendOrderedBroadcast(new Intent("com.elrenia.messaging.MESSAGE_SENT", second, app, SmsBroadcastDispatcher.class),
                    null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
            runStarts();
        }
        // Checked after the lock is released, once the service can handle the results waiting
        // behind it.
        Ui.waitFor(() -> type(first) == 2 && type(second) == 5);
    }

    private ShadowSmsManager.TextMultipartParams sendWithReports(int report, int display) throws Exception {
        // commit writes synchronously, so the send below already reads both values; the contact
        // lets the report name the recipient.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("delivery_report", report).putInt("delivery_display", display).commit();
        host.stores.contacts.addContact("Ann Smith", "+15550001111");
        return sendQueued(queue("+15550001111", "hello"));
    }

    private void delivered(ShadowSmsManager.TextMultipartParams params) {
        // The delivery PendingIntent's saved intent goes out as a plain broadcast, and unlike the
        // sent result it carries no result code.
        app.sendBroadcast(shadowOf(params.getDeliveryIntents().get(0)).getSavedIntent());
        runStarts();
    }

    private Notification deliveryNotification() {
        // Looks up notification id 0; null means no delivery notification was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void deliveryReportShowsToastWhenDisplayIsToast() throws Exception {
        // With delivery_display 1 only a toast appears, with 2 only a notification, and with 3
        // (the unknown-number test) both.
        delivered(sendWithReports(1, 1));
        Ui.waitFor(() -> "Ann Smith has received your SMS \"hello\"".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(deliveryNotification());
    }

    @Test
    public void deliveryReportPostsNotificationWhenDisplayIsStatusBar() throws Exception {
        delivered(sendWithReports(1, 2));
        Ui.waitFor(() -> deliveryNotification() != null);
        assertEquals("Ann Smith", deliveryNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryReportForANumberNotInContactsNamesTheNumber() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("delivery_report", 1).putInt("delivery_display", 3).commit();
        // No contact is added, so both the toast and the notification title fall back to the raw
        // number.
        delivered(sendQueued(queue("+15559990000", "hello")));
        Ui.waitFor(() -> "+15559990000 has received your SMS \"hello\"".equals(ShadowToast.getTextOfLatestToast())
                && deliveryNotification() != null);
        assertEquals("+15559990000", deliveryNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void reportsOffAsksForNoDeliveryReport() throws Exception {
        // delivery_report 0 makes the send ask for no delivery intents, whatever the display
        // setting.
        assertTrue(sendWithReports(0, 1).getDeliveryIntents().isEmpty());
    }
}
