package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

/**
 * Steps the keyboard action through 0, 1, 2, 3 and back to 0.
 */
public final class ModeCycleClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ModeCycleClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// A value outside 0 to 3 matches no case and is left as it is, but is still applied below.
		switch (settings.getKeyboardAction()) {
			case 0:
				settings.setKeyboardAction(1);
				break;
			case 1:
				settings.setKeyboardAction(2);
				break;
			case 2:
				settings.setKeyboardAction(3);
				break;
			case 3:
				settings.setKeyboardAction(0);
				break;
		}
		settings.applyKeyboardAction(settings.getKeyboardAction());
	}
}
