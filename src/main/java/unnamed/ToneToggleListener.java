/*
 * Flips the notification tone flag, saves it under "system_notifications_tone", updates its label
 * and refreshes the notification section.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class ToneToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ToneToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		ActivitySettings.setTone(settings, !ActivitySettings.isTone(settings));
		settings.saveBoolean("system_notifications_tone", ActivitySettings.isTone(settings));
		ActivitySettings.applyOnOffText(settings, ActivitySettings.getToneOnOff(settings),
				ActivitySettings.isTone(settings));
		// Turning off the last of vibration, tone and LED also switches the system notifications
		// master flag off, and the refresh below then shows it.
		if (!ActivitySettings.isVibration(settings) && !ActivitySettings.isTone(settings) && !ActivitySettings.isLed(settings)) {
			ActivitySettings.setSystemNotifications(settings, false);
		}
		ActivitySettings.refreshNotifications(settings);
	}
}
