/*
 * Expands and collapses a view by animating its layout height between 0 and a given maximum, while
 * rotating an indicator image in step, from 0 to 180 degrees as the view opens. The static methods
 * forward to one lazily created helper, which builds a height animator and adds the rotation and
 * visibility handling on top.
 */
package com.lanvelor.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewAnimUtil {
    public static void collapse(final View v, final ImageView iv, final int mMaxHeight) {
        ExpandCollapseHelper.getInstance().collapse(v, iv, mMaxHeight);
    }

    public static void expand(final View v, ImageView iv, final int mMaxHeight) {
        ExpandCollapseHelper.getInstance().expand(v, iv, mMaxHeight);
    }

    public static class ExpandCollapseHelper {

        private static ExpandCollapseHelper instance;

        public static ExpandCollapseHelper getInstance() {
            if (instance == null) {
                instance = new ExpandCollapseHelper();
            }

            return instance;
        }

        // 缩放viewgroup
        public void collapse(final View view, final ImageView iv, final int mMaxHeight) {
            // Starts from the view's current height, so a collapse begun midway shrinks from where
            // it is; the view is set to GONE only after the animation ends.
            ValueAnimator valueAnimator = createHeightAnimator(view, view.getHeight(), 0);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    // Rotation is 180 * height / mMaxHeight in integer math, e.g. height 100 of
                    // 200 gives 90 degrees; mMaxHeight must not be 0.
                    iv.setRotation(180 * value / mMaxHeight);
                }
            });
            valueAnimator.start();
        }

        public void expand(final View view, final ImageView iv, final int mMaxHeight) {
            // Made visible before the height animation starts at 0, so the growth is seen from the
            // first frame.
            view.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = createHeightAnimator(view, 0, mMaxHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    iv.setRotation(180 * value / mMaxHeight);
                }
            });
            valueAnimator.start();
        }

        public ValueAnimator createHeightAnimator(final View view, int start, int end) {
            // Uses ValueAnimator's default duration; each frame writes the height into the view's
            // existing layout params, which must not be null.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = value;
                    view.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }
    }
}
