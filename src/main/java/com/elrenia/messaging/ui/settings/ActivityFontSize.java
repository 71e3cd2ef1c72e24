/*
 * Lets the user choose eight font sizes and previews them on this screen's own labels before they
 * are stored. onCreate reads each size from the default SharedPreferences into a public int field.
 * It shows non-default values in the matching EditText, with the default as its hint, applies all
 * sizes through applyFontSizes, and only then attaches one TextWatcher per field. The public
 * static methods take the activity as an argument, so code outside it can reach the fields and
 * redraw the preview. The save button commits the eight fields under their keys, reloads
 * ThemeSettings and closes the screen.
 */
package com.elrenia.messaging.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrenia.messaging.R;

import unnamed.ClockUpdater;
import unnamed.ContactNameSizeWatcher;
import unnamed.DateMessageSizeWatcher;
import unnamed.ListItemSizeWatcher;
import unnamed.StatusMessageSizeWatcher;
import unnamed.FooterSizeWatcher;
import unnamed.SectionSubtitleSizeWatcher;
import unnamed.ButtonSectionSizeWatcher;
import unnamed.BodyMessageSizeWatcher;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;

public class ActivityFontSize extends Activity {

	private SharedPreferences prefGlobal;
	private Button saveFontSizes;
	/**
	 * Current sizes in sp, one per text role. They are public, so code outside the class can
	 * change them before refreshFontSizes redraws the preview. onCreate fills them from the
	 * preferences and onClickButtonSaveFontSizes writes them back.
	 */
	public int contactNameSize;
	public int bodyMessageSize;
	public int statusMessageSize;
	public int dateSize;
	public int sectionSubtitleSize;
	public int buttonSectionSize;
	public int listItemSize;
	public int footerSize;

	/**
	 * Turns a field's text into a size. A null Editable yields 17, an empty field yields the
	 * field's hint parsed as an int, and any value below 10 also falls back to the hint. With the
	 * hints set in onCreate, an empty body field gives 15, "8" gives 15 and "24" gives 24. Text
	 * that is not a decimal int, in the field or the hint, makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static int parseFontSize(EditText inputField, Editable input) {

		if ((input != null) && (input.toString() != null)) {
			if (input.length() == 0) {
				return Integer.valueOf(inputField.getHint().toString());
			} else {
				int selectedSize = Integer.valueOf(input.toString());

				if (selectedSize < 10) {
					return Integer.valueOf(inputField.getHint().toString());

				}
				return selectedSize;
			}
		} else {

			return 17;
		}
	}

	/**
	 * These static accessors return the activity's input fields; each returns null until onCreate
	 * has looked the views up.
	 */
	public static EditText getCustomNameInput(ActivityFontSize a) {
		return a.customNameInput;
	}

	private TextView textSettings;

	private TextView textMessaging;

	private TextView clockText;

	private TextView textCustomNames;

	private EditText customNameInput;

	private EditText bodyMessageInput;

	private TextView textBodyMessage;

	private EditText dateMessageInput;

	private TextView textStatusMessage;

	private TextView textDateMessage;

	private TextView textSectionSubtitle;

	private EditText sectionSubtitleInput;

	private EditText statusMessageInput;

	private TextView textListItem;
	private EditText listItemInput;

	private TextView textButtonSection;
	private EditText buttonSectionInput;
	private TextView textFooter;
	private EditText footerInput;

	public static EditText getBodyMessageInput(ActivityFontSize a) {
		return a.bodyMessageInput;
	}

	public static EditText getStatusMessageInput(ActivityFontSize a) {
		return a.statusMessageInput;
	}

	public static EditText getDateMessageInput(ActivityFontSize a) {
		return a.dateMessageInput;
	}

	public static EditText getSectionSubtitleInput(ActivityFontSize a) {
		return a.sectionSubtitleInput;
	}

	public static EditText getListItemInput(ActivityFontSize a) {
		return a.listItemInput;
	}

	public static EditText getSectionButtonInput(ActivityFontSize a) {
		return a.buttonSectionInput;
	}

	public static EditText getFooterInput(ActivityFontSize a) {
		return a.footerInput;
	}

