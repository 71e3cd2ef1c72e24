/*
 * Toggles full-screen mode for the settings activity when the stored value pair from
 * getThemeValues passes the hash check, and shows the donate message otherwise. On success it
 * flips the flag, updates the on/off label, persists "fullscreen", changes the window flags at
 * once and calls ThemeSettings.markReady.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class FullscreenToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public FullscreenToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (ActivitySettings.getThemeValues(settings) != null
				&& ThemeSettings.hashWithSalt(ActivitySettings.getThemeValues(settings)[0]).equals(ActivitySettings.getThemeValues(settings)[1])) {
			ActivitySettings.setFullScreen(settings, !ActivitySettings.isFullScreen(settings));
			ActivitySettings.applyOnOffText(settings, ActivitySettings.getFullScreenOnOff(settings), ActivitySettings.isFullScreen(settings));
			settings.saveBoolean("fullscreen", ActivitySettings.isFullScreen(settings));
			// Each branch sets one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN and clears the
			// other, so the two never stay set together; the clock label is visible only in full
			// screen.
			if (ActivitySettings.isFullScreen(settings)) {
				settings.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				settings.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				ActivitySettings.getClockLabel(settings).setVisibility(View.VISIBLE);
			} else {
				settings.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				settings.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				ActivitySettings.getClockLabel(settings).setVisibility(View.GONE);
			}
			ThemeSettings.markReady();
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
