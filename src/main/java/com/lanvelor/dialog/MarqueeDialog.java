/*
 * Shows a text message while two images slide in mirrored loops across the content area. The left
 * image moves right by the content width minus the image width and back; the right image moves the
 * same distance left and back. Each cycle takes 3 seconds and repeats forever. The animations
 * start once layout has measured the left image, stop on dismiss and restart on the next
 * showMessage. Back presses go to the hosting activity.
 */
package com.lanvelor.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actiontv.tv.R;

public class MarqueeDialog extends BaseDialog {
    private Activity activity;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView textView;
    private ObjectAnimator leftAnimator;
    private ObjectAnimator rightAnimator;

    /**
     * Width of the left image, measured after the first layout; it stays 0 until then, which keeps
     * showMessage from starting the animations early.
     */
    private int imageOffset;

    public MarqueeDialog(Activity activity) {
        super(activity, -1);
        this.activity = activity;
        setContentView(R.layout.dialog_marquee);
        leftImage = findViewById(R.id.img_1);
        leftImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the measure-and-start runs once, not on every
                // later layout pass.
                leftImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageOffset = leftImage.getWidth();
                startAnimations();
            }
        });
        rightImage = findViewById(R.id.img_2);
        textView = findViewById(R.id.marquee_txt);
    }

    private void startAnimations() {
        RelativeLayout content = findViewById(R.id.rl_marquee_content);
        // Uses the declared layout width, not the measured one. Example: 1200 px content and a 100
        // px image give 1100 px of travel.
        int translation = content.getLayoutParams().width;
        // With that example, translationX goes 0 → 1100 → 0 linearly over 3000 ms.
        leftAnimator = ObjectAnimator.ofFloat(leftImage, "translationX", 0, translation - imageOffset, 0);
        leftAnimator.setDuration(3000);
        leftAnimator.setInterpolator(new LinearInterpolator());
        leftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftAnimator.start();

        rightAnimator = ObjectAnimator.ofFloat(rightImage, "translationX", 0, -(translation - imageOffset), 0);
        rightAnimator.setDuration(3000);
        rightAnimator.setInterpolator(new LinearInterpolator());
        rightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightAnimator.start();
    }

    private void stopAnimations() {
        // Cancelled animators are set to null, which is the check showMessage uses to restart
        // them.
        if (leftAnimator != null && leftAnimator.isRunning()) {
            leftAnimator.cancel();
            leftAnimator = null;
        }

        if (rightAnimator != null && rightAnimator.isRunning()) {
            rightAnimator.cancel();
            rightAnimator = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopAnimations();
    }

    public void showMessage(String msg) {
        show();
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        // Restarts the animations after a dismiss. On first show, before layout has measured the
        // image, the layout listener starts them instead.
        if (rightAnimator == null && imageOffset > 0) {
            startAnimations();
        }
    }

    @Override
    public void onBackPressed() {
        // Passes the back key to the activity instead of the dialog's own handling.
        activity.onBackPressed();
    }
}
