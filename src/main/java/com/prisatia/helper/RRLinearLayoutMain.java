/*
 * A LinearLayout whose background comes from color_main_background in RRColorVars, read once in
 * whichever constructor runs. Changing the field afterwards leaves existing layouts as they were.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RRLinearLayoutMain extends LinearLayout {

    public RRLinearLayoutMain(Context context) {
        super(context);

        // A color string that parseColor rejects makes construction throw, since there is no
        // fallback.
        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_main_background));
    }

    public RRLinearLayoutMain(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_main_background));
    }

    public RRLinearLayoutMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_main_background));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
