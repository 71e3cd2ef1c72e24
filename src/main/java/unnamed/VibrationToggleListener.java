package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Flips vibration and persists it under the system notifications key.
 */
public final class VibrationToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public VibrationToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.setVibration(!settings.isVibration());
		settings.saveBoolean("system_notifications_vibration", settings.isVibration());
		settings.applyOnOffText(
				settings.getVibrationOnOff(),
				settings.isVibration());
		// With vibration, tone and LED all off, the master switch is turned off as well.
		if (!settings.isVibration() && !settings.isTone() && !settings.isLed()) {
			settings.setSystemNotifications(false);
		}
		settings.refreshNotifications();
	}
}
