/*
 * Text view with dark text over a vertical gradient running from the system darker_gray at the top
 * to background_light at the bottom. Each constructor sets a flat dark background, builds a
 * two-stop GradientDrawable, then chooses a setter by API level. From Jelly Bean (API 16) on it
 * calls setBackground. On older releases the gradient is built but not applied, and the flat
 * background_dark color is set instead. No colors come from RRColorVars here.
 */
package com.prisatia.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class RRTextViewHead extends TextView {

	@SuppressLint("NewApi")
	public RRTextViewHead(Context context) {
		super(context);
		setTextColor(this.getResources().getColor(android.R.color.background_dark));
		// Both branches below replace this flat color, so the version check decides what actually
		// shows.
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
		// With TOP_BOTTOM, index 0 of this array is the top edge and index 1 the bottom.
		int[] colors1 = new int[] {this.getResources().getColor(android.R.color.darker_gray),this.getResources().getColor(android.R.color.background_light)};
		GradientDrawable myGrad = new GradientDrawable(Orientation.TOP_BOTTOM,colors1); 
		// setBackground exists only from API 16. @SuppressLint on the constructor silences lint,
		// so this runtime check is what keeps older devices from calling it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(myGrad);
		} else {
			// Placing @SuppressWarnings on the local variable limits the deprecation suppression
			// to this one getColor call.
			@SuppressWarnings("deprecation")
			int deprecatedInt = this.getResources().getColor(android.R.color.background_dark);
			setBackgroundColor(deprecatedInt);
		}
	}

	@SuppressLint("NewApi")
	public RRTextViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(this.getResources().getColor(android.R.color.background_dark));
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
		int[] colors1 = new int[] {this.getResources().getColor(android.R.color.darker_gray),this.getResources().getColor(android.R.color.background_light)};
		GradientDrawable myGrad = new GradientDrawable(Orientation.TOP_BOTTOM,colors1); 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(myGrad);
		} else {
			@SuppressWarnings("deprecation")
			int deprecatedInt = this.getResources().getColor(android.R.color.background_dark);
			setBackgroundColor(deprecatedInt);
		}
	}

	@SuppressLint("NewApi")
	public RRTextViewHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(this.getResources().getColor(android.R.color.background_dark));
		setBackgroundColor(this.getResources().getColor(android.R.color.background_dark));
		int[] colors1 = new int[] {this.getResources().getColor(android.R.color.darker_gray),this.getResources().getColor(android.R.color.background_light)};
		GradientDrawable myGrad = new GradientDrawable(Orientation.TOP_BOTTOM,colors1); 
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(myGrad);
		} else {
			@SuppressWarnings("deprecation")
			int deprecatedInt = this.getResources().getColor(android.R.color.background_dark);
			setBackgroundColor(deprecatedInt);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
