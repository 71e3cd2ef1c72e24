/*
 * Shows an incoming message in a small themed popup where the user can reply or dismiss it.
 * onCreate reads the thread id, number, body and contact name from the launching intent's extras,
 * finds the views, applies fonts, colours and sizes from ThemeSettings and preferences, shows the
 * current time and fades the root view in. Send writes the reply as a queued row in the SMS
 * content provider and broadcasts to SmsBroadcastDispatcher. Both buttons clear notifications,
 * mark the thread read and go through onBackPressed, whose closing flag lets the fade-out start
 * only once.
 */
package com.elrenia.messaging.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrenia.messaging.R;
import com.elrenia.messaging.smsprocessing.SmsBroadcastDispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.FastReplyOpenMainListener;
import unnamed.FinishOnAnimationEnd;
import unnamed.MessageLoader;
import unnamed.PendingMessageQueue;
import unnamed.ThemeSettings;

public class ActivityPopupFastReply extends Activity {

	private String body;
	private String phoneNumber;
	private String contactName;
	/**
	 * Read from the "thread_id" extra; -1 means there is no thread, so the queued row is inserted
	 * without a thread_id column.
	 */
	private int threadId;
	private TextView bodyText;
	private TextView dateText;
	private TextView titleText;
	private Button closeButton;
	private Button sendButton;
	private EditText inputText;
	private TextView messageLengthText;
	private View linearLayout;
	private View arrowTop;
	private View arrowBottom;
	private View contactsListRow;
	private View rootView;
	private View replyLayout;
	/**
	 * Set by the first onBackPressed and never cleared, so later back presses or button taps
	 * during the fade-out start no second animation.
	 */
	private boolean closing;

	/**
	 * Static accessor for the number taken from the "phone_number" extra.
	 */
	public static String getPhoneNumber(ActivityPopupFastReply activityPopupFastReply) {
		return activityPopupFastReply.phoneNumber;
	}

	/**
	 * This clears every notification the app has posted, not only the one for this thread, and
	 * the queue of messages they list.
	 */
	private void cancelNotifications() {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		PendingMessageQueue.clear();
	}

	@Override
	public void onBackPressed() {

		if (!closing) {
			closing = true;
			// The root is hidden at once; the fade-out still plays on it, and its listener gets
			// this activity to act when the animation ends.
			this.rootView.setVisibility(View.INVISIBLE);
			final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			animation.setAnimationListener(new FinishOnAnimationEnd(this));
			this.rootView.startAnimation(animation);
		}
	}

	public void onClickClose(View view) {
		cancelNotifications();
		// Uses the same thread id as Send, so dismissing also counts the message as read.
		MessageLoader.INSTANCE.markThreadRead(this, this.threadId);
		onBackPressed();
	}

