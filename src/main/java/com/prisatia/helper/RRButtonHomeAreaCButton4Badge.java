/*
 * Draws a small round badge button with fixed colors: white text, a solid dark red oval and a
 * 3-pixel white ring. Unlike the other button classes it reads nothing from RRColorVars, so its
 * look does not change with the configured theme. Each constructor builds its own GradientDrawable
 * and installs it with the background setter the running API level offers. If anything in that
 * sequence throws, the view keeps a plain dark red rectangle with white text.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class RRButtonHomeAreaCButton4Badge extends Button {

    /**
     * Constructor for badges made in code.
     */
    public RRButtonHomeAreaCButton4Badge(Context context) {
        super(context);

        try {
            setTextColor(Color.parseColor("#FFFFFF"));

            // The same fill appears twice, so TOP_BOTTOM produces no visible gradient.
            int[] colors1 = {Color.parseColor("#700f00"), Color.parseColor("#700f00")};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            // OVAL makes the fill and stroke follow an ellipse fitted to the view bounds, so a
            // square view shows a circle.
            myGrad.setShape(GradientDrawable.OVAL);
            // The 3-pixel white stroke is drawn along the oval's edge.
            myGrad.setStroke(3, Color.parseColor("#FFFFFF"));

            // setBackground requires API 16; older releases use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            } else {
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            // The fallback keeps the badge's fill color, but as a plain background color it loses
            // the oval and the ring.
            setBackgroundColor(Color.parseColor("#700f00"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Used when the badge is declared in an XML layout.
     */
    public RRButtonHomeAreaCButton4Badge(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        try {
            setTextColor(Color.parseColor("#FFFFFF"));


            int[] colors1 = {Color.parseColor("#700f00"), Color.parseColor("#700f00")};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setStroke(3, Color.parseColor("#FFFFFF"));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            }else{
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#700f00"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Style-attribute constructor; the fixed colors replace any text color or background from
     * defStyle.
     */
    public RRButtonHomeAreaCButton4Badge(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        try {
            setTextColor(Color.parseColor("#FFFFFF"));

            int[] colors1 = {Color.parseColor("#700f00"), Color.parseColor("#700f00")};
            GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            myGrad.setShape(GradientDrawable.OVAL);
            myGrad.setStroke(3, Color.parseColor("#FFFFFF"));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                setBackground(myGrad);
            }else{
                setBackgroundDrawable(myGrad);
            }

        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#700f00"));
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Leaves drawing unchanged from Button.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
