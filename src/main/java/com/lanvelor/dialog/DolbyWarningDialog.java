package com.lanvelor.dialog;

import android.content.Context;

import com.lanvelor.R;

/**
 * Warns that a Dolby (AC-3/E-AC-3) audio track may not play on this device. The caller applies
 * the track when the dialog is dismissed.
 */
public class DolbyWarningDialog extends BaseDialog {

    public DolbyWarningDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_dolby_warning);
        // OK only dismisses. Back also dismisses, so the caller's dismiss listener applies the
        // track either way.
        findViewById(R.id.dolby_ok_button).setOnClickListener(v -> dismiss());
    }
}
