/*
 * Opens the tone customisation activity from the settings screen when the bound view is tapped,
 * passing no extras and changing no setting here.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;
import com.elrenia.messaging.ui.settings.ActivityToneCustomize;

public final class ToneCustomizeClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ToneCustomizeClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(settings,
				ActivityToneCustomize.class);
		settings.startActivity(intent);
	}
}
