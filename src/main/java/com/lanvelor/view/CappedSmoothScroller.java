package com.lanvelor.view;

import android.content.Context;

/**
 * Centring smooth scroller whose scroll steps never take longer than MAX_TIME, so long jumps
 * still finish quickly; a running scroll can be cut short with stopIfRunning.
 */
public class CappedSmoothScroller extends TimedSmoothScroller {
    private static final int MAX_TIME = 150;

    public CappedSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Storing the capped value keeps calculatedTime equal to the duration actually used, e.g.
        // 400 ms from super becomes 150.
        calculatedTime = Math.min(super.calculateTimeForScrolling(dx), MAX_TIME);
        return calculatedTime;
    }

    public void stopIfRunning() {
        if (isRunning()) {
            stop();
        }
    }
}
