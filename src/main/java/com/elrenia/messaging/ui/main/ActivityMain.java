/*
 * Shows the SMS conversation list as the main screen and turns launch intents into openings of the
 * conversation screen. Conversations are read from the SMS provider on one static background
 * thread and grouped by thread id. They reach the UI thread through runnables that receive this
 * activity and use the static accessors below to get at its private state. A content observer on
 * the provider is registered on resume, and onStart reloads the list and handles the stored launch
 * intent once. On create the screen also begins in-app billing setup and themes its views from
 * ThemeSettings; a delete overlay and a bottom options panel are toggled on top.
 */
package com.elrenia.messaging.ui.main;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.MessagingMetro;
import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.conversation.ActivityConversation;
import com.elrenia.messaging.ui.settings.ActivitySettings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import unnamed.AppLifecycleManager;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BillingServiceConnection;
import unnamed.BillingSetupCallback;
import unnamed.BillingSetupListener;
import unnamed.ClockUpdater;
import unnamed.ContactCache;
import unnamed.MainContextMenuDialog;
import unnamed.MainConversationAdapter;
import unnamed.ConversationEntry;
import unnamed.ConversationListDiffer;
import unnamed.MainConversationObserver;
import unnamed.DeleteConversationListener;
import unnamed.DonationsClickListener;
import unnamed.LoadConversationsTask;
import unnamed.LicenseKeys;
import unnamed.ListTouchForwarder;
import unnamed.MainClickListener;
import unnamed.MessageListUpdater;
import unnamed.MessageThread;
import unnamed.PendingMessageQueue;
import unnamed.RecipientFormatter;
import unnamed.MainCancelDeleteListener;
import unnamed.SettingsClickListener;
import unnamed.ThemeSettings;
import unnamed.AnimationStartListener;

public class ActivityMain extends ListActivity {
    /**
     * Gives the drafts keyed by thread id that loadConversations attaches, and backs
     * contactResolver.
     */
    private ContactCache threadStore;
    private MainConversationAdapter adapter;
    /**
     * The same list object is handed to the adapter, so the adapter shows whatever this list
     * holds. Replacing the list needs a new adapter, as onStart does. Positions from list clicks
     * and context menus index into it directly.
     */
    private ArrayList conversations;
    private ImageButton newSmsButton;
    private boolean paused;
    private TextView messagingTextView;
    private TextView titleView;
    private View moreOptionsButton;
    private ImageButton moreOptionsButtonImage;
    private TextView clockView;
    private RecipientFormatter contactResolver;
    private MainContextMenuDialog optionsPopup;
    private ContentObserver smsObserver;
    private View bottomLayout;
    private ScrollView bottomScrollView;
    /**
     * True while the bottom panel is scrolled open. The back key and the menu key read it to
     * decide which way to scroll.
     */
    private boolean bottomScrolledDown;
    /**
     * Scroll distance that brings the bottom panel fully into view, read from a dimension resource
     * in onCreate.
     */
    private int bottomDummyRowHeight;
    private AppLifecycleManager billingSession;
    /**
     * Static, so at most one loader runs across all instances of this activity. A non-null value
     * blocks new starts until clearLoaderThread resets it.
     */
    private static Thread loaderThread;
    private TextView donateView;
    private TextView emptyView;
    private TextView newTextView;
    private TextView settingsView;
    private View deleteLayout;
    private View deleteLayoutBackground;
    private TextView deleteTitleView;
    private TextView deleteDescriptionView;
    private Button deleteButton;
    private Button cancelButton;
    /**
     * Thread id of the row whose options popup was last opened. Other classes read it through
     * getSelectedThreadId.
     */
    private int selectedThreadId;
    /**
     * While true, list clicks and the new-message button do nothing, so the delete overlay cannot
     * be bypassed.
     */
    private boolean deleteMode;

    static {
        loaderThread = null;
    }

    /**
     * The static accessors below let listener and runnable classes read or change this activity's
     * private state.
     */
    public static MainConversationAdapter getAdapter(final ActivityMain activityMain) {
        return activityMain.adapter;
    }

