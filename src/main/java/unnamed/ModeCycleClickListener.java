/*
 * Advances the keyboard action setting through 0, 1, 2, 3 and back to 0 on each tap, then applies
 * the new value to the settings screen.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class ModeCycleClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ModeCycleClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// A value outside 0 to 3 matches no case, so it is left as is and reapplied unchanged.
		switch (ActivitySettings.getKeyboardAction(settings)) {
			case 0:
				ActivitySettings.setKeyboardAction(settings, 1);
				break;
			case 1:
				ActivitySettings.setKeyboardAction(settings, 2);
				break;
			case 2:
				ActivitySettings.setKeyboardAction(settings, 3);
				break;
			case 3:
				ActivitySettings.setKeyboardAction(settings, 0);
				break;
		}
		ActivitySettings.applyKeyboardAction(settings, ActivitySettings.getKeyboardAction(settings));
	}
}
