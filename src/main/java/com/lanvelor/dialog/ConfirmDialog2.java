/*
 * Two-button confirm dialog. The positive button gets focus on creation. Either button records the
 * choice in confirmed and dismisses, so callers read isConfirmed after the dialog has closed.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;

import com.actiontv.tv.R;

public class ConfirmDialog2 extends BaseDialog {
    /**
     * False until the positive button is pressed; a dismiss that goes through neither button
     * leaves the last value.
     */
    private boolean confirmed;

    public ConfirmDialog2(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_config2);
        findViewById(R.id.tv_positive).setOnClickListener(v -> onConfirmClick(v));
        // Focus is requested in both normal and touch mode so the positive button starts selected
        // either way.
        findViewById(R.id.tv_positive).requestFocus();
        findViewById(R.id.tv_positive).requestFocusFromTouch();
        findViewById(R.id.tv_negative).setOnClickListener(v -> onCancelClick(v));
    }

    private void onConfirmClick(View view) {
        confirmed = true;
        dismiss();
    }

    private void onCancelClick(View view) {
        confirmed = false;
        dismiss();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
