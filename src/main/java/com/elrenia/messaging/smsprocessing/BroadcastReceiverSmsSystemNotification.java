/*
 * Turns an incoming SMS broadcast into a status bar notification. onReceive joins the PDUs into
 * one MessageThread. buildNotification adds it to PendingMessageQueue and builds either a
 * single-message notification with call and delete actions or an inbox notification listing every
 * queued message. configureNotification then applies sound, vibration, light and the screen-off
 * pop-up. The notification is posted under id 1 only when configureNotification returns true. The
 * queue is shared with NotificationDispatcherService, which clears it when a notification action
 * runs.
 */
package com.elrenia.messaging.smsprocessing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.ActivityPopupFastReply;
import com.elrenia.messaging.ui.main.ActivityMain;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

import unnamed.ConversationEntry;
import unnamed.ConversationLine;
import unnamed.ContactCache;
import unnamed.MessageThread;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;
import unnamed.NotificationInboxStyle;
import unnamed.NotificationTextStyle;
import unnamed.PendingMessageQueue;
import unnamed.ThemeSettings;

public class BroadcastReceiverSmsSystemNotification extends BroadcastReceiver {
    /**
     * Context of the broadcast being handled; set at the start of each onReceive and used by the
     * helper methods.
     */
    private Context context;
    /**
     * Lazily fetched ContactCache whose custom tone map picks the notification sound; kept across
     * the messages this receiver instance handles.
     */
    private ContactCache soundCatalog;

