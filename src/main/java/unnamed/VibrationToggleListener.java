/*
 * Flips the vibration flag, saves it under "system_notifications_vibration", updates its label and
 * refreshes the notification section, sharing its all-off rule with the tone and LED toggles.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class VibrationToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public VibrationToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		ActivitySettings.setVibration(settings, !ActivitySettings.isVibration(settings));
		settings.saveBoolean("system_notifications_vibration", ActivitySettings.isVibration(settings));
		ActivitySettings.applyOnOffText(settings,
				ActivitySettings.getVibrationOnOff(settings),
				ActivitySettings.isVibration(settings));
		// If vibration, tone and LED are now all off, system notifications are switched off too;
		// the popup flag is not consulted.
		if (!ActivitySettings.isVibration(settings) && !ActivitySettings.isTone(settings) && !ActivitySettings.isLed(settings)) {
			ActivitySettings.setSystemNotifications(settings, false);
		}
		ActivitySettings.refreshNotifications(settings);
	}
}
