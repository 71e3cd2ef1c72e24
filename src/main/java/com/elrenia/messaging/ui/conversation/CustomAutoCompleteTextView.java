/*
 * An auto-complete field that trims each chosen suggestion before it is inserted into the text.
 */
package com.elrenia.messaging.ui.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class CustomAutoCompleteTextView extends MultiAutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		// Uses the platform auto-complete style as the default; the one-argument constructor
		// reaches it with null attributes.
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public CustomAutoCompleteTextView(Context context) {
		super(context, null /* attrs */);
	}

	/**
	 * Drops the first six characters and cuts the text at the first ",".
	 */
	@Override
	protected void replaceText(CharSequence text) {
		int len = text.length();
		// The text must have at least six characters, or subSequence throws: "Name: Ann Lee, 555"
		// becomes "Ann Lee".
		text = text.subSequence(6, len);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ',') {
				text = text.subSequence(0, i);
				// len is at least the trimmed length, so this ends the loop at the first comma.
				i = len;
			}
		}
		super.replaceText(text);
	}
}
