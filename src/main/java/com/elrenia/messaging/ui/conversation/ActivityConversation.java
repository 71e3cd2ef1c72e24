/*
 * Shows one SMS conversation as a list with a compose bar, or an empty compose view with a To
 * field when the intent's type is 1. onCreate wires views, theme values and helper listeners, then
 * either asks MessageLoader for the thread's messages or loads contacts for recipient
 * autocomplete. The static updateMessages takes a loaded list and reconciles the adapter with it
 * on the UI thread. Sending starts in sendAsync, which runs RecipientLookupRunnable on a new
 * thread; sendMessage queues rows in the SMS provider and broadcasts to SmsBroadcastDispatcher. A
 * static sendInProgress flag blocks overlapping sends across instances, and the content observer
 * registered in onCreate is removed in onDestroy.
 */
package com.elrenia.messaging.ui.conversation;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.R;
import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;
import com.elrenia.messaging.ui.settings.ActivitySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AnimationEndDelayListener;
import unnamed.ActionBarClickListener;
import unnamed.ClockUpdater;
import unnamed.ComposeEditorActionListener;
import unnamed.ComposeTextWatcher;
import unnamed.ContactCache;
import unnamed.ContextMenuDialog;
import unnamed.ConversationAdapter;
import unnamed.ConversationEntry;
import unnamed.ConversationItemClickListener;
import unnamed.ConversationLoadCallback;
import unnamed.ConversationObserver;
import unnamed.ConversationViewUpdateTask;
import unnamed.DeleteConversationClickListener;
import unnamed.ListTouchForwardListener;
import unnamed.MessageLoader;
import unnamed.MessageThread;
import unnamed.DeleteThreadClickListener;
import unnamed.NoOpClickListener;
import unnamed.QuadraticPathAnimation;
import unnamed.RecipientLookupRunnable;
import unnamed.SendButtonAnimationListener;
import unnamed.SendButtonListener;
import unnamed.SmsMessage;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;
import unnamed.ConversationCancelDeleteListener;

/**
 * SMS conversation activity: shows a message thread and lets the user compose and send messages.
 */
public class ActivityConversation extends ListActivity {

	// Conversation data
    private MessageThread smsData;
    /**
     * Index of the message the delete overlay refers to. showDeleteLayout sets it together with
     * deleteType, and getDeletePosition reads it back; it has meaning only while deleteType is 0.
     */
    private int deletePosition = 0;
    /**
     * 0 when the delete overlay confirms a single message and 1 when it confirms the whole
     * conversation, matching the two cases in showDeleteLayout.
     */
    private int deleteType = 0;
    /**
     * Starts empty in onCreate and is changed only by reconciliation in updateMessages; context
     * menu and list clicks read rows from it by position.
     */
    private ConversationAdapter messageAdapter;
    /**
     * Phone number to display name map taken from the draft manager in onCreate. displayRecipients
     * reads it before any contact lookup, and onStart puts a refreshed name into it.
     */
    private ConcurrentHashMap nameCache;
    /**
     * Autocomplete rows, each a LinkedHashMap with "Name" and "Phone" keys. Only loadContacts
     * fills it, so it stays null unless the activity opened as a new conversation.
     */
    private ArrayList contactList;
    private SimpleAdapter recipientAdapter;

    // Managers
    private ContactCache draftManager;
    private ContentObserver conversationObserver;
    
    // User interface
    private int bottomDummyRowSize;
    /**
     * Options dialog for a long-pressed message; onCreate picks its theme from the fullscreen
     * setting, and onCreateContextMenu refills it before each show.
     */
    private ContextMenuDialog contextMenuDialog;
    private TextView clockText;
    private TextView titleText; 
    private TextView emptyText;
    private EditText inputText;
    private ImageButton sendButton;
    private ImageButton moreOptionsButton;
    private TextView contactNameText;
    private TextView contactPhoneText;
    private TextView sendText;
    private TextView deleteConversationText;
    private TextView deleteQuestionText;
    private TextView deleteDescriptionText;
    private TextView messageLengthText;
    private TextView callText;
    private TextView goToProfileText;
    private TextView toLabel;
    private View entryText;
    private View lineBelowTo;
    private View deleteLayout;
    private View callMenuLayout;
    private View smsToLayout;
    private View titleLayout;
    private Button deleteButton;
    private Button cancelButton;
    private Button loadMoreButton;
    private ScrollView bottomScrollView;
    private ListView listView;
    private RelativeLayout listLayout;
    private CustomAutoCompleteTextView autoCompleteTo;
    private TextView recipientsText;
    
    private View bottomLayout;
    private View deleteBackgroundLayout;
    private View dummyBoxSendMessage;

    // Flags
    private boolean scrolledToBottom;
    /**
     * Changed only through setBusy and read only through isBusy; nothing inside this class sets it
     * on its own.
     */
    private boolean busy;
    /**
     * Result of ActivitySettings.applyFullScreen. The clock stays visible only in fullscreen, so
     * the context menu padding adds the clock height only then.
     */
    private boolean fullscreenTheme;
    /**
     * True while the delete overlay is up, and during that time onCreateContextMenu shows no
     * message menu. setDeleteLayoutShown can also raise it from outside.
     */
    private boolean deleteLayoutShown;
    /**
     * Raised when a request with code 1 returns. onStart clears it and rereads the first
     * recipient's contact name.
     */
    private boolean contactChanged;
    /**
     * Cleared on the first pass through onCreate, so the entrance animations run once per activity
     * instance.
     */
    private boolean firstStart = true;
    /**
     * Static, so every instance shares it. Once sendAsync starts a send, later send requests from
     * any conversation screen are ignored until clearSendInProgress resets it.
     */
    private static boolean sendInProgress = false;
    /**
     * Number of messages requested from the loader. It starts at 50 in onCreate and each load-more
     * click adds 50, giving 50, 100, 150 and so on.
     */
    private int messageLimit;
    /**
     * Read from the intent extra "type". 1 opens the compose view with the To field, 2 and 3 load
     * an existing thread, and 0 or any other value does neither.
     */
    private int conversationType;
    /**
     * Keyboard preference value. 2 removes the bottom scroll area and the dummy send box in
     * onCreate.
     */
    private int keyboardAction;
    private String[] styleNames;

    /**
     * Contact _id matched from the title, found lazily in onClickTitle. While it is null,
     * onClickGoToProfile offers to add the number instead of opening a profile.
     */
    private String contactId = null;
    /**
     * Restored from saved state in onCreate. It is true only when the activity was re-created
     * after onSaveInstanceState.
     */
    private boolean orientationChanged = false;
    
