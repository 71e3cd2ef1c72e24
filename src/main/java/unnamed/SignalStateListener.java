/*
 * Watches the phone's service state and, each time it reports in service, starts the transaction
 * service with a SIGNAL_AVAILABLE intent, which ServiceHandler routes to startSending. Other
 * states, such as out of service or emergency only, are ignored.
 */
package unnamed;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;

public final class SignalStateListener extends PhoneStateListener
{
    final SmsBroadcastDispatcher dispatcher;
    
    public SignalStateListener(SmsBroadcastDispatcher dispatcher)
    {
    	this.dispatcher = dispatcher;
    }
    
    public final void onServiceStateChanged(ServiceState serviceState)
    {
        if(serviceState.getState() == ServiceState.STATE_IN_SERVICE)
        {
            Intent intent = new Intent();
            intent.setAction("com.elrenia.messaging.SIGNAL_AVAILABLE");
            dispatcher.startTransactionService(SmsBroadcastDispatcher.getContext(dispatcher), intent);
        }
    }
}
