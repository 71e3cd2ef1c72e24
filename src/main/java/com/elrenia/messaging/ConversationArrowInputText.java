/*
 * Draws a fixed light grey triangle with corners (0,0), (100,0) and (100,60). The color is set
 * once in the constructor and never changes, so onDraw only fills the path.
 */
package com.elrenia.messaging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ConversationArrowInputText extends View {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path;

	public ConversationArrowInputText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(100, 0);
		path.lineTo(100, 60);
		path.lineTo(0, 0);
		path.close();

		paint.setColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawPath(path, paint);
	}
}
