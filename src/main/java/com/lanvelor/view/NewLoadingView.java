/*
 * Inflates the new_view_loading layout into this LinearLayout. It adds no behaviour beyond what
 * that layout provides.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auditv.ai.aitv.R;

public class NewLoadingView extends LinearLayout {
    public NewLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public NewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.new_view_loading, this);
        // The lookup result is only held in a local variable, so the progress text keeps whatever
        // the layout defines.
        TextView progressText = view.findViewById(R.id.progress_tv);
    }
}