	@Override
	public void onBackPressed() {
		finish();
		TransitionHelper.getInstance().applyFadeTransition(this);
	}

	/**
	 * Saves the int fields as they stand and does not re-read the EditTexts. Each key must match
	 * the one read in onCreate, and several keys differ from the field names: listItemSize is
	 * stored under font_size_context_menu_text and footerSize under font_size_small_action_button.
	 */
	public void onClickButtonSaveFontSizes(View v) {
		savePreference("font_size_contact_name", contactNameSize);
		savePreference("font_size_body_message", bodyMessageSize);
		savePreference("font_size_status_message", statusMessageSize);
		savePreference("font_size_dates", dateSize);
		savePreference("font_size_section_subtitle", sectionSubtitleSize);
		savePreference("font_size_context_section_button", buttonSectionSize);
		savePreference("font_size_context_menu_text", listItemSize);
		savePreference("font_size_small_action_button", footerSize);

		// Runs only after all eight commits have returned, because savePreference commits
		// synchronously.
		ThemeSettings.loadFontSizes();
		ThemeSettings.markReady();
		Toast.makeText(this, getString(R.string.font_sizes_saved), Toast.LENGTH_SHORT).show();

		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window background comes from the theme and is set before super.onCreate and before
		// the layout is inflated.
		getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);
		TransitionHelper.getInstance().applyFadeTransition(this);

		// Kept in a field because savePreference uses it for every write.
		prefGlobal = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		textSettings = (TextView) findViewById(R.id.text_settings);
		textMessaging = (TextView) findViewById(R.id.text_messaging);
		clockText = (TextView) findViewById(R.id.text_clock);
		textCustomNames = (TextView) findViewById(R.id.text_contact_name);
		textBodyMessage = (TextView) findViewById(R.id.text_body_message);
		textStatusMessage = (TextView) findViewById(R.id.text_status_message);
		textDateMessage = (TextView) findViewById(R.id.text_date_message);
		textSectionSubtitle = (TextView) findViewById(R.id.text_section_subtitle);
		textListItem = (TextView) findViewById(R.id.text_context_menu_text);
		textButtonSection = (TextView) findViewById(R.id.text_context_menu_button);
		textFooter = (TextView) findViewById(R.id.text_small_button_title_action);

		customNameInput = (EditText) findViewById(R.id.editTextCustomName);
		bodyMessageInput = (EditText) findViewById(R.id.editTextBodyMessage);
		statusMessageInput = (EditText) findViewById(R.id.editTextStatusMessage);
		dateMessageInput = (EditText) findViewById(R.id.editTextDateMessage);
		sectionSubtitleInput = (EditText) findViewById(R.id.editTextSectionSubtitle);
		listItemInput = (EditText) findViewById(R.id.editTextContextMenuText);
		buttonSectionInput = (EditText) findViewById(R.id.editTextContextMenuButton);
		footerInput = (EditText) findViewById(R.id.editTextSmallButtonTitleAction);

		saveFontSizes = (Button) findViewById(R.id.buttonSaveFontSizes);

		final Typeface regularFont = ThemeSettings.getRegularFont();
		final Typeface lightFont = ThemeSettings.getLightFont();

		// The title stands in for all the views here. Typefaces are set only when the title has
		// none or a font other than the regular one; if it already matches, every label, input and
		// the button keep their current typefaces.
		if ((textSettings.getTypeface() == null)
				|| !(textSettings.getTypeface().equals(regularFont))) {
			textSettings.setTypeface(regularFont);

			clockText.setTypeface(lightFont);
			textMessaging.setTypeface(lightFont);
			textCustomNames.setTypeface(lightFont);
			textBodyMessage.setTypeface(lightFont);
			textStatusMessage.setTypeface(lightFont);
			textDateMessage.setTypeface(lightFont);
			textSectionSubtitle.setTypeface(lightFont);
			textButtonSection.setTypeface(lightFont);
			textListItem.setTypeface(lightFont);
			textFooter.setTypeface(lightFont);

			customNameInput.setTypeface(regularFont);
			bodyMessageInput.setTypeface(regularFont);
			statusMessageInput.setTypeface(regularFont);
			dateMessageInput.setTypeface(regularFont);
			sectionSubtitleInput.setTypeface(regularFont);
			listItemInput.setTypeface(regularFont);
			buttonSectionInput.setTypeface(regularFont);
			footerInput.setTypeface(regularFont);

			saveFontSizes.setTypeface(regularFont);

		}

