/*
 * A leanback vertical grid that lets an optional KeyInterceptListener claim key events first and
 * then handles D-pad up and down itself. It moves focus to the next focusable view in that
 * direction or, if there is none, scrolls by one child's height unless it is already at the first
 * or last item. A scroll listener records the latest scroll state, and getScrollState reports that
 * value.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;

/**
 * EPG列表
 * */
public class TvEpgRecyclerView  extends VerticalGridView {
    /**
     * Last state passed to onScrollStateChanged. It is 0 until the first change.
     */
    private int scrollState;
    private KeyInterceptListener interceptListener;

    public TvEpgRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public TvEpgRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener(){
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 监听滑动状况
             * @param recyclerView
             * @param newState SCROLL_STATE_IDLE 表示已经停止滚动了
             *                 SCROLL_STATE_DRAGGING 用户正在用手指滚动
             *                 SCROLL_STATE_SETTLING 手指脱离屏幕后由于惯性自动滚动
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            /**
             * 监听滑动距离
             * @param recyclerView
             * @param dx 水平滑动距离
             * @param dy 垂直滑动距离
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events are offered to handleKeyDown, and a true result ends dispatch
        // with the event consumed.
        if (interceptListener != null && interceptListener.handleKeyDown(event)) {
            return true;

        } else {
            // 未被拦截则交给父类处理
            boolean isHandled = super.dispatchKeyEvent(event);
            View view = findFocus();
            if (view == null) {
                return isHandled;
            }
            int childCount = getChildCount();
            // The first visible child's height is the scroll step. With no children it stays 0,
            // and the scroll calls move nothing.
            int rvHeight = 0;
            int rvWidth = 0;
            if (childCount > 0) {//计算滚动间隔
                View child0 = getChildAt(0);
                rvHeight = child0.getHeight();
                rvWidth = child0.getWidth();
            }
            // Once something in the list holds focus, every key-up reaching this point is
            // consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) {//抬起事件直接消费
                return true;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    View nextFocus = FocusFinder.getInstance().findNextFocus(this, view, View.FOCUS_DOWN);//尝试获取下一个(下方)可以获取焦点的View
                    if (nextFocus != null) {
                        //进入下一个焦点
                        nextFocus.requestFocus();
                    } else if (getCurFocusViewIndex() != getLayoutManager().getItemCount() - 1) {//下方没有可获取焦点的view，且当前不是最后一项
                        smoothScrollBy(0, rvHeight);//向下滚动一个item的高度
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_DPAD_UP: {
                    View nextFocus = FocusFinder.getInstance().findNextFocus(this, view, View.FOCUS_UP);//尝试获取下一个(上方)可以获取焦点的View
                    if (nextFocus != null) {
                        nextFocus.requestFocus();
                    } else if (getCurFocusViewIndex() != 0) {
                        smoothScrollBy(0, -rvHeight);
                    }
                    return true;
                }

            }
            return isHandled;
        }

    }
    /**
     * Returns the adapter position of the focused child. It returns 0 when nothing in the list is
     * focused or the lookup throws, which makes those cases indistinguishable from the first item.
     */
    public int getCurFocusViewIndex() {
        int curFocusViewIndex = 0;//找不到焦点时返回0
        try {
            View focusedView = findFocus();//获取当前焦点所在控件
            if (focusedView == null) {//焦点不在列表内
                return curFocusViewIndex;
            }
            curFocusViewIndex = getChildAdapterPosition(focusedView);
        } catch (Exception e) {

        }
        return curFocusViewIndex;
    }

    /**
     * Reports the value recorded by this view's own listener in place of the parent's scroll
     * state.
     */
    @Override
    public int getScrollState() {
        return scrollState;
    }

    public void setOnInterceptListener(KeyInterceptListener listener) {
        this.interceptListener = listener;
    }

}
