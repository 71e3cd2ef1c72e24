/*
 * Toast.makeText needs a thread with a Looper, so run must execute on one, for example through a
 * Handler post; the service is the Context and the duration is short.
 */
package unnamed;

import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.smsprocessing.SmsTransactionService;

/**
 * Shows the "message queued" toast for the service.
 */
public final class ShowQueuedToast implements Runnable
{
	final SmsTransactionService service;
	
	public ShowQueuedToast(SmsTransactionService svc)
	{
		service = svc;
	}
	
	public final void run()
	{
        Toast.makeText(service, service.getString(R.string.message_queued), Toast.LENGTH_SHORT).show();
	}
}
