package com.lanvelor.dialog;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.util.DeviceInfo;

/**
 * Tells that a new version has been downloaded and asks whether to install it. After it is
 * dismissed, isConfirmed tells whether the user chose to install; the owner's dismiss listener
 * starts the install of getDownloadInfo's file.
 */
public class DownloadConfirmDialog extends BaseDialog {

    private DownloadInfo downloadInfo;
    /**
     * Only the install button sets this true; back or touching outside leaves it false.
     */
    private boolean confirmed = false;
    private TextView infoText;

    public DownloadConfirmDialog(Activity activity, int dialogType) {
        super(activity, R.style.Theme_Tv_Alert, dialogType);
        setContentView(R.layout.dialog_download_confirm);
        infoText = findViewById(R.id.download_confirm_info);
        Button installButton = findViewById(R.id.download_confirm_install);
        Button laterButton = findViewById(R.id.download_confirm_later);
        installButton.setOnClickListener(v -> {
            confirmed = true;
            dismiss();
        });
        laterButton.setOnClickListener(v -> {
            confirmed = false;
            dismiss();
        });
    }

    /**
     * Call this rather than show(). It stores the info for the dismiss listener and resets the
     * choice, so an earlier install click is not reused.
     */
    public void showDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // E.g. "<current_version_info> 12\n<new_version_info> 13", with the string resources
        // filled in.
        infoText.setText(context.getString(R.string.current_version_info) + " " + DeviceInfo.getVersionCode() + "\n"
                + context.getString(R.string.new_version_info) + " " + downloadInfo.getVersioncode());
        confirmed = false;
        show();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
