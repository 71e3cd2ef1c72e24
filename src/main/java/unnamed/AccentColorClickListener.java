/*
 * Handles a tap on the accent colour option of the theme screen: it first brings the theme screen
 * back to its main panel, then opens the accent colour picker activity with no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;
import com.elrenia.messaging.ui.settings.ActivityThemeAccentColor;

public final class AccentColorClickListener implements View.OnClickListener {
	final ActivityTheme theme;

	public AccentColorClickListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	public final void onClick(final View view) {
		ActivityTheme.returnToMainPanel(theme);
		final Intent intent = new Intent(theme, ActivityThemeAccentColor.class);
		theme.startActivity(intent);
	}
}
