package com.lanvelor.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scroller that brings the target item to the centre of the list and tells a listener when
 * the scroll has stopped, so focus can move once the target row is laid out.
 */
public class TimedSmoothScroller extends LinearSmoothScroller {
    /**
     * Duration in ms of the last scroll step that was calculated.
     */
    public int calculatedTime;
    /**
     * Set when the target is found; nothing here clears it.
     */
    private boolean atTarget;
    private OnStopListener onStopListener;

    public interface OnStopListener {
        void onStop();
    }

    public TimedSmoothScroller(Context context) {
        super(context);
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    /**
     * True once the target view has been laid out and the final scroll towards it was set.
     */
    public boolean isAtTarget() {
        return atTarget;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Offset between the centre of the list and the centre of the item.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        calculatedTime = super.calculateTimeForScrolling(dx);
        return calculatedTime;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        super.onTargetFound(targetView, state, action);
        atTarget = true;
    }

    @Override
    protected void onStop() {
        // Called both when the scroll reaches its end and when it is stopped early; the listener
        // runs after super.
        super.onStop();
        if (onStopListener != null) {
            onStopListener.onStop();
        }
    }
}
