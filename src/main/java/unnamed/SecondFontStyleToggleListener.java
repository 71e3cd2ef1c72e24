/*
 * Swaps the conversation font type between 1 and 2 and applies the result; unlike the main font
 * toggle, it does not call ThemeSettings.markReady.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class SecondFontStyleToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public SecondFontStyleToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// Values other than 1 and 2 fall through unchanged and are still applied.
		switch (ActivitySettings.getFontTypeConversation(settings)) {
			case 1:
				ActivitySettings.setFontTypeConversation(settings, 2);
				break;
			case 2:
				ActivitySettings.setFontTypeConversation(settings, 1);
				break;
		}
		ActivitySettings.applyFontConversation(settings, ActivitySettings.getFontTypeConversation(settings));
	}
}
