/*
 * Selects auto-dark mode for incoming message bubbles by setting that flag and clearing the
 * default and custom colour flags, so one of the three is on before the toggles are redrawn.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class BubbleAutoDarkModeListener implements View.OnClickListener {
	final ActivityTheme theme;

	public BubbleAutoDarkModeListener(final ActivityTheme theme) {
		this.theme = theme;
	}

	@Override
	public final void onClick(final View view) {
		ActivityTheme.setAutoDark(theme, true);
		ActivityTheme.setIncomingBubbleDefault(theme, false);
		ActivityTheme.setIncomingBubbleColorOn(theme, false);
		ActivityTheme.updateToggles(theme);
	}
}
