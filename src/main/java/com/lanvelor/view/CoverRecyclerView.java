/*
 * Keeps a logical centre index and scrolls the list so that the item two positions before the
 * centre sits at the start edge, which leaves the centre item third from the start. The left and
 * right moves step the centre by one, kept between 2 and maxPosition. Scrolling only works with a
 * LinearLayoutManager, because scrollToPosition casts the layout manager to that type.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CoverRecyclerView extends RecyclerView {
    /**
     * RecyclerView滚动到中间的哪一个位置
     */
    private int centrePosition = 2;
    /**
     * 中间位置的最大值
     */
    private int maxPosition = 1000;

    public CoverRecyclerView(Context context) {
        super(context);
    }

    public CoverRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重置位置
     */
    public void resetPosition() {
        // Sets the centre back to 2 and scrolls item 0 to the start edge.
        int curPosition = 2;
        centrePosition = curPosition;
        curPosition -= 2;
        scrollToPosition(curPosition);
    }

    /**
     * RecyclerView向左滚动
     */
    public void moveLeft() {
        // Example: from centre 2 the decrement gives 1, which is clamped back to 2, so the list
        // scrolls to 0 again.
        int curPosition = --centrePosition;
        if (curPosition < 2) {
            centrePosition = 2;
        }
        curPosition = centrePosition - 2;
        scrollToPosition(curPosition);
    }

    /**
     * RecyclerView向右滚动
     */
    public void moveRight() {
        // The centre never goes past maxPosition: at 1000 it stays 1000 and the scroll target is
        // 998.
        int curPosition = ++centrePosition;
        if (curPosition > maxPosition) {
            centrePosition = maxPosition;
        }
        Log.e("1111", "keyRight: curPosition=" + centrePosition);
        curPosition = centrePosition - 2;
        scrollToPosition(curPosition);
    }


    /**
     * 获取中间位置
     */
    public int getCentrePosition() {
        return centrePosition;
    }

    @Override
    public void scrollToPosition(int toPosition) {
        // Offset 0 puts the target item exactly at the start edge, which is why every caller
        // subtracts 2 from the centre first.
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) getLayoutManager();
        mLinearLayoutManager.scrollToPositionWithOffset(toPosition, 0);
    }

    /**
     * 设置中间位置，如果设置的Position 不在布局中间，会移动到中间
     */
    public void setCentrePosition(int position) {
        // Unlike the move methods, this setter does not clamp the position.
        centrePosition = position;
        Log.e("1111", "setCentrePosition: centrePosition=" + centrePosition);
        position -= 2;
        scrollToPosition(position);
    }

    /**
     * 设置中间位置的最大值
     */
    public void setMaxPosition(int maxPosition) {
        this.maxPosition = maxPosition;
    }

}
