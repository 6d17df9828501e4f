/*
 * Text view colored from the RRColorVars instance: text from color_list_hdrLine1 and background
 * from color_list_background. RRTextViewHdrLine2 and RRTextViewVisitBankedAvail use the same
 * background key.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewHdrLine1 extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewHdrLine1(Context context) {
		super(context);
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException on strings it cannot read. A malformed value here makes the
		// constructor throw.
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_list_hdrLine1));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewHdrLine1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_list_hdrLine1));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@SuppressLint("NewApi")
	public RRTextViewHdrLine1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(Color.parseColor(RRColorVars.getInstance().color_list_hdrLine1));
		setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
