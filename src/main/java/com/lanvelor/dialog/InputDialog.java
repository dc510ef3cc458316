/*
 * Asks the user for a new kind name and passes the trimmed text to InputListener when the confirm
 * button is clicked. The dialog does not dismiss itself on confirm; the listener receives the
 * dialog and decides. The confirm button switches between the selected and normal drawables, with
 * white or black text, as it gains or loses focus.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvelor.R;

@SuppressLint("NewApi")
public class InputDialog extends BaseDialog {
	private InputListener callback;
	private EditText inputField;
	private Button confirmButton;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blank or whitespace-only input is ignored, so the callback never receives an empty
			// string.
			if (v.getId() == R.id.confirm_button) {
				String kindText = inputField.getText().toString().trim();
				if (TextUtils.isEmpty(kindText)) {
					return;
				}
				callback.onInputConfirmed(InputDialog.this, kindText);
			}
		}
	};

	public InputDialog(Context context, InputListener callback) {
		super(context, R.style.Theme_Tv_Alert, -1);
		this.callback = callback;
		setContentView(R.layout.dialog_new_kind);
		initViews();
	}

	private void initViews() {
		confirmButton = findViewById(R.id.confirm_button);
		inputField = findViewById(R.id.text_input_url);

		confirmButton.setOnClickListener(clickListener);
		confirmButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					confirmButton.setBackground(context.getResources().getDrawable(R.drawable.button_select));
					confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					confirmButton.setBackground(context.getResources().getDrawable(R.drawable.button_normal));
					confirmButton.setTextColor(Color.parseColor("#000000"));
				}
			}
		});
	}


	/**
	 * 回调数据给用户
	 */
	public interface InputListener {
		void onInputConfirmed(Dialog dialog, String kind);
	}
}
