/*
 * A LinearLayout that inflates a prompt layout into itself and lets callers set the prompt text
 * from a resource id or a string; both constructors run the same setup, so it works from code and
 * from XML.
 */
package com.lanvelor.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmemex.lib.R;

public class RegionLimitPrompt extends LinearLayout {
    private TextView promptText;

    public RegionLimitPrompt(Context context) {
        super(context);
        initView(context);
    }

    public RegionLimitPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        LayoutInflater.from(ctx).inflate(R.layout.region_limit_prompt, this);
        promptText = findViewById(R.id.region_limit_prompt);
        TextView register = findViewById(R.id.register);
    }

    /**
     * promptText is found once in initView, so both setters assume the layout holds the
     * region_limit_prompt id.
     */
    public void setPromptText(int resId) {
        promptText.setText(resId);
    }

    public void setPromptText(String msgContent) {
        promptText.setText(msgContent);
    }
}
