/*
 * A clickable span, drawn in its ThemeColorSpan colour, that opens the accent colour picker with
 * "from" set to "incoming_message_bubble" and switches incoming bubbles to custom colour mode.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;
import com.elrenia.messaging.ui.settings.ActivityThemeAccentColor;

public final class ThemeBubbleAccentSpan extends ThemeColorSpan {
	final ActivityTheme theme3;

	public ThemeBubbleAccentSpan(final ActivityTheme ctx,
			final ActivityTheme theme, final int color) {
		super(ctx, color);
		theme3 = theme;
	}

	@Override
	public final void onClick(final View parent) {
		final Intent intent2 = new Intent(theme3,
				ActivityThemeAccentColor.class);
		intent2.putExtra("from", "incoming_message_bubble");
		// startActivity does not block, so the flag changes and toggle refresh below still run on
		// this activity.
		theme3.startActivity(intent2);
		ActivityTheme.setIncomingBubbleColorOn(theme3, true);
		ActivityTheme.setAutoDark(theme3, false);
		ActivityTheme.setIncomingBubbleDefault(theme3, false);
		ActivityTheme.updateToggles(theme3);
	}
}
