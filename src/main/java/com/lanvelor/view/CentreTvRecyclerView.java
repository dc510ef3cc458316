/*
 * Turns D-pad key presses into smooth scrolling plus focus moves for a RecyclerView on a TV-style
 * screen, by overriding dispatchKeyEvent. For each arrow key, FocusFinder looks for the next
 * focusable item and a new TimedSmoothScroller scrolls toward that item's adapter position. When
 * no neighbour is attached, the target is computed from the focused index instead: the span count
 * for grids, 6 for other linear layouts, or ±1 sideways. Focus is then searched again from the
 * scroller's stop callback. Up and down share the ready flag, so only one vertical move runs at a
 * time, and an optional KeyInterceptListener sees keys first.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;
import com.lanvelor.util.AppLogger;

/**
 * Children must be focusable for FocusFinder to find neighbours, and the layout manager is cast to
 * LinearLayoutManager on several paths, so it must be one (or a GridLayoutManager, which extends
 * it).
 */
public class CentreTvRecyclerView extends RecyclerView{
    /**
     * Returned by the left key when there is no left neighbour and the layout cannot scroll
     * sideways; true keeps the key here, false lets it go on to the parent.
     */
    private boolean intercept=true;
    /**
     * May be null; every use checks for null first.
     */
    private KeyInterceptListener interceptListener;

    /**
     * Event time, in milliseconds, of the last accepted auto-repeat press; it starts at 0, so the
     * first repeat is always let through.
     */
    private long lastKeyTime;

    /**
     * Down moves only wait for a scroll when the target index is above this value; the default -1
     * means every valid index scrolls first.
     */
    private int shouldMoveIndex=-1;
    /**
     * Mirrors the newState values reported to the scroll listener and is returned by
     * getScrollState; it is 0, the idle value, until the first change.
     */
    private int scrollState;
    /**
     * Gate for up and down: cleared when a vertical move starts, set again when its scroll stops
     * or when focus moves straight away.
     */
    private boolean ready=true;

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    /**
     * Both constructors register the scroll listener, so scrollState is tracked whichever way the
     * view is inflated.
     */
    public CentreTvRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the state is recorded; onScrolled below just calls through to the base
                // listener.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns 0 both when nothing inside is focused and when the lookup throws, so 0 can mean
     * either the first item or an unknown position.
     */
    public int getCurFocusViewIndex(){
        try {
            View curFocusView = findFocus();
            return curFocusView == null ? 0 : getChildAdapterPosition(curFocusView);
        }catch (Exception e){
        }
        return 0;
    }

