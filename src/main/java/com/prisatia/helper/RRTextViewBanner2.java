/*
 * Text view whose text and background colors come from two strings held by the RRColorVars
 * instance, parsed with Color.parseColor in each constructor. Each constructor calls the matching
 * TextView constructor first. The colors set afterwards therefore replace any textColor or
 * background given in layout XML.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewBanner2 extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewBanner2(Context context) {
		super(context);
		// Colors are read once, at construction. A later change in RRColorVars does not recolor a
		// view that already exists.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_banner2_text));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_banner2_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewBanner2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_banner2_text));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_banner2_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewBanner2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_banner2_text));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_banner2_background));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
