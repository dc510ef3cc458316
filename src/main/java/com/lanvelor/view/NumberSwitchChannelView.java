/*
 * Overlay that shows a typed channel number and its name during number-key channel switching.
 * showChannelInfo makes it visible with both texts, clearAndHide blanks it, and getOrderStr reads
 * back the number currently shown.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auditv.ai.aitv.R;

public class NumberSwitchChannelView extends LinearLayout {
    private TextView orderText;
    private TextView nameText;
    public NumberSwitchChannelView(Context context) {
        super(context);
        initView(context);
    }

    public NumberSwitchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_number_switch_channel, this);
        orderText = view.findViewById(R.id.order_text);
        nameText = view.findViewById(R.id.name_text);
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout while it is hidden.
     */
    public void clearAndHide() {
        setVisibility(INVISIBLE);
        orderText.setText("");
        nameText.setText("");
    }

    public void showChannelInfo(String order, String name) {
        setVisibility(VISIBLE);
        orderText.setText(order);
        nameText.setText(name);
    }
    /**
     * Returns an empty string after clearAndHide, which lets callers tell that no number is
     * pending.
     */
    public String getOrderStr() {
        return orderText.getText().toString();
    }
}