		/**
		 * Text and button colors
		 */

		final ColorStateList textColors = ThemeSettings.primaryTextColors;

		// Colours are applied on every create, unlike the typefaces above. The inputs get no
		// colour here, and the save button takes the button colours and selector instead.
		textSettings.setTextColor(textColors);
		textMessaging.setTextColor(textColors);
		clockText.setTextColor(textColors);
		textCustomNames.setTextColor(textColors);
		textBodyMessage.setTextColor(textColors);
		textStatusMessage.setTextColor(textColors);
		textDateMessage.setTextColor(textColors);
		textSectionSubtitle.setTextColor(textColors);
		textButtonSection.setTextColor(textColors);
		textListItem.setTextColor(textColors);
		textFooter.setTextColor(textColors);

		saveFontSizes.setTextColor(ThemeSettings.buttonTextColors);
		saveFontSizes.setBackgroundResource(ThemeSettings.buttonSelector);

		/**
		 * Settings of the Clock
		 */

		boolean fullscreen;

		// The fullscreen preference, false by default, adds one window flag and clears the other,
		// so the two are never set together. The clock shows only in fullscreen, where the status
		// bar is hidden.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("fullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			fullscreen = true;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullscreen = false;

		}
		if (!fullscreen) {
			clockText.setVisibility(View.GONE);
		}

		/**
		 * Restore SharedPreferences
		 */

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Stored sizes; the defaults are shown as hints in the EditText fields
		contactNameSize = preferences.getInt("font_size_contact_name", 30);
		bodyMessageSize = preferences.getInt("font_size_body_message", 15);
		statusMessageSize = preferences.getInt("font_size_status_message", 12);
		dateSize = preferences.getInt("font_size_dates", 13);
		sectionSubtitleSize = preferences.getInt("font_size_section_subtitle", 44);
		buttonSectionSize = preferences.getInt("font_size_context_section_button", 17);
		listItemSize = preferences.getInt("font_size_context_menu_text", 23);
		footerSize = preferences.getInt("font_size_small_action_button", 10);

		// Each hint must hold the same number as its getInt default above. parseFontSize falls
		// back to the hint for an empty field, so clearing a field restores the default size.
		customNameInput.setHint("30");
		bodyMessageInput.setHint("15");
		statusMessageInput.setHint("12");
		dateMessageInput.setHint("13");
		sectionSubtitleInput.setHint("44");
		buttonSectionInput.setHint("17");
		listItemInput.setHint("23");
		footerInput.setHint("10");

		// Only sizes that differ from their default are written as text, so a default shows as an
		// empty field with its hint. For example, a stored body size of 15 leaves the field empty,
		// while 18 puts "18" in it.
		if (contactNameSize != 30)
			customNameInput.setText(String.valueOf(contactNameSize));
		if (bodyMessageSize != 15)
			bodyMessageInput.setText(String.valueOf(bodyMessageSize));
		if (statusMessageSize != 12)
			statusMessageInput.setText(String.valueOf(statusMessageSize));
		if (dateSize != 13)
			dateMessageInput.setText(String.valueOf(dateSize));
		if (sectionSubtitleSize != 44)
			sectionSubtitleInput.setText(String.valueOf(sectionSubtitleSize));
		if (buttonSectionSize != 17)
			buttonSectionInput.setText(String.valueOf(buttonSectionSize));
		if (listItemSize != 23)
			listItemInput.setText(String.valueOf(listItemSize));
		if (footerSize != 10)
			footerInput.setText(String.valueOf(footerSize));

		// Previews the stored sizes once, before any watcher is attached.
		applyFontSizes();

		/**
		 * TextWatchers
		 */
		contactNameWatcher = new ContactNameSizeWatcher(this);
		bodyMessageWatcher = new BodyMessageSizeWatcher(this);
		statusMessageWatcher = new StatusMessageSizeWatcher(this);
		dateMessageWatcher = new DateMessageSizeWatcher(this);
		sectionSubtitleWatcher = new SectionSubtitleSizeWatcher(this);
		buttonSectionWatcher = new ButtonSectionSizeWatcher(this);
		listItemWatcher = new ListItemSizeWatcher(this);
		footerWatcher = new FooterSizeWatcher(this);

		// Listeners are attached only after the setText calls above; a TextWatcher added earlier
		// would fire once for each restored value.
		customNameInput.addTextChangedListener(contactNameWatcher);
		bodyMessageInput.addTextChangedListener(bodyMessageWatcher);
		statusMessageInput.addTextChangedListener(statusMessageWatcher);
		dateMessageInput.addTextChangedListener(dateMessageWatcher);
		sectionSubtitleInput.addTextChangedListener(sectionSubtitleWatcher);
		buttonSectionInput.addTextChangedListener(buttonSectionWatcher);
		listItemInput.addTextChangedListener(listItemWatcher);
		footerInput.addTextChangedListener(footerWatcher);
	}

	@Override
	protected void onPause() {
		// The clock view is handed to the shared ClockUpdater in onResume and cleared here, so it
		// holds this activity's view only between onResume and onPause.
		ClockUpdater.getInstance(this).clearClockView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClockUpdater.getInstance(this).setClockView(clockText);
	}

	/**
	 * Each preview label takes the size of the role it names. The title uses the body size, the
	 * heading the section subtitle size, the clock the date size, all eight inputs the body size
	 * and the save button the section button size. Changing bodyMessageSize therefore also resizes
	 * the title and every input.
	 */
	private void applyFontSizes() {
		textSettings.setTextSize(bodyMessageSize);
		textMessaging.setTextSize(sectionSubtitleSize);
		clockText.setTextSize(dateSize);
		textCustomNames.setTextSize(contactNameSize);
		textBodyMessage.setTextSize(bodyMessageSize);
		textStatusMessage.setTextSize(statusMessageSize);
		textDateMessage.setTextSize(dateSize);
		textSectionSubtitle.setTextSize(sectionSubtitleSize);
		textButtonSection.setTextSize(buttonSectionSize);
		textListItem.setTextSize(listItemSize);
		textFooter.setTextSize(footerSize);

		customNameInput.setTextSize(bodyMessageSize);
		bodyMessageInput.setTextSize(bodyMessageSize);
		statusMessageInput.setTextSize(bodyMessageSize);
		dateMessageInput.setTextSize(bodyMessageSize);
		sectionSubtitleInput.setTextSize(bodyMessageSize);
		buttonSectionInput.setTextSize(bodyMessageSize);
		listItemInput.setTextSize(bodyMessageSize);
		footerInput.setTextSize(bodyMessageSize);

		saveFontSizes.setTextSize(buttonSectionSize);
	}

	/**
	 * Each call opens its own editor and commits synchronously on the calling thread, so saving
	 * eight sizes makes eight separate writes.
	 */
	private void savePreference(String key, int value) {
		SharedPreferences.Editor settingsEditor = prefGlobal.edit();
		settingsEditor.putInt(key, value);
		settingsEditor.commit();
	}

	/**
	 * Each watcher is kept in a field after being created and attached in onCreate.
	 */
	private TextWatcher contactNameWatcher;
	private TextWatcher bodyMessageWatcher;
	private TextWatcher statusMessageWatcher;
	private TextWatcher dateMessageWatcher;
	private TextWatcher sectionSubtitleWatcher;
	private TextWatcher listItemWatcher;
	private TextWatcher buttonSectionWatcher;
	private TextWatcher footerWatcher;

	/**
	 * Redraws the preview from the current int fields only. It does not re-read the EditTexts, so
	 * the fields must be updated first.
	 */
	public static void refreshFontSizes(ActivityFontSize a) {
		a.applyFontSizes();
	}

}
