/*
 * Robolectric tests that drive the main thread list and the conversation screen the way a user
 * would. They start ActivityMain from a launcher intent and tap its rows. They then start each
 * requested activity by hand from the intent its shadow recorded. Data goes in through TestHost's
 * stores and the SMS provider. Results are read back through Ui.rows, adapter counts, toasts,
 * recorded intents and the clipboard. Much of the app's work runs off the UI thread, so most
 * checks poll with Ui.waitFor instead of asserting at once.
 */
package com.elrenia.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elrenia.messaging.stubs.Host;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.conversation.CustomAutoCompleteTextView;
import com.elrenia.messaging.ui.main.ActivityMain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.ContactCache;
import unnamed.SmsMessage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * Fresh for each test from TestHost.start; tests add contacts through its stores and put its
     * SMS store back after swapping providers.
     */
    private Host host;

    @Before
    public void setUp() {
        host = TestHost.start();
    }

    /** Starts the main list and waits until it shows {@code rows} threads. */
    static ActivityMain main(int rows) throws Exception {
        return mainScreen(rows).get();
    }

    /** The main list started from the launcher, with {@code rows} threads shown. */
    static ActivityController<ActivityMain> mainScreen(int rows) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActivityMain.class.getName());
        // setup runs the activity through create, start and resume, as a launch from the home
        // screen would.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // The thread list fills after an asynchronous load, so its count is polled; rows must
        // equal the exact number of threads the test stored.
        Ui.waitFor(() -> main.get().getListView().getAdapter().getCount() == rows);
        return main;
    }

    /** Starts the activity that {@code from} asked for, as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Consumes the next intent this activity started; the assertion fails at once if a
        // different screen was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Gives the new screen window focus, as the system does once it is shown.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
    }

    /** Taps the list's row at {@code position} and opens the conversation it starts. */
    static ActivityConversation open(ActivityMain main, int position) {
        ListView list = main.getListView();
        Ui.texts(list);
        // View, position and id are all passed as position.
        list.performItemClick(list.getChildAt(position), position, position);
        return next(main, ActivityConversation.class);
    }

    /** Stores the signature of the contact named {@code name} ("" for the generic one), as the signature screen does. */
    static void signature(String name, String text) {
        ContentValues signature = new ContentValues();
        signature.put("display_name", name);
        signature.put("signature", text);
        // saveSignatures takes a list of rows; this one row pairs the contact name with its text.
        ContactCache.getInstance(RuntimeEnvironment.getApplication()).saveSignatures(new ArrayList<>(List.of(signature)));
    }

    /** Types {@code typed} into the To field and picks its one suggestion. */
    private static void pick(CustomAutoCompleteTextView to, String typed) {
        to.requestFocus();
        to.append(typed);
        // The suggestions filter as typed; Robolectric's window never reports itself visible, so the
        // list the filter would open is opened here.
        Ui.waitFor(() -> to.getAdapter().getCount() == 1);
        to.showDropDown();
        // 100 ms of main looper time lets the drop-down post its list before the completion is
        // committed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Completion 0 picks the first and, as waited for above, the only suggestion; the field
        // then holds the contact's name followed by a comma and a space.
        to.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** Taps send until {@code rows} rows match {@code where}: a send still under way ignores the tap. */
    private static void sendUntilStored(ActivityConversation conv, String where, int rows) {
        Ui.waitFor(() -> {
            conv.findViewById(R.id.sendSMS).performClick();
            return Ui.rows(where).size() == rows;
        });
    }

    /** Long-presses the message at {@code position} (the list's header is row 0) and returns the menu it opens. */
    static Dialog longPress(ActivityConversation conv, int position) {
        ListView list = conv.getListView();
        Ui.texts(list);
        // The context menu opens as a dialog, so the latest dialog is the menu that was just
        // opened.
        list.showContextMenuForChild(list.getChildAt(position));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void openingAThreadShowsItsLastFiftyMarksItReadAndLoadsMore() throws Exception {
        // 55 inbox messages from one number, one second apart, form a single thread: m1 is the
        // oldest and m55 the newest.
        for (int i = 1; i <= 55; i++)
            Ui.sms("inbox", "5550001", "m" + i, i * 1000L);
        ActivityConversation conv = open(main(1), 0);
        ListView list = conv.getListView();
        View more = conv.findViewById(R.id.buttonLoadMore);
        // 51 rows are the header plus the newest 50, m6 to m55; opening the thread also clears
        // every unread flag.
        Ui.waitFor(() -> list.getAdapter().getCount() == 51 && Ui.rows("read = 0").isEmpty());
        assertEquals(View.VISIBLE, more.getVisibility());
        // Row 1 is the oldest loaded message, m6; the body is the row text's first field before
        // '|'.
        assertEquals("m6", Ui.text(list.getAdapter().getView(1, null, list)).split("\\|")[0]);
        more.performClick();
        // Load more brings in m1 to m5, for 1 + 55 = 56 rows, and with nothing older left the
        // button is hidden.
        Ui.waitFor(() -> list.getAdapter().getCount() == 56);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void tappingAMessageOpensItsFirstLinkAndTheListNamesThatMessage() throws Exception {
        Ui.sms("inbox", "5550001", "see http://example.com/a first", 1000);
        ActivityConversation conv = open(main(1), 0);
        ListView list = conv.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("see http://example.com/a first", ((SmsMessage) list.getItemAtPosition(1)).body);
        Ui.texts(list);
        // Tapping the message starts a VIEW intent for the first link in its body, without the
        // word that follows it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(conv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/a", view.getAction() + " " + view.getData());
    }

    @Test
    public void aMessageArrivingInAnOpenThreadReachesTheListOnTheUiThread() throws Exception {
        Ui.sms("inbox", "5550001", "first", 1000);
        ActivityConversation conv = open(main(1), 0);
        ListView list = conv.getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);
        Ui.sms("inbox", "5550001", "second", 2000);
        // The UI thread does not run here, so the list's rows must stay as they were.
        Thread.sleep(500);
        assertEquals(2, list.getAdapter().getCount());
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void newMessageToAPickedContactLandsQueuedAndIsBroadcast() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        host.stores.contacts.addContact("Bob Stone", "5550002");
        ActivityMain main = main(0);
        main.findViewById(R.id.newSMS).performClick();
        ActivityConversation conv = next(main, ActivityConversation.class);
        CustomAutoCompleteTextView to = conv.findViewById(R.id.autocomplete_to);
        pick(to, "Ann");
        assertEquals("Ann Lee, ", to.getText().toString());
        ((EditText) conv.findViewById(R.id.input_text)).setText("hello Ann");
        conv.findViewById(R.id.sendSMS).performClick();
        // The rows are stored before the broadcast is sent, off the UI thread: wait for the broadcast.
        Ui.waitFor(() -> shadowOf(conv.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.elrenia.messaging.SEND_MESSAGE".equals(i.getAction())));
        // One queued row holds Ann's number instead of the name shown in the To field.
        assertEquals(List.of("6:5550001:hello Ann"), Ui.rows(null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newMessageToFieldTextStandsOutFromWhatIsDrawnBehindIt() throws Exception {
        ActivityMain main = main(0);
        main.findViewById(R.id.newSMS).performClick();
        ActivityConversation conv = next(main, ActivityConversation.class);
        View screen = conv.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        TextView to = conv.findViewById(R.id.autocomplete_to);
        int[] at = new int[2];
        to.getLocationInWindow(at);
        // Takes a pixel 8 px in from the field's right edge, at its vertical middle, from the
        // drawn screen.
        int behind = drawn.getPixel(at[0] + to.getWidth() - 8, at[1] + to.getHeight() / 2);
        // Luminance runs from 0 to 1; the text colour must differ from that pixel by more than
        // half the range.
        assertTrue(Math.abs(Color.luminance(to.getCurrentTextColor()) - Color.luminance(behind)) > 0.5);
    }

    @Test
    public void sendingInAThreadAddsTheContactsSignatureCountsAndQueues() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        signature("Ann Lee", "Ann's friend");
        Ui.sms("inbox", "5550001", "hello", 1000);
        ActivityConversation conv = open(main(1), 0);
        EditText input = conv.findViewById(R.id.input_text);
        // The input is prefilled with a space and the signature, and the cursor sits before them,
        // so typed text lands in front.
        assertEquals(" Ann's friend", input.getText().toString());
        input.getText().insert(input.getSelectionStart(), "hi");
        assertEquals("16", ((TextView) conv.findViewById(R.id.textViewMessageLength)).getText().toString());
        conv.findViewById(R.id.sendSMS).performClick();
        Ui.waitFor(() -> Ui.rows("type = 6").size() == 1);
        // Thread 1 holds the inbox row first and then the queued reply, its body ending with the
        // signature.
        assertEquals(List.of("1:5550001:hello", "6:5550001:hi Ann's friend"), Ui.rows("thread_id = 1"));
        Ui.waitFor(() -> input.length() == 0);
    }

    @Test
    public void aRefusedMessageDoesNotStopTheNextOne() throws Exception {
        Ui.sms("inbox", "5550001", "hello", 1000);
        ActivityConversation conv = open(main(1), 0);
        EditText input = conv.findViewById(R.id.input_text);
        // Registers PopupFastReplyTest.RefusingSmsProvider under the sms authority for this one
        // send; the host's store is put back right after.
        Robolectric.setupContentProvider(PopupFastReplyTest.RefusingSmsProvider.class, "sms");
        input.setText("refused");
        conv.findViewById(R.id.sendSMS).performClick();
        // The input still clears after the refused send, so the screen has moved past it.
        Ui.waitFor(() -> input.length() == 0);
        ShadowContentResolver.registerProviderInternal("sms", host.stores.sms);
        input.setText("again");
        // Taps are repeated because the screen may still be busy with the refused send.
        sendUntilStored(conv, "type = 6", 1);
    }

    @Test
    public void aDraftSavedWithTheSignatureReopensWithItOnce() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        signature("Ann Lee", "Ann's friend");
        Ui.sms("inbox", "5550001", "hello", 1000);
        ActivityController<ActivityMain> main = mainScreen(1);
        // The main screen is paused and stopped before the conversation opens, as when one screen
        // covers another; restart and resume bring it back later.
        ActivityConversation conv = open(main.pause().stop().get(), 0);
        EditText input = conv.findViewById(R.id.input_text);
        input.getText().insert(0, "hi");
        conv.onBackPressed();
        main.restart().resume();
        // The signature appears once: the draft already holds it, and reopening must not add
        // another copy.
        assertEquals("hi Ann's friend", ((EditText) open(main.get(), 0).findViewById(R.id.input_text)).getText().toString());
    }

    @Test
    public void sendingInAGroupThreadQueuesOneRowPerRecipientInThatThread() throws Exception {
        for (String number : new String[] {"5550001", "5550002"}) {
            ContentValues v = new ContentValues();
            // Both rows share thread 9, so they form one group thread with two addresses.
            v.put("thread_id", 9);
            v.put("address", number);
            v.put("body", "hi all");
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        }
        ActivityConversation conv = open(main(1), 0);
        // The group title begins with the number of recipients.
        assertTrue(((TextView) conv.findViewById(R.id.activity_title_text)).getText().toString().startsWith("2 "));
        ((EditText) conv.findViewById(R.id.input_text)).setText("to both");
        conv.findViewById(R.id.sendSMS).performClick();
        Ui.waitFor(() -> Ui.rows("type = 6").size() == 2);
        List<String> queued = Ui.rows("type = 6 and thread_id = 9");
        // Sorted because the two rows may be stored in either order.
        Collections.sort(queued);
        assertEquals(List.of("6:5550001:to both", "6:5550002:to both"), queued);
    }

    @Test
    public void backSavesTheDraftTheListShowsItAndReopeningRestoresIt() throws Exception {
        Ui.sms("inbox", "5550001", "hello", 1000);
        ActivityController<ActivityMain> main = mainScreen(1);
        ActivityConversation conv = open(main.pause().stop().get(), 0);
        ((EditText) conv.findViewById(R.id.input_text)).setText("later ");
        conv.onBackPressed();
        assertEquals(conv.getString(R.string.message_saved_as_a_draft), ShadowToast.getTextOfLatestToast());
        main.restart().resume();
        ListView list = main.get().getListView();
        Ui.waitFor(() -> Ui.texts(list).get(0).contains("draft: later"));
        EditText input = open(main.get(), 0).findViewById(R.id.input_text);
        // The trailing space typed before leaving is gone: the draft reopens as "later".
        assertEquals("later", input.getText().toString());
    }

    @Test
    public void messageMenuCopiesForwardsAndResendsOnlyFailedOnes() throws Exception {
        Ui.sms("inbox", "5550001", "see you", 1000);
        // A type 5 row dated after the inbox message; only its menu should offer resend.
        ContentValues failed = new ContentValues();
        failed.put("address", "5550001");
        failed.put("body", "did not go");
        failed.put("type", 5);
        failed.put("date", 2000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), failed);
        ActivityConversation conv = open(main(1), 0);
        Ui.waitFor(() -> conv.getListView().getAdapter().getCount() == 3);

        // Row 1 is the inbox message, since row 0 is the header; its menu hides resend.
        Dialog menu = longPress(conv, 1);
        assertEquals(View.GONE, menu.findViewById(R.id.custom_resend).getVisibility());
        menu.findViewById(R.id.custom_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) conv.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Forward starts the main list, which starts a new conversation holding the copied text,
        // with the To field shown.
        longPress(conv, 1).findViewById(R.id.custom_forward).performClick();
        ActivityMain main = next(conv, ActivityMain.class);
        ActivityConversation forward = next(main, ActivityConversation.class);
        assertEquals("see you", ((EditText) forward.findViewById(R.id.input_text)).getText().toString());
        assertEquals(View.VISIBLE, forward.findViewById(R.id.smsToRelativeLayout).getVisibility());

        // Row 2 is the type 5 message, so resend is shown and queues its body again to the same
        // address.
        menu = longPress(conv, 2);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.custom_resend).getVisibility());
        menu.findViewById(R.id.custom_resend).performClick();
        Ui.waitFor(() -> Ui.rows("type = 6").size() == 1);
        assertEquals(List.of("6:5550001:did not go"), Ui.rows("type = 6"));
    }

    @Test
    public void titleMenuCallsOpensOrAddsTheContactAndTakesItsNewName() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        Ui.sms("inbox", "5550001", "from Ann", 1000);
        Ui.sms("inbox", "5550002", "from a stranger", 2000);
        ActivityMain main = main(2);
        // Rows are newest first: the stranger's message at 2000 is row 0 and Ann's at 1000 is row
        // 1.
        ActivityConversation ann = open(main, 1);
        TextView title = ann.findViewById(R.id.activity_title_text);
        assertEquals("Ann Lee", title.getText().toString());
        // Tapping the title opens the contact menu; it is tapped again before each item is used.
        title.performClick();
        ann.findViewById(R.id.custom_call).performClick();
        Intent call = shadowOf(ann).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550001", call.getAction() + " " + call.getData());
        title.performClick();
        TextView profile = ann.findViewById(R.id.custom_go_to_profile);
        assertEquals(ann.getString(R.string.go_to_profile), profile.getText().toString());
        profile.performClick();
        Intent view = shadowOf(ann).getNextStartedActivityForResult().intent;
        // For a known contact, the item reads "go to profile" and views contact 1.
        assertEquals(Intent.ACTION_VIEW + " content://com.android.contacts/contacts/1", view.getAction() + " " + view.getData());

        main.getListView().performItemClick(main.getListView().getChildAt(0), 0, 0);
        ActivityController<ActivityConversation> stranger = start(main, ActivityConversation.class);
        title = stranger.get().findViewById(R.id.activity_title_text);
        assertEquals("5550002", title.getText().toString());
        title.performClick();
        profile = stranger.get().findViewById(R.id.custom_go_to_profile);
        assertEquals(ann.getString(R.string.add_number_to_contacts), profile.getText().toString());
        profile.performClick();
        Intent add = shadowOf(stranger.get()).getNextStartedActivityForResult().intent;
        // For an unknown number, the item offers to add it and passes the number in the phone
        // extra.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT + " 5550002", add.getAction() + " " + add.getStringExtra("phone"));
        // The contact is added while the screen is stopped; the RESULT_OK for the add intent and
        // the restart then make the title show the new name.
        stranger.pause().stop();
        host.stores.contacts.addContact("Bob Stone", "5550002");
        shadowOf(stranger.get()).receiveResult(add, Activity.RESULT_OK, null);
        stranger.restart().resume();
        assertEquals("Bob Stone", title.getText().toString());
    }

    /** Opens a new message from the main list's + button. */
    private static ActivityConversation newMessage() throws Exception {
        ActivityMain main = main(0);
        main.findViewById(R.id.newSMS).performClick();
        return next(main, ActivityConversation.class);
    }

    @Test
    public void aTypedNumberAheadOfAPickedContactSendsTwice() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        ActivityConversation conv = newMessage();
        CustomAutoCompleteTextView to = conv.findViewById(R.id.autocomplete_to);
        // The typed number stays as typed and the picked contact follows it, so each send queues
        // two rows.
        pick(to, "5550009, Ann");
        assertEquals("5550009, Ann Lee, ", to.getText().toString());
        EditText input = conv.findViewById(R.id.input_text);
        for (String body : new String[] {"one", "two"}) {
            // Waits for the previous send to clear the input before the next body is typed.
            Ui.waitFor(() -> input.length() == 0);
            input.setText(body);
            // 2 rows per body: one for 5550009 and one for Ann's number.
            sendUntilStored(conv, "body = '" + body + "'", 2);
        }
    }

    @Test
    public void sendWithAnEmptyToFieldOrAnEmptyBodySendsNothing() throws Exception {
        ActivityConversation conv = newMessage();
        EditText input = conv.findViewById(R.id.input_text);
        input.setText("nobody to get this");
        conv.findViewById(R.id.sendSMS).performClick();
        // The sleep gives any background send time to act; idling the looper then lets a cleared
        // input show.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("nobody to get this", input.getText().toString());

        ((EditText) conv.findViewById(R.id.autocomplete_to)).setText("5550001");
        input.setText("");
        conv.findViewById(R.id.sendSMS).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Neither attempt stored a row or broadcast SEND_MESSAGE.
        assertEquals(List.of(), Ui.rows(null));
        assertTrue(shadowOf(conv.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.elrenia.messaging.SEND_MESSAGE".equals(i.getAction())));
    }

    @Test
    public void anUnknownTypedNumberGetsTheMessageAndBecomesTheTitle() throws Exception {
        host.stores.contacts.addContact("Ann Lee", "5550001");
        ActivityConversation conv = newMessage();
        ((EditText) conv.findViewById(R.id.autocomplete_to)).setText("5550009");
        ((EditText) conv.findViewById(R.id.input_text)).setText("who is this");
        conv.findViewById(R.id.sendSMS).performClick();
        TextView title = conv.findViewById(R.id.activity_title_text);
        // The title becomes the typed number once the send is handled, and the To field is then
        // hidden.
        Ui.waitFor(() -> title.getText().toString().equals("5550009"));
        assertEquals(List.of("6:5550009:who is this"), Ui.rows(null));
        assertEquals(View.GONE, conv.findViewById(R.id.smsToRelativeLayout).getVisibility());
    }

    @Test
    public void theClockDropsItsAmPmLetterOnceSetToTwentyFourHours() throws Exception {
        // fullscreen shows the clock; with clock24 false the time ends in a or p, as in 9:05a.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("fullscreen", true).putBoolean("clock24", false).commit();
        TextView clock = main(0).findViewById(R.id.text_clock);
        Ui.waitFor(() -> clock.getText().toString().matches("\\d+:\\d\\d[ap]"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("clock24", true).commit();
        // The change is picked up while the screen stays open, without restarting it.
        Ui.waitFor(() -> clock.getText().toString().matches("\\d+:\\d\\d"));
    }

    @Test
    public void theFullscreenClockTicksAgainAfterAConversationIsLeft() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("fullscreen", true).commit();
        Ui.sms("inbox", "5550001", "hello", 1000);
        ActivityController<ActivityMain> main = mainScreen(1);
        TextView clock = main.get().findViewById(R.id.text_clock);
        Ui.waitFor(() -> clock.length() > 0);
        main.get().getListView().performItemClick(main.get().getListView().getChildAt(0), 0, 0);
        // The order follows a real round trip: main pauses, the conversation starts, main stops;
        // on return, the conversation pauses, main restarts and resumes, then the conversation
        // stops and is destroyed.
        ActivityController<ActivityConversation> conv = start(main.pause().get(), ActivityConversation.class);
        main.stop();
        conv.pause();
        main.restart().resume();
        conv.stop().destroy();
        // Clearing the text shows that a later tick writes the time again.
        clock.setText("");
        Ui.waitFor(() -> clock.length() > 0);
    }
}
