/*
 * A RadioButton whose label color is set from RRColorVars.color_main in every constructor, so
 * radio labels share the main text color that is configured before the view is built.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RRRadioButton extends RadioButton{

    public RRRadioButton(Context context) {
        super(context);

        // There is no fallback, so a color string that parseColor rejects makes construction fail.
        setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
    }

    public RRRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
    }

    public RRRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
