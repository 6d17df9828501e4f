/*
 * Text view whose text color comes from color_homeAreaCButton_text in RRColorVars, the same field
 * RRTextViewHomeAreaB2 reads. Two such views built from the same values therefore show identical
 * text color.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewHomeAreaB1 extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaB1(Context context) {
		super(context);
		// Background and link colors are left untouched and come from the layout or theme.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));
	}

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaB1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));
	}

	@SuppressLint("NewApi")
	public RRTextViewHomeAreaB1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
