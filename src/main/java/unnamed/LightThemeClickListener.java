package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivityTheme;

/**
 * Switches to the light theme, the mirror of DarkThemeClickListener with white and black swapped.
 */
public final class LightThemeClickListener implements View.OnClickListener {
	final ActivityTheme theme;

	public LightThemeClickListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public final void onClick(final View view) {
		theme.showMainPanel();
		// Proceeds only when the stored value matches its hash
		if (!(theme.getAccentNames() != null && ThemeSettings
				.hashWithSalt(theme.getAccentNames()[0]).equals(
						theme.getAccentNames()[1]))) {
			ThemeSettings.showDonateMessage(theme);
			return;
		}
		final Resources res2 = theme.getResources();
		final int accent = ThemeSettings.accentColor;
		// A white accent becomes black, and preferences are reloaded so the new accent is used.
		if (accent == res2.getColor(android.R.color.white)) {
			theme.saveAccentColor(
					res2.getString(R.string.black),
					android.R.color.black);
			theme.loadPreferences();
		}
		// -10 is only a default that is not WHITE, so when no bubble color is stored nothing is
		// rewritten.
		int color2 = theme.getPreferences().getInt(
				"incoming_message_bubble_color", -10);
		// Compared against Color.WHITE rather than the resource value used by the dark branch.
		if (color2 == android.graphics.Color.WHITE) {
			SharedPreferences.Editor edit2 = theme.getPreferences()
					.edit();
			edit2.putInt("incoming_message_bubble_color", theme
					.getResources().getColor(
							android.R.color.black));
			edit2.putString("incoming_message_bubble_color_name",
					theme.getResources()
							.getString(R.string.black));
			// commit writes synchronously, before the theme is applied.
			edit2.commit();
		}
		theme.getSelectedThemeText().setText(R.string.light);
		ThemeSettings.applyTheme(android.R.color.white);
		theme.applyTheme();
		theme.saveString("theme", "light");
		theme.setupBubbleLink(theme.getIncomingBubbleText());
	}
}
