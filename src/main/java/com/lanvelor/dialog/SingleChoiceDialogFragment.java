/*
 * Shows the speech language names, with the one matching the stored code checked. names and codes
 * are parallel arrays, so the tapped index picks the code that is saved.
 */
package com.lanvelor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanvelor.R;
import com.lanvelor.util.SharedPrefs;

import java.util.Arrays;

/**
 * Single-choice list of the speech recognition languages used by the voice search; the choice is
 * stored as the "speech_recognition_language" preference.
 */
public class SingleChoiceDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = getResources().getStringArray(R.array.speech_language_names);
        final String[] codes = getResources().getStringArray(R.array.speech_language_codes);
        final SharedPrefs sharedPrefs = new SharedPrefs(getActivity());
        // indexOf gives -1 when the stored code is not in the array, and the list then opens with
        // nothing checked.
        int checked = Arrays.asList(codes).indexOf(sharedPrefs.getSpeechRecognitionLanguage());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settingLanguage)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // Saved on tap and the dialog closes at once, with no separate OK step.
                    sharedPrefs.putString("speech_recognition_language", codes[which]);
                    dialog.dismiss();
                })
                .create();
    }
}
