/*
 * Text view whose text color comes from color_homeAreaATextView in RRColorVars. Unlike the list
 * and banner views, it sets no background, so the layout's or theme's background stays.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewHomeAreaA extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaA(Context context) {
		super(context);
		// The value is read and parsed once, here. A string that Color.parseColor cannot read
		// throws before the view is returned.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaATextView));
	}

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaA(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaATextView));
	}

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaA(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaATextView));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
