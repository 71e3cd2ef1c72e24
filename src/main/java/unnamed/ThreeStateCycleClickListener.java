/*
 * Cycles the delivery report setting from 0 to 1 to 2 and back to 0 on each tap, then applies the
 * new value to the settings screen.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class ThreeStateCycleClickListener implements View.OnClickListener {
	final ActivitySettings settings;

	public ThreeStateCycleClickListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Any other value matches no case and is reapplied unchanged.
		switch (ActivitySettings.getDeliveryReport(settings)) {
			case 0:
				ActivitySettings.setDeliveryReport(settings, 1);
				break;
			case 1:
				ActivitySettings.setDeliveryReport(settings, 2);
				break;
			case 2:
				ActivitySettings.setDeliveryReport(settings, 0);
				break;
		}
		ActivitySettings.applyDeliveryReport(settings, ActivitySettings.getDeliveryReport(settings));
	}
}
