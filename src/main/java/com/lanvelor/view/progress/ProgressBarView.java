/*
 * Draws a translucent white track across the whole view, then a white fill from the left edge to
 * progress percent of the width.
 */
package com.lanvelor.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left to the set progress, 0..100.
 */
public class ProgressBarView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x55 is 85 of 255, so the track is about one-third opaque white.
        trackPaint.setColor(0x55FFFFFF);
        fillPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first so the fill paints over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Dividing by 100f keeps fractions: progress 33 on a 250 px bar fills to 82.5 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
    }
}
