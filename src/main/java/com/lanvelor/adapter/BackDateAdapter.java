package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.util.DateTimeUtil;

/**
 * Date column of the catch-up browser; items are "yyyyMMdd" dates shown as "dd-MM weekday".
 */
public class BackDateAdapter extends BackListAdapter<String> {

    public BackDateAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(String item) {
        // Characters 6 to 7 are the day and 4 to 5 the month. A string shorter than 8 characters
        // throws.
        return item.substring(6, 8) + "-" + item.substring(4, 6) + " "
                + DateTimeUtil.getWeekdayName(DateTimeUtil.parseDate(item, "yyyyMMdd"));
    }

    /**
     * Makes position the last focused row, so focus on it again does not report a change.
     */
    public void resetPosition(int position) {
        // selectedPosition is left alone, so the drawn choice does not move, and nothing is
        // redrawn.
        setLastPosition(position);
    }
}
