package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Click handler for the wake-up setting, gated by the same stored-value hash check as the other
 * gated options.
 */
public final class WakeUpToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public WakeUpToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (settings.getThemeValues() != null
				&& ThemeSettings.hashWithSalt(settings.getThemeValues()[0]).equals(settings.getThemeValues()[1])) {
			// The new value is shown and saved only when the check passes; otherwise the donate
			// message appears.
			settings.setWakeUp(!settings.isWakeUp());
			settings.applyOnOffText(settings.getWakeUpOnOff(), settings.isWakeUp());
			settings.saveBoolean("wake_up", settings.isWakeUp());
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
