/*
 * A LinearLayout whose background is painted with color_list_background from RRColorVars, read
 * once in whichever constructor runs. A later change to that field does not repaint layouts that
 * already exist.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RRLinearLayoutList extends LinearLayout {

    public RRLinearLayoutList(Context context) {
        super(context);

        // An unparseable color string throws IllegalArgumentException out of the constructor.
        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
    }

    public RRLinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
    }

    public RRLinearLayoutList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
