/*
 * Contact screen that inflates its layout and loads a QR-code image from a URL built on
 * AppConstants.upgradeUrl, passing the same control-panel icon for both image-resource arguments.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.lanvelor.R;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.ImageLoader;

public class ContactUsActivity extends BaseActivity {
    private void loadQrCode() {
        ImageView qrcodeImage = findViewById(R.id.qrcode);

        // The current time in milliseconds is appended, so the URL is different on every load.
        String qrCodeUrl = AppConstants.upgradeUrl + "pkg=com.actiontv.tv&t" + System.currentTimeMillis();
        ImageLoader.loadImageWithPlaceholder(activity, qrcodeImage, qrCodeUrl,
                R.mipmap.control_panel_icon, R.mipmap.control_panel_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadQrCode, because findViewById looks up the view in it.
        setContentView(R.layout.activity_contactus);
        loadQrCode();
    }
}
