/*
 * Runs the actions attached to the single-message notification on a background worker thread. The
 * delete action removes the newest stored SMS matching the number and body, and the call action
 * dials the number. Either action first cancels all of the app's notifications.
 * PendingMessageQueue is cleared after every intent, so the next message starts a fresh
 * single-message notification.
 */
package com.elrenia.messaging.smsprocessing;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import unnamed.PendingMessageQueue;

public class NotificationDispatcherService extends IntentService {

    private void cancelNotifications() {
        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public NotificationDispatcherService() {
        super("NotificationDispatcherService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("action_message_delete")) {
            Bundle extras = intent.getExtras();
            String to = extras.getString("phone_number");
            String body = extras.getString("body");
            cancelNotifications();

            // Delete the newest SMS matching address and body
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
                    new String[] { "thread_id", "_ID" }, "address = ? and body = ?",
                    new String[] { to, body },
                    "date DESC");
            try {
                // When several stored messages share the number and body, only the newest is
                // removed, since the query sorts by date descending; with no match, nothing is
                // deleted.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    getContentResolver().delete(Uri.parse("content://sms/conversations/" + cursor.getString(0)),
                            "_id = ?", new String[]{ cursor.getString(1) });
                }
            } finally {
                cursor.close();
            }
        }
        else if (action.equals("action_call")) {
            String address = intent.getExtras().getString("address");

            cancelNotifications();

            // ACTION_CALL dials at once, without a confirmation screen, and needs the CALL_PHONE
            // permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + address));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }

        PendingMessageQueue.clear();
    }
} // end class NotificationDispatcherService
