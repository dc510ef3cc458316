/*
 * Keeps a grid's target item vertically centred by animating
 * GridLayoutManager.scrollToPositionWithOffset from the item's current top offset to the offset
 * that places it mid-container. Focus changes, D-pad focus searches and fast vertical flings all
 * lead to centerOnPosition. It cancels any running animation, records targetPosition, and then
 * either animates at once or first jumps the item on screen and animates after the next layout. A
 * GridLayoutManager must be set through setLayoutManager before any of these run, since they use
 * it directly.
 */
package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenteredRecyclerView extends RecyclerView {

    private GridLayoutManager gridLayoutManager;
    private ValueAnimator scrollAnimator;
    /**
     * -1 until the first centerOnPosition call; the update listener scrolls whatever position this
     * holds on each frame.
     */
    private int targetPosition = -1;


    public CenteredRecyclerView(Context context) {
        super(context);
        init();
    }

    public CenteredRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setItemAnimator(null);
    }

    private long computeScrollDuration(int distance) {
        double speed = 0.5;
        // Half a millisecond per pixel of offset change, capped at 300 ms: a 200 px move takes 100
        // ms, and 600 px or more takes 300 ms.
        return Math.min(300, (long) (Math.abs(distance) * speed));
    }

    public void centerOnPosition(int position) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        this.targetPosition = position;

        View targetView = gridLayoutManager.findViewByPosition(targetPosition);
        if (targetView != null) {
            smoothCenterView(targetView);
        } else {
            // The item has no view yet, so it is first scrolled to the top (offset 0), and
            // centring is posted to run once layout has created its view.
            gridLayoutManager.scrollToPositionWithOffset(position, 0);
            post(() -> centerItemAt(position));
        }
    }

    private void centerItemAt(int position) {
        View itemView = gridLayoutManager.findViewByPosition(position);
        // If the view still does not exist, no animation starts and the item stays at the top.
        if (itemView != null) {
            smoothCenterView(itemView);
        }
    }

    private void smoothCenterView(View targetView) {
        Rect visibleRect = new Rect();
        targetView.getLocalVisibleRect(visibleRect);

        int containerHeight = getHeight();
        int itemHeight = targetView.getHeight();

        // Example: a 1000 px container and a 200 px item give 500 - 100 = 400 px below the top
        // padding, the same reference getViewOffset uses.
        int targetOffset = (containerHeight / 2) - (itemHeight / 2);
        final int currentOffset = getViewOffset(targetView);
        final int offsetDelta = targetOffset - currentOffset;

        // Animating the absolute offset lets each frame place the target item directly, so no
        // per-frame scroll delta needs tracking.
        scrollAnimator = ValueAnimator.ofInt(currentOffset, targetOffset);
        scrollAnimator.setDuration(computeScrollDuration(offsetDelta));
        scrollAnimator.addUpdateListener(this::onAnimationUpdate);
        scrollAnimator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        final int newOffset = (int) animation.getAnimatedValue();
        gridLayoutManager.scrollToPositionWithOffset(targetPosition, newOffset);
    }

    private int getViewOffset(View view) {
        return view.getTop() - getPaddingTop();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Flings at or below 500 px/s fall through to normal flinging; faster ones centre the item
        // one row past the visible edge and return true to consume the fling. Example: with 3
        // spans and last visible 11, a downward fling centres item 14, clamped to the last adapter
        // item.
        if (Math.abs(velocityY) > 500) {
            if (velocityY > 0) { // 向下滑动
                int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                int spanCount = gridLayoutManager.getSpanCount();
                int newPos = Math.min(lastVisible + spanCount, getAdapter().getItemCount() - 1);
                centerOnPosition(newPos);
            } else { // 向上滑动
                int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                int spanCount = gridLayoutManager.getSpanCount();
                int newPos = Math.max(firstVisible - spanCount, 0);
                centerOnPosition(newPos);
            }
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Left and right stop at row edges by yielding -1: with 4 spans, position 8 cannot move
        // left and 11 cannot move right, so those fall through to the default search.
        int focusedPosition = gridLayoutManager.getPosition(focused);
        int spanCount = gridLayoutManager.getSpanCount();
        int newPosition = -1;

        switch (direction) {
            case View.FOCUS_DOWN:
                newPosition = Math.min(focusedPosition + spanCount, getAdapter().getItemCount() - 1);
                break;

            case View.FOCUS_UP:
                newPosition = Math.max(focusedPosition - spanCount, 0);
                break;

            case View.FOCUS_LEFT:
                newPosition = (focusedPosition % spanCount == 0) ? -1 : focusedPosition - 1;
                break;

            case View.FOCUS_RIGHT:
                newPosition = ((focusedPosition + 1) % spanCount == 0) ? -1 : focusedPosition + 1;
                break;
        }

        // Also skips the case where clamping leaves the position unchanged, such as pressing down
        // on the last item.
        if (newPosition != -1 && newPosition != focusedPosition) {
            centerOnPosition(newPosition);
            // The view is returned only if it is already laid out; otherwise the scroll has
            // started but the default focus search picks the view.
            View newView = gridLayoutManager.findViewByPosition(newPosition);
            if (newView != null) {
                return newView;
            }
        }

        return super.focusSearch(focused, direction);
    }
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            this.gridLayoutManager = (GridLayoutManager) layout;
        } else {
            // Rejecting other managers keeps gridLayoutManager set and the same object as the
            // manager super stores.
            throw new IllegalArgumentException("Only GridLayoutManager is supported");
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        // Focus arriving by any route re-centres the grid, and centerOnPosition cancels any
        // animation already running, including one started by focusSearch for the same item.
        if (focused != null) {
            int position = gridLayoutManager.getPosition(focused);
            centerOnPosition(position);
        }
    }
}
