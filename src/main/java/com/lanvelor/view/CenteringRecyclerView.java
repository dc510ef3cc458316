/*
 * Scrolls a list backed by a LinearLayoutManager to whichever child gains focus, using
 * CappedSmoothScroller instances in place of RecyclerView's default smooth scroll. Each attached
 * child gets a focus listener that schedules centerView 50 ms later on a handler. Once a scroller
 * exists, scheduling first stops it and clears pending tasks, and D-pad up and down presses also
 * stop it. currentScroller is the shared scroll state: both scroll paths write it and the stop
 * paths read it.
 */
package com.lanvelor.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenteringRecyclerView extends RecyclerView {

    /**
     * Handler() binds to the looper of the thread that builds the view, so delayed centring runs
     * on that thread, normally the UI thread.
     */
    private final Handler handler = new Handler();


    public CenteringRecyclerView(Context context) {
        super(context);
        init();
    }

    public CenteringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenteringRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void scheduleCenter(View focusedView) {
        // 防止旧的滚动任务影响新的
        if (currentScroller != null) {
            currentScroller.stopIfRunning();
            handler.removeCallbacksAndMessages(null);
        }

        // Once a scroller has been created, focus moves less than 50 ms apart cancel the earlier
        // centring, because removeCallbacksAndMessages(null) empties this handler's whole queue.
        handler.postDelayed(() -> centerView(focusedView), 50);
    }

    private void init() {
        // 禁用动画
        setItemAnimator(null);

        // 优化边界体验
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setItemViewCacheSize(30); // 预加载更多Item（默认2）
        setHasFixedSize(true);    // 如果Item尺寸固定，启用此优化

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any focus listener the adapter put on the item view; clearing it on
                // detach keeps recycled views from scheduling scrolls while off this list.
                view.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        scheduleCenter(v);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnFocusChangeListener(null);
            }
        });
    }

    private CappedSmoothScroller currentScroller;

    private void centerView(View view) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && layoutManager != null) {
            int targetPosition = getChildLayoutPosition(view);
            // NO_POSITION means the view is no longer laid out here, for example removed during
            // the 50 ms delay, so nothing scrolls.
            if (targetPosition == RecyclerView.NO_POSITION) return;

            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            // Both are -1 when no item is fully shown, which sends every target to the edge
            // branch.
            int firstVisible = llm.findFirstCompletelyVisibleItemPosition();
            int lastVisible = llm.findLastCompletelyVisibleItemPosition();

            //  只有距离边界 >1 个 Item 才居中
            if (targetPosition <= firstVisible + 1 || targetPosition >= lastVisible - 1) {
                // Items within one position of either fully visible edge take the same capped
                // smooth scroll through smoothScrollToPosition. The middle branch scrolls the same way.
                smoothScrollToPosition(targetPosition);
            } else {
                CappedSmoothScroller scroller = new CappedSmoothScroller(getContext());
                scroller.setTargetPosition(targetPosition);
                // Stored so scheduleCenter and D-pad presses can stop this scroll before the next
                // one starts.
                currentScroller = scroller;
                llm.startSmoothScroll(scroller);
            }
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        RecyclerView.LayoutManager lm = getLayoutManager();
        // Any other layout manager makes this a no-op rather than passing the request to super.
        if (lm instanceof LinearLayoutManager) {
            CappedSmoothScroller scroller = new CappedSmoothScroller(getContext());
            scroller.setTargetPosition(position);
            currentScroller = scroller;
            lm.startSmoothScroll(scroller);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 按下时立即停止滚动（优化响应速度）
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Only vertical D-pad keys stop the scroll; left, right and other keys leave it
            // running.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (currentScroller != null) {
                    currentScroller.stopIfRunning();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 清理回调防止泄漏
        handler.removeCallbacksAndMessages(null);
    }


}
