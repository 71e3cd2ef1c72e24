/*
 * Flips the popup notification flag, saves it under "system_notifications_popup", updates its
 * label and refreshes the notification section.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class PopupToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public PopupToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// The flag is flipped before saving and labelling, so both show the new value, and the
		// all-off check below sees it too.
		ActivitySettings.setPopup(settings, !ActivitySettings.isPopup(settings));
		settings.saveBoolean("system_notifications_popup", ActivitySettings.isPopup(settings));
		ActivitySettings.applyOnOffText(settings, ActivitySettings.getPopupOnOff(settings), ActivitySettings.isPopup(settings));
		// When vibration, tone, LED and popup are all off, system notifications as a whole are
		// switched off.
		if (!ActivitySettings.isVibration(settings) && !ActivitySettings.isTone(settings) && !ActivitySettings.isLed(settings) && !ActivitySettings.isPopup(settings)) {
			ActivitySettings.setSystemNotifications(settings, false);
		}
		// Runs in every case, after the master flag may have changed, so the section shows the
		// final state.
		ActivitySettings.refreshNotifications(settings);
	}
}
