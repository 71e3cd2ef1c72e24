/*
 * Base span for the theme screen's coloured links; subclasses override onClick while
 * updateDrawState stays shared.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elrenia.messaging.ui.settings.ActivityTheme;

// Clickable span drawn in a fixed color without underline
public class ThemeColorSpan extends ClickableSpan {
	final ActivityTheme theme;
	private int color;

	public ThemeColorSpan(final ActivityTheme ctx, final int color) {
		super();
		theme = ctx;
		this.color = color;
	}

	/**
	 * Does nothing, so a plain ThemeColorSpan only colours its text.
	 */
	@Override
	public void onClick(final View parent) {
	}

	@Override
	public void updateDrawState(final TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}
}
