package com.lanvelor.dialog;

import android.app.Activity;
import android.widget.Button;

import com.lanvelor.R;

/**
 * Asks whether to leave the app. After it is dismissed, isConfirmed tells whether the user chose
 * to exit; the owner's dismiss listener does the exit.
 */
public class ExitDialog extends BaseDialog {

    /**
     * Dismissing with back leaves this false because show() resets it, so the owner does not exit.
     */
    private boolean confirmed = false;

    public ExitDialog(Activity activity) {
        super(activity, -1);
        setContentView(R.layout.dialog_exit);
        Button exitButton = findViewById(R.id.exit_confirm);
        Button cancelButton = findViewById(R.id.exit_cancel);
        exitButton.setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            confirmed = false;
            dismiss();
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Reset on each show, so an exit click on an earlier showing is not read again after a cancel.
     */
    @Override
    public void show() {
        confirmed = false;
        super.show();
    }
}
