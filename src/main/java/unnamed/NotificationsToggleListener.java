/*
 * Flips the system notifications master switch when the value pair from getThemeValues passes the
 * hash check, and shows the donate message otherwise. Turning it on also turns vibration, tone and
 * LED on, saves all three and updates their labels. Turning it off leaves those three as they are.
 * Both directions end with refreshNotifications.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class NotificationsToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public NotificationsToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (ActivitySettings.getThemeValues(settings) != null
				&& ThemeSettings.hashWithSalt(ActivitySettings.getThemeValues(settings)[0]).equals(ActivitySettings.getThemeValues(settings)[1])) {
			ActivitySettings.setSystemNotifications(settings, !ActivitySettings.isSystemNotifications(settings));
			// Forcing all three on fits the rule in the single toggles, which switch the master
			// off once vibration, tone and LED are all off.
			if (ActivitySettings.isSystemNotifications(settings)) {
				ActivitySettings.setVibration(settings, true);
				ActivitySettings.setTone(settings, true);
				ActivitySettings.setLed(settings, true);
				settings.saveBoolean("system_notifications_vibration", ActivitySettings.isVibration(settings));
				settings.saveBoolean("system_notifications_tone", ActivitySettings.isTone(settings));
				settings.saveBoolean("system_notifications_led", ActivitySettings.isLed(settings));
				ActivitySettings.applyOnOffText(settings,
						ActivitySettings.getVibrationOnOff(settings), ActivitySettings.isVibration(settings));
				ActivitySettings.applyOnOffText(settings,
						ActivitySettings.getToneOnOff(settings), ActivitySettings.isTone(settings));
				ActivitySettings.applyOnOffText(settings,
						ActivitySettings.getLedOnOff(settings), ActivitySettings.isLed(settings));
			}
			ActivitySettings.refreshNotifications(settings);
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
