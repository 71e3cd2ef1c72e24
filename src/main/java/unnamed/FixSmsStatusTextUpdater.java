/*
 * Reads the flag that FixSmsStatusUpdater stores from checkSmsFixInstalled, so it must run after
 * that write; FixSmsStatusUpdater posts it once the flag is set.
 */
package unnamed;

import com.elrenia.messaging.R;
import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Runs on the UI thread and sets the SMS-fix label from the flag.
 */
final class FixSmsStatusTextUpdater implements Runnable {
	final FixSmsStatusUpdater task;

	FixSmsStatusTextUpdater(final FixSmsStatusUpdater task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// A set flag shows the fix-timestamp label text; otherwise the label shows the prompt to
		// install the fix application.
		if (ActivitySettings.isSignatureEnabled(task.settings)) {
			ActivitySettings.getFixSmsTimestamp(task.settings).setText(
					task.settings.getResources().getString(
							R.string.fix_sms_timestamp));
		} else {
			ActivitySettings
					.getFixSmsTimestamp(task.settings)
					.setText(
							task.settings
									.getResources()
									.getString(
											R.string.install_sms_time_fix_application));
		}
	}
}
