/*
 * Shows a full-width panel at the bottom of the screen for voice input, with a message line, a
 * language label and a progress image driven by level. Each call to show clears the message and
 * sets the language label from the saved speech-recognition setting.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.util.SharedPrefs;

import java.util.Locale;

public class LoadingDialog extends BaseDialog {

    private TextView messageText;
    private TextView languageText;
    private ImageView progressImage;

    public LoadingDialog(Context context) {
        super(context, -1);
        setContentView(R.layout.dialog_loading);
        progressImage =  findViewById(android.R.id.progress);
        messageText = findViewById(R.id.voice_message);
        languageText = findViewById(R.id.voice_language);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public String getMessage() {
        return messageText.getText().toString().trim();
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    /**
     * Maps level 0–100 onto drawable levels 3000–9000 with integer math: 0 gives 3000, 50 gives
     * 6000, 100 gives 9000.
     */
    public void setProgress(int level) {
        progressImage.getDrawable().setLevel(3000 + level * 6000 / 100);
    }

    @Override
    public void show() {
        super.show();
        SharedPrefs prefs = new SharedPrefs(getContext());
        // Hyphens become underscores so that a tag like "en-US" splits into language and country,
        // giving Locale("en", "US"); a value with three or more parts becomes Locale("yue", "HK"),
        // and one with no separator is used as a bare language.
        String language = prefs.getSpeechRecognitionLanguage().replace("-", "_");
        Locale locale = null;
        if (language.contains("_")) {
            String[] arr = language.split("_");
            if (arr.length > 2) {
                locale = new Locale("yue", "HK");
            } else {
                locale = new Locale(arr[0], arr[1]);
            }
        } else {
            locale = new Locale(language);
        }
        if (null != languageText) {
            languageText.setText("" + locale.getDisplayName());
        }
        if (null != messageText) {
            messageText.setText("");
        }
    }
}
