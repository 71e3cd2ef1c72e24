/*
 * Opens the font size activity from the settings screen when the bound view is tapped, passing no
 * extras and changing no setting itself.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityFontSize;
import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class FontSizeClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public FontSizeClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(settings,
				ActivityFontSize.class);
		settings.startActivity(intent);
	}
}
