/*
 * Image view whose measured height is always its given width times a ratio. The ratio comes from
 * the first attribute of the RatioView styleable and defaults to 1.5.
 */
package com.lanvelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.auditv.ai.aitv.R;

public class MovieImageView extends AppCompatImageView {
    public MovieImageView(Context context) {
        super(context);
    }

    public MovieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Index 0 is the first attribute declared in RatioView. A layout that leaves it unset
            // keeps 1.5.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
            ratio = array.getFloat(0, 1.5f);
            array.recycle();
        }
    }

    public MovieImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
            ratio = array.getFloat(0, 1.5f);
            array.recycle();
        }
    }

    /**
     * Field initializers run after the super constructor but before the rest of each constructor
     * body, so a ratio read from attrs above overrides this 1.5.
     */
    private float ratio = 1.5f;

    /**
     * The incoming height spec is ignored. With a width of 200 and a ratio of 1.5, height is
     * (int)(300.0) = 300, and both sizes are forced with EXACTLY. The int cast truncates, so width
     * 201 gives 301.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int vw = MeasureSpec.getSize(widthMeasureSpec);
        int vh = (int) (vw * ratio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(vw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY)
        );
    }
}
