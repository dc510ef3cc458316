/*
 * RecyclerView for key-driven screens. It draws the focused row above its neighbours, filters fast
 * key repeats, and on Back release jumps a linear list to its top, notifying an optional listener.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NewTvRecyclerview extends RecyclerView {
    /**
     * Called after a Back release has triggered a scroll to the top. It may be null, in which case
     * nothing is notified.
     */
    public BackPressToTopListener backPressListener;
    public boolean enableBackTop = true;
    public interface BackPressToTopListener { void onBackPressToTop(NewTvRecyclerview recyclerView);}

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        new StringBuilder("onLayout >>> ").append(changed).append(", ").append(l).append(", ")
                .append(t).append(", ").append(r).append(", ").append(b);
        super.onLayout(changed, l, t, r, b);
    }

    public final void setBackPressToTopListener(BackPressToTopListener listener) {
        backPressListener = listener;
    }

    public final void setEnableBackTop(boolean enable) { enableBackTop = enable; }

    public final boolean getEnableBackTop() { return enableBackTop; }

    public NewTvRecyclerview(Context context) {
        // Mask 6 has the 2 bit set, so this path passes null attrs. Mask 4 in the two-argument
        // constructor does not, so attrs are kept. Both end with defStyleAttr 0, and flags is not
        // used.
        this(context, null, 6, 0);
    }

    public NewTvRecyclerview(Context context, AttributeSet attrs) {
        this(context, attrs, 4, 0);
    }

    // bit 2 of defaultsMask means attrs falls back to null
    public NewTvRecyclerview(
            Context context, AttributeSet attrs, int defaultsMask, int flags
    ) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
    }

    public NewTvRecyclerview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this call the framework never consults getChildDrawingOrder, and the focused row
        // would not be drawn last.
        setChildrenDrawingOrderEnabled(true);
        setSoundEffectsEnabled(false);

    }

    // draws the focused item last so it stays on top of its neighbours
    @Override
    public final int getChildDrawingOrder(int childCount, int drawingPosition) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return drawingPosition;
        } else {
            View focusedView = this.findFocus();
            if (focusedView == null) {
                return drawingPosition;
            } else {
                View topFocusedView = layoutManager.findContainingItemView(focusedView);
                if (topFocusedView == null) {
                    return drawingPosition;
                } else {
                    int focusedPos = this.indexOfChild(topFocusedView);
                    if (drawingPosition == childCount - 1) {
                        return focusedPos;
                    } else {
                        return drawingPosition >= focusedPos ? drawingPosition + 1 : drawingPosition;
                    }
                }
            }
        }
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    /**
     * Returns the adapter position of the row holding focus. It returns -1 when the list has no
     * focus or the focused view is not inside a row; getAdapterPosition can also return -1
     * (NO_POSITION), for example during an adapter update.
     */
    public final int getFocusedPosition() {
        if (this.hasFocus()) {
            RecyclerView.ViewHolder holder = this.findContainingViewHolder(this.findFocus());
            if (holder != null) {
                return holder.getAdapterPosition();
            }
        }
        return -1;
    }

    /**
     * Event time of the last repeat that was let through. Only repeated events read or update it,
     * so a first press is never filtered.
     */
    public long lastKeyTime = 0;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // 连续按键防抖 (50ms)
        if (event.getRepeatCount() > 0) {
            long currentTime = event.getEventTime();
            if (currentTime - lastKeyTime < 50) {
                return true;
            }
            lastKeyTime = currentTime;
        }

        // The jump runs once, on release of Back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return super.dispatchKeyEvent(event);
            }

            if (!enableBackTop) {
                return super.dispatchKeyEvent(event);
            }

            RecyclerView.LayoutManager layoutManager = getLayoutManager();

            if (layoutManager != null) {
                LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ?
                        (LinearLayoutManager) layoutManager : null;
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // and that also counts as "not at top". Layout managers that are not linear never
                // trigger the jump.
                if (linearLayoutManager != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    // Below position 10 it uses smoothScrollToPosition(0); farther down it uses
                    // scrollToPosition(0).
                    if (linearLayoutManager.findFirstVisibleItemPosition() < 10) {
                        this.smoothScrollToPosition(0);
                    } else {
                        this.scrollToPosition(0);
                    }

                    // The listener runs right after the scroll is requested, before a smooth
                    // scroll has finished.
                    if (backPressListener != null) {
                        backPressListener.onBackPressToTop(this);
                    }
                    // The Back event is still passed to super, so the jump does not consume it and
                    // parent handlers see it too.
                    return super.dispatchKeyEvent(event);
                }
            }

            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
