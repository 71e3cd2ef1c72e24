/*
 * Toggles the wake-up setting when the value pair from getThemeValues passes the hash check, and
 * shows the donate message otherwise.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class WakeUpToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public WakeUpToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (ActivitySettings.getThemeValues(settings) != null
				&& ThemeSettings.hashWithSalt(ActivitySettings.getThemeValues(settings)[0]).equals(ActivitySettings.getThemeValues(settings)[1])) {
			// The flip, the label and the save happen in that order, each reading the new value;
			// unlike the other gated toggles, no ThemeSettings.markReady call follows.
			ActivitySettings.setWakeUp(settings, !ActivitySettings.isWakeUp(settings));
			ActivitySettings.applyOnOffText(settings, ActivitySettings.getWakeUpOnOff(settings), ActivitySettings.isWakeUp(settings));
			settings.saveBoolean("wake_up", ActivitySettings.isWakeUp(settings));
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
