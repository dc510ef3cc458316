/*
 * Builds a two-button confirmation dialog. The Builder gathers the message, two button texts and
 * two listeners. create() then makes a ConfirmDialog, fills its views and sends each button click
 * to its listener, passing the dialog and the matching DialogInterface button constant. The dialog
 * is returned unshown, so the caller calls show().
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelor.R;

/**
 * Message with a positive and a negative button, made through its Builder. The button listeners
 * get this dialog and dismiss it themselves.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * Passes type code -1 to BaseDialog and sets the layout right away, so create() can look up
     * the message and button views straight after construction.
     */
    public ConfirmDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_confirm);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Both button setters are expected before a click, because the click handlers call the
         * stored listener without a check.
         */
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
        }

        /**
         * Each call makes a new dialog. Texts are copied into the views here, but the click
         * lambdas read the builder's listener fields at click time. A setPositiveButton after
         * create therefore swaps the listener but not the shown text.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            TextView messageView = dialog.findViewById(R.id.confirm_message);
            Button positiveButton = dialog.findViewById(R.id.confirm_positive);
            Button negativeButton = dialog.findViewById(R.id.confirm_negative);
            messageView.setText(message);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            return dialog;
        }
    }
}
