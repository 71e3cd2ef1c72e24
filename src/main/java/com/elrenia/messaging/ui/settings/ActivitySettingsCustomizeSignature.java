/*
 * Edits signatures: one generic signature in the first row plus any number of rows tied to a
 * contact. signatureTextInputs and contactNames run in parallel: input i sits in parenLayout child
 * i + 2 and, for i >= 1, its contact name is contactNames[i - 1]. onCreate registers the generic
 * input, then loadSignatures either migrates a signature from the default preferences or rebuilds
 * the rows from the ContactCache store. The plus and remove buttons add or drop the last row, and
 * onActivityResult names a row after a contact is picked. onStop replaces the whole store with the
 * non-empty rows.
 */
package com.elrenia.messaging.ui.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactCache;
import unnamed.ContactPickListener;
import unnamed.NamedValuePair;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;

public class ActivitySettingsCustomizeSignature extends Activity {

	private TextView textTitle;

	private TextView signatureTitle;

	private TextView clockText;

	private LinearLayout parenLayout;

	private TextView genericSignatureText;

	private TextView contactSignatureText;

	private Button buttonPlus;

	private Button buttonRemove;

	/**
	 * Holds the EditText of each row in screen order; index 0 is the generic row from the layout.
	 */
	private List signatureTextInputs;

	/**
	 * Holds contact display names for rows 1 upward, so the list can be shorter than the number of
	 * contact rows while a row has no contact chosen.
	 */
	private List contactNames;

	/**
	 * Returns the live list itself, so changes made through it reach the rows that onStop saves.
	 */
	public static List getSignatureInputs(
			ActivitySettingsCustomizeSignature a) {
		return a.signatureTextInputs;
	}

	private void loadSignatures() {
		SharedPreferences prefDefault = PreferenceManager
				.getDefaultSharedPreferences(this);
		String oldSignature = prefDefault.getString("signature", "");

		// A non-empty signature under the old preference key goes into the generic row and the key
		// is removed. On that pass the store is not read, and the text reaches the store only when
		// onStop saves.
		if (!TextUtils.isEmpty(oldSignature)) {
			((EditText) signatureTextInputs.get(0)).setText(oldSignature);
			// migrate the old generic signature to new db structure
			SharedPreferences.Editor editor = prefDefault.edit();
			editor.remove("signature");
			editor.commit();
		} else {

			NamedValuePair[] pairs = signatureStore.getSignatures();
			if (pairs != null) {
				for (int i = 0, size = pairs.length; i < size; i++) {
					// A pair with an empty name fills the input at its own index. Any other pair
					// gets a new row, its text and its name, which is appended to contactNames and
					// shown on the row's label.
					if ("".equals(pairs[i].name)) {
						((EditText) signatureTextInputs.get(i))
								.setText(pairs[i].value);
					} else {
						addSignatureRow();
						int row = signatureTextInputs.size() - 1;
						((EditText) signatureTextInputs.get(row))
								.setText(pairs[i].value);
						contactNames.add(pairs[i].name);

						// New rows are inserted just before the last child, so the row just added
						// is child row + 2.
						View child = parenLayout.getChildAt(row + 2);
						TextView contactNameTextView = (TextView) child
								.findViewById(R.id.textContact);
						contactNameTextView.setText(pairs[i].name);
					}
				}
			}
		}
	}

	/**
	 * Both fonts are read from ThemeSettings when the activity object is built, before onCreate
	 * runs.
	 */
	private Typeface lightFont = ThemeSettings.getLightFont();
	private Typeface regularFont = ThemeSettings.getRegularFont();

