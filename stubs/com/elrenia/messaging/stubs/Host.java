// The host's part under Robolectric: registers the stand-ins for the phone's stores and the store's billing service.
package com.elrenia.messaging.stubs;

import android.app.Application;

/** What a phone gives the app before it starts: empty SMS and contacts stores, and a billing service of an unpaid user. */
public final class Host {
    public final PhoneStores stores;
    public final FakeBillingService billing;

    private Host(PhoneStores stores, FakeBillingService billing) {
        this.stores = stores;
        this.billing = billing;
    }

    public static Host install(Application application) {
        FakeSmsService.register();
        return new Host(PhoneStores.register(), FakeBillingService.register(application));
    }
}
