/*
 * Selects the default bubble mode for incoming messages: it turns on the default flag, turns off
 * auto-dark and custom colour, then has the theme activity redraw its toggles.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class BubbleDefaultModeListener implements View.OnClickListener {
	final ActivityTheme theme;

	public BubbleDefaultModeListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	public final void onClick(final View view) {
		ActivityTheme.setIncomingBubbleDefault(theme, true);
		ActivityTheme.setAutoDark(theme, false);
		ActivityTheme.setIncomingBubbleColorOn(theme, false);
		ActivityTheme.updateToggles(theme);
	}
}
