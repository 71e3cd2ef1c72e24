/*
 * Sends one stored SMS given by its content Uri. send splits the text into parts and marks the row
 * as outbox. It builds one sent PendingIntent per part, and one delivery PendingIntent per part
 * when a report is wanted, all aimed at SmsBroadcastDispatcher. It then hands everything to
 * SmsManager in one multipart call. It returns false without sending when the text is null,
 * splitting gives no parts, or the row update changes nothing.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;

import java.util.ArrayList;

public final class SingleMessageSender
{
	private String destination;
	private String messageText;
	private Uri messageUri;
	private final boolean requestDeliveryReport;
	private Context context;
	
	public SingleMessageSender(Context context, String destination, String messageText, boolean requestDeliveryReport, Uri messageUri)
	{
		this.requestDeliveryReport = requestDeliveryReport;
		this.destination = destination;
		this.messageUri = messageUri;
		this.messageText = messageText;
		this.context = context;
	}
	
	/**
	 * Returns true once the message row is moved to the outbox and sent; a send call that throws
	 * is thrown on to the caller, which marks the message failed.
	 */
	public final boolean send()
	{
		boolean bMoved = false;
		if(messageText == null)
		{
			Log.e("MessagingMetro", "SmsSendSingleMessage.sendMssage mMessageText == null");
		} else
		{		
			SmsManager smManager = SmsManager.getDefault();
			ArrayList messageArray = smManager.divideMessage(messageText);
			// Spaces are stripped from the destination, so "555 0100" is sent to "5550100".
			destination = destination.replaceAll(" ", "");
			int n = messageArray.size();
			if(n == 0)
				Log.e("MessagingMetro", "SmsSendSingleMessage.sendMssage messages.size = 0");
			else
			{
				Uri uri = messageUri;
				ContentValues contentvalues = new ContentValues(1);
				// type 4 moves the message to the outbox
				contentvalues.put("type", Integer.valueOf(4));
				int count = context.getContentResolver().update(uri, contentvalues, null, null);
				if(count <= 0) // not moved to the outbox
				{
					Log.e("MessagingMetro", "SmsSendSingleMessage.sendMessage: couldn't move message to outbox: " + messageUri);				
				} else // moved to the outbox
				{
					bMoved = true;
					ArrayList sentIntents = new ArrayList(n);
					ArrayList recvIntents = new ArrayList(n);
					// With flags 0, getBroadcast reuses a matching PendingIntent, and extras do
					// not count in the match. All parts but the last therefore share one request
					// code 0 sent intent; 3 parts give request codes [0, 0, 1].
					for(int i = 0; i < n; i++)
					{
						Intent recvIntent = null;
						if(requestDeliveryReport)
						{
							recvIntent = new Intent("com.elrenia.messaging.MESSAGE_RECEIVED", messageUri, context, SmsBroadcastDispatcher.class);
							PendingIntent recvPending = PendingIntent.getBroadcast(context, 0, recvIntent, 0);
							recvIntents.add(recvPending);
						}
						Intent sendIntent = new Intent("com.elrenia.messaging.MESSAGE_SENT", messageUri, context, SmsBroadcastDispatcher.class);
						int requestCode = 0;
						// Only the last part's sent intent carries SendNextMsg, under request code
						// 1 so it stays a distinct PendingIntent.
						if(i == n - 1)
						{
							requestCode = 1;
							sendIntent.putExtra("SendNextMsg", true);
						}
						PendingIntent sendPending = PendingIntent.getBroadcast(context, requestCode, sendIntent, 0);
						sentIntents.add(sendPending);
					}
					try
					{					
						smManager.sendMultipartTextMessage(destination, null, messageArray, sentIntents, recvIntents);
					}
					catch(Exception exception)
					{
						Log.e("MessagingMetro", "SmsSendSingleMessage.sendMessage sendMultipartTextMessage exception");
						throw exception;
					}	
				}
			}
		}
		return bMoved;
	};
}
