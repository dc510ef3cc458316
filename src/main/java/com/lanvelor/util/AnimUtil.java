/*
 * Runs short property animations on a view: a fade between fully opaque and fully transparent, and
 * an even X and Y scale between 1.0 and a given factor, with two preset factors for large and
 * small zooms. Each call builds and starts its own animators, so no state is kept between calls.
 */
package com.lanvelor.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimUtil {

    public static void animateAlpha(View view, boolean isHide) {
        // The fade always starts from the fixed end value, not from the view's current alpha, and
        // uses the animator's default duration.
        if (isHide) {
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).start();
        } else {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).start();
        }
    }

    public static void animateScaleLarge(View v, boolean zoomIn) {
        animateScale(v, zoomIn, 1.09f);
    }

    public static void animateScaleSmall(View v, boolean zoomIn) {
        animateScale(v, zoomIn, 1.04f);
    }

    /**
     * 根据后续参数，zoom in/out
     *
     * @param params 顺序：scale, pivotX, pivotY
     */
    public static void animateScale(View v, boolean zoomIn, float... params) {
        ObjectAnimator animatorX, animatorY;

        final AnimatorSet animatorSet = new AnimatorSet();

        if (zoomIn) {
            animatorX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, params[0]);
            animatorY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, params[0]);
        } else {
            animatorX = ObjectAnimator.ofFloat(v, "scaleX", params[0], 1.0f);
            animatorY = ObjectAnimator.ofFloat(v, "scaleY", params[0], 1.0f);
        }

        // Pivot values are read only when more than one parameter is passed; they are set directly
        // on the view and stay after the animation ends.
        if (params.length > 1) {
            v.setPivotX(params[1]);
            v.setPivotY(params[2]);
        }

        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(animatorX).with(animatorY);

        animatorSet.start();
    }
}
