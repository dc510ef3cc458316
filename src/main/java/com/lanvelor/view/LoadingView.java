/*
 * Draws a white three-quarter arc at an animated start angle, with the message centred along the
 * bottom edge. The animator is built once and reused; its listener stores the angle and redraws,
 * and onDraw sizes the arc to fit above the text.
 */
package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Spinning arc shown while a stream loads, with an optional message under it. startLoading starts
 * the spin, stopLoading ends it.
 */
public class LoadingView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ValueAnimator animator;
    /**
     * Start angle of the arc in degrees, 0 to 360, set only by the animator.
     */
    private float angle;
    private String message = "";

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke and text sizes are in dp scaled by density, so a stroke of 3 becomes 9 px at
        // density 3.
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void startLoading(String message) {
        this.message = message;
        // Only the first call builds the animator; later calls reuse it and just replace the
        // message.
        if (animator == null) {
            // One turn per second, repeated until stopLoading.
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // A running spin is not restarted, so changing the message keeps the arc turning smoothly.
        if (!animator.isStarted()) {
            animator.start();
        }
        // Redraws even when already spinning so a new message shows at once.
        invalidate();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that is off the window.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reserves 1.5 text sizes at the bottom for the message, or nothing when it is empty.
        float textHeight = TextUtils.isEmpty(message) ? 0 : textPaint.getTextSize() * 1.5f;
        // Example: a 200x200 view at density 2 has 28 px text, reserving 42 px, so size = min(200,
        // 158) - 6 = 152.
        float size = Math.min(getWidth(), getHeight() - textHeight) - arcPaint.getStrokeWidth();
        if (size <= 0) return;
        float left = (getWidth() - size) / 2;
        // Half the stroke width is left above, so the stroke is not clipped at the top edge.
        float top = arcPaint.getStrokeWidth() / 2;
        arcRect.set(left, top, left + size, top + size);
        // A three-quarter arc that turns with the animation.
        canvas.drawArc(arcRect, angle, 270, false, arcPaint);
        if (textHeight > 0) {
            // The baseline is lifted by the descent so letters with tails stay inside the view.
            canvas.drawText(message, getWidth() / 2f, getHeight() - textPaint.descent(), textPaint);
        }
    }
}
