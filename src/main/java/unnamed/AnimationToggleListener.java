/*
 * Flips the new-item animation flag held by the settings activity, refreshes its on/off label,
 * persists the new value under "animation_new_item_on_screen" and then calls
 * ThemeSettings.markReady.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class AnimationToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public AnimationToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		if (ActivitySettings.isAnimationNewItemOnScreen(settings)) {
			ActivitySettings.setAnimationNewItemOnScreen(settings, false);
		} else {
			ActivitySettings.setAnimationNewItemOnScreen(settings, true);
		}
		// The label and the saved value both read the flag after the flip, so they match the
		// in-memory state.
		ActivitySettings.applyOnOffText(settings, ActivitySettings.getAnimationOnOff(settings), ActivitySettings.isAnimationNewItemOnScreen(settings));
		settings.saveBoolean("animation_new_item_on_screen", ActivitySettings.isAnimationNewItemOnScreen(settings));
		ThemeSettings.markReady();
	}
}
