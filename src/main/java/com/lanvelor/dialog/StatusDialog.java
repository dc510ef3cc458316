/*
 * Shows the message for a state event's return code, with a close button. The event given at
 * construction is read only when showStatus runs: retCode is parsed to an int, mapped to text by
 * ErrorMessages and placed in the message view before the dialog shows.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actiontv.tv.R;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.StateEvent;

public class StatusDialog extends BaseDialog {
    private StateEvent event;
    private TextView messageView;
    private Button closeButton;

    public StatusDialog(Context context, int dialogType, StateEvent event) {
        super(context, R.style.CustomDialogTheme, dialogType);
        setContentView(R.layout.dialog_status);
        messageView = findViewById(R.id.status_message);
        closeButton = findViewById(R.id.close_button);
        this.event = event;
    }

    private void populateMessage() {
        // retCode must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException before the dialog is shown.
        int code = Integer.valueOf(event.retCode);
        String msg = ErrorMessages.getMessage(context, code);
        messageView.setText(msg);
        // Set again on every showStatus call; the button only dismisses.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showStatus() {
        populateMessage();
        show();
    }
}
