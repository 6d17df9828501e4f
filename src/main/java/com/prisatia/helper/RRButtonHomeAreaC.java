/*
 * Gives a Button the homeAreaC theme: a text color and a vertical gradient from background_top to
 * background_bottom, both read from the RRColorVars singleton while the view is constructed. No
 * shape or stroke is set, so the GradientDrawable keeps its default rectangle and fills the whole
 * button. The three constructors are identical apart from the superclass call. Any color string
 * that parseColor rejects switches the view to a black background with white text.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class RRButtonHomeAreaC extends Button {

    /**
     * Programmatic constructor; the colors are read once here, so later changes to RRColorVars do
     * not restyle an existing button.
     */
    public RRButtonHomeAreaC(Context context) {
        super(context);

        try {

            setTextColor(Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_text));

            // The first color is drawn at the top edge and the second at the bottom; with the
            // default "#ffffff" for both, the background is plain white.
            int[] colors1 = {Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_top), Color.parseColor(RRColorVars.getInstance().color_homeAreaCButton_background_bottom)};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);

            // Uses setBackground on API 16 and above, where it exists, and the deprecated
            // setBackgroundDrawable otherwise.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            // Any exception in the try, such as IllegalArgumentException from parseColor, lands
            // here and replaces whatever styling was already applied.
            setBackgroundColor(Color.parseColor("#000000"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Constructor used for XML inflation.
     */
    public RRButtonHomeAreaC(final Context context, final AttributeSet attrs) {

        super(context, attrs);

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
     * Style-attribute constructor; the theme colors override what defStyle supplied.
     */
    public RRButtonHomeAreaC(final Context context, final AttributeSet attrs, final int defStyle) {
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
     * Passes drawing straight through to Button.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
