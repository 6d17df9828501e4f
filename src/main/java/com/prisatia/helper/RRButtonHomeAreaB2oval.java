/*
 * Builds a round button whose fill, text color and white outline come from RRColorVars and fixed
 * values when the view is constructed. All three constructors run the same steps: parse the
 * homeAreaC text and top colors, make an oval GradientDrawable with a 2-pixel white stroke, and
 * install it with the setter the running API level supports. Both gradient stops use
 * background_top, so the fill is one flat color and background_bottom is never read. A color
 * string that fails to parse leaves the view with a black background and white text instead.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class RRButtonHomeAreaB2oval extends Button {

    /**
     * Code-created instance; its styling steps match the two constructors below exactly.
     */
    public RRButtonHomeAreaB2oval(Context context) {
        super(context);

        try {

            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            // Both entries are the same color, so TOP_BOTTOM gives a solid fill: with the default
            // "#ffffff" at top and bottom, the background is plain white.
            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            // Stroke width is in pixels, and the outline is always white whatever text color is
            // configured.
            myGrad.setStroke(2, Color.parseColor("#ffffff"));
            myGrad.setCornerRadius(7);

            // setBackground needs API 16 (JELLY_BEAN); below that, the deprecated
            // setBackgroundDrawable does the same job.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            // Fallback when any parseColor call throws; it overwrites a text color that may
            // already be set and drops the oval shape and stroke.
            setBackgroundColor(Color.parseColor("#000000"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Used when the button is inflated from an XML layout.
     */
    public RRButtonHomeAreaB2oval(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        try {

            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setStroke(2, Color.parseColor("#ffffff"));
            myGrad.setCornerRadius(7);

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
     * For callers that pass a default style attribute; the theme colors applied after super still
     * replace any background and text color that the style set.
     */
    public RRButtonHomeAreaB2oval(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        try {

            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setStroke(2, Color.parseColor("#ffffff"));
            myGrad.setCornerRadius(7);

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
     * Only delegates to Button, so the stock text drawing runs over the custom background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
