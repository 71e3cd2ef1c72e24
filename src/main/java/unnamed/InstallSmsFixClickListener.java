/*
 * Launches the SMS fix when it is recorded as installed; otherwise it opens the fix's store page
 * through an ACTION_VIEW market intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class InstallSmsFixClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public InstallSmsFixClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		if (ActivitySettings.isSignatureEnabled(settings)) {
			ActivitySettings.launchSmsFix(settings);
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.example.smsfix"));
			// Request code 1 is what the settings activity receives back when the store screen
			// returns.
			settings.startActivityForResult(intent, 1);
		}
	}
}
