package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that sweeps a light band once across itself, diagonally from left to right, when a
 * focused item starts it.
 */
public class LightingAnimationView extends View {
    private static final long DURATION = 800;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private ValueAnimator animator;
    /**
     * -1 means no sweep has run yet; onDraw draws nothing at -1 or below.
     */
    private float offset = -1f;

    public LightingAnimationView(Context context) {
        super(context);
    }

    public LightingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A band half as wide as the view: transparent, white at 50% alpha, transparent.
        gradient = new LinearGradient(0, 0, w / 2f, h,
                new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
        // The shader is rebuilt for each size. Until the first layout gradient is null, and
        // nothing is drawn.
        paint.setShader(gradient);
    }

    /**
     * Runs one sweep; a sweep still running starts over.
     */
    public void startLighting() {
        if (animator != null) {
            animator.cancel();
        }
        // The offset is in half-widths: for a 200 px view the band moves from -100 px to 200 px,
        // starting and ending fully outside.
        animator = ValueAnimator.ofFloat(-1f, 2f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outside the sweep (offset -1 before the start, 2 at the end) the band is off the view.
        if (gradient == null || offset <= -1f || offset >= 2f) {
            return;
        }
        matrix.setTranslate(offset * getWidth() / 2f, 0);
        // Only the shader moves while the rect covers the whole view; CLAMP repeats the
        // transparent end colours outside the band.
        gradient.setLocalMatrix(matrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
