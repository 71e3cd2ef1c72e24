/*
 * Forwards received broadcasts to SmsTransactionService while holding a partial wake lock, so the
 * device stays awake until the service runs. The service later calls releaseWakeLockIfIdle to
 * release it. The lock and the singleton are static and shared by every instance, and every lock
 * change happens under LOCK.
 */
package com.elrenia.messaging.smsprocessing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.SignalStateListener;

public class SmsBroadcastDispatcher extends BroadcastReceiver {
    private static SmsBroadcastDispatcher sInstance;
    private static final Object LOCK = new Object();
    /**
     * Not reference counted, so a single release frees it however many acquires came before.
     */
    private static PowerManager.WakeLock sWakeLock;
    private Context context;

        /**
         * Returns the context from the dispatcher's latest onReceive, or null before the first
         * one.
         */
        public static Context getContext(SmsBroadcastDispatcher dispatcher) {
            return dispatcher.context;
        }

        public static synchronized SmsBroadcastDispatcher getInstance() {
            if (sInstance == null) {
                sInstance = new SmsBroadcastDispatcher();
            }
            return sInstance;
        }

        public static void releaseWakeLockIfIdle(Service service, int startId) {
            synchronized (LOCK) {
                // stopSelfResult returns true only when startId is the service's newest start, so
                // the lock stays held while a later start is still pending.
                if (sWakeLock != null && service.stopSelfResult(startId)) {
                    sWakeLock.release();
                }
            }
        }

        public final void startTransactionService(Context context, Intent intent) {
            intent.setClass(context, SmsTransactionService.class);
            // Passes this broadcast's result code on under the extra "result".
            intent.putExtra("result", getResultCode());
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"StartingAlertService");
                    sWakeLock.setReferenceCounted(false);
                }
                sWakeLock.acquire();
                context.startService(intent);
            }
        }


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(new SignalStateListener(this),PhoneStateListener.LISTEN_SERVICE_STATE);
        startTransactionService(context, intent);
    }
}
