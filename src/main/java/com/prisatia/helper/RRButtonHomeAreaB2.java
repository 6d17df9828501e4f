/*
 * Styles a Button from the shared RRColorVars singleton when it is constructed: the text takes the
 * homeAreaC text color, and the background is a top-to-bottom gradient installed through whichever
 * background setter the API level offers. Each constructor repeats this work itself, and the three
 * apply different shape settings, so the result depends on which one Android or the calling code
 * invokes. If any color string fails to parse, the view falls back to a black background with
 * white text.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class RRButtonHomeAreaB2 extends Button {

    /**
     * Constructor for buttons created in code; it adds an oval shape, a 15-pixel stroke in the
     * text color and a corner radius of 6.
     */
    public RRButtonHomeAreaB2(Context context) {
        super(context);

        try {
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            // TOP_BOTTOM puts the first array entry at the top edge and the second at the bottom,
            // so the gradient runs from background_top down to background_bottom.
            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_bottom)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setCornerRadius(6);
            myGrad.setStroke(15, Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            // setBackground exists only from API 16 (JELLY_BEAN), so older devices get the
            // equivalent deprecated setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            // Reached when parseColor throws IllegalArgumentException; the text color set earlier
            // may already be applied, so it is reset here as well.
            setBackgroundColor(Color.parseColor("#000000"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Constructor used by XML layout inflation; it matches the code path except for a 6-pixel
     * stroke and no corner radius.
     */
    public RRButtonHomeAreaB2(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        try {
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_bottom)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setStroke(6, Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#000000"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * The three-argument form sets only the gradient, so GradientDrawable keeps its default
     * rectangle with no stroke.
     */
    public RRButtonHomeAreaB2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        try {
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_bottom)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#000000"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Draws exactly as Button does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
