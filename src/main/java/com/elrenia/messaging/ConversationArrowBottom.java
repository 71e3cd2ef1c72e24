/*
 * Draws a filled triangle whose color comes from the incoming-bubble preferences. The color is
 * read once, when the view is built, and onDraw only paints the stored path with it. The shape
 * uses fixed pixel coordinates, so it does not scale with the view's size.
 */
package com.elrenia.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeSettings;

public class ConversationArrowBottom extends View {
	private Paint paint;
	private Path path;
	private int color;

	public ConversationArrowBottom(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Right triangle with corners (0,0), (100,0) and (100,60), with its right angle at the top
		// right; any part outside the view's bounds is clipped.
		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(100, 0);
		path.lineTo(100, 60);
		path.lineTo(0, 0);
		path.close();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean autodark = prefs.getBoolean("autodark", false);
		boolean incomingCustomBubbleColor = prefs.getBoolean(
				"incoming_message_bubble_color_on_off", false);
		boolean incomingDefaultColor = prefs.getBoolean(
				"incoming_message_bubble_color_default_on_off", false);

		// The checks run in this order, so the default-color switch wins over autodark and over
		// the custom color. If none is set, color keeps its field default of 0, which is fully
		// transparent.
		if (incomingDefaultColor) {
			color = ThemeSettings.accentColor;
		} else if (autodark) {
			color = ThemeSettings.getAdjustedAccentColor();
		} else if (incomingCustomBubbleColor) {
			// The fallback is the blue the incoming bubbles use.
			color = prefs.getInt("incoming_message_bubble_color",
					context.getResources().getColor(R.color.blue));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