    /**
     * Hands the whole thread to the conversation screen as a serialized extra, with type 3 for an
     * existing thread.
     */
    private void openConversation(final MessageThread messageThread) {
        final Intent intent = new Intent(this, ActivityConversation.class);
        final Bundle extras = new Bundle();
        extras.putSerializable("sms", messageThread);
        extras.putInt("type", 3);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

    /**
     * Thread id -1 marks a conversation that does not exist yet. The text, which may be null, is
     * passed as the initial body.
     */
    private void openNewConversation(final String body) {
        final Bundle extras = new Bundle();
        extras.putInt("type", 1);
        extras.putSerializable("sms", new MessageThread(-1, null, null, 0, body));
        final Intent intent = new Intent(this, ActivityConversation.class);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

    /**
     * Looks up the thread id and contact name for the number, so an existing thread is reused when
     * there is one. Type 2 plus from_native marks a number that came from outside the app.
     */
    private void openConversationWithNumber(final String phoneNumber, final boolean showKeyboard) {
        final MessageThread messageThread = new MessageThread(ThemeSettings.getThreadIdForAddress(this.getApplicationContext(), phoneNumber), new ConversationEntry(this.contactResolver.lookupName(phoneNumber), phoneNumber), null, 0, null);
        final Bundle extras = new Bundle();
        extras.putInt("type", 2);
        extras.putBoolean("from_native", true);
        extras.putBoolean("show_keyboard_automatically", showKeyboard);
        extras.putSerializable("sms", messageThread);
        final Intent intent = new Intent(this, ActivityConversation.class);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

    /**
     * Returns true only when a conversation was opened from a shared text, an smsto URI or a
     * phone_number extra. The type-1 and type-3 extras open a screen but still fall through and
     * can return false. An intent with neither data nor phone_number returns false after its
     * extras are handled.
     */
    private boolean processIntent(final Intent intent) {
        if (intent == null) {
            return false;
        } else {
            final Uri data = intent.getData();
            final Bundle extras = intent.getExtras();
            // A plain-text share with a non-null text opens a new conversation prefilled with it
            // and ends processing, so other extras are ignored.
            if ("android.intent.action.SEND".equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
                final String text = intent.getStringExtra("android.intent.extra.TEXT");
                if (text != null) {
                    this.openNewConversation(text);
                    return true;
                }
            }
            String phoneNumber = null;
            if (extras != null) {
                phoneNumber = extras.getString("phone_number");
                // Type 1 opens a new conversation only for a non-empty body. Type 3 and type 6
                // both clear the pending queue and every notification of this app, but only type 3
                // opens a thread, and only when the extra really is a MessageThread.
                if (extras.getInt("type") == 1) {
                    final String body = extras.getString("body");
                    if (!TextUtils.isEmpty(body)) {
                        this.openNewConversation(body);
                    }
                } else if (extras.getInt("type") == 3) {
                    PendingMessageQueue.clear();
                    ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    final Object sms = extras.getSerializable("sms");
                    if (sms instanceof MessageThread) {
                        this.openConversation((MessageThread) sms);
                    }
                } else if (extras.getInt("type") == 6) {
                    PendingMessageQueue.clear();
                    ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
            }
            if (data == null && phoneNumber == null) {
                return false;
            } else {
                // A data URI takes priority over phone_number. Any URI that is not smsto shows an
                // error toast, even if a phone_number extra is present.
                if (data != null) {
                    final String uri = data.toString();
                    if (uri.length() > 0 && uri.startsWith("smsto:")) {
                        // The second colon-separated token is the number, so "smsto:%2B123%20456"
                        // gives "+123456". A bare "smsto:" has one token and falls to the toast.
                        // Anything after a further colon is dropped.
                        final StringTokenizer stringTokenizer = new StringTokenizer(uri, ":");
                        if (stringTokenizer.countTokens() > 1) {
                            stringTokenizer.nextToken();
                            // Opening from a URI shows the keyboard at once; the phone_number path
                            // below does not.
                            this.openConversationWithNumber(stringTokenizer.nextToken().replace("%2B", "+").replace("%20", ""), true);
                            return true;
                        }
                        Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
                    }
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    this.openConversationWithNumber(phoneNumber, false);
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Lets the loader reset the static slot so the next startLoaderThread call can start a fresh
     * thread.
     */
    public static void clearLoaderThread() {
        ActivityMain.loaderThread = null;
    }

    /**
     * Runs the provider query on the calling thread and posts only the resulting list to the UI
     * thread.
     */
    public static void refreshConversations(final ActivityMain activityMain) {
        final ArrayList<MessageThread> loaded = activityMain.loadConversations();
        activityMain.runOnUiThread(new MessageListUpdater(activityMain, loaded));
    }

    /**
     * Must run after the adapter exists, because it refreshes the adapter's time format. It
     * rebuilds optionsPopup every time, so the popup's window style follows the current
     * full-screen setting. The clock is shown only in full screen.
     */
    private void applyTheme() {
        this.getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
        this.getListView().setCacheColorHint(this.getResources().getColor(ThemeSettings.themeId));
        final ColorStateList buttonTextColors = ThemeSettings.buttonTextColors;
        final ColorStateList primaryTextColors = ThemeSettings.primaryTextColors;
        final int buttonSelector = ThemeSettings.buttonSelector;
        this.clockView.setTextColor(primaryTextColors);
        this.messagingTextView.setTextColor(primaryTextColors);
        this.titleView.setTextColor(primaryTextColors);
        this.emptyView.setTextColor(primaryTextColors);
        this.newTextView.setTextColor(primaryTextColors);
        this.settingsView.setTextColor(primaryTextColors);
        this.donateView.setTextColor(primaryTextColors);
        this.deleteTitleView.setTextColor(primaryTextColors);
        this.deleteDescriptionView.setTextColor(primaryTextColors);
        this.deleteButton.setTextColor(buttonTextColors);
        this.cancelButton.setTextColor(buttonTextColors);
        this.deleteLayout.setBackgroundResource(ThemeSettings.overlayColor);
        this.deleteLayoutBackground.setBackgroundResource(ThemeSettings.separatorColor);
        this.deleteButton.setBackgroundResource(buttonSelector);
        this.cancelButton.setBackgroundResource(buttonSelector);
        this.clockView.setTextSize(ThemeSettings.dateFontSize);
        this.messagingTextView.setTextSize(ThemeSettings.bodyFontSize);
        this.titleView.setTextSize(ThemeSettings.sectionSubtitleFontSize);
        this.emptyView.setTextSize(ThemeSettings.bodyFontSize);
        this.newTextView.setTextSize(ThemeSettings.smallActionFontSize);
        this.settingsView.setTextSize(ThemeSettings.contextMenuFontSize);
        this.donateView.setTextSize(ThemeSettings.contextMenuFontSize);
        this.deleteTitleView.setTextSize(ThemeSettings.contextMenuFontSize);
        this.deleteDescriptionView.setTextSize(ThemeSettings.bodyFontSize);
        this.deleteButton.setTextSize(ThemeSettings.contextSectionFontSize);
        this.cancelButton.setTextSize(ThemeSettings.contextSectionFontSize);
        this.bottomLayout.setBackgroundResource(ThemeSettings.subtleColor);
        this.newSmsButton.setBackgroundResource(ThemeSettings.plusSelector);
        this.moreOptionsButtonImage.setBackgroundResource(ThemeSettings.pointsIcon);
        this.adapter.refreshTimeFormat();
        if (ActivitySettings.applyFullScreen(this)) {
            this.clockView.setVisibility(View.VISIBLE);
            this.optionsPopup = new MainContextMenuDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            return;
        }
        this.clockView.setVisibility(View.GONE);
        this.optionsPopup = new MainContextMenuDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Collects the threads in the current list that are missing from the fresh load, as decided by
     * MessageThread.contains/equals. It posts them with the new list to the UI thread, which
     * applies the change there.
     */
    public static void updateConversationList(final ActivityMain activityMain) {
        final ArrayList<MessageThread> removed = new ArrayList<MessageThread>();
        final ArrayList<MessageThread> loaded = activityMain.loadConversations();
        for (final MessageThread messageThread : (ArrayList<MessageThread>) activityMain.conversations) {
            if (!loaded.contains(messageThread)) {
                removed.add(messageThread);
            }
        }
        activityMain.runOnUiThread(new ConversationListDiffer(activityMain, removed, loaded));
    }

    public static ArrayList getConversations(final ActivityMain activityMain) {
        return activityMain.conversations;
    }

    /**
     * Does nothing while a loader is still recorded, so calls from onStart and from other classes
     * never overlap.
     */
    private void startLoaderThread() {
        if (ActivityMain.loaderThread == null) {
            (ActivityMain.loaderThread = new Thread(new LoadConversationsTask(this))).start();
        }
    }

    public static TextView getEmptyView(final ActivityMain activityMain) {
        return activityMain.emptyView;
    }

    /**
     * Scrolls by the dummy row height to reveal the bottom panel and records the new state.
     */
    private void scrollToBottom() {
        this.bottomScrollView.smoothScrollTo(0, this.bottomDummyRowHeight);
        this.bottomScrolledDown = true;
    }

    public static ScrollView getBottomScrollView(final ActivityMain activityMain) {
        return activityMain.bottomScrollView;
    }

    private void scrollToTop() {
        this.bottomScrollView.smoothScrollTo(0, 0);
        this.bottomScrolledDown = false;
    }

    /**
     * Rows arrive newest first, so the first row seen for a thread id fixes that thread's date,
     * read flag and body. Later rows only add their recipient. Rows with an empty address are
     * skipped entirely. Returns an empty list when the query gives no cursor or no rows.
     */
    private ArrayList loadConversations() {
        final ArrayList<MessageThread> list = new ArrayList<MessageThread>();
        final Cursor cursor = this.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, "date DESC");
        if (cursor != null) {
            try {
                final int count = cursor.getCount();
                if (count > 0) {
                    // Looked up only when there are rows, so an empty provider needs no draft
                    // read.
                    final SparseArray drafts = this.threadStore.getDrafts();
                    final int threadIdColumn = cursor.getColumnIndex("thread_id");
                    final int addressColumn = cursor.getColumnIndex("address");
                    final int dateColumn = cursor.getColumnIndex("date");
                    final int readColumn = cursor.getColumnIndex("read");
                    final int bodyColumn = cursor.getColumnIndex("body");
                    final ArrayList<MessageThread> threads = new ArrayList<MessageThread>(count);
                    final SparseArray<MessageThread> threadsById = new SparseArray<MessageThread>(count);
                    while (cursor.moveToNext()) {
                        final int threadId = cursor.getInt(threadIdColumn);
                        final String address = cursor.getString(addressColumn);
                        // A thread whose newest message has no address takes its date and body
                        // from its newest row that has one.
                        if (!TextUtils.isEmpty(address)) {
                            final ConversationEntry entry = new ConversationEntry(this.contactResolver.lookupName(address), address);
                            final MessageThread messageThread = threadsById.get(threadId);
                            if (messageThread != null) {
                                messageThread.addRecipient(entry);
                            } else {
                                // The resulting list keeps threads ordered by their newest
                                // message, because they are added in cursor order.
                                final MessageThread newThread = new MessageThread(threadId, entry, new Timestamp(cursor.getLong(dateColumn)), cursor.getInt(readColumn), cursor.getString(bodyColumn));
                                threads.add(newThread);
                                threadsById.put(threadId, newThread);
                                if (drafts.get(threadId) != null) {
                                    newThread.setDraft((String) drafts.get(threadId));
                                }
                            }
                        }
                    }
                    list.addAll(threads);
                }
            } finally {
                // Closed in finally so an exception while reading rows does not leak the cursor.
                cursor.close();
            }
        }
        return list;
    }

    public static boolean isDeleteMode(final ActivityMain activityMain) {
        return activityMain.deleteMode;
    }

    public static boolean isBottomScrolledDown(final ActivityMain activityMain) {
        return activityMain.bottomScrolledDown;
    }

    public static void scrollUpFromMain(final ActivityMain activityMain) {
        activityMain.scrollToTop();
    }

    public static void scrollDownFromMain(final ActivityMain activityMain) {
        activityMain.scrollToBottom();
    }

    public static int getSelectedThreadId(final ActivityMain activityMain) {
        return activityMain.selectedThreadId;
    }

    /**
     * Hides the overlay first and then plays the fade-out on it. It clears deleteMode so clicks
     * work again, and restores the title text and the clock background that showDeleteLayout
     * changed.
     */
    public static void hideDeleteLayout(final ActivityMain activityMain) {
        activityMain.deleteMode = false;
        activityMain.messagingTextView.setVisibility(View.VISIBLE);
        activityMain.clockView.setBackgroundResource(android.R.color.transparent);
        final Animation animation = AnimationUtils.loadAnimation(activityMain, android.R.anim.fade_out);
        activityMain.deleteLayout.setVisibility(View.GONE);
        activityMain.deleteLayout.startAnimation(animation);
    }


    public static void startLoaderThread(final ActivityMain activityMain) {
        activityMain.startLoaderThread();
    }


    public static ImageButton getNewSmsButton(final ActivityMain activityMain) {
        return activityMain.newSmsButton;
    }


    /**
     * Shows the overlay without animation and hides the title text under it. Until
     * hideDeleteLayout runs, list clicks and new-message clicks are ignored.
     */
    public final void showDeleteLayout() {
        this.deleteMode = true;
        this.messagingTextView.setVisibility(View.INVISIBLE);
        this.clockView.setBackgroundResource(ThemeSettings.separatorColor);
        this.deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Back first closes an open bottom panel. Only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.bottomScrolledDown) {
            this.scrollToTop();
        } else {
            super.onBackPressed();
        }
    }

    public void onClickNewConversation(final View view) {
        if (!this.deleteMode) {
            this.openNewConversation(null);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        this.getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
        super.onCreate(bundle);
        // A screen rebuilt from saved state has handled its launch intent already.
        if (bundle != null)
            this.setIntent(null);
        this.setContentView(R.layout.activity_main);
        ThemeSettings.initialize(this.getApplicationContext());
        this.threadStore = ContactCache.getInstance(this);
        this.contactResolver = new RecipientFormatter(this, this.threadStore);
        this.smsObserver = new MainConversationObserver(this);
        this.bottomDummyRowHeight = (int) this.getResources().getDimension(R.dimen.main_bottom_dummy_row_size);
        // The lifecycle manager comes from the Application object, so it is shared by every
        // instance of this screen.
        final AppLifecycleManager service = ((MessagingMetro) this.getApplication()).getService();
        this.billingSession = service;
        final AppLifecycleManager appLifecycleManager = service;
        // Only the first activity starts the shared lifecycle manager (start sets serviceConnection,
        // stop clears it). A second instance leaves it in place, but onDestroy still calls stop.
        if (appLifecycleManager.serviceConnection == null) {
            appLifecycleManager.start(this);
        }
        // Build the key handed to the billing helper from its stored parts
        final LicenseKeys licenseKeys = new LicenseKeys();
        final StringBuilder sb = new StringBuilder();
        // The concatenation begins with publicKey, so the substring of that length is publicKey
        // itself. The resulting key is publicKey followed by keySuffix.
        String s = String.valueOf(licenseKeys.publicKey + licenseKeys.publicKeyDecoy + licenseKeys.noise + licenseKeys.extraNoise + licenseKeys.keySuffix);
        String string = sb.append(s.substring(0, licenseKeys.publicKey.length())).append(licenseKeys.keySuffix).toString();
        appLifecycleManager.helper = new BillingHelper(this, string);
        final BillingHelper billingHelper = appLifecycleManager.helper;
        final BillingSetupListener setupListener = new BillingSetupCallback(appLifecycleManager, this);
        // Setup may run only once per helper. Because a new helper is created just above,
        // this guards against the helper's own state rather than against an earlier call from this
        // activity.
        if (billingHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        billingHelper.logDebug();
        billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, setupListener);
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Names the store's package, so that no other app's service can answer the bind.
        intent.setPackage("com.android.vending");
        // Binding happens only if some service answers the bind intent. Otherwise the setup
        // listener is told at once, with a failure result, that billing is unavailable.
        if (!billingHelper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            // Flag 1 is Context.BIND_AUTO_CREATE, so the billing service is created if it is not
            // running.
            billingHelper.context.bindService(intent, billingHelper.serviceConnection, 1);
        } else {
            setupListener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
        this.newSmsButton = (ImageButton)this.findViewById(R.id.newSMS);
        this.moreOptionsButtonImage = (ImageButton)this.findViewById(R.id.moreOptions);
        this.clockView = (TextView)this.findViewById(R.id.text_clock);
        this.messagingTextView = (TextView)this.findViewById(R.id.text_messaging);
        this.titleView = (TextView)this.findViewById(R.id.activity_title_text);
        this.emptyView = (TextView)this.findViewById(android.R.id.empty);
        this.newTextView = (TextView)this.findViewById(R.id.newTextView);
        this.settingsView = (TextView)this.findViewById(R.id.settings);
        this.donateView = (TextView)this.findViewById(R.id.donate);
        this.bottomScrollView = (ScrollView)this.findViewById(R.id.bottomScrollView);
        this.bottomLayout = this.findViewById(R.id.bottomLayout);
        this.moreOptionsButton = this.findViewById(R.id.moreOptionsButton);
        this.deleteLayout = this.findViewById(R.id.deleteLayout);
        this.deleteLayoutBackground = this.findViewById(R.id.deleteLayoutBackground);
        this.deleteTitleView = (TextView)this.findViewById(R.id.textDeleteConversation);
        this.deleteDescriptionView = (TextView)this.findViewById(R.id.textDeleteConversationDescription);
        this.deleteButton = (Button)this.findViewById(R.id.buttonDeleteConversation);
        this.cancelButton = (Button)this.findViewById(R.id.buttonCancelConversation);
        this.bottomScrollView.setOnTouchListener(new ListTouchForwarder(this));
        // When a stored purchase exists and its first part, hashed with salt, matches its second
        // part, the donate entry is hidden (8 is View.GONE).
        final String[] addressPair = ThemeSettings.getHelper().loadPurchase();
        if (addressPair != null && ThemeSettings.hashWithSalt(addressPair[0]).equals(addressPair[1])) {
            this.donateView.setVisibility(8);
        }
        final Typeface regularFont = ThemeSettings.getRegularFont();
        final Typeface lightFont = ThemeSettings.getLightFont();
        // Fonts are applied only when both loaded, and only if the title text is not already in
        // the regular font. If either is null, the views keep their default typefaces and an error
        // is logged.
        if (regularFont != null && lightFont != null) {
            if (this.messagingTextView.getTypeface() == null || !this.messagingTextView.getTypeface().equals(regularFont)) {
                this.messagingTextView.setTypeface(regularFont);
                this.clockView.setTypeface(lightFont);
                this.titleView.setTypeface(lightFont);
                this.emptyView.setTypeface(regularFont);
                this.newTextView.setTypeface(lightFont);
                this.settingsView.setTypeface(lightFont);
                this.donateView.setTypeface(lightFont);
                this.deleteTitleView.setTypeface(regularFont);
                this.deleteDescriptionView.setTypeface(regularFont);
                this.deleteButton.setTypeface(regularFont);
                this.cancelButton.setTypeface(regularFont);
            }
        }
        else {
            Log.e("MessagingMetro", "ActivityMain.setFontTypeFace semiBold:" + regularFont + ", semiLight:" + lightFont);
        }

        // Starts empty; the loader thread started in onStart fills it later.
        this.conversations = new ArrayList<MessageThread>();
        this.adapter = new MainConversationAdapter(this, this.conversations, this.contactResolver);
        this.setListAdapter(this.adapter);
        // Must follow adapter creation, because applyTheme calls into the adapter, and must
        // precede any context menu, because it creates optionsPopup.
        this.applyTheme();
        final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(this.getApplicationContext(), R.anim.layout_animation_fade_in_listview);
        this.getListView().setLayoutAnimation(layoutAnimationController);
        this.registerForContextMenu(this.getListView());
        this.moreOptionsButton.setOnClickListener(new MainClickListener(this));
        this.settingsView.setOnClickListener(new SettingsClickListener(this));
        this.deleteButton.setOnClickListener(new DeleteConversationListener(this));
        this.cancelButton.setOnClickListener(new MainCancelDeleteListener(this));
        this.donateView.setOnClickListener(new DonationsClickListener(this));
        // One animation object drives both title views, so they rotate in together after a 400 ms
        // delay and over 350 ms.
        final DecelerateInterpolator interpolator = new DecelerateInterpolator(3.0f);
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotation_animation);
        loadAnimation.setInterpolator(interpolator);
        loadAnimation.setStartOffset(400L);
        loadAnimation.setDuration(350L);
        this.messagingTextView.startAnimation(loadAnimation);
        this.titleView.startAnimation(loadAnimation);
        final Animation bottomAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_bottom_top);
        bottomAnimation.setInterpolator(interpolator);
        this.bottomLayout.startAnimation(bottomAnimation);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        final View targetView = ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).targetView;
        final MessageThread messageThread = (MessageThread) this.conversations.get(((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position);
        this.optionsPopup.positionMenu(targetView.getHeight(), view.getTop() + targetView.getTop(), this.bottomLayout.getHeight());
        // Recorded before the popup shows, so the delete action knows which thread was chosen.
        this.selectedThreadId = messageThread.threadId;
        // Takes the first recipient. Every thread built by loadConversations has one, because rows
        // without an address are skipped.
        this.optionsPopup.setNumber(((ConversationEntry)messageThread.getRecipients().get(0)).getDetail());
        this.optionsPopup.show();
    }

    @Override
    public void onDestroy() {
        ClockUpdater.getInstance(this).stop();
        this.getContentResolver().unregisterContentObserver(this.smsObserver);
        this.billingSession.stop(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key toggles the bottom panel and is consumed, so no system menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.bottomScrolledDown) {
                this.scrollToTop();
            } else {
                this.scrollToBottom();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        if (!this.deleteMode) {
            super.onListItemClick(listView, view, position, id);
            this.openConversation((MessageThread)this.conversations.get(position));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.processIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        // Detaches the clock view, so the clock updater no longer writes to this screen while it
        // is paused.
        ClockUpdater.getInstance(this).clearClockView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClockUpdater.getInstance(this).setClockView(this.clockView);
        this.paused = false;
        // Registered once however often the screen resumes, and unregistered only in onDestroy, so
        // the observer stays registered across pauses.
        this.getContentResolver().unregisterContentObserver(this.smsObserver);
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this.smsObserver);
    }

    @Override
    public void onStart() {
        // themeReady is read and cleared at once, so a theme change is applied only on the first
        // start after it is set. That start also swaps in a new empty list and adapter for the
        // loader to fill.
        super.onStart();
        final boolean themeReady = ThemeSettings.themeReady;
        ThemeSettings.themeReady = false;
        if (themeReady) {
            this.applyTheme();
            this.conversations = new ArrayList();
            this.adapter = new MainConversationAdapter(this, this.conversations, this.contactResolver);
            this.setListAdapter(this.adapter);
        }
        // Each return to the screen starts with the bottom panel closed.
        if (this.bottomScrolledDown) {
            this.scrollToTop();
        }
        this.startLoaderThread();
        // Hidden before the bounce animation, which begins after 500 ms. AnimationStartListener
        // gets this activity to act when it starts.
        this.newSmsButton.setVisibility(View.INVISIBLE);
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_bottom_top_bounce);
        loadAnimation.setStartOffset(500L);
        loadAnimation.setAnimationListener(new AnimationStartListener(this));
        this.newSmsButton.startAnimation(loadAnimation);
        final Intent intent = this.getIntent();
        // Handled and then cleared, so returning to this screen later does not reopen the same
        // conversation or share.
        processIntent(intent);
        this.setIntent(null);
    }

}
