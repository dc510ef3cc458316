package com.lanvelor.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanvelor.R;
import com.lanvelor.util.SharedPrefs;

/**
 * Asks for the name of a new favourite folder and stores it in the "vod_fav_kinds" list, just
 * before the trailing "Add" entry. isConfirmed() tells the caller, after dismiss, whether a folder
 * was added.
 */
public class AddFolderDialog extends BaseDialog {
    /**
     * This is set only by a confirmed, non-empty name and is never cleared afterwards.
     */
    private boolean confirmed;

    public AddFolderDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_add_folder);
        EditText nameInput = findViewById(R.id.folder_name_input);
        findViewById(R.id.folder_confirm_button).setOnClickListener(v -> {
            // Surrounding spaces are trimmed, so input that is only spaces counts as empty.
            String folder = nameInput.getText().toString().trim();
            // Empty input is ignored and the dialog stays open.
            if (TextUtils.isEmpty(folder)) {
                return;
            }
            SharedPrefs sharedPrefs = new SharedPrefs(getContext());
            // When nothing is stored yet, the list starts as "All,Add".
            String kinds = sharedPrefs.getStringWithDefault("vod_fav_kinds", "All,Add");
            // Same form as a kind added from the detail screen: "All,Add" -> "All,Drama,Add".
            sharedPrefs.putString("vod_fav_kinds", kinds.replace("Add", folder + ",Add"));
            // This is set before dismiss, so a dismiss listener already reads true.
            confirmed = true;
            dismiss();
        });
    }

    /**
     * Stays false when the dialog is left without adding, such as with back.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
