/*
 * Switches the background area to its selected layout with the ThemeSettings border, then colours
 * the light and dark theme labels from the saved "theme" preference. The label of the chosen theme
 * takes the accent colour and the other label is black.
 */
package unnamed;

import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class ThemePreviewClickListener implements View.OnClickListener {
	final ActivityTheme theme;

	public ThemePreviewClickListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	public final void onClick(final View view) {
		ActivityTheme.getBackgroundLayout(theme).setVisibility(View.GONE);
		ActivityTheme.getBackgroundSelectedLayout(theme).setVisibility(View.VISIBLE);
		ActivityTheme.getBackgroundSelectedLayout(theme).setBackgroundResource(ThemeSettings.buttonBorder);
		// Read from the default shared preferences, defaulting to "dark" when none is saved; a
		// value other than "dark" or "light" leaves both label colours unchanged.
		final String val = PreferenceManager.getDefaultSharedPreferences(theme.getApplicationContext()).getString(
				"theme", "dark");
		final Resources res = theme.getResources();
		final int c = ThemeSettings.accentColor;
		// An accent equal to the text background would be invisible, so grey is used instead
		if ("dark".equals(val)) {
			// For example, a white accent on the dark theme label becomes grey, while any other
			// accent is used as it is.
			final int accent = (c == res.getColor(android.R.color.white)) ? res
					.getColor(R.color.grey) : c;
			ActivityTheme.getLightThemeText(theme).setTextColor(
					res.getColor(android.R.color.black));
			ActivityTheme.getDarkThemeText(theme).setTextColor(accent);
		} else if ("light".equals(val)) {
			final int accent = (c == res.getColor(android.R.color.black)) ? res
					.getColor(R.color.grey) : c;
			ActivityTheme.getLightThemeText(theme).setTextColor(accent);
			ActivityTheme.getDarkThemeText(theme).setTextColor(
					res.getColor(android.R.color.black));
		}
	}
}
