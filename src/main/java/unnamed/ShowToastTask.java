/*
 * Shows a caller-supplied text as a long toast with the service as Context; like any toast, run
 * needs a thread with a Looper.
 */
package unnamed;

import android.widget.Toast;

import com.elrenia.messaging.smsprocessing.SmsTransactionService;

public final class ShowToastTask implements Runnable
{
	final SmsTransactionService service;
	private final String msg;
	
	public ShowToastTask(SmsTransactionService svc, String msg)
	{
		service = svc;
		this.msg = msg;
	}
	
	public final void run()
	{
		Toast.makeText(service, msg, Toast.LENGTH_LONG).show();
	}
}
