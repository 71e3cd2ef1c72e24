/*
 * Lists selectable colors and saves the chosen one for one of three targets, picked by the
 * intent's "from" extra: the LED color, the accent color or the incoming message bubble color.
 * onCreate builds colorItems from two parallel resource arrays plus theme-dependent extras and
 * hands them with the current color to AccentColorAdapter. onListItemClick maps the tapped
 * position back to colorItems, writes the preferences and closes. Accent and bubble changes
 * require loadPurchase data whose first entry, hashed with salt, equals the second; otherwise a
 * donate message is shown.
 */
package com.elrenia.messaging.ui.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import com.elrenia.messaging.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccentColorAdapter;
import unnamed.ClockUpdater;
import unnamed.ThemeSettings;
import unnamed.TransitionHelper;

public class ActivityThemeAccentColor extends ListActivity {
	private TextView clockText;
	private TextView accentsTitle;
	/**
	 * Stays in accent mode when the intent has no "from" extra or an unknown value.
	 */
	private int sourceMode = 2; // 1 = led, 2 = accent, 3 = incoming message bubble
	private SharedPreferences preferences;
	private boolean clockEnabled;
	/**
	 * Rows are maps with "colorname" (display string) and "color" (color resource id);
	 * onListItemClick uses list positions as indexes into this list, so the adapter rows must keep
	 * its order.
	 */
	private ArrayList colorItems;

	/**
	 * colorNameIds and colorIds are parallel: entry i of each gives the name and color of one row,
	 * so both must keep the same length and order, since the loop reads colorIds using the length
	 * of colorNameIds.
	 */
	private int colorNameIds[] = { R.string.amber, R.string.brown, R.string.cobalt, R.string.crimson, R.string.cyan,
			R.string.magenta, R.string.lime, R.string.indigo, R.string.green, R.string.emerald, R.string.mauve, R.string.olive, 
			R.string.orange, R.string.pink, R.string.red , R.string.sienna, R.string.steel, R.string.teal, R.string.purple, R.string.yellow, R.string.blue };
	private int colorIds[] = { R.color.amber, R.color.brown, R.color.cobalt, R.color.crimson, R.color.cyan, R.color.magenta, 
			R.color.lime, R.color.indigo, R.color.green, R.color.emerald, R.color.mauve, R.color.olive, R.color.orange, 
			R.color.pink, R.color.red, R.color.sienna, R.color.steel, R.color.teal, R.color.purple, R.color.yellow, R.color.blue };

