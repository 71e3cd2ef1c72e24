package unnamed;

import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.smsprocessing.SmsTransactionService;

/**
 * Shows the "message queued" toast for the service. The 0 is Toast.LENGTH_SHORT.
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
        Toast.makeText(service, service.getString(R.string.message_queued), 0).show();
	}
}
