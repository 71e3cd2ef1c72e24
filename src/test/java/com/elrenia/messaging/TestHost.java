package com.elrenia.messaging;

import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;
import unnamed.ClockUpdater;
import unnamed.ContactCache;
import unnamed.PendingMessageQueue;
import unnamed.ThemeSettings;

/**
 * Each test's host: Robolectric gives every test a new application and data folder but keeps the
 * app's static fields, so the process-wide caches that point at the previous test's databases and
 * preferences are dropped first, as a new process would start without them.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Host start() {
        // Every reset comes before Host.install, so nothing cached from the previous test survives
        // into this test's application.
        ThemeSettings.helper = null;
        set(ContactCache.class, "instance", null);
        set(ContactCache.class, "contactNameThread", null);
        set(ClockUpdater.class, "instance", null);
        set(ActivityMain.class, "loaderThread", null);
        set(ActivityConversation.class, "sendInProgress", false);
        set(SmsBroadcastDispatcher.class, "sInstance", null);
        set(SmsBroadcastDispatcher.class, "sWakeLock", null);
        // The pending message queue would otherwise still hold messages queued by an earlier test.
        PendingMessageQueue.clear();
        return Host.install(RuntimeEnvironment.getApplication());
    }

    /** Whether no main screen is loading its list: the app runs one load at a time, across its screens. */
    static boolean loaderIdle() {
        try {
            Field field = ActivityMain.class.getDeclaredField("loaderThread");
            field.setAccessible(true);
            // A null loaderThread means no load is running.
            return field.get(null) == null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means only static fields can be set this way.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
