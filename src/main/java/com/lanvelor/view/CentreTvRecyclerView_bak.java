/*
 * Turns D-pad presses into scrolling and focus moves for a RecyclerView, reusing one
 * TimedSmoothScroller field for every scroll. When FocusFinder finds an attached neighbour, the
 * list scrolls toward its adapter position and focus moves at once. When there is none, a target
 * is computed from the focused index, and a Runnable posted with postDelayed searches for focus
 * again later: 50 ms for grids, 400 ms for linear layouts, 20 ms sideways. The ready flag guards
 * only the vertical paths with no neighbour, so one delayed search runs at a time.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;

/**
 * Needs a LinearLayoutManager or a subclass such as GridLayoutManager, because several paths cast
 * to it.
 */
public class CentreTvRecyclerView_bak extends RecyclerView{
    /**
     * Optional; it sees keys first and is told of vertical focus targets.
     */
    private KeyInterceptListener interceptListener;

    /**
     * Down presses scroll only when the target index is above this; the default -1 lets every
     * valid index scroll.
     */
    private int shouldMoveIndex=-1;
    /**
     * Holds the last newState reported to the scroll listener, and starts at 0, the idle value.
     */
    private int scrollState;
    /**
     * Cleared when a vertical move with no neighbour starts; only the posted Runnable or a
     * pass-through return sets it again.
     */
    private boolean ready=true;

