/*
 * Text view whose text color is parsed from color_warning in RRColorVars in every constructor.
 * Background, link color and drawing are all those of a plain TextView.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewWarning extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewWarning(Context context) {
		super(context);
		// Only the text color changes, and its value is fixed when this constructor runs.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_warning));
	}

	@SuppressLint("NewApi")
	public RRTextViewWarning(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_warning));
	}

	@SuppressLint("NewApi")
	public RRTextViewWarning(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_warning));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
