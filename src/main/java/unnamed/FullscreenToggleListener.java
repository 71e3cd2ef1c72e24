package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Click handler that flips the fullscreen setting, persists it and updates the window flags and
 * clock label to match.
 */
public final class FullscreenToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public FullscreenToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (settings.getThemeValues() != null
				&& ThemeSettings.hashWithSalt(settings.getThemeValues()[0]).equals(settings.getThemeValues()[1])) {
			// Toggles first, so every later step reads the new value.
			settings.setFullScreen(!settings.isFullScreen());
			settings.applyOnOffText(settings.getFullScreenOnOff(), settings.isFullScreen());
			settings.saveBoolean("fullscreen", settings.isFullScreen());
			if (settings.isFullScreen()) {
				// Adding one flag and clearing its opposite keeps the window from holding both at
				// once; on the fullscreen branch the clock label is shown.
				settings.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				settings.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				settings.getClockLabel().setVisibility(View.VISIBLE);
			} else {
				settings.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				settings.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				settings.getClockLabel().setVisibility(View.GONE);
			}
			ThemeSettings.markReady();
		} else {
			// Reached when the stored values are null or the hash does not match; nothing is
			// toggled or saved.
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