	/**
	 * Restyles every input each time it is called, not only new ones; on older rows it sets the
	 * same values again.
	 */
	private void applyTextStyle() {

		int bodyTextSize = ThemeSettings.bodyFontSize;

		for (EditText child : (List<EditText>) signatureTextInputs) {
			child.setTypeface(lightFont);
			child.setTextSize(bodyTextSize);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is used as the row number: the name goes to contactNames[requestCode - 1]
		// and the label to parenLayout child requestCode + 2. For example, code 2 updates
		// contactNames[1] and child 4. The contact id is the last path segment of the returned
		// URI, looked up by _ID for its DISPLAY_NAME.
		if (data != null) {
			String contactId = data.getData().getLastPathSegment();

			Uri uri = ContactsContract.Contacts.CONTENT_URI;

			Cursor cursor = getContentResolver().query(uri,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME },
					ContactsContract.Contacts._ID + " = ?",
					new String[] { contactId }, null);

			String contactName = null;
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						contactName = cursor.getString(0);
						// A row that already has a name gets the new one in its place.
						if (contactNames.size() >= requestCode)
							contactNames.set(requestCode - 1, contactName);
						else
							contactNames.add(contactName);
					}
				} finally {
					cursor.close();
				}
			}

			// The label changes only when the lookup found a contact; otherwise the row keeps its
			// earlier text.
			if (contactName != null) {
				View child = parenLayout.getChildAt(requestCode + 2);
				TextView contactNameTextView = (TextView) child
						.findViewById(R.id.textContact);
				contactNameTextView.setText(contactName);
			}

		}
	}

	/**
	 * Inflates a row with no parent and appends its input to signatureTextInputs. It gives the
	 * row's contact label a ContactPickListener for this activity and inserts the view before
	 * parenLayout's last child, which stays at the end.
	 */
	private void addSignatureRow() {
		View addSignatureParent = getLayoutInflater().inflate(
				R.layout.activity_signature_customize_new_item, null);
		EditText signatureInput = (EditText) (addSignatureParent
				.findViewById(R.id.input_text_signature));
		// All signature fields share one id, so the screen reloads them from the store instead
		// of restoring their text by id.
		signatureInput.setSaveEnabled(false);
		signatureTextInputs.add(signatureInput);

		applyTextStyle();

		ColorStateList textStates = ThemeSettings.primaryTextColors;
		int contactNameTextSize = ThemeSettings.contactNameFontSize;

		TextView contactNameTextView = (TextView) addSignatureParent
				.findViewById(R.id.textContact);
		contactNameTextView.setTypeface(lightFont);
		contactNameTextView.setTextColor(textStates);
		contactNameTextView.setTextSize(contactNameTextSize);
		contactNameTextView.setOnClickListener(new ContactPickListener(this));

		// With only the generic row the layout has four children, so the first new row goes in at
		// index 3 and the trailing child moves to index 4.
		int addSignatureIndex = parenLayout.getChildCount() - 1;
		parenLayout.addView(addSignatureParent, addSignatureIndex);

		addSignatureParent.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), android.R.anim.fade_in));
	}

	private String contactLabel;
	private ContactCache signatureStore;

	@Override
	public void onBackPressed() {
		finish();
		TransitionHelper.getInstance().applyFadeTransition(this);
	}

	public void onClickPlus(View v) {

		int childCount = parenLayout.getChildCount();
		// Four children means no contact rows yet, so a row is added at once. Otherwise a row is
		// added only when the last one has both a chosen contact and some text; a last row still
		// showing the contactLabel text, or with an empty signature, blocks a new row.
		if (childCount == 4) {
			addSignatureRow();
		} else {

			// The last child is the trailing view, so childCount - 2 is the last signature row.
			int lastSignatureRow = childCount - 2;
			View lastSignatureLayout = parenLayout
					.getChildAt(lastSignatureRow);

			// Get the text/contact from the last signature row
			String lastSignatureContact = ((TextView) lastSignatureLayout
					.findViewById(R.id.textContact)).getText().toString();
			String lastSignatureText = ((EditText) lastSignatureLayout
					.findViewById(R.id.input_text_signature)).getText()
					.toString();

			boolean isSignatureEmpty = contactLabel.equals(lastSignatureContact)
					|| TextUtils.isEmpty(lastSignatureText);

			if (!isSignatureEmpty) {
				addSignatureRow();
			}
		}

	}

	public void onClickRemove(View v) {
		int textInputsCount = signatureTextInputs.size();
		// The generic row at index 0 is never removed.
		if (textInputsCount > 1) {
			signatureTextInputs.remove(textInputsCount - 1);
			// Row i's name is contactNames[i - 1], so the removed last row's name is dropped when
			// it has one, and does not stay behind for a later row.
			if (contactNames.size() == textInputsCount - 1)
				contactNames.remove(textInputsCount - 2);

			// Drops the view of the last signature row, just before the trailing child, in step
			// with the input removed above.
			parenLayout.removeViewAt(parenLayout.getChildCount() - 2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_customize);
		TransitionHelper.getInstance().applyFadeTransition(this);

		// contactLabel and signatureStore are set here, before loadSignatures and the plus button
		// use them.
		contactLabel = getResources().getString(R.string.contact);

		signatureStore = ContactCache.getInstance(getApplicationContext());

		parenLayout = (LinearLayout) findViewById(R.id.parenLayout);

		clockText = (TextView) findViewById(R.id.text_clock);
		textTitle = (TextView) findViewById(R.id.textSettings);

		signatureTitle = (TextView) findViewById(R.id.textTone);
		genericSignatureText = (TextView) findViewById(R.id.textGenericToneIs);
		contactSignatureText = (TextView) findViewById(R.id.textToneByContact);
		buttonPlus = (Button) findViewById(R.id.buttonPlus);
		buttonRemove = (Button) findViewById(R.id.buttonRemove);

		signatureTextInputs = new ArrayList();
		contactNames = new ArrayList();
		// The generic input comes from the layout itself and becomes index 0. Like added rows, it
		// has state saving turned off, because its text comes from loadSignatures and is written
		// by onStop.
		EditText signatureInput = (EditText) (this
				.findViewById(R.id.input_text_signature));
		signatureInput.setSaveEnabled(false);
		signatureTextInputs.add(signatureInput);

		textTitle.setTypeface(regularFont);

		clockText.setTypeface(lightFont);
		signatureTitle.setTypeface(lightFont);
		genericSignatureText.setTypeface(lightFont);
		contactSignatureText.setTypeface(lightFont);
		buttonPlus.setTypeface(regularFont);
		buttonRemove.setTypeface(regularFont);

		/**
		 * TEXT COLORS AND BUTTON COLORS
		 */

		final ColorStateList textColors = ThemeSettings.primaryTextColors;
		final int buttonSelector = ThemeSettings.buttonSelector;
		final ColorStateList buttonColors = ThemeSettings.buttonTextColors;

		clockText.setTextColor(textColors);
		textTitle.setTextColor(textColors);
		signatureTitle.setTextColor(textColors);
		genericSignatureText.setTextColor(textColors);
		contactSignatureText.setTextColor(textColors);
		buttonPlus.setTextColor(buttonColors);
		buttonRemove.setTextColor(buttonColors);

		buttonPlus.setBackgroundResource(buttonSelector);
		buttonRemove.setBackgroundResource(buttonSelector);

		int titleTextSize = ThemeSettings.bodyFontSize;
		int smallButtonTextSize = ThemeSettings.smallActionFontSize;

		clockText.setTextSize(ThemeSettings.dateFontSize);
		textTitle.setTextSize(titleTextSize);
		signatureTitle.setTextSize(ThemeSettings.sectionSubtitleFontSize);
		genericSignatureText.setTextSize(titleTextSize);
		contactSignatureText.setTextSize(titleTextSize);
		buttonPlus.setTextSize(smallButtonTextSize);
		buttonRemove.setTextSize(smallButtonTextSize);

		// Styles the generic input; rows added later by loadSignatures style themselves inside
		// addSignatureRow.
		applyTextStyle();

		/**
		 * RESTORE SHARED PREFERENCES
		 */

		loadSignatures();
		/**
		 * Clock Settings
		 */

		boolean fullscreen;

		SharedPreferences prefGlobal = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Uses the same fullscreen rule as the font size screen: one flag is set, the other is
		// cleared, and the clock is hidden outside fullscreen.
		if (prefGlobal.getBoolean("fullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			fullscreen = true;
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullscreen = false;

		}
		if (!fullscreen) {
			clockText.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStop() {
		// Rewrites the store on every stop. All signatures are deleted first, each non-empty input
		// becomes one ContentValues with its signature, and the batch is saved only if it has any
		// entries. Empty rows are dropped, so clearing every field leaves the store empty.
		int inputCount = signatureTextInputs.size();
		int contactCount = contactNames.size();

		signatureStore.deleteSignatures();
		ArrayList signatures = new ArrayList();
		for (int i = 0; i < inputCount; i++) {
			String signature = ((EditText) signatureTextInputs.get(i)).getText()
					.toString();

			if (!TextUtils.isEmpty(signature)) {
				ContentValues values = new ContentValues();
				if (i == 0) {
					// i = 0 is the generic signature
					values.put("display_name", "");
				} else if (contactCount >= i) {
					values.put("display_name", (String) contactNames.get(i
							- 1));
				}

				values.put("signature", signature);

				signatures.add(values);
			}
		}

		if (signatures.size() > 0)
			signatureStore.saveSignatures(signatures);

		super.onStop();
	}

}
