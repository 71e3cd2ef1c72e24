/*
 * Switches the app to the dark theme when the accent-name pair passes the hash check, and shows
 * the donate message otherwise. Before applying the theme it replaces colours that would vanish on
 * a dark background: a black accent becomes white, and a black incoming bubble colour is stored as
 * white along with its name. It then sets the selected-theme label, applies black through
 * ThemeSettings, reapplies the theme to the activity, saves "dark" and refreshes the bubble link
 * text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class DarkThemeClickListener implements View.OnClickListener {
	final ActivityTheme theme;

	public DarkThemeClickListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public final void onClick(final View view) {
		// The panel reset comes before the check, so it happens even when the donate message is
		// shown.
		ActivityTheme.returnToMainPanel(theme);
		// Proceeds only when the stored value matches its hash
		if (ActivityTheme.getAccentNames(theme) != null
				&& ThemeSettings.hashWithSalt(ActivityTheme.getAccentNames(theme)[0]).equals(
				ActivityTheme.getAccentNames(theme)[1])) {
			Resources res = theme.getResources();
			int accent = ThemeSettings.accentColor;
			if (accent == res.getColor(android.R.color.black)) {
				ActivityTheme.saveAccentColor(theme, res
						.getString(R.string.white),
						android.R.color.white);
				ActivityTheme.reloadPreferences(theme);
			}

			final int color = ActivityTheme.getThemePreferences(theme).getInt(
					"incoming_message_bubble_color", Color.WHITE);
			if (color == theme.getResources().getColor(
					android.R.color.black)) {
				SharedPreferences.Editor edit = ActivityTheme.getThemePreferences(theme)
						.edit();
				edit.putInt("incoming_message_bubble_color", theme
						.getResources().getColor(
								android.R.color.white));
				edit.putString("incoming_message_bubble_color_name",
						theme.getResources()
								.getString(R.string.white));
				edit.commit();
			}
			ActivityTheme.getSelectedThemeText(theme).setText(R.string.dark);
			ThemeSettings.applyTheme(android.R.color.black);
			ActivityTheme.reapplyTheme(theme);
			ActivityTheme.saveString(theme, "theme", "dark");
			ActivityTheme.updateBubbleLink(theme, ActivityTheme.getIncomingBubbleText(theme));
		} else {
			ThemeSettings.showDonateMessage(theme);
		}
	}
}
