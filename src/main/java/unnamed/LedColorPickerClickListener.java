/*
 * Opens the accent colour picker activity from the settings screen with the extra "from" set to
 * "led", reusing the same picker that the theme screen opens without that extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;
import com.elrenia.messaging.ui.settings.ActivityThemeAccentColor;

public final class LedColorPickerClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public LedColorPickerClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(settings,
				ActivityThemeAccentColor.class);
		intent.putExtra("from", "led");
		settings.startActivity(intent);
	}
}
