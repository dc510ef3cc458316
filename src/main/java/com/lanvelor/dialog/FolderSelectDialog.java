package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanvelor.R;

/**
 * Shows a selected favourite folder with a delete button. The listener gets the folder and this
 * dialog, and dismisses it itself.
 */
public class FolderSelectDialog extends BaseDialog {

    /**
     * The delete button only calls the listener. The listener must not be null and decides whether
     * to dismiss.
     */
    public FolderSelectDialog(Context context, String folder, FolderSelectListener listener) {
        super(context, -1);
        setContentView(R.layout.dialog_folder_select);
        TextView folderName = findViewById(R.id.folder_name);
        folderName.setText(folder);
        findViewById(R.id.folder_delete_button).setOnClickListener(v -> listener.onConfirm(folder, this));
    }

    public interface FolderSelectListener {
        void onConfirm(String folder, Dialog dialog);
    }
}
