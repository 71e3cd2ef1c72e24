/*
 * Flips the date-format flag on the settings activity, applies the new format to the screen,
 * persists it under "date_format" and calls ThemeSettings.markReady; each step reads the flag
 * after the flip.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class DateFormatToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public DateFormatToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		ActivitySettings.setDateFormat(settings, !ActivitySettings.isDateFormat(settings));
		ActivitySettings.applyDateFormat(settings, ActivitySettings.isDateFormat(settings));
		settings.saveBoolean("date_format", ActivitySettings.isDateFormat(settings));
		ThemeSettings.markReady();
	}
}
