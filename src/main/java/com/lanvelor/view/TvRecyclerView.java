package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;

/**
 * RecyclerView for D-pad use: every key is offered to the intercept listener first, and a true
 * return from it consumes the key.
 */
public class TvRecyclerView extends RecyclerView {
    private KeyInterceptListener interceptListener;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptListener(KeyInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * True when the focused item is the first of its row (with a grid), or the first item.
     */
    public boolean isAtRowStart() {
        View focused = getFocusedChild();
        if (focused == null) {
            return false;
        }
        // A child being removed gives NO_POSITION (-1); -1 % span is -1, so that reads as not at a
        // row start.
        int position = getChildAdapterPosition(focused);
        if (getLayoutManager() instanceof GridLayoutManager) {
            // With a span count of 4, positions 0, 4 and 8 start rows.
            return position % ((GridLayoutManager) getLayoutManager()).getSpanCount() == 0;
        }
        return position == 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both key down and key up events are offered, not only key down as the method name
        // suggests.
        if (interceptListener != null && interceptListener.handleKeyDown(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
