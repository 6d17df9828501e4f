/*
 * Text view with its text color from color_main in RRColorVars. When color_colorlink_flag is
 * exactly "Y", it also takes a link color from color_colorlink. For any other flag value,
 * color_colorlink is not parsed, and links keep the color from the theme or layout.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewMain extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewMain(Context context) {
		super(context);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
		// equals is case-sensitive: only the string "Y" enables the link color, while "y" or "yes"
		// leave it unset.
		if (RRColorVars.getInstance().color_colorlink_flag.equals("Y")) {
			setLinkTextColor(Color.parseColor(RRColorVars.getInstance().color_colorlink));
		}
	}

	@SuppressLint("NewApi")
	public RRTextViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		String color_colorlink = RRColorVars.getInstance().color_colorlink;
		String color_main = RRColorVars.getInstance().color_main;
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
		if (RRColorVars.getInstance().color_colorlink_flag.equals("Y")) {
			setLinkTextColor(Color.parseColor(RRColorVars.getInstance().color_colorlink));
		}
	}

	@SuppressLint("NewApi")
	public RRTextViewMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
		if (RRColorVars.getInstance().color_colorlink_flag.equals("Y")) {
			setLinkTextColor(Color.parseColor(RRColorVars.getInstance().color_colorlink));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
