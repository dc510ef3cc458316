/*
 * Frame layout whose height is always its width times a ratio, read from RatioView with a default
 * of 1.5. When the corner-radius dimension is above zero, its children are clipped to a rounded
 * rectangle inside the padding.
 */
package com.lanvelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.auditv.ai.aitv.R;

public class RatioCornersFrameLayout extends FrameLayout {

    private float ratio = 1.5f;
    /**
     * Read from movie_item_corner_radius and truncated to whole pixels, so a dimension of 7.8 px
     * becomes 7. A value of 0 turns clipping off.
     */
    private int cornerRadius;

    /**
     * This is the only constructor, so the layout can be created only with a Context and
     * AttributeSet, as happens during XML inflation.
     */
    public RatioCornersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
            ratio = array.getFloat(0, 1.5f); // 第二个参数是默认值
            array.recycle();
        }
        cornerRadius = (int) context.getResources().getDimension(R.dimen.movie_item_corner_radius);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            Path path = new Path();
            RectF rect = new RectF(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 240 with the default ratio gives a height of 360. The parent's
        // height spec is ignored, and the int cast truncates fractions.
        int vw = MeasureSpec.getSize(widthMeasureSpec);
        int vh = (int) (vw * ratio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(vw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY)
        );
    }
}
