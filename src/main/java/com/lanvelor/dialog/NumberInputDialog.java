/*
 * Asks for a non-negative whole number. The field accepts only digits. Confirming with empty text
 * shows a toast and keeps the dialog open; otherwise the parsed value is stored and the dialog
 * dismisses. Callers read getValue after close, which returns -1 if nothing was confirmed.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actiontv.tv.R;

import java.math.BigInteger;

public class NumberInputDialog extends BaseDialog {
    private Button confirmButton;
    /**
     * -1 means nothing was confirmed; any confirmed value is 0 or more.
     */
    private int value = -1;
    private EditText inputField;

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = inputField.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // The key listener admits only digits; a number past int's range is taken as the
                // largest int, which is past any page count.
                value = new BigInteger(text).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                dismiss();
            } else {
                Toast.makeText(context, context.getResources()
                        .getString(R.string.no_input), Toast.LENGTH_LONG).show();
            }
        }
    };

    public NumberInputDialog(Context context, int dialogType) {
        super(context, R.style.CustomDialogTheme, dialogType);
        setContentView(R.layout.dialog_number_input);
        initViews();
    }

    private void initViews() {
        inputField = findViewById(R.id.input);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(confirmListener);
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        // Only the ten digit characters are accepted, so no sign or decimal point reaches the
        // BigInteger parse.
        inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }


    public int getValue() {
        return value;
    }
}
