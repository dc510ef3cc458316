/*
 * Shows an image loaded from AppConstants.upgradeUrl with a fixed package query and the current
 * time appended, so each new dialog requests a different URL; the default poster is passed for
 * both placeholder images.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.lanvelor.R;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.ImageLoader;

public class QrCodeDialog extends BaseDialog {

    private ImageView logoView;

    public QrCodeDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_qr_code);
        logoView = findViewById(R.id.qr_code);
        String qrUrl = AppConstants.upgradeUrl + "pkg=com.actiontv.tv&t" + System.currentTimeMillis();
        ImageLoader.loadImageWithPlaceholder(getContext(), logoView, qrUrl, R.drawable.default_poster, R.drawable.default_poster);
    }
}
