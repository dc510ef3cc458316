package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanvelor.R;

/**
 * Common base of the app's dialogs. Each dialog carries a type code, which a dismiss listener
 * reads back to tell the dialogs apart (for example 101 download, 102 status).
 */
public class BaseDialog extends Dialog {
    protected Context context;
    private int dialogType;

    /**
     * Uses the plain dialog theme (no title, transparent window background).
     */
    public BaseDialog(Context context, int dialogType) {
        this(context, R.style.CustomDialogTheme, dialogType);
    }

    /**
     * The type is only stored here and read back through getDialogType; dialogs that no listener
     * needs to tell apart pass -1.
     */
    public BaseDialog(Context context, int themeResId, int dialogType) {
        super(context, themeResId);
        // Kept for subclasses, which read strings and resources through it.
        this.context = context;
        this.dialogType = dialogType;
    }

    public int getDialogType() {
        return dialogType;
    }
}
