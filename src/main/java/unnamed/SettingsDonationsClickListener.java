/*
 * Opens the donations activity from the settings screen when the bound view is tapped, with no
 * extras and no change to any setting.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.ActivityDonations;
import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class SettingsDonationsClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public SettingsDonationsClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(settings, ActivityDonations.class);
		settings.startActivity(intent);
	}
}