    /**
     * Treats rows as 6 wide, the same width used by the linear up and down paths. Example: focus
     * at 12 gives 12 % 6 == 0, so true; focus at 13 gives false.
     */
    public boolean isFirstColumn(){
        try {
            if (getCurFocusViewIndex()%6==0) return true;
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Scrolls without moving focus. It needs a LinearLayoutManager or a subclass, or the cast
     * throws ClassCastException.
     */
    public void smoothScrollWithOffset(int index) {
        TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
        smoothScroller.setTargetPosition(index);
        ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
    }

    /**
     * Same as smoothScrollWithOffset, but the listener is attached before the scroll starts, so
     * the caller can act once the scroller stops.
     */
    public void smoothScrollWithOffsetAndCallback(int index, final TimedSmoothScroller.OnStopListener onStopListener) {
        TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
        smoothScroller.setTargetPosition(index);
        smoothScroller.setOnStopListener(onStopListener);
        ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only auto-repeated presses are throttled. Example: with lastKeyTime at 1000, a repeat at
        // 1050 is swallowed, and a repeat at 1090 is accepted and sets lastKeyTime to 1090.
        if (event.getRepeatCount() > 0) {
            // 过滤过快的重复按键
            if (event.getEventTime() - lastKeyTime < 80) {
                return true;
            } else {
                lastKeyTime = event.getEventTime();
            }
        }

        // A listener that returns true consumes the key before children or any scrolling logic see
        // it.
        if (interceptListener!=null&&interceptListener.handleKeyDown(event)){
            return true;
        }

        // Children get the event first, but for the four D-pad keys this result is ignored and the
        // switch decides the return value.
        boolean handled = super.dispatchKeyEvent(event);
        final int keyCode = event.getKeyCode();
        View focusView = findFocus();
        // With nothing focused inside this list there is no start point for FocusFinder, so the
        // base result is returned unchanged.
        if (focusView == null) {
            return handled;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {//上
                try {
                    // The release is consumed, so the logic below runs only on the press; a
                    // release never reaches the parent.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    // A press that arrives while a move is pending is swallowed, and it opens the
                    // gate again so the following press can act.
                    if (!ready){
                        ready=true;
                        return  true;
                    }
                    ready =false;
                    // Searches this view group, starting from the focused child; it returns null
                    // when no focusable view above is currently attached.
                    View upView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_UP);
                    if (upView != null) {
                        int index = getChildAdapterPosition(upView);
                        // The listener is told the adapter position of the item about to receive
                        // focus, before any scrolling starts.
                        if (interceptListener!=null){
                            interceptListener.onScrolled(index);
                        }
                        final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                        smoothScroller.setTargetPosition(index);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);
                        // Focus is given from the stop callback, so it lands after the scroll;
                        // ready is set again there, which ends the busy period.
                        smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                            @Override
                            public void onStop() {
                                AppLogger.getInstance().error("onStop="+smoothScroller.calculatedTime);
                                upView.requestFocus();
                                ready=true;
                            }
                        });
                        // The listener gets the same press event here, since the release returned
                        // earlier.
                        if (interceptListener!=null){
                            interceptListener.handleKeyUp(event);
                        }

                    }else {
                        LayoutManager layoutManager = getLayoutManager();
                        AppLogger.getInstance().error("dispatchKeyEvent: upView == null"+ (upView==null));
                        // With no neighbour attached, a vertically scrolling layout has to bring
                        // the row above into view before focus can move.
                        if (layoutManager.canScrollVertically()){
                            if (layoutManager instanceof GridLayoutManager){
                                AppLogger.getInstance().error("dispatchKeyEvent: GridLayoutManager");
                                GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
                                // The span count is read as the row width here. The target is the focused
                                // index minus that width. Example: with 4 and focus at 9, the
                                // scroll goes to 5.
                                int columnCount = gridLayoutManager.getSpanCount();
                                // In the first row the target stops at 0, the first item.
                                int reduceColumnCount = Math.max(0, getCurFocusViewIndex() - columnCount);
                                final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                                smoothScroller.setTargetPosition(reduceColumnCount);
                                gridLayoutManager.startSmoothScroll(smoothScroller);
                                // After the scroll, the search starts again from the old
                                // focusView, because the row above may only now be attached.
                                smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                    @Override
                                    public void onStop() {
                                        AppLogger.getInstance().error("onStop="+smoothScroller.calculatedTime);
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_UP);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                        ready=true;
                                    }
                                });
                            }else if (layoutManager instanceof LinearLayoutManager){
                                AppLogger.getInstance().error("dispatchKeyEvent: LinearLayoutManager");
                                // Fixed row width for non-grid layouts. Example: focus at 10
                                // scrolls to 4.
                                int columnCount = 6;
                                int reduceColumnCount = getCurFocusViewIndex() - columnCount;
                                final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                                smoothScroller.setTargetPosition(reduceColumnCount);
                                getLayoutManager().startSmoothScroll(smoothScroller);
                                smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                    @Override
                                    public void onStop() {
                                        AppLogger.getInstance().error("onStop="+smoothScroller.calculatedTime);
                                        // Any error in the late search is swallowed, so ready is
                                        // still set again below.
                                        try {
                                            View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_UP);
                                            if (nextFocus!=null){
                                                nextFocus.requestFocus();
                                            }
                                        } catch (Exception e) {
                                        }
                                        ready=true;
                                    }
                                });
                            }
                        }else {
                            // The gate opens again before the false return, so the next up or
                            // down press is handled.
                            ready=true;
                            return false;
                        }
                    }
                } catch (Exception e) {
                }
                // Errors anywhere in the up handling are swallowed and the key still counts as
                // handled.
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {//下
                try {
                    // As with up, the release is consumed and only the press moves anything.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    // Same gate as up: a press during a pending vertical move is dropped and opens
                    // the gate again.
                    if (!ready){
                        ready=true;
                        return  true;
                    }
                    ready =false;
                    // A downward neighbour that is already attached can be focused without
                    // computing a target.
                    View downView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_DOWN);
                    if (downView != null) {
                        AppLogger.getInstance().error("dispatchKeyEvent: downView != null");
                        int index = getChildAdapterPosition(downView);
                        if (interceptListener!=null){
                            interceptListener.onScrolled(index);
                        }

                        // Only targets past shouldMoveIndex wait for a scroll. The others take
                        // focus immediately and open the gate again.
                        if (index>shouldMoveIndex){
                            AppLogger.getInstance().error("position > shouldMoveIndex");
                            final TimedSmoothScroller offsetLinearSmoothScroller = new TimedSmoothScroller(getContext());
                            offsetLinearSmoothScroller.setTargetPosition(index);
                            ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(offsetLinearSmoothScroller);
                            AppLogger.getInstance().error("offsetLinearSmoothScroller.calculateTime="+offsetLinearSmoothScroller.calculatedTime);
                            // Focus goes to downView only after the scroll stops, which keeps the
                            // focused item and the scroll position in step.
                            offsetLinearSmoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                @Override
                                public void onStop() {
                                    AppLogger.getInstance().error("onStop="+ offsetLinearSmoothScroller.calculatedTime);
                                    downView.requestFocus();
                                    ready=true;
                                }
                            });


                        }else {
                            // No scroll is needed at or below shouldMoveIndex, so focus moves and
                            // the gate reopens in the same step.
                            downView.requestFocus();
                            ready=true;
                        }
                        // Called on both the scrolling and the non-scrolling path, after focus
                        // handling has been set up.
                        if (interceptListener!=null){
                            interceptListener.handleKeyUp(event);
                        }

                    }else {
                        LayoutManager layoutManager = getLayoutManager();
                        AppLogger.getInstance().error("dispatchKeyEvent: downView == null");
                        if (layoutManager.canScrollVertically()){
                            if (layoutManager instanceof GridLayoutManager){
                                AppLogger.getInstance().error("dispatchKeyEvent: GridLayoutManager layoutManager.canScrollVertically()");
                                GridLayoutManager gridLayoutManager =(GridLayoutManager) layoutManager;
                                // Example: a grid with 4 spans and focus at 9 scrolls toward 13,
                                // then searches down from the old focus once the scroller stops.
                                int columnCount = gridLayoutManager.getSpanCount();
                                int addColumnCount = getCurFocusViewIndex() + columnCount;
                                final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                                smoothScroller.setTargetPosition(addColumnCount);
                                gridLayoutManager.startSmoothScroll(smoothScroller);
                                smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                    @Override
                                    public void onStop() {
                                        AppLogger.getInstance().error("onStop="+ smoothScroller.calculatedTime);
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_DOWN);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                        ready=true;
                                    }
                                });
                            }else if(layoutManager instanceof LinearLayoutManager) {
                                AppLogger.getInstance().error("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                                //直接滚动到指定位置
                                    int columnCount = 6;
                                    // Example: focus at 3 scrolls toward 9.
                                    int addColumnCount = getCurFocusViewIndex() + columnCount;
                                    final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                                    smoothScroller.setTargetPosition(addColumnCount);
                                    getLayoutManager().startSmoothScroll(smoothScroller);
                                smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                    @Override
                                    public void onStop() {
                                        AppLogger.getInstance().error("onStop="+ smoothScroller.calculatedTime);
                                        // Errors in the late search are swallowed so that ready is
                                        // still set again.
                                        try {
                                            View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_DOWN);
                                            if (nextFocus!=null){
                                                nextFocus.requestFocus();
                                            }
                                        } catch (Exception e) {
                                        }
                                        ready=true;
                                    }
                                });
                            }
                        }else {
                            AppLogger.getInstance().error("dispatchKeyEvent: -----------false");
                            // As with up, the gate opens again before this return.
                            ready=true;
                            return false;
                        }



                    }
                } catch (Exception e) {
                    AppLogger.getInstance().error("dispatchKeyEvent: Exception "+e.getMessage());
                }
                // Errors are logged and swallowed; the key is still consumed.
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {//左
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Left and right never use the ready gate as a guard; each press acts at once.
                View leftView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_LEFT);
                if (leftView != null) {
                    // Only horizontally scrolling layouts scroll toward the neighbour, and focus
                    // moves without waiting for the scroll to stop.
                    if (getLayoutManager().canScrollHorizontally()) {
                        int position = getChildAdapterPosition(leftView);
                        final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                        smoothScroller.setTargetPosition(position);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    leftView.requestFocus();
                    // Setting ready here also clears any vertical busy state left from an earlier
                    // up or down press.
                    ready=true;
                } else {
                    //直接滚动到指定位置
                    final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                    if (smoothScroller.isAtTarget()) {
                        return true;
                    }
                    LayoutManager layoutManager = getLayoutManager();
                    AppLogger.getInstance().error("dispatchKeyEvent: downView == null" + smoothScroller.isAtTarget());
                    if (layoutManager.canScrollHorizontally()) {
                        AppLogger.getInstance().error("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                        // Example: focus at 5 scrolls toward 4; focus at 0 gives -1, and the press
                        // is consumed with nothing done.
                        int currentSelectIndex = getCurFocusViewIndex();
                        int leftIndex = currentSelectIndex - 1;
                        if (leftIndex < 0) {
                            return true;
                        }
                        smoothScroller.setTargetPosition(leftIndex);
                        getLayoutManager().startSmoothScroll(smoothScroller);

                            // This callback moves focus only and does not touch ready.
                            smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                @Override
                                public void onStop() {
                                    AppLogger.getInstance().error("onStop="+ smoothScroller.calculatedTime);
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_LEFT);
                                        if (nextFocus!=null){
                                            nextFocus.requestFocus();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });

                    } else {
                        // With nothing to the left and no horizontal scrolling, the setIntercept
                        // value decides whether the parent sees the key.
                        return intercept;
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {//右
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Mirrors the left case: a neighbour already on screen gets focus at once, with a
                // horizontal scroll toward it if the layout allows.
                View rightView = FocusFinder.getInstance().findNextFocus(this, focusView, FOCUS_RIGHT);
                if (rightView != null) {
                    if (getLayoutManager().canScrollHorizontally()) {
                        int position = getChildAdapterPosition(rightView);
                        final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                        smoothScroller.setTargetPosition(position);
                        ((LinearLayoutManager) this.getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    rightView.requestFocus();
                    ready=true;
                } else {
                    LayoutManager layoutManager = getLayoutManager();
                    AppLogger.getInstance().error("dispatchKeyEvent: downView == null");
                        if (layoutManager.canScrollHorizontally()){
                            AppLogger.getInstance().error("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                            //直接滚动到指定位置
                            int currentSelectIndex = getCurFocusViewIndex();
                            // Example: focus at 4 scrolls toward 5, and the stop callback then
                            // searches right from the old focus.
                            int rightIndex = currentSelectIndex+1;
                            try {
                                final TimedSmoothScroller smoothScroller = new TimedSmoothScroller(getContext());
                                smoothScroller.setTargetPosition(rightIndex);
                                getLayoutManager().startSmoothScroll(smoothScroller);

                                smoothScroller.setOnStopListener(new TimedSmoothScroller.OnStopListener() {
                                    @Override
                                    public void onStop() {
                                        AppLogger.getInstance().error("onStop="+ smoothScroller.calculatedTime);
                                        try {
                                            View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_RIGHT);
                                            if (nextFocus!=null){
                                                nextFocus.requestFocus();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                            } catch (Exception e) {
                            }
                        }
                }
                // The right key is always consumed, including when the layout cannot scroll
                // sideways and nothing happens.
                return true;
            }
            default:
                // Keys other than the four arrows keep the result from the children's dispatch.
                return handled;
        }
    }

    @Override
    public int getScrollState() {
        return this.scrollState;
    }

    /**
     * Passing null removes the listener; every use checks for null.
     */
    public void setOnInterceptListener(KeyInterceptListener interceptListener){
        this.interceptListener=interceptListener;
    }

    /**
     * The inflation constructor also registers the scroll listener.
     */
    public CentreTvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    /**
     * Raise this to let down presses up to this index move focus without waiting for a scroll.
     */
    public void setShouldMoveIndex(int shouldMoveIndex) {
        this.shouldMoveIndex = shouldMoveIndex;
    }

}
