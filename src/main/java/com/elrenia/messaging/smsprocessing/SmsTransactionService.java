/*
 * Sends queued SMS messages and handles their sent and delivery results on a background
 * HandlerThread. Each start intent goes to a ServiceHandler on that thread, and the static entry
 * points take the service instance as their first argument. Sending takes the oldest row from the
 * queued SMS view and hands it to SingleMessageSender. A send result moves the row to sent, back
 * to queued (registering SmsBroadcastDispatcher for phone-state changes), or to failed. A delivery
 * result clears the row's status, can play the notification tone, and reports through a toast, a
 * notification or both; lastSendSucceeded links sending to sendNextIfIdle.
 */
package com.elrenia.messaging.smsprocessing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;

import unnamed.ConversationEntry;
import unnamed.SingleMessageSender;
import unnamed.ShowQueuedToast;
import unnamed.ShowToastTask;
import unnamed.ServiceHandler;
import unnamed.MessageThread;
import unnamed.ThemeSettings;

public class SmsTransactionService extends Service {

	/**
	 * Rows whose type is queued; sendFirstQueuedMessage reads them oldest first. SMS_URI is the
	 * base that gets a row _id appended to form a per-message URI.
	 */
	public static final Uri QUEUED_URI = Uri.parse("content://sms/queued");
    public static final Uri SMS_URI = Uri.parse("content://sms/");    


    /**
     * The column order must match the literal indexes used in sendFirstQueuedMessage (0 _id, 1
     * thread_id, 2 address, 3 body); reordering it silently reads the wrong columns.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",          // 0
        "thread_id",    // 1
        "address",      // 2
        "body",         // 3
        "status"        // 4
    };

    /**
     * Created in onCreate on the background looper; every start intent is posted to it.
     */
    private ServiceHandler serviceHandler;
    
    /**
     * Kept so onDestroy can quit the background thread's loop.
     */
    private Looper handlerLooper;
    /**
     * Taken from the "result" extra of the latest start intent (0 when absent or the intent is
     * null). handleSmsSentResult reads the code from its own intent, since a later start can
     * overwrite this field before an earlier result is handled.
     */
    private int resultCode;
    
    // Validity flag for the last message sent
 	private boolean lastSendSucceeded;
 	
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Background-priority thread, so provider queries and sends stay off the main thread.
        HandlerThread handlerThread = new HandlerThread("MessagingMetro", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        handlerLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(this, handlerLooper);
    }

    /**
     * A field initializer runs while the service is constructed on the main thread, so this
     * handler posts toasts back to the main thread.
     */
    public Handler handler = new Handler();

 	@Override
    public void onDestroy() {
        // Quitting the looper ends the background thread; any start messages still pending are
        // discarded.
        handlerLooper.quit();
    }
 	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // Comprobamos si proviene de un envio de mensaje
       if(intent != null)
    	   resultCode = intent.getIntExtra("result", 0);
       else
    	   resultCode = 0;
       // Enviar el mensaje usando el Handler
       Message msg = serviceHandler.obtainMessage();
       // The startId travels in arg1 and the intent, which may be null, in obj.
       msg.arg1 = startId;
       msg.obj = intent;
       serviceHandler.sendMessage(msg);
       
