/*
 * Checks under Robolectric that every delete path is refused with the donate toast until a
 * purchase is recorded, and removes rows once one is. The paths are the main list's context menu,
 * a message's long-press menu and the conversation screen's delete button. setUp seeds three
 * messages across two numbers, so row counts of 3, 2, 1 and 0 show how many deletes took effect.
 * Screens come from ConversationTest helpers, and rows are read with Ui.rows.
 */
package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.ThemeSettings;

/** Deleting a message or a conversation is for those who donated: the purchase check decides. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {
    /**
     * Kept so a test can mark items owned on the host's billing before any screen launches.
     */
    private Host host;

    @Before
    public void setUp() {
        host = TestHost.start();
        // Two messages share 5550001 and one goes to 5550002, so the list shows two conversations
        // over three rows.
        Ui.sms("inbox", "5550001", "first", 1000);
        Ui.sms("inbox", "5550001", "second", 2000);
        Ui.sms("inbox", "5550002", "other", 3000);
    }

    /** Long-presses the main list's row and taps Delete in its menu. */
    private static void deleteFromList(ActivityMain main, int position) {
        Ui.texts(main.getListView());
        main.getListView().showContextMenuForChild(main.getListView().getChildAt(position));
        // The context menu appears as a dialog, so its Delete entry is looked up on the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete).performClick();
    }

    private static void assertRefused(android.content.Context context) {
        assertEquals(context.getString(R.string.userHasToDonate), ShadowToast.getTextOfLatestToast());
        // Three rows means no seeded message was removed; resetting the toast keeps a leftover one
        // from satisfying the next check.
        assertEquals(3, Ui.rows(null).size());
        ShadowToast.reset();
    }

    @Test
    public void unpaidEveryDeleteShowsUserHasToDonateAndDeletesNothing() throws Exception {
        ActivityMain main = ConversationTest.main(2);
        deleteFromList(main, 1);
        assertRefused(main);
        // The confirmation layout staying GONE shows the refusal came before any confirmation
        // step.
        assertEquals(View.GONE, main.findViewById(R.id.deleteLayout).getVisibility());

        ActivityConversation conv = ConversationTest.open(main, 1);
        ConversationTest.longPress(conv, 1).findViewById(R.id.custom_delete).performClick();
        assertRefused(conv);

        // Both the conversation-level delete entry and its confirm button are clicked; the screen
        // must stay open since nothing was deleted.
        conv.findViewById(R.id.delete_conversation_text_view).performClick();
        conv.findViewById(R.id.buttonDeleteConversation).performClick();
        assertRefused(conv);
        assertTrue(!conv.isFinishing());
    }

    @Test
    public void afterAPurchaseAndAFreshStartDeletesRemoveTheRows() throws Exception {
        host.billing.addOwnedItem("beer");
        ActivityController<ActivityMain> first = ConversationTest.mainScreen(2);
        // Waits for the owned item to be stored, then restarts the main screen, because the donor
        // state is expected to hold only on a fresh start.
        Ui.waitFor(() -> ThemeSettings.getHelper().loadPurchase() != null);
        first.pause().stop().destroy();
        ActivityMain main = ConversationTest.mainScreen(2).get();

        ActivityConversation conv = ConversationTest.open(main, 1);
        ConversationTest.longPress(conv, 1).findViewById(R.id.custom_delete).performClick();
        conv.findViewById(R.id.buttonDeleteConversation).performClick();
        // The message-level delete removed "first", leaving the other two rows.
        assertEquals(List.of("1:5550001:second", "1:5550002:other"), Ui.rows(null));

        conv.findViewById(R.id.delete_conversation_text_view).performClick();
        conv.findViewById(R.id.buttonDeleteConversation).performClick();
        assertEquals(List.of("1:5550002:other"), Ui.rows(null));
        // Deleting the whole conversation removes its last row and finishes the screen.
        assertTrue(conv.isFinishing());

        // The list refreshes after the screen closes, so the test waits for the single 5550002 row
        // before deleting it, which empties the table.
        Ui.waitFor(() -> main.getListView().getAdapter().getCount() == 1);
        deleteFromList(main, 0);
        main.findViewById(R.id.buttonDeleteConversation).performClick();
        assertEquals(List.of(), Ui.rows(null));
    }
}
