/*
 * Toggles the 24-hour clock setting when the value pair from getThemeValues passes the hash check,
 * and shows the donate message otherwise.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class Clock24ToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public Clock24ToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Proceeds only when the stored value matches its hash
		if (ActivitySettings.getThemeValues(settings) != null
				&& ThemeSettings.hashWithSalt(ActivitySettings.getThemeValues(settings)[0]).equals(ActivitySettings.getThemeValues(settings)[1])) {
			// The clock flag is read and written through static accessors that take no activity,
			// and the label and the saved "clock24" value both read it after the flip.
			ActivitySettings.setClock24(!ActivitySettings
					.isClock24());
			ActivitySettings.applyOnOffText(settings, ActivitySettings.getClockOnOff(settings),
					ActivitySettings.isClock24());
			settings.saveBoolean("clock24", ActivitySettings
					.isClock24());
			ThemeSettings.markReady();
		} else {
			ThemeSettings.showDonateMessage(settings);
		}
	}
}
