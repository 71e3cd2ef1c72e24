package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Master switch for system notifications, gated by the stored-value hash check.
 */
public final class NotificationsToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public NotificationsToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (settings.getThemeValues() != null
				&& ThemeSettings.hashWithSalt(settings.getThemeValues()[0]).equals(settings.getThemeValues()[1])) {
			settings.setSystemNotifications(!settings.isSystemNotifications());
			// Turning on also enables vibration, tone and LED; otherwise the ToggleListeners would
			// switch it back off as soon as all three are off.
			if (settings.isSystemNotifications()) {
				settings.setVibration(true);
				settings.setTone(true);
				settings.setLed(true);
				settings.saveBoolean("system_notifications_vibration", settings.isVibration());
				settings.saveBoolean("system_notifications_tone", settings.isTone());
				settings.saveBoolean("system_notifications_led", settings.isLed());
				settings.applyOnOffText(
						settings.getVibrationOnOff(), settings.isVibration());
				settings.applyOnOffText(
						settings.getToneOnOff(), settings.isTone());
				settings.applyOnOffText(
						settings.getLedOnOff(), settings.isLed());
			}
			// Runs whether the switch went on or off.
			settings.refreshNotifications();
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
