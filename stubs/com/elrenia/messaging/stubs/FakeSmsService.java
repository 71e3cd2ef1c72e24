// Stand-in for the phone's SMS system service ("isms"), which SmsManager asks for the SIM that sends SMS.
package com.elrenia.messaging.stubs;

import android.telephony.SubscriptionManager;
import com.android.internal.telephony.ISms;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * A phone with one SIM (subscription 1) that sends SMS: SmsManager.divideMessage and the sends ask the
 * service for the preferred SMS subscription, which is that SIM. Robolectric has no such service, so
 * without it SmsManager throws "Sms is not supported". Other calls answer nothing (0, false, null).
 */
public final class FakeSmsService {
    private FakeSmsService() {
    }

    public static void register() {
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getPreferredSmsSubscription"))
                        return SubscriptionManager.getDefaultSmsSubscriptionId();
                    if (method.getName().equals("asBinder"))
                        return new android.os.Binder();
                    Class<?> type = method.getReturnType();
                    // Sends do nothing here, so their sent and delivery intents never fire, unlike
                    // on a phone.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }
}
