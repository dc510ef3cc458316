/*
 * Speed label with an icon that starts spinning on the first speed update. The animator is built
 * lazily, so an icon on a view that never receives a speed stays still.
 */
package com.lanvelor.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auditv.ai.aitv.R;

public class NetSpeedView extends RelativeLayout {
    private TextView speedText;
    private ImageView rotatingIcon;
    /**
     * Null until the first setNetSpeed call. Once created, it is kept so that later updates do not
     * start a second animation.
     */
    private ObjectAnimator rotateAnimator;
    public NetSpeedView(Context context) {
        super(context);
        initView(context);
    }
    public NetSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_net_speed, this);
        rotatingIcon = view.findViewById(R.id.icon);
        speedText = view.findViewById(R.id.speed_text);
    }
    /**
     * Every call updates the text, but only the first one starts the animation.
     */
    public void setNetSpeed(String speed) {
        speedText.setText(speed);
        if (rotateAnimator == null) {
            // This rotates 0 to 360 degrees at constant speed every 4000 ms and repeats
            // indefinitely, so the turning rate is 90 degrees per second no matter how often
            // speeds arrive.
            rotateAnimator = ObjectAnimator.ofFloat(rotatingIcon, "rotation", 0f, 360f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(4000);
            rotateAnimator.start();
        }
    }
}