	public void onClickSend(View view) {

		String smsText = inputText.getText().toString();

		// With empty input nothing is inserted or broadcast and the popup stays open, but the
		// steps after this block still run.
		if (!TextUtils.isEmpty(smsText)) {
			final ContentValues cv = new ContentValues();
			if (threadId != -1) {
				cv.put("thread_id", threadId);
			}
			cv.put("address", phoneNumber);
			cv.put("date", System.currentTimeMillis());
			cv.put("read", 1);
			cv.put("status", -1);
			cv.put("type", 6); // queued
			cv.put("body", smsText);

			// The row is stored with read=1 and the current time, so the reply appears in the
			// thread as already seen.
			Uri msgUri = getContentResolver().insert(Uri.parse("content://sms/queued"), cv);

			// A failed insert returns null: the popup then stays open with the reply still typed.
			if (msgUri == null)
				return;
			msgUri.getLastPathSegment();

			// The intent names SmsBroadcastDispatcher as its component, so only that receiver gets
			// it; it is sent after the insert, so the queued row already exists.
			Intent intent = new Intent("com.elrenia.messaging.SEND_MESSAGE", null, this, SmsBroadcastDispatcher.class);
			sendBroadcast(intent);
			onBackPressed();
		}
		// Runs whether or not a message was sent, so pressing Send on an empty field still clears
		// notifications and marks the thread read.
		cancelNotifications();
		MessageLoader.INSTANCE.markThreadRead(this, threadId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		threadId = extras.getInt("thread_id");
		phoneNumber = extras.getString("phone_number");
		body = extras.getString("body");
		contactName = extras.getString("name");

		// Only when the extra is true may the popup show over the lock screen; the flag is added
		// before the content view is set.
		boolean wakeUp = extras.getBoolean("wake_up_screen");
		if (wakeUp) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_fast_reply);

		rootView = findViewById(R.id.root);
		replyLayout = findViewById(R.id.replyLayout);

		titleText = (TextView) findViewById(R.id.activity_title_text);
		messageLengthText = (TextView) findViewById(R.id.textViewMessageLength);
		inputText = (EditText) findViewById(R.id.input_text);
		sendButton = (Button) findViewById(R.id.buttonSend);
		closeButton = (Button) findViewById(R.id.buttonClose);
		bodyText = (TextView) findViewById(R.id.contacts_body);
		dateText = (TextView) findViewById(R.id.contacts_date);
		linearLayout = findViewById(R.id.LinearLayout2);
		arrowTop = findViewById(R.id.arrow_top);
		arrowBottom = findViewById(R.id.arrow_bottom);
		contactsListRow = findViewById(R.id.contacts_list_row);

		// Long bodies are capped at seven visible lines and scroll inside the view instead of
		// growing the popup.
		bodyText.setMaxLines(7);
		bodyText.setMovementMethod(ScrollingMovementMethod.getInstance());

		arrowTop.setVisibility(View.VISIBLE);
		arrowBottom.setVisibility(View.INVISIBLE);

		// Tapping the message body hands this activity to FastReplyOpenMainListener.
		bodyText.setOnClickListener(new FastReplyOpenMainListener(this));

		Typeface lightTypeface = ThemeSettings.getLightFont();
		Typeface regularTypeface = ThemeSettings.getRegularFont();

		titleText.setTypeface(lightTypeface);
		sendButton.setTypeface(regularTypeface);
		closeButton.setTypeface(regularTypeface);
		dateText.setTypeface(regularTypeface);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The preference defaults to 2, which picks the light typeface for the reply field and the
		// body; any other value picks the regular one.
		int fontType = prefs.getInt("font_type_conversation", 2);

		if (fontType == 2) {
			inputText.setTypeface(lightTypeface);
			bodyText.setTypeface(lightTypeface);
		}
		else {
			inputText.setTypeface(regularTypeface);
			bodyText.setTypeface(regularTypeface);
		}

		// coloring
		ColorStateList btnColors = ThemeSettings.buttonTextColors;
		ColorStateList primaryTextColor = ThemeSettings.primaryTextColors;
		int selector = ThemeSettings.buttonSelector;

		replyLayout.setBackgroundResource(ThemeSettings.themeId);

		titleText.setTextColor(primaryTextColor);
		sendButton.setTextColor(btnColors);
		closeButton.setTextColor(btnColors);
		sendButton.setBackgroundResource(selector);
		closeButton.setBackgroundResource(selector);

		// coloring
		final int accentColor = ThemeSettings.accentColor;
		linearLayout.setBackgroundColor(accentColor);

		int dateTextColor = 0;
		int bodyTextColor = 0;

		Resources res = this.getResources();

		// The date colour follows the accent: black accent gives light grey, white accent gives
		// grey, any other accent gives black.
		if (accentColor == res.getColor(android.R.color.black)) {
			dateTextColor = res.getColor(R.color.light_grey);
		}
		else if (accentColor == res.getColor(android.R.color.white)) {
			dateTextColor = res.getColor(R.color.grey);
		}
		else {
			dateTextColor = res.getColor(android.R.color.black);
		}

		// Body text, links included, is black only on a white accent and white otherwise, so it
		// contrasts with the accent background.
		if (accentColor == res.getColor(android.R.color.white)) {
			bodyTextColor = res.getColor(android.R.color.black);
		}
		else {
			bodyTextColor = res.getColor(android.R.color.white);
		}

		bodyText.setTextColor(bodyTextColor);
		bodyText.setLinkTextColor(bodyTextColor);
		dateText.setTextColor(dateTextColor);

		titleText.setTextSize(ThemeSettings.sectionSubtitleFontSize);
		inputText.setTextSize(ThemeSettings.bodyFontSize);
		sendButton.setTextSize(ThemeSettings.contextSectionFontSize);
		closeButton.setTextSize(ThemeSettings.contextSectionFontSize);
		bodyText.setTextSize(ThemeSettings.bodyFontSize);
		dateText.setTextSize(ThemeSettings.dateFontSize);

		// setting message length text view size and padding to a quarter of the screen width
		int quarterWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.25 + 0.5f);
		// Rounds to the nearest pixel: a 1080-pixel-wide screen gives 1080 * 0.25 + 0.5 = 270.5,
		// cast to 270; the row's right padding uses the same width.
		messageLengthText.setWidth(quarterWidth);
		contactsListRow.setPadding(0, 0, quarterWidth, 0);

		// setting body
		titleText.setText(this.contactName);
		bodyText.setText(body);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		boolean monthFirst = sharedPreferences.getBoolean("date_format", true); // true = mmdd ; false = ddmm

		SimpleDateFormat formatter = null;

		// With month first and a 24-hour clock, 14:07 on 5 March shows as "3/05, 14:07"; day first
		// gives "05/3, 14:07".
		if (ThemeSettings.use24HourClock()) {
			if (monthFirst) {
				formatter = new SimpleDateFormat("M/dd, H:mm", Locale.UK);
			}
			else {
				formatter = new SimpleDateFormat("dd/M, H:mm", Locale.UK);
			}
		}
		else {
			if (monthFirst) {
				formatter = new SimpleDateFormat("M/dd, h:mma", Locale.UK);
			}
			else {
				formatter = new SimpleDateFormat("dd/M, h:mma", Locale.UK);
			}
		}

		if (formatter != null) {
			formatter.setTimeZone(TimeZone.getDefault());
			// The time shown is when the popup was created, not a timestamp from the extras.
			dateText.setText(formatter.format(new Date(System.currentTimeMillis())));
		}

		// Pairs with the fade-out started in onBackPressed.
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		rootView.startAnimation(animation);

	}

}
