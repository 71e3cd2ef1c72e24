/*
 * Checks whether the SMS fix is installed, stores the result on the settings activity, then posts
 * FixSmsStatusTextUpdater to the UI thread to update the label.
 */
package unnamed;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class FixSmsStatusUpdater implements Runnable {
	final ActivitySettings settings;

	public FixSmsStatusUpdater(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		ActivitySettings.setSignatureEnabled(settings, ActivitySettings.checkSmsFixInstalled(settings));
		settings.runOnUiThread(new FixSmsStatusTextUpdater(this));
	}
}
