/*
 * A clickable text span, drawn by ThemeColorSpan in its given colour, that on tap switches
 * incoming bubbles to custom colour mode, clearing auto-dark and default before refreshing the
 * toggles.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;

public final class BubbleColorModeSpan extends ThemeColorSpan {
	final ActivityTheme theme2;

	public BubbleColorModeSpan(final ActivityTheme ctx,
			final ActivityTheme theme, final int color) {
		super(ctx, color);
		theme2 = theme;
	}

	@Override
	public final void onClick(final View parent) {
		ActivityTheme.setIncomingBubbleColorOn(theme2, true);
		ActivityTheme.setAutoDark(theme2, false);
		ActivityTheme.setIncomingBubbleDefault(theme2, false);
		ActivityTheme.updateToggles(theme2);
	}
}
