/*
 * Text view with text from color_visit_bankedavail and background from color_list_background in
 * RRColorVars. It matches the list header views that share that background key.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewVisitBankedAvail extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewVisitBankedAvail(Context context) {
		super(context);
		// Both setters run after super, so XML colors are replaced. A string in either field that
		// Color.parseColor cannot read makes the constructor throw IllegalArgumentException.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_visit_bankedavail));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewVisitBankedAvail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_visit_bankedavail));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewVisitBankedAvail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_visit_bankedavail));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