    /**
     * The shared scroller is created here and in the other constructor, so it exists before any
     * key reaches dispatchKeyEvent.
     */
    public CentreTvRecyclerView_bak(Context context) {
        super(context);
        initScrollListener();
        smoothScroller=new TimedSmoothScroller(getContext());
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // getScrollState returns this stored value rather than the base class state.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * No exception handling here, so a failure in getChildAdapterPosition reaches the caller; an
     * empty focus gives 0.
     */
    public int getCurFocusViewIndex(){
        View curFocusView = findFocus();
        return curFocusView == null ? 0 : getChildAdapterPosition(curFocusView);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener that returns true consumes the key before children or any scrolling see it.
        if (interceptListener!=null&&interceptListener.handleKeyDown(event)){
            return true;
        }

        // Children dispatch first; for the arrow keys the switch below overrides this result.
        boolean handled = super.dispatchKeyEvent(event);
        final int keyCode = event.getKeyCode();
        View focusView = findFocus();
        // Without a focused child there is no start point for FocusFinder.
        if (focusView == null) {
            return handled;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {//上
                // The release is consumed, so movement happens only on the press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                View upView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_UP);
                if (upView != null) {
                    int index = getChildAdapterPosition(upView);
                    if (interceptListener!=null){
                        interceptListener.onScrolled(index);
                    }
                    // The same scroller is retargeted each time, so a new press replaces the
                    // target of the previous one.
                    smoothScroller.setTargetPosition(index);
                    ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);

                    // Focus moves right away, while the scroll toward it is still running.
                    upView.requestFocus();
                    if (interceptListener!=null){
                        interceptListener.handleKeyUp(event);
                    }

                }else {
                    // While a delayed search is pending, further presses are consumed without
                    // resetting ready, so they wait for the Runnable.
                    if (!ready){
                        return  true;
                    }
                    ready =false;
                    LayoutManager layoutManager = getLayoutManager();
                    Log.e(logTag,"dispatchKeyEvent: upView == null"+ (upView==null));
                    if (layoutManager.canScrollVertically()){
                        if (layoutManager instanceof GridLayoutManager){
                            Log.e(logTag, "dispatchKeyEvent: GridLayoutManager");
                            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                            int columnCount = gridLayoutManager.getSpanCount();
                            // In the first row the target stops at 0, the first item.
                            int reduceColumnCount = Math.max(0, getCurFocusViewIndex() - columnCount);
                            smoothScroller.setTargetPosition(reduceColumnCount);
                            gridLayoutManager.startSmoothScroll(smoothScroller);
                            // After 50 ms, the search restarts from the old focusView, since the
                            // row above may only now be attached.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_UP);
                                    if (nextFocus!=null){
                                        nextFocus.requestFocus();
                                    }
                                    ready=true;
                                }
                            },50);
                        }else if (layoutManager instanceof LinearLayoutManager){
                            Log.e(logTag, "dispatchKeyEvent: LinearLayoutManager");
                            // Fixed row width for non-grid layouts. Example: focus at 8 scrolls
                            // toward 2.
                            int columnCount = 6;
                            int reduceColumnCount = getCurFocusViewIndex() - columnCount;
                            smoothScroller.setTargetPosition(reduceColumnCount);
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            // The longer 400 ms delay gives the linear scroll more time before
                            // focus is searched again.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(logTag, "run: focusView="+ focusView);
                                    // Errors in the late search are swallowed so that ready is
                                    // still set again.
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_UP);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                    } catch (Exception e) {
                                    }
                                    ready=true;
                                }
                            },400);
                        }
                    }else {
                        // No delayed search is started here, so ready is set back before the
                        // key is passed on.
                        ready=true;
                        return false;
                    }

                }
                // Every up press that reaches here is consumed.
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {//下
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // An attached neighbour below skips the computed-target path completely.
                View downView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_DOWN);
                if (downView != null) {
                    int index = getChildAdapterPosition(downView);
                    if (interceptListener!=null){
                        interceptListener.onScrolled(index);
                    }

                    // Down scrolls only for indexes past shouldMoveIndex. Focus moves either way.
                    if (index>shouldMoveIndex){
                        smoothScroller.setTargetPosition(index);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);

                    }
                    // Focus moves whether or not a scroll was started.
                    downView.requestFocus();
                    if (interceptListener!=null){
                        interceptListener.handleKeyUp(event);
                    }

                }else {
                    // The same pending guard as up: consumed, ready left unchanged.
                    if (!ready){
                        return  true;
                    }
                    ready =false;
                    LayoutManager layoutManager = getLayoutManager();
                    Log.e(logTag, "dispatchKeyEvent: downView == null" + smoothScroller.isAtTarget());
                    // As in the up case, ready is set back before returning false.
                    if (!layoutManager.canScrollVertically()){
                        Log.e(logTag, "dispatchKeyEvent: -----------false");
                        ready=true;
                        return false;
                    }
                    if (layoutManager instanceof GridLayoutManager){
                        Log.e(logTag, "dispatchKeyEvent: GridLayoutManager layoutManager.canScrollVertically()");
                        GridLayoutManager gridLayoutManager =(GridLayoutManager) layoutManager;
                        int columnCount = gridLayoutManager.getSpanCount();
                        // Example: 3 spans and focus at 7 scroll toward 10, and after 50 ms focus
                        // is searched downward from the old view.
                        int addColumnCount = getCurFocusViewIndex() + columnCount;
                        smoothScroller.setTargetPosition(addColumnCount);
                        gridLayoutManager.startSmoothScroll(smoothScroller);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_DOWN);
                                if (nextFocus!=null){
                                    nextFocus.requestFocus();
                                }
                                ready=true;
                            }
                        },50);
                    }else if(layoutManager instanceof LinearLayoutManager) {
                        Log.e(logTag, "dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                        //直接滚动到指定位置
                            int columnCount = 6;
                            // Example: focus at 2 scrolls toward 8, with the focus search after
                            // 400 ms.
                            int addColumnCount = getCurFocusViewIndex() + columnCount;
                            smoothScroller.setTargetPosition(addColumnCount);
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_DOWN);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                    } catch (Exception e) {
                                    }
                                    ready=true;
                                }
                            },400);
                    }
                }
                // Down presses are consumed on every path except a layout that cannot scroll
                // vertically.
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {//左
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Horizontal paths never check or change ready.
                View leftView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_LEFT);
                if (leftView != null) {
                    // Only a horizontal layout scrolls; focus still moves at once in either case.
                    if (getLayoutManager().canScrollHorizontally()) {
                        int position = getChildAdapterPosition(leftView);
                        smoothScroller.setTargetPosition(position);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    leftView.requestFocus();
                } else {
                    //直接滚动到指定位置
                    if (smoothScroller.isAtTarget()) {
                        return true;
                    }
                    LayoutManager layoutManager = getLayoutManager();
                    Log.e(logTag, "dispatchKeyEvent: downView == null" + smoothScroller.isAtTarget());
                    if (layoutManager.canScrollHorizontally()) {
                        Log.e(logTag, "dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                        // Example: focus at 3 scrolls toward 2; focus at 0 gives -1, so the press
                        // is consumed and nothing moves.
                        int currentSelectIndex = getCurFocusViewIndex();
                        int leftIndex = currentSelectIndex - 1;
                        if (leftIndex < 0) {
                            return true;
                        }
                        smoothScroller.setTargetPosition(leftIndex);
                        getLayoutManager().startSmoothScroll(smoothScroller);
                        // After 20 ms focus is searched leftward from the old view; ready is not
                        // involved.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_LEFT);
                                    if (nextFocus!=null){
                                        nextFocus.requestFocus();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        },20);
                    } else {
                        // With nothing to the left and no horizontal scrolling, the key goes on to
                        // the parent.
                        return false;
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {//右
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                View rightView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_RIGHT);
                if (rightView != null) {
                    if (getLayoutManager().canScrollHorizontally()) {
                        int position = getChildAdapterPosition(rightView);
                        smoothScroller.setTargetPosition(position);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    rightView.requestFocus();
                } else {
                    LayoutManager layoutManager = getLayoutManager();
                    Log.e(logTag, "dispatchKeyEvent: downView == null" + smoothScroller.isAtTarget());
                        // A layout that cannot scroll sideways passes the key on.
                        if (!layoutManager.canScrollHorizontally()){
                            return false;
                        }
                        Log.e(logTag, "dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                        //直接滚动到指定位置
                        int currentSelectIndex = getCurFocusViewIndex();
                        // Example: focus at 6 scrolls toward 7, and focus is searched to the right
                        // after 20 ms.
                        int rightIndex = currentSelectIndex+1;
                        try {
                            smoothScroller.setTargetPosition(rightIndex);
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView_bak.this, focusView, FOCUS_RIGHT);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            },20);
                        } catch (Exception e) {
                        }
                }
                // Reached on every right press except the pass-through above.
                return true;
            }
            default:
                // Keys other than the arrows keep the children's dispatch result.
                return handled;
        }
    }

    @Override
    public int getScrollState() {
        return this.scrollState;
    }

    /**
     * Tag for the Log.e calls, set by the field initializer before the constructor body runs.
     */
    private String logTag="FocusRecyclerView";
    /**
     * Shared by all key paths; each scroll calls setTargetPosition on it again before
     * startSmoothScroll.
     */
    private TimedSmoothScroller smoothScroller;

    /**
     * Null removes the listener; each use checks for null.
     */
    public void setOnInterceptListener(KeyInterceptListener interceptListener){
        this.interceptListener=interceptListener;
    }

    /**
     * The inflation constructor also sets up the scroll listener and the shared scroller.
     */
    public CentreTvRecyclerView_bak(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
        smoothScroller=new TimedSmoothScroller(getContext());
    }

    /**
     * Down presses whose target is at or below this index move focus without a scroll.
     */
    public void setShouldMoveIndex(int shouldMoveIndex) {
        this.shouldMoveIndex = shouldMoveIndex;
    }

}
