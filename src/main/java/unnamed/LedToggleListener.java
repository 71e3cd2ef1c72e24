package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Flips LED and persists it under the system notifications key.
 */
public final class LedToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public LedToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.setLed(!settings.isLed());
		settings.saveBoolean("system_notifications_led", settings.isLed());
		settings.applyOnOffText(settings.getLedOnOff(), settings.isLed());
		// With vibration, tone and LED all off, the master switch is turned off as well.
		if (!settings.isVibration() && !settings.isTone() && !settings.isLed()) {
			settings.setSystemNotifications(false);
		}
		settings.refreshNotifications();
	}
}
