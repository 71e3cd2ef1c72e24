/*
 * Opens ActivityTheme from the settings screen when the bound view is tapped, passing no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;
import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class ThemeClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ThemeClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(settings, ActivityTheme.class);
		settings.startActivity(intent);
	}
}
