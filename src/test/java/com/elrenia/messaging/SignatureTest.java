/*
 * Robolectric tests for the signature customising screen, which is opened from unpaid settings.
 * Each test fills the generic field and per-contact rows, and leaving the screen with
 * pause().stop() saves them. The tests then check what ContactCache holds, what a reopened screen
 * shows, or what text a conversation screen starts with. A row gets its contact from the contact
 * label's ACTION_PICK request, which is answered with a contact URI. Contacts come from
 * SettingsTest.host, and the tests assume the rows sit between the generic field and one trailing
 * child of parenLayout.
 */
package com.elrenia.messaging;

import static com.elrenia.messaging.SettingsTest.openSettings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.settings.ActivitySettings;
import com.elrenia.messaging.ui.settings.ActivitySettingsCustomizeSignature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import unnamed.ContactCache;

/** Job 6 of the settings issue: the generic and per-contact signatures, used when writing a message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

    /** The input text of the conversation screen the clicked view of the main screen opens. */
    static String composed(Activity main, Runnable click) {
        // The click must run first, because getNextStartedActivity takes the intent that the click
        // queued.
        click.run();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity conversation = Robolectric.buildActivity(ActivityConversation.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so any text set by it is in the field
        // before it is read.
        ShadowLooper.idleMainLooper();
        // The tests expect the signature with a space in front, as in " Generic sig".
        return ((EditText) conversation.findViewById(R.id.input_text)).getText().toString();
    }

    static ActivityController<ActivitySettingsCustomizeSignature> open() throws Exception {
        // Settings opens in unpaid mode (false), so the signature screen is reached without a
        // purchase.
        ActivitySettings settings = openSettings(false);
        settings.findViewById(R.id.text_setting_signature_customize).performClick();
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // right away.
        return Robolectric.buildActivity(ActivitySettingsCustomizeSignature.class,
                shadowOf(settings).getNextStartedActivity()).setup();
    }

    /** The last signature row (the layout's last child follows the rows). */
    static ViewGroup lastRow(ActivitySettingsCustomizeSignature screen) {
        ViewGroup parent = screen.findViewById(R.id.parenLayout);
        // The trailing child follows the rows, so the last row is second from the end: with 5
        // children it is index 3.
        return (ViewGroup) parent.getChildAt(parent.getChildCount() - 2);
    }

    /** Picks the contact for the row through its contact label. */
    static void pick(ActivitySettingsCustomizeSignature screen, ViewGroup row, long contact) {
        row.findViewById(R.id.textContact).performClick();
        // Takes the request the label just made and checks that it is a contact pick before
        // answering it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer carries the Contacts URI with the id appended, so id 7 ends in contacts/7,
        // and the screen resolves that id to the contact.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
    }

    /** Adds a row with the plus button, picks the contact (if any) through the row's contact label and types the text. */
    static void addRow(ActivitySettingsCustomizeSignature screen, long contact, String text) {
        screen.findViewById(R.id.buttonPlus).performClick();
        ViewGroup row = lastRow(screen);
        // A contact of 0 or less skips the pick, which leaves a row with text but no contact.
        if (contact > 0) {
            pick(screen, row, contact);
        }
        ((EditText) row.findViewById(R.id.input_text_signature)).setText(text);
    }

    @Test
    public void genericAndContactSignaturesSavedOnLeavingAndUsedInConversations() throws Exception {
        // Keeps the controller so the activity can be paused and stopped later, which is when the
        // signatures are saved.
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        ActivitySettingsCustomizeSignature screen = controller.get();
        // addContact returns the new contact's id, which the pick answer needs.
        long ann = SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567");
        ((EditText) screen.findViewById(R.id.input_text_signature)).setText("Generic sig");
        addRow(screen, ann, "Ann sig");
        // Leaving the screen is what saves the signatures, so it comes before the conversations
        // are opened.
        controller.pause().stop();

        // An inbox message from Ann's number gives the main list a thread for her.
        Ui.sms("inbox", "+15551234567", "hello", System.currentTimeMillis());
        Activity main = AppStart.launch();
        // A new message has no contact, so the input starts with the generic signature.
        assertEquals(" Generic sig", composed(main, () -> main.findViewById(R.id.newSMS).performClick()));
        ListView list = main.findViewById(android.R.id.list);
        // The list loads in the background, so rows must exist before row 0 is clicked.
        Ui.waitFor(() -> list.getAdapter().getCount() > 0);
        // Opening Ann's thread starts the input with her own signature instead of the generic one.
        assertEquals(" Ann sig", composed(main, () -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0)));
    }

    @Test
    public void leavingWithALaterRowWithoutContactKeepsTheOthers() throws Exception {
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        long ann = SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567");
        addRow(controller.get(), ann, "Ann sig");
        // A row without a contact comes after Ann's row, and saving must still keep her signature.
        addRow(controller.get(), 0, "Nobody's");
        controller.pause().stop();
        // Signatures are read back by contact name, here "Ann".
        assertEquals("Ann sig", ContactCache.getInstance(controller.get()).getSignature("Ann"));
    }

    @Test
    public void aContactRowWithoutGenericReopensInItsOwnRow() throws Exception {
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        addRow(controller.get(), SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567"), "See you");
        controller.pause().stop();
        ActivitySettingsCustomizeSignature screen =
                Robolectric.buildActivity(ActivitySettingsCustomizeSignature.class).setup().get();
        ViewGroup row = lastRow(screen);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.textContact)).getText().toString());
        assertEquals("See you", ((EditText) row.findViewById(R.id.input_text_signature)).getText().toString());
        // No generic text was typed, so the generic field stays empty and Ann's text does not leak
        // into it.
        assertEquals("", ((EditText) screen.findViewById(R.id.input_text_signature)).getText().toString());
    }

    @Test
    public void pickingAnotherContactForARowSavesUnderTheNewOne() throws Exception {
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        ActivitySettingsCustomizeSignature screen = controller.get();
        addRow(screen, SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567"), "Hi");
        // Picking again on the same row replaces its contact, so the saved text moves from Ann to
        // Bob.
        pick(screen, lastRow(screen), SettingsTest.host.stores.contacts.addContact("Bob", "+15557654321"));
        controller.pause().stop();
        assertEquals("Hi", ContactCache.getInstance(screen).getSignature("Bob"));
        assertNull(ContactCache.getInstance(screen).getSignature("Ann"));
    }

    @Test
    public void turningTheScreenKeepsEachSignatureInItsOwnField() throws Exception {
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        ((EditText) controller.get().findViewById(R.id.input_text_signature)).setText("Generic sig");
        addRow(controller.get(), SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567"), "Ann sig");
        // recreate() rebuilds the activity from its saved state, as turning the screen does,
        // before saving on leaving.
        controller.recreate();
        controller.pause().stop();
        // The generic signature is read back through getSignature with no contact name.
        assertEquals("Generic sig", ContactCache.getInstance(controller.get()).getSignature(""));
        assertEquals("Ann sig", ContactCache.getInstance(controller.get()).getSignature("Ann"));
    }

    @Test
    public void aRemovedRowTakesItsContactAlong() throws Exception {
        ActivityController<ActivitySettingsCustomizeSignature> controller = open();
        ActivitySettingsCustomizeSignature screen = controller.get();
        addRow(screen, SettingsTest.host.stores.contacts.addContact("Ann", "+15551234567"), "Ann sig");
        // Removes the only row, Ann's; the extra row added next makes sure a save still happens
        // with other content.
        screen.findViewById(R.id.buttonRemove).performClick();
        addRow(screen, 0, "Nobody's");
        controller.pause().stop();
        assertNull(ContactCache.getInstance(screen).getSignature("Ann"));
    }
}
