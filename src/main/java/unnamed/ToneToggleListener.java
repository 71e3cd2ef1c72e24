package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Flips tone and persists it under the system notifications key.
 */
public final class ToneToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ToneToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.setTone(!settings.isTone());
		settings.saveBoolean("system_notifications_tone", settings.isTone());
		settings.applyOnOffText(settings.getToneOnOff(),
				settings.isTone());
		// With vibration, tone and LED all off, the master switch is turned off as well.
		if (!settings.isVibration() && !settings.isTone() && !settings.isLed()) {
			settings.setSystemNotifications(false);
		}
		settings.refreshNotifications();
	}
}
