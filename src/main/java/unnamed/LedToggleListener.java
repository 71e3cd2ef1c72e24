/*
 * Flips the notification LED flag, persists it under "system_notifications_led", updates its label
 * and refreshes the notification section.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class LedToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public LedToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		ActivitySettings.setLed(settings, !ActivitySettings.isLed(settings));
		settings.saveBoolean("system_notifications_led", ActivitySettings.isLed(settings));
		ActivitySettings.applyOnOffText(settings, ActivitySettings.getLedOnOff(settings), ActivitySettings.isLed(settings));
		// Turning off the last of vibration, tone and LED also switches system notifications off;
		// unlike PopupToggleListener, this check leaves out the popup flag.
		if (!ActivitySettings.isVibration(settings) && !ActivitySettings.isTone(settings) && !ActivitySettings.isLed(settings)) {
			ActivitySettings.setSystemNotifications(settings, false);
		}
		ActivitySettings.refreshNotifications(settings);
	}
}
