/*
 * Inflates view_net_speed_big into itself and exposes its single text view as a settable and
 * readable speed label.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auditv.ai.aitv.R;

public class NetSpeedBigView extends RelativeLayout {
    private TextView speedText;

    public NetSpeedBigView(Context context) {
        super(context);
        initView(context);
    }

    public NetSpeedBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_net_speed_big, this);
        speedText = view.findViewById(R.id.speed_text);
    }

    /**
     * Returns the label's current text, which is an empty string until setNetSpeed has been
     * called, unless the layout sets text of its own.
     */
    public String getText() {
        return speedText.getText().toString();
    }

    public void setNetSpeed(String speed) {
        speedText.setText(speed);

    }
}
