/*
 * Swaps the main font type between 1 and 2, calls ThemeSettings.markReady, then applies the
 * resulting type to the settings screen.
 */
package unnamed;

import android.view.View;

import com.elrenia.messaging.ui.settings.ActivitySettings;

public final class FontStyleToggleListener implements View.OnClickListener {
	final ActivitySettings settings;

	public FontStyleToggleListener(final ActivitySettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		// A value other than 1 or 2 is left unchanged but is still reapplied.
		switch (ActivitySettings.getFontTypeMain(settings)) {
			case 1:
				ActivitySettings.setFontTypeMain(settings, 2);
				break;
			case 2:
				ActivitySettings.setFontTypeMain(settings, 1);
				break;
		}
		ThemeSettings.markReady();
		ActivitySettings.applyFontMain(settings, ActivitySettings.getFontTypeMain(settings));
	}
}
