/*
 * An EditText that takes its colors from RRColorVars when it is constructed. If
 * color_inputbox_custom equals "Y", it uses the input-box text and background colors; otherwise
 * only the text switches to color_main and the platform background stays.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

public class RREditTextMain extends EditText {

    public RREditTextMain(Context context) {
        super(context);

        // A case-sensitive match on "Y"; any other value, including the default, takes the else
        // branch.
        if (RRColorVars.getInstance().color_inputbox_custom.equals("Y")){
            // There is no try/catch here, so a string that parseColor rejects makes the
            // constructor throw and the view cannot be created.
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_text));
            setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_background));
        }else{
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
        }
    }

    public RREditTextMain(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (RRColorVars.getInstance().color_inputbox_custom.equals("Y")){
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_text));
            setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_background));
        }else{
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
        }
    }

    public RREditTextMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (RRColorVars.getInstance().color_inputbox_custom.equals("Y")){
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_text));
            setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_inputbox_background));
        }else{
            setTextColor(Color.parseColor(RRColorVars.getInstance().color_main));
        }
    }

    /**
     * Drawing is left to EditText.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