    // Getters and setters
    public static boolean isOrientationChanged(ActivityConversation conversationSms) {
		return conversationSms.orientationChanged;
	}

	/**
	 * Like the other public static methods that take an ActivityConversation, this gives code
	 * outside the class read or write access to a private member of that instance.
	 */
	public static void clearOrientationChanged(ActivityConversation conversationSms) {
		conversationSms.orientationChanged = false;
	}

	/**
	 * Finds the thread the provider gave a message that was just inserted, matching address, exact
	 * send time in milliseconds and body. Returns the thread_id of the first matching row, or -1
	 * when the query gives no cursor or no rows.
	 */
	private int findThreadIdByDate(String address, Long date, String body){
    	int threadId = -1;
    	Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"thread_id"},
    			"address = ? and date = ? and body = ?",
    			new String[]{address, String.valueOf(date), body}, null);
    	if (cursor != null)
	    	try {
	    		// Only the first row is read. No sort order is passed, so if several rows match,
	    		// the provider decides which one comes first.
	    		if (cursor.getCount() > 0){
					cursor.moveToFirst();
					threadId = cursor.getInt(0);
				}
	    	} finally {
				cursor.close();
			}
    	return threadId;
    }
    
    /**
     * Same as findThreadIdByDate but without the time, so any earlier message with the same
     * address and body also matches. onCreate uses it when the intent carried a body but no thread
     * id.
     */
    private int findThreadIdByBody(String address, String body){
    	int threadId = -1;
    	Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"thread_id"},
    			"address = ? and body = ?",
    			new String[]{address, body}, null);
    	if (cursor != null)
	    	try {
	    		if (cursor.getCount() > 0){
					cursor.moveToFirst();
					threadId = cursor.getInt(0);
				}
	    	} finally {
				cursor.close();
			}
    	return threadId;
    }
    
    public static CustomAutoCompleteTextView getAutoCompleteTo(ActivityConversation conversationSms) {
		return conversationSms.autoCompleteTo;
	}



	/**
	 * Builds the counter from the typed length: one more than the length within the current
	 * 160-character block, then "." and the block number once past the first block. For example 0
	 * gives "1", 159 gives "160", 160 gives "1.2" and 170 gives "11.2". Because one is added to
	 * the remainder, the first number is never 0.
	 */
	public static String formatSmsCounter(int length) {
    	String str;
		if ((length / 160) == 0)
			str = String.valueOf(1 + (length % 160));
		else
			str = String.valueOf(1 + (length % 160)) + "."
					+ (1 + (length / 160));
        return  str;
    }
    
    /**
     * Releases the static flag that sendAsync sets; until it is called, sendAsync ignores every
     * request in every instance.
     */
    public static void clearSendInProgress() {
		sendInProgress = false;
	}

	private void insertQueuedSms(int threadId, String address, Long date, String body) {
       	ContentValues values = new ContentValues();
       	if(threadId != -1)
       		values.put("thread_id", threadId);
       	values.put("address", address);
       	values.put("date", date);
       	values.put("read", 1);
       	values.put("status", -1);
       	values.put("type", 6);
       	values.put("body", body);
  		Uri uri = getContentResolver().insert(
  				 Uri.parse("content://sms/queued"), values);
  		// The returned URI is not kept; the provider returns null when it refuses the row.
  		if(uri != null)
  			uri.getLastPathSegment();
    }
    
    /**
     * Reconciles the adapter with a freshly loaded list. Rows that are no longer present are
     * dropped, only new rows are added, and the result is re-sorted. Matching relies on
     * SmsMessage.equals. Loads finish on background threads, so the static form runs this on the
     * UI thread.
     */
    private synchronized void updateMessages(final int threadId, final ArrayList newMessages, final boolean isScrollDown) {
        // Rows in the adapter that the new load no longer contains are collected for removal, for
        // example messages deleted elsewhere.
        ArrayList itemToRemove = new ArrayList();
    	ArrayList oldMessages = messageAdapter.getItems();
        for (Iterator iterator = oldMessages.iterator(); iterator.hasNext();){
           SmsMessage message = (SmsMessage) iterator.next();
           if(!newMessages.contains(message))
        	   itemToRemove.add(message);
        }
        // Only rows not already shown are collected for adding, so existing rows stay in place and
        // none are added twice. Both passes compare with contains, so the cost grows with old
        // count times new count.
        ArrayList itemToSave = new ArrayList();
    	for (Iterator iterator = newMessages.iterator(); iterator.hasNext();){
            SmsMessage message = (SmsMessage) iterator.next();
        	if(!oldMessages.contains(message))
     		   itemToSave.add(message);	
    	}
    	messageAdapter.removeMessages(itemToRemove);
    	messageAdapter.addMessages(itemToSave);
    	// The sort comes after removing and adding because new rows are appended in load order.
    	messageAdapter.sortConversations();
        // The list refresh goes to ConversationViewUpdateTask with the thread id and scroll flag.
        // When this already runs on the UI thread, runOnUiThread executes it at once instead of
        // queuing it.
        runOnUiThread(new ConversationViewUpdateTask(this, threadId, isScrollDown));
    }
    
    /**
     * onCreate sets the window state to always hidden, so the soft input mode is switched to
     * always visible with resize before the explicit show request.
     */
    private void showKeyboard(View view) {
        this.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod (view.getWindowToken(),InputMethodManager.SHOW_IMPLICIT);
    }
    
    public static void updateMessages(final ActivityConversation conversationSms,
			final int threadId, final ArrayList newMessages,
			final boolean isScrollDown) {
		// Loads finish on background threads, and the list view reads the adapter on the UI thread.
		conversationSms.runOnUiThread(new Runnable() {
			public void run() {
				conversationSms.updateMessages(threadId, newMessages, isScrollDown);
			}
		});
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
	 */
	public static void hideKeyboard(ActivityConversation conversationSms, View view) {
		InputMethodManager imm = (InputMethodManager) conversationSms.getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void displayRecipients(ActivityConversation conversationSms,
			ArrayList recipients) {
		conversationSms.displayRecipients(recipients);
	}

	/**
	 * Every queued row gets the same timestamp, and the one-recipient path depends on that to find
	 * its thread by address, time and body.
	 */
	public static void sendMessage(ActivityConversation conversationSms, ArrayList phones,
			String message) {
        Long deliverDate = System.currentTimeMillis();
        // With one recipient the provider assigns the thread when thread_id is left out. The id is
        // then looked up and stored on smsData, so later sends in this screen pass it directly.
        if(phones.size() == 1) {
            conversationSms.insertQueuedSms(conversationSms.smsData.threadId, (String) phones.get(0), 
            		deliverDate, message);
            if (conversationSms.smsData.threadId == -1)
            	conversationSms.smsData.threadId = conversationSms.findThreadIdByDate((String) phones.get(0), deliverDate, message);
        } else {
        	// With several recipients the thread id is chosen here so every copy shares it: one
        	// above the current maximum, raised by 10000000 if that is below 10000000. For example
        	// a maximum of 41 gives 42, stored as 10000042, while a maximum of 10000050 gives
        	// 10000051 unchanged.
        	if (conversationSms.smsData.threadId == -1){
        		conversationSms.smsData.threadId = conversationSms.nextThreadId();
        		if(conversationSms.smsData.threadId < 10000000)
        			conversationSms.smsData.threadId += 10000000;
        	}
        	Iterator iterator = phones.iterator();
            while (iterator.hasNext()) {
                String phone = (String)iterator.next();
                conversationSms.insertQueuedSms(conversationSms.smsData.threadId, phone, deliverDate, message);	
            }
        }
        // Explicit broadcast to SmsBroadcastDispatcher with the SEND_MESSAGE action and no extras;
        // the message details exist only in the queued rows written above.
        Intent intent = new Intent("com.elrenia.messaging.SEND_MESSAGE", null, conversationSms, SmsBroadcastDispatcher.class);
        conversationSms.sendBroadcast(intent);
	}

	public static void setBusy(ActivityConversation conversationSms, boolean busy) {
		conversationSms.busy = busy;
	}

    /**
     * Swaps the To field for a title. For one recipient the name comes, in order, from the entry
     * label, the name cache, a lookup by number and finally the number itself, and that name also
     * selects the signature. Several recipients give a count title and a comma list underneath.
     */
    private void displayRecipients(final ArrayList recipients) {
        if(recipients == null || recipients.size() == 0)
            return;
        smsToLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        int size = recipients.size();
        if(size == 1) {
            String name = ((ConversationEntry)recipients.get(0)).getLabel();
            if(name == null)
                name = (String)nameCache.get(((ConversationEntry)recipients.get(0)).getDetail());
            if(name == null) {
                name = ThemeSettings.getDisplayNameFromPhoneNumber(this, ((ConversationEntry)recipients.get(0)).getDetail());
                draftManager.savePhoneName(((ConversationEntry)recipients.get(0)).getDetail(), ((ConversationEntry)recipients.get(0)).getDetail());
            }
            if(name == null)
                name = ((ConversationEntry)recipients.get(0)).getDetail();
            titleText.setText(name);
            setSignature(name);
        } else {
            // Labels, or numbers for entries without a label, are joined with ", " and the last
            // two characters are cut, so "Ann" and "555" give "Ann, 555". This branch always has
            // at least two entries, so the buffer is never shorter than two characters.
            StringBuffer buffer = new StringBuffer();
            Iterator iterator = recipients.iterator();
            do {
                if(!iterator.hasNext()) 
                     break;
                ConversationEntry contact = (ConversationEntry)iterator.next();
                String label = contact.getLabel();
                if(label == null)
                    label = contact.getDetail();
                buffer.append(label).append(", ");
           } while(true);
            // The title is the count followed by the recipients string, and onClickTitle looks for
            // that string to skip the call menu for groups.
            titleText.setText(size + " " + getResources().getString(R.string.recipients));
            recipientsText.setText(buffer.substring(0, buffer.length() - 2));
            recipientsText.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Load conversation data for the active thread.
	 * @param forceReload Flag for force loading conversation data from content provider
	 */
    private void loadMessages(boolean forceReload) {
    	// The loader receives the current limit and thread id; ConversationLoadCallback is built
    	// with this activity and the forceReload flag.
    	MessageLoader.INSTANCE.loadMessages(this, messageLimit, new ConversationLoadCallback(this,forceReload), smsData.threadId);
    }

    public static MessageThread getSmsData(ActivityConversation conversationSms) {
        return conversationSms.smsData;
    }
	    
    /**
     * Returns the contact _id (or null) whose display name equals the
     * trimmed text and that has a phone number. It is called with the title text, so it only
     * matches when the title shows a contact's display name.
     */
    private String findContactId(String displayName){
    	// The title text is trimmed and matched exactly against display_name; the "1" argument
    	// keeps only contacts that have a phone number.
    	String contactId = null;
    	Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
    	String []whereArgs = {
    		displayName.trim(),
    		"1"
    	};
    	Cursor cursor = getContentResolver().query(contactUri,
    			 new String[]{"_id"},
    			 "display_name = ? and has_phone_number = ?",
    			 whereArgs, null);
    	if (cursor != null)
			try {
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					contactId = cursor.getString(0);
				}
			} finally {
				cursor.close();
        	}
    	return contactId;
    }
    
    /**
     * Creates the observer only; registration happens at the end of onCreate once every view
     * exists.
     */
    private synchronized void initConversationObserver() {
        conversationObserver = new ConversationObserver(this);
    }
    
    public static EditText getInputText(ActivityConversation conversationSms) {
		return conversationSms.inputText;
	}

	private void hideCallMenu() {
        callMenuLayout.setVisibility(View.GONE);
    }
		    
    /**
     * Takes the signature from the "signature" preference, or from the draft manager for the given
     * name when the preference is empty. A non-empty signature replaces the input with a space
     * plus the signature and leaves the cursor at position 0. For example "Bob" becomes " Bob"
     * with the cursor before the space, so typed text ends up ahead of the signature.
     */
    private void setSignature(String name) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String signature = defaultSharedPreferences.getString("signature", "");
 		if(signature.length() == 0)
 			signature = draftManager.getSignature(name);
 		if (!TextUtils.isEmpty(signature)) {
            inputText.setText(" " + signature);
            inputText.setSelection(1);
            inputText.extendSelection(0);
            inputText.setSelection(0);
 		}
    }
    
    /**
     * Alternates the bottom scroll view between offset 0 and bottomDummyRowSize. showDeleteLayout
     * clears the flag without scrolling, so the next toggle after it scrolls down.
     */
    private void toggleBottomScroll() {
        if(scrolledToBottom) {
            scrolledToBottom = false;
            bottomScrollView.smoothScrollTo(0, 0);
        } else {
            scrolledToBottom = true;
            bottomScrollView.smoothScrollTo(0, bottomDummyRowSize);
        }
    }
    
    public static void reloadMessages(ActivityConversation conversationSms) {
		conversationSms.loadMessages(false);
	}

	public static ImageButton getSendButton(ActivityConversation conversationSms) {
		return conversationSms.sendButton;
	}

	/**
	 * Brings back the bottom bar and title and makes the clock background transparent again. The
	 * overlay is set to GONE before its fade-out starts.
	 */
	private void hideDeleteLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        deleteLayoutShown = false;
        clockText.setBackgroundResource(android.R.color.transparent);
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.startAnimation(animation);
    }

	public static TextView getMessageLengthText(ActivityConversation conversationSms) {
		return conversationSms.messageLengthText;
	}

    /**
     * Reads every phone data row, sorted by display name, into Name/Phone maps, one map per
     * number, so a contact with two numbers appears twice. A SimpleAdapter binds the keys to the
     * row layout's two text views, and CommaTokenizer lets the To field hold several
     * comma-separated recipients.
     */
    private void loadContacts() {
		Map contact;
		contactList = new ArrayList();
    	Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				 new String[]{"_id","display_name", "data1"}, null, null, 
				 "display_name ASC");
    	if (cursor != null)
			try {
				// Starting before the first row, moveToNext walks every row of the cursor in
				// order.
				if (cursor.getCount() > 0)
					while (cursor.moveToNext()) {
						contact = new LinkedHashMap();
						contact.put("Name", cursor.getString(1));
						contact.put("Phone", cursor.getString(2));
						contactList.add(contact);
					} 
			} finally {
				cursor.close();
        	}
		recipientAdapter = new SimpleAdapter(this.getApplicationContext(),
			    	contactList, R.layout.autocomplete_sms_to, 
					    new String[] {"Name", "Phone"}, 
					    new int[] {R.id.autocomplete_to_name, R.id.autocomplete_to_phone});
		autoCompleteTo.setAdapter(recipientAdapter);
		autoCompleteTo.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	}

	public static int getConversationType(ActivityConversation conversationSms) {
		return conversationSms.conversationType;
	}

	/**
	 * Sends only non-empty text. The actual work happens asynchronously in sendAsync.
	 */
	private void sendSms() {
		// The text is not trimmed, so a message of spaces only still counts as non-empty and is
		// sent.
		String text = inputText.getText().toString();
		if (!TextUtils.isEmpty(text)) {
            sendAsync(text);
        }
	}

	/**
	 * Returns one above the largest thread_id in the SMS table, or -1 when there is no cursor or
	 * no row. sendMessage calls it only for a new group thread.
	 */
	private int nextThreadId() {
		int threadId = -1;
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
			    	 new String[]{"max(thread_id)"}, null, null, null);
		if (cursor != null)
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					threadId = cursor.getInt(0) + 1;
				}
			} finally {
				cursor.close();
			}
		return threadId;
	}
    
	public static int getKeyboardAction(ActivityConversation conversationSms) {
		return conversationSms.keyboardAction;
	}

	public static ConcurrentHashMap getNameCache(ActivityConversation conversationSms) {
		return conversationSms.nameCache;
	}

	public static void sendSmsFromTask(ActivityConversation conversationSms) {
		conversationSms.sendSms();
	}

	public static String[] getStyleNames(ActivityConversation conversationSms) {
		return conversationSms.styleNames;
	}

	public static int getDeleteType(ActivityConversation conversationSms) {
		return conversationSms.deleteType;
	}

	public static void setDeleteLayoutShown(ActivityConversation conversationSms) {
		conversationSms.deleteLayoutShown = true;
	}

	public static int getDeletePosition(ActivityConversation conversationSms) {
		return conversationSms.deletePosition;
	}

	public static void hideDeleteLayoutFrom(ActivityConversation conversationSms) {
		conversationSms.hideDeleteLayout();
	}

	public static void toggleBottomScrollFrom(ActivityConversation conversationSms) {
		conversationSms.toggleBottomScroll();
	}

	public static ScrollView getBottomScrollView(ActivityConversation conversationSms) {
	    return conversationSms.bottomScrollView;
	}

	public static TextView getTitleText(ActivityConversation conversationSms) {
	    return conversationSms.titleText;
	}

	public static ListView getMessageListView(ActivityConversation conversationSms) {
		return conversationSms.listView;
	}

	public static View getEntryText(ActivityConversation conversationSms) {
		return conversationSms.entryText;
	}

	public static int getMessageLimit(ActivityConversation conversationSms) {
		return conversationSms.messageLimit;
	}

	public static Button getLoadMoreButton(ActivityConversation conversationSms) {
		return conversationSms.loadMoreButton;
	}

	public static ConversationAdapter getMessageAdapter(ActivityConversation conversationSms) {
		return conversationSms.messageAdapter;
	}

	public static RelativeLayout getListLayout(ActivityConversation conversationSms) {
		return conversationSms.listLayout;
	}

	public static TextView getEmptyText(ActivityConversation conversationSms) {
		return conversationSms.emptyText;
	}

	public static boolean isBusy(ActivityConversation conversationSms) {
		return conversationSms.busy;
	}


    
	/**
     * Shows the delete layout, which asks the user to confirm deleting a message or the whole
     * conversation.
     * @param dialogType The type of dialog - message (0) or conversation (1)
     * @param position   If a message, the position of the message
     */
    public final void showDeleteLayout(int dialogType, int position) {
        // The type and position are stored so getDeleteType and getDeletePosition can return them
        // later. Clearing scrolledToBottom means the next toggle scrolls down. A type other than 0
        // or 1 keeps whatever texts were there before.
        deleteType = dialogType;
        deletePosition = position;
        scrolledToBottom = false;
        switch (dialogType) {
            case 0:
                deleteQuestionText.setText(R.string.delete_message_question);
                deleteDescriptionText.setText(R.string.delete_message_description);
                break;
            case 1:
                deleteQuestionText.setText(R.string.delete_conversation_question);
                deleteDescriptionText.setText(R.string.delete_conversation_description);
                break;
        }
        // INVISIBLE instead of GONE keeps the space of the bar and title in the layout while the
        // overlay covers them.
        bottomLayout.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        deleteLayoutShown = true;
        // While the overlay is shown, the clock uses the separator color as its background;
        // hideDeleteLayout makes it transparent again.
        clockText.setBackgroundResource(ThemeSettings.separatorColor);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.startAnimation(animation);
    }

    /**
     * Starts RecipientLookupRunnable in a new thread for the given message, unless a send is
     * already in progress or there is no recipient.
     *
     * @param messageBody Text of the message
     */
    public final void sendAsync(String messageBody) {
    	// A send starts only when none is pending and a recipient exists, either on smsData or
    	// typed into the To field. The flag is set before the thread starts, so a quick second tap
    	// is ignored.
    	if(!sendInProgress && (smsData.recipientCount != 0 || !TextUtils.isEmpty(autoCompleteTo.getText()))) {
    		sendInProgress = true;
            RecipientLookupRunnable recipientLookupRunnable = new RecipientLookupRunnable(this,messageBody);
            // Each send gets its own new thread, so recipient lookup runs off the UI thread.
            new Thread(recipientLookupRunnable).start();
        }
    }
    
    /**
     * When returning from the contact profile or the add-contact screen, set a flag so the
     * contact name is refreshed in onStart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, which onClickGoToProfile uses, is handled. The result code is
        // ignored, so even a cancelled edit triggers the name refresh in onStart.
        switch (requestCode) {
            case 1:
                contactChanged = true;
                break;
        }
    }

    /**
     * When the user hits the back button this saves a typed message as a draft, or hides the
     * delete layout or the call menu.
     */
    @Override
    public void onBackPressed() {
        // Back closes the delete overlay first, then the call menu, and only when neither is open
        // does it leave with the exit animation.
        if(deleteLayout.getVisibility() == View.VISIBLE)
            hideDeleteLayout();
        else
        if(callMenuLayout.getVisibility() == View.VISIBLE) {
            hideCallMenu();
        }
        else {
            // The trimmed text is saved under the current thread id, which is -1 for a
            // conversation that has no thread yet; onCreate pops drafts with the same id.
            String draft = inputText.getText().toString().trim();
            if(!TextUtils.isEmpty(draft)) {
                draftManager.saveDraft(smsData.threadId, draft);
                Toast.makeText(getApplicationContext(), R.string.message_saved_as_a_draft, Toast.LENGTH_SHORT).show();
            }
            AnimationSet animationset = new AnimationSet(true);
	        animationset.setInterpolator(new AccelerateInterpolator(3F));
	        animationset.setFillAfter(true);
	        // The exit slides down by a fifth of the display height while fading out over 300 ms;
	        // a 1920-pixel-tall display gives 384 pixels. fillAfter keeps the faded end state, and
	        // AnimationEndDelayListener handles the end of the set.
	        float toYValue = getWindowManager().getDefaultDisplay().getHeight() * 0.2F;
	        TranslateAnimation translateanim = new TranslateAnimation(0.0f, 0.0f, 0.0f, toYValue);
	        AlphaAnimation alphaanim = new AlphaAnimation(1.0f, 0.0f);
	        translateanim.setDuration(300L);
	        alphaanim.setDuration(300L);
	        animationset.addAnimation(translateanim);
	        animationset.addAnimation(alphaanim);
	        animationset.setAnimationListener(new AnimationEndDelayListener(this));
	        // The same animation set runs on whichever header is visible, the To layout or the
	        // title, and also on the list.
	        if(smsToLayout.getVisibility() == View.VISIBLE) {
	        	smsToLayout.startAnimation(animationset);
	        } else {
	        	titleLayout.startAnimation(animationset);
	        }
            listLayout.startAnimation(animationset);
        }
    }

    /**
     * Calls the recipient of this conversation.
     */
    public void onClickCall(View view) {
        // Dials the first recipient's number directly with ACTION_CALL, then closes the call menu.
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + ((ConversationEntry)smsData.getRecipients().get(0)).getDetail()));
        startActivity(intent);
        hideCallMenu();
    }

    /**
     * Opens the contact of this person, or adds the number to the contacts.
     */
    public void onClickGoToProfile(View view) {
        Intent intent;
        // With a known contact the contact's page is viewed. Otherwise the insert-or-edit screen
        // opens with the first recipient's number filled in. Both use request code 1, so
        // onActivityResult marks the contact as changed.
        if (contactId != null) {
            intent = new Intent("android.intent.action.VIEW");
            Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
            Uri contactUiUri = Uri.withAppendedPath(contactUri, contactId);
            intent.setData(contactUiUri);
        } else {
            intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
        	intent.putExtra("phone", ((ConversationEntry)smsData.getRecipients().get(0)).getDetail() );
        }
        startActivityForResult(intent, 1);
        hideCallMenu();
    }

    /**
     * Load more messages from SMS database. 50 more messages are loaded.
     *
     * @param view The view that was clicked
     */
    public void onClickLoadMoreMessages(View view) {
        // forceReload is true here, while reloadMessages and onCreate pass false; with the limit
        // raised first, the next load covers 50 more messages.
        messageLimit += 50;
        loadMessages(true);
    }

    /**
     * When the send SMS button is clicked, send the message typed in the EditText.
     *
     * @param view Widget that responds to taps or clicks.
     */
    public void onClickSendSms(View view) {
        sendSms();
    }

    /**
     * When the title is clicked, show the custom context menu with the "Go to Profile" and
     * "Call" options.
     *
     * @param view The title text view
     */
    public void onClickTitle(View view) {
        // Titles that contain the recipients string are group titles and get no menu. A second tap
        // hides the menu. The contact id is looked up only while null, so a found id is reused and
        // a failed lookup is tried again on the next tap.
        if(!titleText.getText().toString().contains(getResources().getString(R.string.recipients))) {
            if(callMenuLayout.getVisibility() == View.VISIBLE)
                hideCallMenu();
            else {
                if(contactId == null)
                    contactId = findContactId(titleText.getText().toString());
                if(contactId != null)
                    goToProfileText.setText(R.string.go_to_profile);
                else
                    goToProfileText.setText(R.string.add_number_to_contacts);
                callMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Passes straight through to the superclass with no extra handling.
    	super.onConfigurationChanged(newConfig) ;
    }

    /**
     * Sets up the views, theme and listeners, and shows the conversation passed in the intent.
     *
     * @param savedInstanceState Bundle of the instance's previous state if being re-created after
     *                           destroyed
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Apply the theme background before calling super
        getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);

        // setContentView must run before any of the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        
        // Start a fade transition to this activity from the last one
	    TransitionHelper.getInstance().applyFadeTransition(this);
	    // ThemeSettings is initialized before fonts, colors and sizes are read from it further
	    // down.
	    ThemeSettings.initialize(this);

        // The keyboard starts hidden. showKeyboard overrides this when the intent asks for it and
        // for new conversations.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(savedInstanceState != null) {
            // onSaveInstanceState always stores true, so any re-creation from saved state sets the
            // flag.
            orientationChanged = savedInstanceState.getBoolean("orientationChanged", false);
        }
        
        // User and device data
        draftManager = ContactCache.getInstance(this);
	    nameCache = draftManager.getPhoneNames();
        
        // Conversation settings
    	styleNames = ThemeSettings.getHelper().loadPurchase();
    	
    	// Conversation observer
        initConversationObserver();

        // Spacing
        bottomDummyRowSize = (int)getResources().getDimension(R.dimen.conversation_bottom_dummy_row_size);
        // The first load asks for 50 messages, and each load-more click adds 50.
        messageLimit = 50;

        // Get keyboard setting
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If the preference is stored as a boolean, getInt throws ClassCastException and the
        // boolean is mapped, true to 0 and false to 1. A missing key gives 0 with no exception.
        try {
        	keyboardAction = sharedPrefs.getInt("keyboard_action", 0);
        } catch (Exception ex) {
        	if(sharedPrefs.getBoolean("keyboard_action", true))
        		keyboardAction = 0;
        	else
        		keyboardAction = 1;
        }
        final double widthPercentage = 0.25D;
        // A quarter of the screen width, rounded to the nearest pixel; 1080 pixels gives 270. It
        // sets the width of the length counter and the adapter's side padding.
        int messageWidth = (int)(getResources().getDisplayMetrics().widthPixels * widthPercentage + 0.5D);

        // Basics
        clockText = (TextView)findViewById(R.id.text_clock);
        titleText = (TextView)findViewById(R.id.activity_title_text);
        emptyText = (TextView)findViewById(android.R.id.empty);
        inputText = (EditText)findViewById(R.id.input_text);
        sendButton = (ImageButton)findViewById(R.id.sendSMS);
        smsToLayout = findViewById(R.id.smsToRelativeLayout);
        toLabel = (TextView)findViewById(R.id.textViewTo);

        // Custom AutoCompleteTextView
        autoCompleteTo = (CustomAutoCompleteTextView)findViewById(R.id.autocomplete_to);
        moreOptionsButton = (ImageButton)findViewById(R.id.moreOptions);
        sendText = (TextView)findViewById(R.id.send_text_view);
        deleteConversationText = (TextView)findViewById(R.id.delete_conversation_text_view);
        callText = (TextView)findViewById(R.id.custom_call);
        goToProfileText = (TextView)findViewById(R.id.custom_go_to_profile);
        recipientsText = (TextView)findViewById(R.id.contacts_recipients);
        View customLayout = getLayoutInflater().inflate(R.layout.autocomplete_sms_to, null);
        contactNameText = (TextView)customLayout.findViewById(R.id.autocomplete_to_name);
        contactPhoneText = (TextView)customLayout.findViewById(R.id.autocomplete_to_phone);

        // UI - Delete Conversation
        deleteQuestionText = (TextView)findViewById(R.id.textDeleteConversation);
        deleteDescriptionText = (TextView)findViewById(R.id.textDeleteConversationDescription);
        deleteButton = (Button)findViewById(R.id.buttonDeleteConversation);
        cancelButton = (Button)findViewById(R.id.buttonCancelConversation);
        deleteLayout = findViewById(R.id.deleteLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        lineBelowTo = findViewById(R.id.line_below_to);
        deleteBackgroundLayout = findViewById(R.id.deleteLayoutBackground);
        callMenuLayout = findViewById(R.id.linear_layout_custom_context_menu_conversation_call);

        // List view
        listView = getListView();
        listLayout = (RelativeLayout)findViewById(R.id.listView);
        RelativeLayout loadMoreHeader = (RelativeLayout)((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.activity_conversation_load_more_button, null);
        loadMoreButton = (Button)loadMoreHeader.findViewById(R.id.buttonLoadMore);    
        // The load-more header is added before setListAdapter further down, which older Android
        // versions require. The false argument makes it not selectable.
        listView.addHeaderView(loadMoreHeader, null, false);

        // Bottom scroll view
        bottomScrollView = (ScrollView)findViewById(R.id.bottomScrollView);

        // UI views
        entryText = findViewById(R.id.entryText);
        messageLengthText = (TextView)findViewById(R.id.textViewMessageLength);
        titleLayout = findViewById(R.id.title);
        dummyBoxSendMessage = findViewById(R.id.dummyBoxSendMessage);

        // Set typeface
        final Typeface regularFont = ThemeSettings.getRegularFont();
        final Typeface lightFont = ThemeSettings.getLightFont();
        // Fonts are applied only if the title does not already use the light font.
        // font_type_conversation defaults to 2, which gives light input text; 0, 1 and unknown
        // values give regular.
        if(titleText.getTypeface() == null || !titleText.getTypeface().equals(lightFont)) {
            titleText.setTypeface(lightFont);
            clockText.setTypeface(lightFont);
            emptyText.setTypeface(regularFont);
            loadMoreButton.setTypeface(regularFont);
            toLabel.setTypeface(lightFont);
            autoCompleteTo.setTypeface(lightFont);
            contactNameText.setTypeface(regularFont);
            contactPhoneText.setTypeface(regularFont);
            recipientsText.setTypeface(regularFont);
            sendText.setTypeface(lightFont);
            deleteConversationText.setTypeface(lightFont);
            callText.setTypeface(lightFont);
            goToProfileText.setTypeface(lightFont);
            deleteQuestionText.setTypeface(regularFont);
            deleteDescriptionText.setTypeface(regularFont);
            deleteButton.setTypeface(regularFont);
            cancelButton.setTypeface(regularFont);
            messageLengthText.setTypeface(lightFont);
            switch(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                            getInt("font_type_conversation", 2)) {
                case 0:
                default:
                    inputText.setTypeface(regularFont);
                    break;

                case 1:
                    inputText.setTypeface(regularFont);
                    break;

                case 2:
                    inputText.setTypeface(lightFont);
                    break;
            }
        }
        
        // Colors        
        ColorStateList primary = ThemeSettings.primaryTextColors;
        int base = ThemeSettings.baseColor;
        int button = ThemeSettings.buttonSelector;
        // themeId is used above as the window background drawable and here as a color, so it must
        // name a color resource or getColor throws.
        int themeColor = getResources().getColor(ThemeSettings.themeId);
        ColorStateList colorText = ThemeSettings.buttonTextColors;   
        loadMoreButton.setTextColor(colorText);
        loadMoreButton.setBackgroundResource(button);
        clockText.setTextColor(primary);
        titleText.setTextColor(primary);
        emptyText.setTextColor(primary);
        toLabel.setTextColor(primary);
        contactNameText.setTextColor(primary);
        contactPhoneText.setTextColor(primary);
        recipientsText.setTextColor(primary);
        autoCompleteTo.setTextColor(primary);
        sendText.setTextColor(primary);
        deleteConversationText.setTextColor(primary);
        deleteQuestionText.setTextColor(primary);
        deleteDescriptionText.setTextColor(primary);
        deleteButton.setTextColor(colorText);
        cancelButton.setTextColor(colorText);
        callMenuLayout.setBackgroundColor(base);
        callText.setTextColor(themeColor);
        goToProfileText.setTextColor(themeColor);        
        bottomLayout.setBackgroundResource(ThemeSettings.subtleColor);
        moreOptionsButton.setBackgroundResource(ThemeSettings.pointsIcon);
        deleteLayout.setBackgroundResource(ThemeSettings.overlayColor);
        deleteButton.setBackgroundResource(button);
        cancelButton.setBackgroundResource(button);
        deleteBackgroundLayout.setBackgroundResource(ThemeSettings.separatorColor);
        lineBelowTo.setBackgroundColor(base);
        
        // Typescale
        clockText.setTextSize(ThemeSettings.dateFontSize);
        titleText.setTextSize(ThemeSettings.sectionSubtitleFontSize);
        emptyText.setTextSize(ThemeSettings.bodyFontSize);
        inputText.setTextSize(ThemeSettings.bodyFontSize);
        toLabel.setTextSize(ThemeSettings.bodyFontSize);
        contactNameText.setTextSize(ThemeSettings.bodyFontSize);
        contactPhoneText.setTextSize(ThemeSettings.bodyFontSize);
        autoCompleteTo.setTextSize(ThemeSettings.bodyFontSize);
        sendText.setTextSize(ThemeSettings.smallActionFontSize);
        deleteConversationText.setTextSize(ThemeSettings.contextMenuFontSize);
        deleteQuestionText.setTextSize(ThemeSettings.contextMenuFontSize);
        deleteDescriptionText.setTextSize(ThemeSettings.bodyFontSize);
        deleteButton.setTextSize(ThemeSettings.contextSectionFontSize);
        cancelButton.setTextSize(ThemeSettings.contextSectionFontSize);
        messageLengthText.setTextSize(ThemeSettings.statusFontSize);
        recipientsText.setTextSize(ThemeSettings.bodyFontSize);
        callText.setTextSize(ThemeSettings.contextMenuFontSize);
        goToProfileText.setTextSize(ThemeSettings.contextMenuFontSize);
        
        // Fullscreen theme
        fullscreenTheme = ActivitySettings.applyFullScreen(this);
        // Outside fullscreen the clock is hidden, which is why onCreateContextMenu adds the clock
        // height only in fullscreen.
        if(fullscreenTheme) {
            contextMenuDialog = new ContextMenuDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            clockText.setVisibility(View.GONE);
            contextMenuDialog = new ContextMenuDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        }
        messageLengthText.setWidth(messageWidth);
        // The adapter starts empty; rows arrive later through updateMessages.
        messageAdapter = new ConversationAdapter(this,new ArrayList());
        messageAdapter.setSidePadding(messageWidth);
        setListAdapter(messageAdapter);

        // One watcher instance listens to both the message field and the To field.
        ComposeTextWatcher composeWatcher = new ComposeTextWatcher(this);        
        inputText.addTextChangedListener(composeWatcher);
        autoCompleteTo.addTextChangedListener(composeWatcher);
        inputText.setOnEditorActionListener(new ComposeEditorActionListener(this));
        inputText.setOnClickListener(new NoOpClickListener(this));
        deleteButton.setOnClickListener(new DeleteConversationClickListener(this));
        cancelButton.setOnClickListener(new ConversationCancelDeleteListener(this));
        findViewById(R.id.moreOptionsButton).setOnClickListener(new ActionBarClickListener(this));
        deleteConversationText.setOnClickListener(new DeleteThreadClickListener(this));
        // Registering the list for context menus makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);
        bottomScrollView.setOnTouchListener(new ListTouchForwardListener(this));
        // Keyboard action 2 removes the bottom scroll area and the dummy send box, and sets the
        // list's padding to zero.
        if(keyboardAction == 2) {
            dummyBoxSendMessage.setVisibility(View.GONE);
            bottomScrollView.setVisibility(View.GONE);
            listView.setPadding(0, 0, 0, 0);
        }
        
        // Get information from the intent that opened this activity
        final Bundle extras = getIntent().getExtras();
        // The intent extras give the conversation type, the keyboard flag, the notification flag
        // and, under "sms", the MessageThread.
        conversationType = extras.getInt("type");
        boolean showKeyboard = extras.getBoolean("show_keyboard_automatically");
        boolean fromNotification = extras.getBoolean("fromNotification");
        boolean fromIntent = false;
        // fromIntent is true when smsData came from the intent here. When smsData is already set, the
        // type is forced to 2 below.
        if(smsData == null) {
            fromIntent = true;
			// smsData is filled from the intent only when still null, and its recipients are shown
			// right away.
			smsData = (MessageThread)extras.getSerializable("sms");
        }
        displayRecipients(smsData.getRecipients());
        // The intent body goes into the input only for type 2, and only when the thread did not
        // come both from the intent and from a notification.
        if((!fromIntent || !fromNotification) && !TextUtils.isEmpty(smsData.body) && conversationType == 2) {
			inputText.setText(smsData.body);
		}
        if(!fromIntent)
            conversationType = 2;
        // show_keyboard_automatically opens the keyboard for any type; type 1 opens it in its own
        // case as well.
        if(showKeyboard)
            showKeyboard(inputText);
        switch(conversationType) {
            case 0:
            default:
                break;

        	// Start a new conversation
            case 1:
                showKeyboard(inputText);
                emptyText.setText("");
                titleText.setVisibility(View.GONE);
                smsToLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                if(smsData.recipientCount > 0)
                    inputText.requestFocus();
                // An empty name means that, when the preference is empty, the draft manager is
                // asked for the signature stored for "".
                setSignature("");
                // A forwarded or shared body goes ahead of the signature.
                if(null != smsData.body) {
                    // A body "Hi" with the signature text " Bob" gives "Hi Bob".
                    inputText.setText(smsData.body + inputText.getText());
                }
                // Choosing a suggestion is handled by ConversationItemClickListener. Contacts are
                // loaded only for new conversations, so recipientAdapter exists only in this case.
                autoCompleteTo.setOnItemClickListener(new ConversationItemClickListener(this));
                loadContacts();
                break;

            case 2:
            case 3:
            	// Without a thread id but with a body, the thread is found by the first recipient
            	// and the body before loading. If nothing matches, the loader is called with -1.
            	if(smsData.threadId == -1 && !TextUtils.isEmpty(smsData.body))
                    smsData.threadId = findThreadIdByBody(((ConversationEntry)smsData.getRecipients().get(0)).getDetail(), smsData.body);
                loadMessages(false);
                // Only types 2 and 3 attach SendButtonListener to the send button here.
                sendButton.setOnClickListener(new SendButtonListener(this));
                break;
        }

        // Check for a saved draft.
        String draft = draftManager.popDraft(smsData.threadId);
        // An empty or missing draft changes nothing. Since every string ends with "", an empty
        // input makes the draft replace it, and a draft that already ends with the signature
        // replaces it as well. For example the draft "Hi Bob" with the input " Bob" stays "Hi
        // Bob".
        if (draft != null && draft.length() > 0) {
        	String text = inputText.getText().toString();
        	// A draft saved with the signature already ends with it, so it is not added again.
        	inputText.setText(draft.endsWith(text.trim()) ? draft : draft + text);
        }
        // The entrance animation runs only on the first onCreate of this instance.
        if(firstStart) {
            Animation animation;
            firstStart = false;
            // A visible To layout slides in from the top and slows toward the end.
            if(smsToLayout.getVisibility() == View.VISIBLE) {
    	        animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_top_bottom);
    	        animation.setInterpolator(new DecelerateInterpolator(3F));
    	    } else {
                // The title instead moves on QuadraticPathAnimation from the right screen edge to
                // 8 percent of the width, at a height of minus twice the subtitle font size. A
                // width of 1080 and a size of 20 give x from 1080 to 86, with y at -40.
                int pointerText = -(ThemeSettings.sectionSubtitleFontSize * 2);
                float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                int startPointerX = (int)screenWidth;
                int startPointerY = pointerText;
                int endPointerX = (int)(screenWidth * 0.08d);
                int endPointerY = pointerText;
                animation = new QuadraticPathAnimation(startPointerX, startPointerY, endPointerX, endPointerY);
            }
            // The send button starts invisible and gets its 500 ms bounce animation with
            // SendButtonAnimationListener attached.
            sendButton.setVisibility(View.INVISIBLE);
            Animation sendButtonAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom_top_bounce);
            sendButtonAnimation.setStartOffset(400L);
            sendButtonAnimation.setAnimationListener(new SendButtonAnimationListener(this));
            sendButtonAnimation.setDuration(500L);
            sendButtonAnimation.setStartOffset(300L);
            // The same animation object is started on both header views, whichever of them is
            // visible.
            animation.setDuration(1000L);
            sendButton.startAnimation(sendButtonAnimation);
            smsToLayout.startAnimation(animation);
            titleLayout.startAnimation(animation);
        }
        // Register our observer on conversations
        getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/conversations/"), true, conversationObserver);
    }

    /**
     * When a context menu is created for the selected message in the ListView a Dialog is shown
     * with the options for the selected message.
     *
     * @param menu       The menu that is being built
     * @param v          The View for which the menu is being built
     * @param menuInfo   Extra information about the item for which the context menu should be shown
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Nothing happens while the delete overlay is shown. Otherwise the dialog gets the message
        // id, its body, and whether the message type equals 5.
        if(!deleteLayoutShown) {
            int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
            contextMenuDialog.setConversation(this);
            SmsMessage message = messageAdapter.getItemAt(position);
            contextMenuDialog.setMessageInfo(message.id, message.body, message.type == 5);
            // In fullscreen the clock sits above the title, so its height is added to the dialog's
            // top padding.
            if(fullscreenTheme)
                contextMenuDialog.setTopPadding(titleText.getHeight() + clockText.getHeight());
            else
                contextMenuDialog.setTopPadding(titleText.getHeight());
            contextMenuDialog.show();
        }
    }

    /**
     * Unregisters the conversation observer.
     */
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration at the end of onCreate.
        getContentResolver().unregisterContentObserver(conversationObserver);
        
        super.onDestroy();
    }

    /**
     * When the user presses the menu key this method scrolls the bottom scroll view up or down.
     *
     * @param keyCode Code of key that was pressed
     * @param event   KeyEvent object containing detailed information about the event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        switch (keyCode) {
        // The menu key toggles the bottom scroll view. Every other key goes to the superclass, so
        // back still reaches onBackPressed.
        case KeyEvent.KEYCODE_MENU:
            toggleBottomScroll();
            keyHandled = true;
            break;
        default:
        	keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }
    
    /**
     * When an item in the ListView is tapped (an SMS/MMS) this method is called to extract URL's
     * from the message and open the first one.
     *
     * @param l        ListView reference
     * @param v        View that was clicked
     * @param position Position in the ListView of the tapped item
     * @param id       Row id of the tapped item
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        SmsMessage message = messageAdapter.getItemAt(position);
        String text = message.body;
        // The TextView is never attached to a window; it only runs the link detection on the
        // message body.
        TextView textView = new TextView(this);
        textView.setLinksClickable(true);
        // Linkify.ALL combines the web, email, phone and map link masks. Only the first link found is
        // opened, and taps with no link do nothing. The mask applies to text set after it.
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // getUrls returns the spans the auto-link mask created, in text order. The URL of the
        // first span, which carries a scheme such as http: or tel:, is opened with ACTION_VIEW.
        URLSpan[] urlSpans = textView.getUrls();
        if(urlSpans.length != 0) {
            URLSpan urlSpan = urlSpans[0];
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlSpan.getURL()));
            startActivity(intent);
        }
    }

    /**
     * Stops the clock from continuing to run.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The shared ClockUpdater instance is stopped after super.onPause, and onResume gives it
        // the clock view again.
        ClockUpdater.getInstance(this).stop();
    }

    /**
     * Starts the clock and cancels all notifications.
     */
    @Override
    protected void onResume() {
        // Each resume passes the clock view to the shared updater again, since onPause stopped it.
        ClockUpdater.getInstance(this).setClockView(clockText);
        NotificationManager notificationManager = 
        		(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including ones for other
        // conversations.
        notificationManager.cancelAll();
        super.onResume();
    }

    /**
     * Marks the saved state so the re-created activity knows the orientation changed.
     *
     * @param outState Bundle of the instance's state if being re-created after destroyed
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always true, so any re-creation from saved state, not only a rotation, sets
        // orientationChanged.
        outState.putBoolean("orientationChanged", true);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	// After a return from the contact screen, the name is looked up again from the first
    	// recipient's number. Only a non-empty name updates the draft manager, the title, smsData
    	// and the name cache.
    	if(this.contactChanged){
    		this.contactChanged = false;
    		ThemeSettings.donated = true;
            String phoneNumber = ((ConversationEntry)smsData.getRecipients().get(0)).getDetail();
            String contactName = ThemeSettings.getDisplayNameFromPhoneNumber(this.getApplicationContext(), phoneNumber);
            if(!TextUtils.isEmpty(contactName)) {
                draftManager.savePhoneName(phoneNumber, contactName);
                titleText.setText(contactName);
                smsData.setContactName(contactName, phoneNumber);
                nameCache.put(phoneNumber, contactName);
            }
    	}
    }
}
