/*
 * A ListView for calendar rows with a black background taken from platform resources and one-pixel
 * dividers in color_list_divider from RRColorVars. Only the divider color follows the configurable
 * theme.
 */
package com.prisatia.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class RRListViewCalendar extends ListView
{
    public RRListViewCalendar(Context context)
    {
        super(context);

        setBackgroundColor(getResources().getColor(android.R.color.black));            // calendar background is always black
        // setDivider recomputes the divider height from the drawable, and a ColorDrawable reports
        // none, so the explicit 1-pixel height has to come afterwards.
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    /**
     * Inflation constructor with the same styling as the code path; the divider color is read at
     * this moment.
     */
    public RRListViewCalendar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setBackgroundColor(getResources().getColor(android.R.color.black));
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    public RRListViewCalendar(Context context,AttributeSet attrs, int defStyle)
    {
        super(context , attrs , defStyle);

        setBackgroundColor(getResources().getColor(android.R.color.black));
        setDivider(new ColorDrawable(Color.parseColor(RRColorVars.getInstance().color_list_divider)));
        setDividerHeight(1);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

}