    /**
     * Uses only the first recipient; its label is the sender name and falls back to the address
     * when no contact name was found. The message is queued before anything else, so the queue
     * size picks the layout. With exactly one queued message the content intent opens ActivityMain
     * with type 3 and the serialized message. Otherwise it opens ActivityMain with type 6 and no
     * message.
     */
    private Notification buildNotification(Context context, MessageThread message) {
        String address = message.getRecipients().get(0).getDetail();
        String sender = message.getRecipients().get(0).getLabel();
        if (sender == null) {
            sender = address;
        }
        PendingMessageQueue.enqueue(sender, address, message.body);
        int size = PendingMessageQueue.getSize();
        Intent intent;
        if (size == 1) {
            // The thread id is looked up here so the serialized message carries it to
            // ActivityMain.
            message.threadId = ThemeSettings.getThreadIdForAddress(this.context, message.getRecipients().get(0).getDetail());
            Bundle bundle = new Bundle();
            bundle.putSerializable("sms", message);
            bundle.putInt("type", 3);
            intent = new Intent(this.context, ActivityMain.class);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
            // non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            Bundle inboxBundle = new Bundle();
            inboxBundle.putInt("type", 6);
            intent = new Intent(this.context, ActivityMain.class);
            intent.putExtras(inboxBundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With FLAG_UPDATE_CURRENT the extras of this intent replace
        // those of an earlier one with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent callIntent = new Intent(this.context, NotificationDispatcherService.class);
        callIntent.putExtra("address", message.getRecipients().get(0).getDetail());
        callIntent.setAction("action_call");
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both service intents use request code 0 but different actions, so they resolve to
        // distinct PendingIntents; FLAG_UPDATE_CURRENT gives each its newest message's extras.
        PendingIntent pendingCallIntent = PendingIntent.getService(this.context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(this.context, NotificationDispatcherService.class);
        // The delete action carries both the number and the body, because the service finds the
        // SMS row to delete by matching both.
        deleteIntent.putExtra("phone_number", message.getRecipients().get(0).getDetail());
        deleteIntent.putExtra("body", message.body);
        deleteIntent.setAction("action_message_delete");
        deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingDeleteIntent = PendingIntent.getService(this.context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap contactPhoto = loadContactPhoto(context, address);
        // The sender's contact photo becomes the large icon; without one, the app's notification
        // icon is decoded and used instead.
        Bitmap bitmap = contactPhoto != null ? contactPhoto : BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        NotificationBuilder notificationBuilder = new NotificationBuilder(this.context);
        notificationBuilder.mContentTitle = sender;
        notificationBuilder.mContentIntent = pendingIntent;
        notificationBuilder.mNotification.tickerText = sender;
        notificationBuilder.mContentText = message.body;
        notificationBuilder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationBuilder.mNotification.icon = R.drawable.notification_icon;
        notificationBuilder.mLargeIcon = bitmap;
        // Example: with three queued messages the title is the new_messages plural for 3, each
        // line is the bold sender followed by the message text, and the badge number is 3. Call
        // and delete actions are added only in the single-message case.
        if (size != 1) {
            NotificationInboxStyle inboxStyle = new NotificationInboxStyle();
            inboxStyle.bigContentTitle = this.context.getResources().getQuantityString(R.plurals.new_messages, size, Integer.valueOf(size));
            Iterator it = PendingMessageQueue.getEntries().iterator();
            while (it.hasNext()) {
                ConversationLine entry = (ConversationLine) it.next();
                // Sender and text are HTML-escaped before being wrapped in bold tags, so markup
                // characters in a message appear as typed rather than being parsed.
                inboxStyle.lines.add(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(entry.sender)) + "</b> "
                        + TextUtils.htmlEncode(String.valueOf(entry.text))));
            }
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.mNumber = size;
        } else {
            NotificationTextStyle textStyle = new NotificationTextStyle();
            textStyle.bigContentTitle = sender;
            textStyle.bigText = message.body;
            notificationBuilder.setStyle(textStyle).addAction(android.R.drawable.ic_menu_call, this.context.getString(R.string.call), pendingCallIntent).addAction(android.R.drawable.ic_menu_delete, this.context.getString(R.string.delete), pendingDeleteIntent);
        }
        return NotificationHelper.getInstance().build(notificationBuilder);
    }

	/**
	 * Returns the first decodable photo among the contacts whose number matches the address, or
	 * null when no contact matches or none has a photo.
	 */
	private static Bitmap loadContactPhoto(Context context, String address) {
        Bitmap bitmap = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor phoneCursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);
        try {
            if (phoneCursor.getCount() > 0) {
                while (phoneCursor.moveToNext()) {
                    int contactId = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    try (InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))) {
                        bitmap = BitmapFactory.decodeStream(photoStream);
                    } catch (IOException e) {
                        // Only closing failed; the photo was already read.
                    }
                    if (bitmap != null) {
                        break;
                    }
                }
            }
		} finally {
			// Closing in finally releases the cursor even if reading a column throws.
			phoneCursor.close();
		}
        return bitmap;
	}

    /**
     * Returns false, so the caller posts nothing, in three cases: no purchase data is stored, its
     * first entry's salted hash differs from the second, or system notifications are off.
     * Otherwise it edits the notification in place and returns true. Messages already queued by
     * buildNotification stay queued either way.
     */
    private boolean configureNotification(Context context, Notification notification, MessageThread sms) {
        String[] sData = ThemeSettings.getHelper().loadPurchase();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (sData == null || !ThemeSettings.hashWithSalt(sData[0]).equals(sData[1])) {
            return false;
        }
        boolean settingSystemNotifications, settingSystemNotificationsPopup;
        // The read is guarded so that a stored value of another type falls back to enabled instead
        // of aborting the receiver.
        try {
            settingSystemNotifications = pref.getBoolean("system_notifications", true);
        } catch (Exception e) {
            settingSystemNotifications = true;
        }
        boolean settingSystemNotificationsVibration = pref.getBoolean("system_notifications_vibration", true);
        boolean settingSystemNotificationsTone = pref.getBoolean("system_notifications_tone", true);
        boolean settingSystemNotificationsLed = pref.getBoolean("system_notifications_led", true);

        if (!settingSystemNotifications) {
            return false;
        }
        if (settingSystemNotificationsLed) {
            // Without a saved LED color the accent color is used; the light blinks 300 ms on and
            // 1000 ms off.
            notification.ledARGB = pref.getInt("led_color", ThemeSettings.accentColor);
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        ConversationEntry recipient = sms.getRecipients().get(0);
        if (settingSystemNotificationsTone) {
            String contactId = ThemeSettings.findContactIdByNumber(context, recipient.getDetail());
            // Fetched on first use only; later messages reuse the cached instance.
            if (soundCatalog == null) {
				soundCatalog = ContactCache.getInstance(this.context);
            }
            Map<String, String[]> customTones = soundCatalog.getCustomTones();
            // Contact-specific tone, otherwise the generic ("0") entry, otherwise the default sound
            String[] soundEntry = customTones.containsKey(contactId) ? customTones.get(contactId) : customTones.get("0");
            if (soundEntry != null) {
                // Index 2 of a tone entry holds the sound URI.
                notification.sound = Uri.parse(soundEntry[2]);
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if (settingSystemNotificationsVibration) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //Pop-Up
        settingSystemNotificationsPopup = pref.getBoolean("system_notifications_popup", true);
        boolean settingWakeUpScreen = pref.getBoolean("wake_up", false);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The pop-up and the wake-up run only while the screen is off; with the screen on, only
        // the notification is shown.
        if (!pm.isScreenOn()) {
            if (settingSystemNotificationsPopup) {
                Intent i = new Intent(context, ActivityPopupFastReply.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The pop-up gets the thread id, number, body and the wake-up setting. It shows
                // the contact label or, failing that, the number.
                i.putExtra("thread_id", ThemeSettings.getThreadIdForAddress(context, recipient.getDetail()));
                i.putExtra("phone_number", recipient.getDetail());
                i.putExtra("body", sms.body);
                i.putExtra("wake_up_screen", settingWakeUpScreen);
                i.putExtra("name", recipient.getLabel() != null ? recipient.getLabel() : recipient.getDetail());
                context.startActivity(i);
            }
            if (settingWakeUpScreen) {
                // The wake lock is held for 10 s at most; the screen then keeps to its own timeout.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bbbb");
                wakeLock.acquire(10000);
            }
        }
        return true;
    }

	/**
	 * Reads the SMS from the broadcast, then builds, configures and posts its notification. When
	 * the PDUs cannot be read, it logs, shows an error toast and returns without posting.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        MessageThread messageThread;
        this.context = context;
		try {
            // A long SMS arrives as several PDUs. The sender and timestamp come from the first
            // PDU, and the body joins every part's text in array order. A missing or empty PDU
            // array throws and lands in the catch.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // objects from extras
            SmsMessage[] messages = new SmsMessage[pdus.length]; // array of SmsMessage objects
            messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
            String originatingAddress = messages[0].getOriginatingAddress();

            // The display name found for the sender's number becomes the recipient's label;
            // buildNotification falls back to the number when it is null.
            ConversationEntry recipient = new ConversationEntry(ThemeSettings.getDisplayNameFromPhoneNumber(this.context, originatingAddress), originatingAddress);
            StringBuilder body = new StringBuilder();

            for (Object pdu : pdus) {
                body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
            }

            messageThread = new MessageThread(-1, recipient, new Timestamp(messages[0].getTimestampMillis()), 1, body.toString());
        } catch (Exception e) {
            Log.e("MessagingMetro","BroadcastReceiverSmsSystemNotification.onReceive exception getMessageFromBundle");
            Toast.makeText(context, R.string.error_message_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context, messageThread);
        if (configureNotification(context, notification, messageThread)) {
            // The id is fixed, so this post replaces any earlier notification; older messages stay
            // visible through the queue-driven inbox layout.
            notificationManager.notify(1, notification);
        }
        ThemeSettings.initDeviceKeySeed(this.context);
        ThemeSettings.initialize(this.context);
	}
}
