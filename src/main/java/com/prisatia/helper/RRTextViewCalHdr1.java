/*
 * Text view with light text on a dark background, taken from the platform's built-in color
 * resources rather than RRColorVars. Its look therefore does not follow the app's color values.
 * All three constructors apply the same pair after the TextView constructor has run.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewCalHdr1 extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewCalHdr1(Context context) {
		super(context);
		// Resources.getColor with a single argument returns the resolved ARGB int of the system
		// color resource.
		setTextColor(this.getResources().getColor(android.R.color.background_light));
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
	}

	@SuppressLint("NewApi")
	public RRTextViewCalHdr1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(this.getResources().getColor(android.R.color.background_light));
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
	}

	@SuppressLint("NewApi")
	public RRTextViewCalHdr1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(this.getResources().getColor(android.R.color.background_light));
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
