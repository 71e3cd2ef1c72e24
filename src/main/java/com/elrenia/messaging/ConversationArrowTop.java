/*
 * Draws a triangle with corners (0,0), (100,60) and (0,60), right angle at bottom left, filled
 * with the accent color. The color is read on every draw, so a changed accent shows at the next
 * redraw.
 */
package com.elrenia.messaging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeSettings;

public class ConversationArrowTop extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path;

	public ConversationArrowTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(100, 60);
		path.lineTo(0, 60);
		path.lineTo(0, 0);
		path.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(ThemeSettings.accentColor);
		canvas.drawPath(path, paint);
	}
}
