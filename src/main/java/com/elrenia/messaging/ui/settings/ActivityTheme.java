/*
 * Shows and edits the messaging app's theme settings: dark or light background, accent color,
 * automatic dark bubbles and the incoming-bubble color mode. onCreate binds the views and sets
 * click listeners from the unnamed package, then runs applyTheme, which sets colors, sizes and the
 * description text from the static ThemeSettings state, and then loadPreferences, which puts the
 * stored values into the views. Toggle state lives both in fields and in the default
 * SharedPreferences, and applyToggleState writes the fields back before restyling. The public
 * static methods give code outside the class access to private fields and methods. onStart
 * reapplies everything when ThemeSettings.fontsReady is set.
 */
package com.elrenia.messaging.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.messaging.R;

import unnamed.AccentColorClickListener;
import unnamed.ClockUpdater;
import unnamed.DarkThemeClickListener;
import unnamed.LightThemeClickListener;
import unnamed.ThemeBubbleAccentSpan;
import unnamed.BubbleColorModeSpan;
import unnamed.BubbleDefaultModeListener;
import unnamed.BubbleAutoDarkModeListener;
import unnamed.ThemePreviewClickListener;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;

public class ActivityTheme extends Activity {

	// controls
	private TextView settingsTitle;
	private TextView themeTitle;
	private TextView clockText;
	private TextView themeDescription;
	private TextView selectedThemeText;
	private TextView darkThemeText;
	private TextView lightThemeText;
	private TextView backgroundText;
	private TextView accentText;
	private TextView selectedAccentText;
	private TextView autoDarkText;
	private TextView autoDarkToggle;
	private TextView incomingBubbleText;
	private TextView incomingBubbleDefaultText;
	private ImageView accentImage;
	private View backgroundLayout;
	private View backgroundSelectedLayout;
	private View accentLayout;

	/**
	 * Default shared preferences of the application context, assigned in onCreate; every load,
	 * save and accessor here goes through it, so none of them may run before onCreate.
	 */
	private SharedPreferences preferences;
	/**
	 * Result of ThemeSettings.getHelper().loadPurchase(), read once in onCreate and only handed
	 * out by getAccentNames; this class never inspects its contents.
	 */
	private String[] accentNames;
	/**
	 * In-memory copies of the three toggle preferences: loadPreferences fills them and
	 * applyToggleState persists them, so a static setter such as setAutoDark has no visible or
	 * stored effect until updateToggles runs.
	 */
	private boolean autoDark;
	private boolean incomingBubbleColorOn;
	private boolean incomingBubbleDefault;

	// load theme / color preferences
	private void loadPreferences() {
		// A missing key counts as "dark"; any stored value other than "dark" or "light" leaves the
		// selected-theme label as it was.
		String theme = preferences.getString("theme", "dark");
		if ("dark".equals(theme)) {
			selectedThemeText.setText(R.string.dark);
		} else if ("light".equals(theme)) {
			selectedThemeText.setText(R.string.light);
		}
		// accent_color holds a color resource id rather than a resolved color, which is why it
		// goes to setImageResource; the default is the blue resource.
		selectedAccentText.setText(preferences.getString(
				"accent_color_name", getResources().getString(R.string.blue)));
		accentImage.setImageResource(preferences.getInt("accent_color", R.color.blue));
		
		autoDark = preferences.getBoolean("autodark", false);
		incomingBubbleColorOn = preferences.getBoolean(
				"incoming_message_bubble_color_on_off", false);
		incomingBubbleDefault = preferences.getBoolean(
				"incoming_message_bubble_color_default_on_off", false);
		
		// When none of the three flags is set, the default bubble mode is switched on, and
		// applyToggleState below persists it; a fresh install reads false, false, false and ends
		// with incoming_message_bubble_color_default_on_off saved as true.
		if (!autoDark && !incomingBubbleColorOn && !incomingBubbleDefault)
			incomingBubbleDefault = true;
			
		applyToggleState();
		
		// Rebuilt on every load so the link text matches the bubble color name currently saved.
		setupBubbleLink(incomingBubbleText);
	}
	
