/*
 * A ListView themed from RRColorVars at construction: the list background uses
 * color_list_background, and the row separators are a one-pixel line in color_list_divider.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class RRListView extends ListView
{
    public RRListView(Context context)
    {
        super(context);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
        // ListView.setDivider takes its height from the drawable's intrinsic height, which a
        // ColorDrawable does not have, so setDividerHeight must come after it; swapping the two
        // calls would reset the height.
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    public RRListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    public RRListView(Context context,AttributeSet attrs, int defStyle)
    {
        super(context , attrs , defStyle);

        setBackgroundColor(Color.parseColor(RRColorVars.getInstance().color_list_background));
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    /**
     * Drawing is unchanged from ListView.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

}
