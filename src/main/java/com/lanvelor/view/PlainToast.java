package com.lanvelor.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast whose content view the caller sets (see ToastUtil.showCenteredToast).
 */
public class PlainToast extends Toast {

    /**
     * Has no content view of its own; the caller sets one before show.
     */
    public PlainToast(Context context) {
        super(context);
    }
}
