/*
 * A vertical column, centred horizontally, with an indeterminate spinner on top and a centred text
 * line below it. setMessage only replaces the text, so the spinner keeps turning for every step or
 * error.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The start screen's progress: a spinner with the current step or error below it.
 */
public class InitAppLoadView extends LinearLayout {

    private TextView messageText;

    public InitAppLoadView(Context context) {
        // Delegates with null attributes, so code and layout creation build the same two children.
        this(context, null);
    }

    public InitAppLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        // The plain setTextSize overload takes sp units.
        messageText.setTextSize(18);
        addView(messageText);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
