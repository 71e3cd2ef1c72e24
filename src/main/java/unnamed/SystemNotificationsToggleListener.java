package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Toggles the popup part of system notifications and persists it.
 */
public final class SystemNotificationsToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public SystemNotificationsToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.setPopup(!settings.isPopup());
		settings.saveBoolean("system_notifications_popup", settings.isPopup());
		settings.applyOnOffText(settings.getPopupOnOff(), settings.isPopup());
		// When vibration, tone and LED are all off, system notifications as a whole are switched
		// off.
		if (!settings.isVibration() && !settings.isTone() && !settings.isLed()) {
			settings.setSystemNotifications(false);
		}
		settings.refreshNotifications();
	}
}
