/*
 * Runs transaction service work on the given looper. Each message carries the service start id in
 * arg1 and an Intent in obj. The intent's action picks one service step: sent result, delivery
 * result, signal back in service, or send request.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;
import com.elrenia.messaging.smsprocessing.SmsTransactionService;

public final class ServiceHandler extends Handler
{
	final SmsTransactionService service;
	
	public ServiceHandler(SmsTransactionService svc, Looper looper)
	{
		super(looper);
		service = svc;
	}
	
	public final void handleMessage(Message message)
	{
		int serviceId = message.arg1;
		Intent serviceIntent = (Intent)message.obj;

		if(serviceIntent != null)
		{
			String action = serviceIntent.getAction();
			if("com.elrenia.messaging.MESSAGE_SENT".equals(action))
				SmsTransactionService.handleSmsSentResult(service, serviceIntent);
			else
			if("com.elrenia.messaging.MESSAGE_RECEIVED".equals(action))
				SmsTransactionService.handleSmsDeliveryResult(service, serviceIntent);
			else
			if("com.elrenia.messaging.SIGNAL_AVAILABLE".equals(action))
				SmsTransactionService.startSending(service);
			else
			if("com.elrenia.messaging.SEND_MESSAGE".equals(action))
				SmsTransactionService.sendNextIfIdle(service);
		}
		// This runs for every message, including a null intent or an unknown action, so each start
		// id reaches releaseWakeLockIfIdle.
		SmsBroadcastDispatcher.releaseWakeLockIfIdle(service, serviceId);
	}
}