	@Override
	public void onBackPressed() {
		finish();
		TransitionHelper.getInstance().applyFadeTransition(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(ThemeSettings.themeId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accent_color);
		TransitionHelper.getInstance().applyFadeTransition(this);

		clockEnabled = ActivitySettings.applyFullScreen(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null) {
			String fromSettings = getIntent().getExtras().getString("from");
			
			if ("led".equals(fromSettings))
				sourceMode = 1;
			else if ("incoming_message_bubble".equals(fromSettings))
				sourceMode = 3;
		}

		clockText = (TextView) findViewById(R.id.text_clock);
		accentsTitle = (TextView) this.findViewById(R.id.text_accents);

		Typeface regularFont = ThemeSettings.getRegularFont(); // regular font
		Typeface lightFont = ThemeSettings.getLightFont(); // light font

		if (clockText.getTypeface() == null
				|| !clockText.getTypeface().equals(lightFont)) {
			clockText.setTypeface(lightFont);
			accentsTitle.setTypeface(regularFont);
		}

		Resources res = this.getResources();

		colorItems = new ArrayList();
		for (int i = 0; i < colorNameIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("colorname", res.getString(colorNameIds[i]));
			map.put("color", colorIds[i]);
			colorItems.add(map);
		}

		// A dark theme adds white in every mode, a light theme adds black only for accent and
		// bubble, and grey always comes last; a dark theme gives 21 + white + grey = 23 rows, and
		// a light theme in LED mode gives 21 + grey = 22.
		String theme = PreferenceManager.getDefaultSharedPreferences(
				this.getApplicationContext()).getString("theme", "dark");
		if ("dark".equals(theme)) {
			HashMap<String, Object> mapWhite = new HashMap<String, Object>();
			mapWhite.put("colorname", res.getString(R.string.white));
			mapWhite.put("color", android.R.color.white);
			colorItems.add(mapWhite);
		} else if ("light".equals(theme) && (sourceMode == 2 || sourceMode == 3)) {
			HashMap<String, Object> mapBlack = new HashMap<String, Object>();
			mapBlack.put("colorname", res.getString(R.string.black));
			mapBlack.put("color", android.R.color.black);
			colorItems.add(mapBlack);
		}
		HashMap<String, Object> mapGrey = new HashMap<String, Object>();
		mapGrey.put("colorname", res.getString(R.string.grey));
		mapGrey.put("color", R.color.grey);
		colorItems.add(mapGrey);

		String[] from = { "color", "colorname" };
		int[] to = { R.id.accent_color_list_color, R.id.accent_color_list_text };

		// The current color is a resolved color int: the accent itself, or for LED and bubble the
		// stored color, falling back to the accent.
		int currentColor = ThemeSettings.accentColor;
		
		switch (sourceMode) {
			case 1:
				currentColor = preferences.getInt("led_color",
						currentColor);
				break;
			case 3:
				currentColor = preferences.getInt("incoming_message_bubble_color",
						currentColor);
				break;
		}

		AccentColorAdapter adapter = new AccentColorAdapter(this, colorItems,
				from, to, currentColor);
		this.getListView().setAdapter(adapter);

		// Accent mode keeps the title set in the layout.
		switch (sourceMode) {
			case 1:
				accentsTitle.setText(R.string.led_color);
				break;
			case 3:
				accentsTitle.setText(R.string.incoming_message_bubble_color);
				break;
		}

		// load animation
		Context context = getApplicationContext();
		LayoutAnimationController animation = 
				AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fade_in_listview);
		this.getListView().setLayoutAnimation(animation);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes colorItems directly because the adapter was built from the same
		// list.
		HashMap map = (HashMap) colorItems.get(position);
		int colorRid = (Integer) map.get("color");
		SharedPreferences.Editor editor = preferences.edit();
		// LED and bubble store the resolved color int, while accent stores the resource id that
		// ActivityTheme passes to setImageResource; only the accent case also updates
		// ThemeSettings.accentColor.
		String[] accentData = null;
		
		// save new color value
		switch (sourceMode) {
		case 1:
			editor.putInt("led_color",
					getResources().getColor(colorRid));
			break;
		case 2:
			accentData = ThemeSettings.getHelper().loadPurchase();
			// Without purchase data, or when the salted hash of its first entry differs from its
			// second, nothing is put, so the commit below writes no change before the screen
			// closes.
			if (accentData == null
					|| !ThemeSettings.hashWithSalt(accentData[0]).equals(accentData[1])) {
				ThemeSettings.showDonateMessage(this);
				break;
			}

			editor.putInt("accent_color",
					colorRid);
			editor.putString("accent_color_name",
					(String) map.get("colorname"));
			ThemeSettings.accentColor = getResources().getColor(
					colorRid);

			// markReady runs for accent and bubble changes but not for the LED color.
			ThemeSettings.markReady();
			break;
		case 3:
			accentData = ThemeSettings.getHelper().loadPurchase();
			if (accentData == null
					|| !ThemeSettings.hashWithSalt(accentData[0]).equals(accentData[1])) {
				ThemeSettings.showDonateMessage(this);
				break;
			}
			editor.putInt("incoming_message_bubble_color",
					getResources().getColor(colorRid));
			editor.putString("incoming_message_bubble_color_name",
					(String) map.get("colorname"));
			ThemeSettings.markReady();
			break;
		}
		editor.commit();
		finish();
	}

	@Override
	protected void onPause() {
		ClockUpdater.getInstance(this).clearClockView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClockUpdater.getInstance(this).setClockView(clockText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Colors and sizes are applied again from the shared ThemeSettings values on every start,
		// and the clock stays hidden when applyFullScreen returned false in onCreate.
		clockText.setTextColor(ThemeSettings.primaryTextColors);
		clockText.setTextSize(ThemeSettings.dateFontSize);
		accentsTitle.setTextColor(ThemeSettings.primaryTextColors);
		accentsTitle.setTextSize(ThemeSettings.bodyFontSize);

		getListView().setCacheColorHint(
				getResources().getColor(ThemeSettings.themeId));
		
		if (!clockEnabled)
			clockText.setVisibility(View.GONE);
	}
}