	/**
	 * Builds the tappable sentence for the incoming bubble option: the mask is formatted with the
	 * saved color name, the text before the name gets a BubbleColorModeSpan and the name itself a
	 * ThemeBubbleAccentSpan carrying the saved bubble color. Both ranges come from
	 * indexOf(colorName), so they depend on the name appearing in the formatted text; for a name
	 * of length 4 found at index 15, the spans cover 0 to 15 and 15 to 19.
	 */
	private void setupBubbleLink(TextView bubbleText) {
		bubbleText.setMovementMethod(LinkMovementMethod.getInstance());
		
		String linkMask = getResources().getString(
				R.string.i_would_rather_have_this);
		
		String colorName = preferences.getString(
				"incoming_message_bubble_color_name",
				getResources().getString(R.string.blue));
		String link = String.format(linkMask, colorName);
		
		SpannableStringBuilder linkSpanBuilder = new SpannableStringBuilder();
		linkSpanBuilder.append(link);
		linkSpanBuilder.setSpan(new BubbleColorModeSpan(this, this,
				ThemeSettings.baseColor), 0, link.indexOf(colorName),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int bubbleColor = preferences.getInt(
				"incoming_message_bubble_color",
				getResources().getInteger(R.color.blue));
		linkSpanBuilder.setSpan(new ThemeBubbleAccentSpan(this, this,
				bubbleColor), link.indexOf(colorName), link.indexOf(colorName)
				+ colorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bubbleText.setText(linkSpanBuilder);
		
		bubbleText.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops a tapped span from flashing a selection color.
		bubbleText.setHighlightColor(Color.TRANSPARENT);
	}

	/**
	 * Selected options use the regular font and unselected ones the light font, so the typeface
	 * and the text color together show each toggle's state.
	 */
	private static void applyTypeface(TextView textView, boolean selected) {
		if (selected) {
			// use regular typeface (font) for selected item
			textView.setTypeface(ThemeSettings.getRegularFont());
		} else {
			// use light typeface
			textView.setTypeface(ThemeSettings.getLightFont());
		}
	}

	/**
	 * Setters such as setAutoDark only change a field; this call is what persists the new value
	 * and restyles the toggles.
	 */
	public static void updateToggles(ActivityTheme activity) {
		activity.applyToggleState();
	}

	public static void updateBubbleLink(ActivityTheme activity, TextView bubbleText) {
		activity.setupBubbleLink(bubbleText);
	}

	// keep new accent color
	public static void saveAccentColor(ActivityTheme activity, String colorName,
			int accentColorRid) {
		// Saves the resource id together with its display name, then resolves the id into a color
		// int for the shared ThemeSettings.accentColor that the restyling code reads.
		SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putInt("accent_color", accentColorRid);
		editor.putString("accent_color_name", colorName);
		editor.commit();
		
		ThemeSettings.accentColor = activity.getResources().getColor(
				accentColorRid);

		ThemeSettings.markReady();
		// Reloading refreshes the accent label, the image and the toggle colors, but not
		// applyTheme's description text, which keeps the old accent until reapplyTheme runs.
		activity.loadPreferences();
	}
	
	// store a string preference
	public static void saveString(
			ActivityTheme activity, String key, String value) {
		SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setIncomingBubbleColorOn(ActivityTheme activity, boolean value) {
		activity.incomingBubbleColorOn = value;
	}

	// store a boolean preference
	private void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static View getBackgroundLayout(ActivityTheme activity) {
		return activity.backgroundLayout;
	}

	// apply toggle state
	private void applyToggleState() {
		// All three flags are written first so the stored state matches what is drawn, including
		// the default chosen in loadPreferences.
		saveBoolean("autodark", autoDark);
		saveBoolean("incoming_message_bubble_color_default_on_off",
				incomingBubbleDefault);
		saveBoolean("incoming_message_bubble_color_on_off",
				incomingBubbleColorOn);

		applyTypeface(autoDarkToggle, autoDark);
		applyTypeface(incomingBubbleDefaultText, incomingBubbleDefault);
		applyTypeface(incomingBubbleText, incomingBubbleColorOn);

		// An enabled auto-dark toggle uses the adjusted accent color and an enabled default option
		// the raw accentColor; disabled ones fall back to the primary text colors, and
		// incomingBubbleText only changes typeface here.
		if (autoDark)
			autoDarkToggle.setTextColor(ThemeSettings
					.getAdjustedAccentColor());
		else
			autoDarkToggle.setTextColor(ThemeSettings.primaryTextColors);
		
		if (incomingBubbleDefault)
			incomingBubbleDefaultText.setTextColor(ThemeSettings.accentColor);
		else
			incomingBubbleDefaultText.setTextColor(ThemeSettings.primaryTextColors);
	}

	public static void setAutoDark(ActivityTheme activity, boolean value) {
		activity.autoDark = value;
	}

	public static View getBackgroundSelectedLayout(ActivityTheme activity) {
		return activity.backgroundSelectedLayout;
	}
	
	/**
	 * The main panel and the background selection panel replace each other, and onBackPressed
	 * checks backgroundLayout's visibility to tell which one is open.
	 */
	private void showMainPanel() {
		backgroundLayout.setVisibility(View.VISIBLE);
		backgroundSelectedLayout.setVisibility(View.GONE);
	}

	public static void setIncomingBubbleDefault(ActivityTheme activity, boolean value) {
		activity.incomingBubbleDefault = value;
	}

	public static TextView getLightThemeText(ActivityTheme activity) {
		return activity.lightThemeText;
	}

	// apply theme
	private void applyTheme() {
		// The clock is only kept when ActivitySettings.applyFullScreen returns true; nothing here
		// makes it visible again.
		if (!ActivitySettings.applyFullScreen(this))
			clockText.setVisibility(View.GONE);

		getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
		
		ColorStateList primaryColors = ThemeSettings.primaryTextColors;
		clockText.setTextColor(primaryColors);
		settingsTitle.setTextColor(primaryColors);
		themeTitle.setTextColor(primaryColors);
		themeDescription.setTextColor(primaryColors);
		// These two toggles get the primary colors here and loadPreferences then recolors the
		// enabled ones, so applyTheme must run before loadPreferences or the accent highlight is
		// lost.
		autoDarkToggle.setTextColor(primaryColors);
		incomingBubbleText.setTextColor(primaryColors);
		incomingBubbleDefaultText.setTextColor(primaryColors);
		accentLayout.setBackgroundResource(ThemeSettings.accentBackground);

		int bodyFontSize = ThemeSettings.bodyFontSize;
		int contextSectionFontSize = ThemeSettings.contextSectionFontSize;

		clockText.setTextSize(ThemeSettings.dateFontSize);
		settingsTitle.setTextSize(bodyFontSize);
		themeTitle.setTextSize(ThemeSettings.sectionSubtitleFontSize);
		themeDescription.setTextSize(bodyFontSize);
		
		autoDarkText.setTextSize(bodyFontSize);
		autoDarkToggle.setTextSize(ThemeSettings.contactNameFontSize);
		
		incomingBubbleText.setTextSize(ThemeSettings.contactNameFontSize);
		incomingBubbleDefaultText.setTextSize(ThemeSettings.contactNameFontSize);

		selectedThemeText.setTextSize(contextSectionFontSize);
		darkThemeText.setTextSize(contextSectionFontSize);
		lightThemeText.setTextSize(contextSectionFontSize);

		backgroundText.setTextSize(bodyFontSize);
		accentText.setTextSize(bodyFontSize);
		selectedAccentText.setTextSize(contextSectionFontSize);

		Resources res = getResources();
		StringBuilder builder = new StringBuilder(
				res.getString(R.string.theme_description_part_1));
		// Wraps the middle part of the description in a font tag in the accent color; toHexString
		// gives eight hex digits for an opaque color and substring(2) drops the alpha pair, so
		// 0xFF2196F3 becomes "ff2196f3" and then "2196f3".
		builder.append(
				"<font color='#"
						+ Integer.toHexString(ThemeSettings.accentColor)
								.substring(2) + "'> ").append(
				res.getString(R.string.theme_description_part_2)).append(
				" </font>").append(
				res.getString(R.string.theme_description_part_3));
		themeDescription.setText(Html.fromHtml(builder.toString()));
	}

	public static TextView getDarkThemeText(ActivityTheme activity) {
		return activity.darkThemeText;
	}

	public static void returnToMainPanel(ActivityTheme activity) {
		activity.showMainPanel();
	}

	public static String[] getAccentNames(ActivityTheme activity) {
		return activity.accentNames;
	}

	public static void reloadPreferences(ActivityTheme activity) {
		activity.loadPreferences();
	}

	public static SharedPreferences getThemePreferences(ActivityTheme activity) {
		return activity.preferences;
	}

	public static TextView getSelectedThemeText(ActivityTheme activity) {
		return activity.selectedThemeText;
	}

	public static void reapplyTheme(ActivityTheme activity) {
		activity.applyTheme();
	}

	public static TextView getIncomingBubbleText(ActivityTheme activity) {
		return activity.incomingBubbleText;
	}

	@Override
	public void onBackPressed() {
		// While the selection panel is open (background layout not visible), Back returns to the
		// main panel; otherwise the activity finishes with a fade.
		if (backgroundLayout.getVisibility() != View.VISIBLE) {
			showMainPanel(); 
		} else {
			finish();
			TransitionHelper.getInstance().applyFadeTransition(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The themed window background is set before super.onCreate and before the layout is
		// inflated.
		getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_theme);
		accentNames = ThemeSettings.getHelper().loadPurchase();
		TransitionHelper.getInstance().applyFadeTransition(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		settingsTitle = (TextView) findViewById(R.id.text_settings);
		themeTitle = (TextView) findViewById(R.id.text_theme);
		clockText = (TextView) findViewById(R.id.text_clock);
		themeDescription = (TextView) findViewById(R.id.text_theme_description);
		selectedThemeText = (TextView) findViewById(R.id.text_theme_selected);
		darkThemeText = (TextView) findViewById(R.id.text_theme_dark);
		lightThemeText = (TextView) findViewById(R.id.text_theme_light);
		backgroundText = (TextView) findViewById(R.id.text_theme_background);
		accentText = (TextView) findViewById(R.id.text_theme_accent);
		selectedAccentText = (TextView) findViewById(R.id.text_accent_selected);
		autoDarkText = (TextView) findViewById(R.id.text_setting_automatic_dark_bubble);
		autoDarkToggle = (TextView) findViewById(R.id.text_setting_automatic_dark_bubble_on_off);
		incomingBubbleText = (TextView) findViewById(R.id.text_setting_incoming_message_bubble_color);
		incomingBubbleDefaultText = (TextView) findViewById(R.id.text_setting_incoming_message_bubble_color_default);
		accentImage = (ImageView) findViewById(R.id.imageview_accent_selected);
		backgroundLayout = findViewById(R.id.linearlayout_theme_background);
		backgroundSelectedLayout = findViewById(R.id.linearlayout_theme_background_selected);
		accentLayout = findViewById(R.id.linearlayout_theme_accent);

		Typeface regularFont = ThemeSettings.getRegularFont();
		Typeface lightFont = ThemeSettings.getLightFont();

		// Fonts are assigned only when the title is not already in the regular font, which also
		// covers a null typeface; the title gets the regular font and all the other labels the
		// light one.
		if (settingsTitle.getTypeface() == null
				|| !settingsTitle.getTypeface().equals(regularFont)) {
			settingsTitle.setTypeface(regularFont);
			themeTitle.setTypeface(lightFont);
			clockText.setTypeface(lightFont);
			themeDescription.setTypeface(lightFont);
			selectedThemeText.setTypeface(lightFont);
			darkThemeText.setTypeface(lightFont);
			lightThemeText.setTypeface(lightFont);
			backgroundText.setTypeface(lightFont);
			accentText.setTypeface(lightFont);
			selectedAccentText.setTypeface(lightFont);
			autoDarkText.setTypeface(lightFont);
			autoDarkToggle.setTypeface(lightFont);
			incomingBubbleText.setTypeface(lightFont);
			incomingBubbleDefaultText.setTypeface(lightFont);
		}

		backgroundLayout
				.setOnClickListener(new ThemePreviewClickListener(this));
		darkThemeText.setOnClickListener(new DarkThemeClickListener(this));
		lightThemeText.setOnClickListener(new LightThemeClickListener(this));
		accentLayout.setOnClickListener(new AccentColorClickListener(this));
		incomingBubbleDefaultText.setOnClickListener(new BubbleDefaultModeListener(this));
		autoDarkToggle.setOnClickListener(new BubbleAutoDarkModeListener(this));
		applyTheme();
		loadPreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared clock updater drops the view while the activity is paused, and onResume
		// attaches clockText again.
		ClockUpdater.getInstance(this).clearClockView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClockUpdater.getInstance(this).setClockView(clockText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The shared flag is read and cleared at once, so one setting of it triggers at most one
		// refresh of the theme and preferences.
		boolean themeInitialized = ThemeSettings.fontsReady;
		ThemeSettings.fontsReady = false;

		if (themeInitialized) {
			applyTheme();
			loadPreferences();
		}
	}
}