       // Not sticky: a killed process does not get the service restarted with a null intent.
       return START_NOT_STICKY;
   }

 	// ----------------------------------HANDLE ENVIO-------------------------------------------------
 	   
    private synchronized void sendFirstQueuedMessage() {
        // Stays true when the cursor is null or the queue is empty, so the phone-state receiver is
        // unregistered in those cases too.
        boolean success = true;
        // Get the first queued message from the queue. If there is none, quit.
        Cursor c = getContentResolver().query(QUEUED_URI, PROJECTION,
                null, null, "date ASC");   // date ascending = FIFO
        
     // Take the first queued message
        if (c != null) {
        	try {
        		// Only the first row is sent per call; the remaining queued rows wait for later
        		// calls.
        		if (c.moveToFirst()) {
        			String msgText = c.getString(3);    // 3 for body
        			String address = c.getString(2);    // 2 for address
        			int threadId = c.getInt(1);         // 1 for thread id
        			int msgId = c.getInt(0);            // 0 for _id
        			Uri msgUri = Uri.withAppendedPath(SMS_URI, String.valueOf(msgId));
        			
        			// Actually send the message
        			boolean deliveryReport;
    				try{
    					// The preference may be stored as an int or a boolean; getInt throws when
    					// a boolean is stored, so the catch reads it as a boolean instead. Any
    					// nonzero int enables delivery reports.
    					deliveryReport = PreferenceManager.getDefaultSharedPreferences(this).getInt("delivery_report", 0) != 0;
    				}
    				catch(Exception e){
    					deliveryReport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("delivery_report", false);
    				}
        			SingleMessageSender sender = new SingleMessageSender(this, address, msgText, deliveryReport, msgUri);
        			try {
        				sender.send();
        				// True only means send() returned without throwing; handleSmsSentResult
        				// resets it when the radio result arrives.
        				lastSendSucceeded = true;
        			} catch (Exception e) {
        				Log.e("MessagingMetro", "SmsTransactionService.sendFirstQueuedMessage sendMessage() failed to send");
        				success = false;
        				lastSendSucceeded = false;
        				// We didn't successfully send the message. Mark it as failed.
        				updateMessageType(msgUri, Sms.MESSAGE_TYPE_FAILED);
        			}
        		}
        	} finally {
        		c.close();
        	}
        }

        // Unless sending failed, unregister the phone state receiver.
        if (success) {
            // After a failure the receiver stays registered, so a later phone-state change can
            // trigger another attempt.
            unregisterPhoneStateReceiver();
        }
    }
 
    public static void startSending(SmsTransactionService service){
    	// Extraemos el primero de la cola
    	service.sendFirstQueuedMessage();
 	}
    
    //-------------------------------------------------------------------------------------------------

    //----------------------------HANDLE SEND SMS RESULT ----------------------------------------------
    
    public static void handleSmsSentResult(SmsTransactionService service, Intent resultIntent) {
    	Uri messageUri = resultIntent.getData();
        // Reset on every result so sendNextIfIdle will start the next queued message afterwards.
        service.lastSendSucceeded = false;
        
        // Read here but only consulted in the failure branch.
        boolean sendNextMsg = resultIntent.getBooleanExtra("SendNextMsg", false);
        
        // The code compared here is the start intent's own "result" extra.
        switch(resultIntent.getIntExtra("result", 0)) {
        // Success only moves the row to the sent folder; it does not send the next message.
        case Activity.RESULT_OK:
            if (!service.updateMessageType(messageUri, Sms.MESSAGE_TYPE_SENT)) {
                Log.e("MessagingMetro", "handleSmsSent: failed to move message " + messageUri + " to sent folder");
            }
            break;
            
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
        	// No network right now: wait for a phone state change to try again.
        	// Unregister the receiver first so it is not registered twice
        	service.unregisterPhoneStateReceiver();
        	// Now register it
        	IntentFilter intentFilter = new IntentFilter();
        	// Registered on the application context, the same context unregisterPhoneStateReceiver
        	// uses, so the pair must stay on the same context.
        	intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            service.getApplicationContext().registerReceiver(
                    SmsBroadcastDispatcher.getInstance(),
                    intentFilter);
            // We put our message in queue mode
            if (service.updateMessageType(messageUri, Sms.MESSAGE_TYPE_QUEUED)) {
            	// The queued toast is shown only if the row was actually updated.
            	service.handler.post(new ShowQueuedToast(service));
            }
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        case SmsManager.RESULT_ERROR_NULL_PDU:
        // Any other code also lands here, including 0 when the "result" extra is missing, since
        // Activity.RESULT_OK is -1.
        default:
            service.updateMessageType(messageUri, Sms.MESSAGE_TYPE_FAILED);
            if(sendNextMsg)
            	service.sendFirstQueuedMessage();
            break;
        }
    }
    
 /**
  * Because handleSmsSentResult clears lastSendSucceeded, any send result followed by this call
  * sends the next queued message.
  */
 public static void sendNextIfIdle(SmsTransactionService service){
    	if(!service.lastSendSucceeded){
        	
        	service.sendFirstQueuedMessage();
        }
    }
 
 private void showReceivedNotification(ConversationEntry recipient, String msg, String tickerText) {
	 Bundle bundle = new Bundle();
	 // The conversation thread is looked up from the recipient's address so the notification opens
	 // that conversation.
	 int threadId = ThemeSettings.getThreadIdForAddress(getApplicationContext(), recipient.getDetail());
	 bundle.putInt("type", 2);
	 bundle.putBoolean("from_native", true);

	 bundle.putSerializable("sms", new MessageThread (threadId, recipient, null, 0, null));
	 Intent intent = new Intent(getApplicationContext(), ActivityConversation.class);
	 intent.putExtras(bundle);
	 
	 NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	 Notification notification = new Notification(R.drawable.notification_icon, tickerText,
	                System.currentTimeMillis());
	 // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the newest
	 // extras are the ones delivered.
	 PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	         intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 notification.setLatestEventInfo(this, recipient.getLabel() != null ? recipient.getLabel() : recipient.getDetail(),
			 getResources().getString(R.string.has_received_your_sms) + " \"" + msg + "\"",  contentIntent);
	 // Fixed id 0: each delivery notification replaces the previous one rather than stacking.
	 notificationManager.notify(0, notification);
 }
 
 private void postToast(String msg) {
	 // Posted to the main-thread handler, because the delivery path runs on the background thread.
	 handler.post(new ShowToastTask(this, msg));
 }
    
    private boolean updateMessageType(Uri messageUri, int type) {
        ContentValues values = new ContentValues(1);
        values.put(Sms.TYPE, type);

        ContentResolver resolver = getApplicationContext().getContentResolver();
        // True only when at least one row changed; a deleted or unknown URI gives false.
        return resolver.update(messageUri, values, null, null) > 0;
    }

    private void unregisterPhoneStateReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            getApplicationContext().unregisterReceiver(
                    SmsBroadcastDispatcher.getInstance());
        } catch (IllegalArgumentException ex) {
            // Do nothing, it's OK to call this and not be registered
        }
    } 
	
    //---------------------------------------------------------------------------------------------------

    //---------------------------------HANDLE SMS DELIVERY RESULT----------------------------------------
    
    public static void handleSmsDeliveryResult(SmsTransactionService service, Intent intent){
 	   // In this projection, address is column 0 and body is column 1.
 	   Uri messageUri = intent.getData();
 	   String[] projection = new String[] {"address", "body", "status"};
 	   Cursor msgCursor = service.getApplicationContext().getContentResolver().query(messageUri, projection, null, null, null);
 	   String text;
 	   ConversationEntry recipient;
 	   if (msgCursor != null) {
 	       try {
 	           if (msgCursor.moveToFirst()) {
 	        	   String recipientString = msgCursor.getString(0);
 	               recipient = new ConversationEntry(
 	            		   ThemeSettings.getDisplayNameFromPhoneNumber(service.getApplicationContext(), recipientString), recipientString);
 	               // Bodies longer than 45 characters are cut; a 60-character body becomes its
 	               // first 45 characters, trimmed, plus "...".
 	               text = msgCursor.getString(1).trim();
 	               if (text.length() > 45)
 	            	   text = text.substring(0, 45).trim() + "...";
 	               // Cambiamos su status para que no nos alerten mas
 	               ContentValues values = new ContentValues(1);
 	               // Status is overwritten so the same row does not produce another delivery
 	               // alert.
 	               values.put(Sms.STATUS, "0");
 	    
 	               service.getApplicationContext().getContentResolver().update(messageUri, values, null, null);
 	           }
 	           else {
 	               // When the row is gone, the method returns before any tone or display.
 	               return;
 	           }
 	       } finally {
 	           msgCursor.close();
 	       }
 	   }
 	   else{
 		   return;
 	   }
 	   
 	  
        Context myContext = service.getApplicationContext();
 		
 	    //Playtone-----------------------------------------------
         boolean playTone;
 		try{
 			// The tone plays only when the int is exactly 1, unlike sending, where any nonzero
 			// value enables reports; a boolean-stored preference falls back to getBoolean.
 			playTone = PreferenceManager.getDefaultSharedPreferences(service).getInt("delivery_report", 0) == 1;
 		}
 		catch(Exception e){
 			playTone = PreferenceManager.getDefaultSharedPreferences(service).getBoolean("delivery_report", false);
 			
 		}
 		
 		if(playTone){
 	        	 Uri uri = null;
 	    		MediaPlayer mediaPlayer = null;
 	    		try{
 	    			uri = RingtoneManager.getActualDefaultRingtoneUri(myContext, RingtoneManager.TYPE_NOTIFICATION);
 	    			mediaPlayer = new MediaPlayer();
 	    			mediaPlayer.reset();
 	    			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
 	    			mediaPlayer.setDataSource(myContext, uri);
 	    			// prepare is synchronous, so start can follow immediately.
 	    			mediaPlayer.prepare();
 	    			// The player is released once the tone has played.
 	    			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 	    				public void onCompletion(MediaPlayer player) {
 	    					player.release();
 	    				}
 	    			});
 	    			mediaPlayer.start();
 	    		} catch (Exception e) {
 	    			Log.e("MessagingMetro", "Exception in playTone, uri:" + uri);
 	    			// On failure the player is released here; on success the completion listener
 	    			// releases it.
 	    			if (mediaPlayer != null)
 	    				mediaPlayer.release();
 	    		}
 		}

 		// ----------------DISPLAY -----------------------------------------
	 		
	 		int displayConf =  PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).getInt("delivery_display", 1);
	 		// Uses the contact label when present, otherwise the number, then the resource text
	 		// and the truncated body in quotes.
	 		String allText = (recipient.getLabel() != null ? recipient.getLabel() : recipient.getDetail()) + " " + service.getResources().getString(R.string.has_received_your_sms) + " \"" + text +
	 				"\"";
	 		// 1 (the default) shows a toast, 2 a notification, 3 both; any other value shows
	 		// nothing.
	 		switch(displayConf){
		 		case 1:
		 			
		 			service.postToast(allText);
		 			break;
		 		case 2:
		 			service.showReceivedNotification(recipient, text, allText);
		 			break;
		 		case 3:
		 			service.postToast(allText);
		 			service.showReceivedNotification(recipient, text, allText);
		 			break;
	 		}
 		
 	}
    
//---------------------------------------------------------------------------------------------------

}
