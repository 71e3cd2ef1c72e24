// Registers the stand-ins for the phone's SMS and contacts stores with Robolectric, where a phone has its own.
package com.elrenia.messaging.stubs;

import android.provider.ContactsContract;
import org.robolectric.Robolectric;

/** The two registered stores; a test adds contacts through {@code contacts} and messages through the resolver. */
public final class PhoneStores {
    public final FakeSmsProvider sms;
    public final FakeContactsProvider contacts;

    private PhoneStores(FakeSmsProvider sms, FakeContactsProvider contacts) {
        this.sms = sms;
        this.contacts = contacts;
    }

    /** Registers fresh, empty stores under the authorities "sms" and "com.android.contacts". */
    public static PhoneStores register() {
        return new PhoneStores(Robolectric.setupContentProvider(FakeSmsProvider.class, "sms"),
                Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY));
    }
}
