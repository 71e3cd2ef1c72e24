package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import android.widget.ListView;
import android.widget.TextView;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {
    private Host host;

    @Before
    public void setUp() {
        host = TestHost.start();
    }

    @Test
    public void listShowsThreadsNewestFirstWithNamesAndFollowsTheStore() throws Exception {
        // Rows are threads ordered by their newest message, and a known number shows its contact
        // name. 5550002 at 3000 comes before Ann's thread, whose last message is the sent one at
        // 2000.
        host.stores.contacts.addContact("Ann Lee", "5550001");
        Ui.sms("inbox", "5550001", "old one", 1000);
        Ui.sms("inbox", "5550002", "from a stranger", 3000);
        Ui.sms("sent", "5550001", "last to Ann", 2000);
        ActivityMain main = (ActivityMain) AppStart.launch();
        ListView list = main.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = Ui.texts(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("5550002|from a stranger"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Ann Lee|last to Ann"));
        // Row 0 ends with a received message and its body is blue; row 1 ends with a sent one and
        // its body is grey.
        assertEquals(main.getColor(R.color.blue), body(list, 0).getCurrentTextColor());
        assertEquals(main.getColor(R.color.grey), body(list, 1).getCurrentTextColor());

        // A later insert must reach the open list without a relaunch.
        Ui.sms("inbox", "5550003", "brand new", 4000);
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(Ui.texts(list).get(0).startsWith("5550003|brand new"));
    }

    @Test
    public void leavingAndReturningKeepsOneWatchOnTheStore() throws Exception {
        ActivityController<ActivityMain> main = ConversationTest.mainScreen(0);
        // Two pause/resume rounds must leave exactly one observer on the SMS store, not one per
        // resume.
        main.pause().resume().pause().resume();
        assertEquals(1, shadowOf(main.get().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
    }

    private static TextView body(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.contacts_body);
    }

    @Test
    public void emptyStoreShowsNoMessages() throws Exception {
        // The empty view's text is waited for because it appears only after loading.
        ActivityMain main = (ActivityMain) AppStart.launch();
        TextView empty = main.findViewById(android.R.id.empty);
        Ui.waitFor(() -> empty.getText().length() > 0);
        assertEquals(main.getString(R.string.no_messages), empty.getText().toString());
    }

    /** Starts the main screen for an intent from another app, as the system does after matching the manifest's filters. */
    private static ActivityMain startWith(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // A null result means no manifest filter matches, and the next line throws. The intent
        // takes the resolved name, as the system would.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    @Test
    public void sharedTextOpensANewMessageWithIt() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ActivityConversation conv = ConversationTest.next(startWith(share), ActivityConversation.class);
        assertEquals("look at this", ((EditText) conv.findViewById(R.id.input_text)).getText().toString());
        assertEquals(View.VISIBLE, conv.findViewById(R.id.smsToRelativeLayout).getVisibility());
    }

    @Test
    public void sharedTextGoesAheadOfTheSignatureAndTurningTheListDoesNotOpenItAgain() {
        ConversationTest.signature("", "Generic sig");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ActivityMain main = startWith(share);
        ActivityConversation conv = ConversationTest.next(main, ActivityConversation.class);
        // The shared text comes first, then a space, then the signature.
        assertEquals("look at this Generic sig", ((EditText) conv.findViewById(R.id.input_text)).getText().toString());
        // A second build with a saved-state bundle stands for a recreation, as on rotation. The
        // share intent is still attached but must not open a conversation again.
        Robolectric.buildActivity(ActivityMain.class, share).setup(new Bundle());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void smstoOpensThatNumbersThreadAndABareOneIsInvalid() {
        Ui.sms("inbox", "5550001", "earlier", 1000);
        // The smsto number becomes the title, and the thread's stored message is listed at
        // position 1.
        ActivityMain main = startWith(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550001")));
        ActivityConversation conv = ConversationTest.next(main, ActivityConversation.class);
        assertEquals("5550001", ((TextView) conv.findViewById(R.id.activity_title_text)).getText().toString());
        ListView list = conv.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(Ui.text(list.getAdapter().getView(1, null, list)).startsWith("earlier"));

        // An smsto URI with no number shows the invalid-number toast and starts nothing.
        main = startWith(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
        assertEquals(main.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void menuKeyOrTapOpensThePanelAndBackClosesIt() throws Exception {
        ActivityMain main = ConversationTest.main(0);
        // Back first closes an open panel without finishing. Only a back with the panel already
        // closed finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(ActivityMain.isBottomScrolledDown(main));
        main.onBackPressed();
        assertFalse(ActivityMain.isBottomScrolledDown(main));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.moreOptionsButton).performClick();
        assertTrue(ActivityMain.isBottomScrolledDown(main));
        main.findViewById(R.id.moreOptionsButton).performClick();
        assertFalse(ActivityMain.isBottomScrolledDown(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
