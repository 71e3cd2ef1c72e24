package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Flips the date format setting, applies and saves it; not gated by the hash check.
 */
public final class DateFormatToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public DateFormatToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		settings.setDateFormat(!settings.isDateFormat());
		settings.applyDateFormat(settings.isDateFormat());
		settings.saveBoolean("date_format", settings.isDateFormat());
		ThemeSettings.markReady();
	}
}
