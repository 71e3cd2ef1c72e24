/*
 * Starts the stub host, launches the app through AppStart, and checks three things: the
 * application is MessagingMetro, the first activity is ActivityMain, and its layout holds the
 * android.R.id.list ListView and the new-message view.
 */
package com.elrenia.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import com.elrenia.messaging.ui.main.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentStartsMainScreenAfterApplication() throws Exception {
        TestHost.start();
        Activity activity = AppStart.launch();
        assertTrue(activity.getApplication() instanceof MessagingMetro);
        assertTrue(activity instanceof ActivityMain);
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        assertNotNull(activity.findViewById(R.id.newSMS));
    }
}
