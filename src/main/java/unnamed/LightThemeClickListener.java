/*
 * Switches the app to the light theme after the accent-name pair passes the hash check, and
 * returns early with the donate message if it fails. It mirrors DarkThemeClickListener: a white
 * accent becomes black, and a white incoming bubble colour is saved as black with its name. Then
 * the label, the ThemeSettings theme, the activity theme, the saved "light" value and the bubble
 * link text are updated in that order.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class LightThemeClickListener implements View.OnClickListener {
	final ActivityTheme theme;

	public LightThemeClickListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public final void onClick(final View view) {
		// This runs before the check, so the panel is reset even on the donate path.
		ActivityTheme.returnToMainPanel(theme);
		// Proceeds only when the stored value matches its hash
		if (!(ActivityTheme.getAccentNames(theme) != null && ThemeSettings
				.hashWithSalt(ActivityTheme.getAccentNames(theme)[0]).equals(
						ActivityTheme.getAccentNames(theme)[1]))) {
			ThemeSettings.showDonateMessage(theme);
			return;
		}
		final Resources res2 = theme.getResources();
		final int accent = ThemeSettings.accentColor;
		if (accent == res2.getColor(android.R.color.white)) {
			ActivityTheme.saveAccentColor(theme,
					res2.getString(R.string.black),
					android.R.color.black);
			ActivityTheme.reloadPreferences(theme);
		}
		int color2 = ActivityTheme.getThemePreferences(theme).getInt(
				"incoming_message_bubble_color", -10);
		if (color2 == android.graphics.Color.WHITE) {
			SharedPreferences.Editor edit2 = ActivityTheme.getThemePreferences(theme)
					.edit();
			edit2.putInt("incoming_message_bubble_color", theme
					.getResources().getColor(
							android.R.color.black));
			edit2.putString("incoming_message_bubble_color_name",
					theme.getResources()
							.getString(R.string.black));
			edit2.commit();
		}
		ActivityTheme.getSelectedThemeText(theme).setText(R.string.light);
		ThemeSettings.applyTheme(android.R.color.white);
		ActivityTheme.reapplyTheme(theme);
		ActivityTheme.saveString(theme, "theme", "light");
		ActivityTheme.updateBubbleLink(theme, ActivityTheme.getIncomingBubbleText(theme));
	}
}
