/*
 * Asks whether an existing reminder should be replaced by a new one, using the same pattern as
 * SubscribeDialog: Back does not cancel, each button sets confirmed and dismisses, and the caller
 * reads getConfirmed afterwards.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.AppLogger;

public class SubscribeReplaceDialog extends BaseDialog {

	private TextView messageText;

	private boolean confirmed;

	public SubscribeReplaceDialog(Context context) {
		super(context, -1);
		setContentView(R.layout.dialog_subscribe_replace);
		setCancelable(false);
		messageText = findViewById(R.id.message_text);
		findViewById(R.id.confirm_replace_button).setOnClickListener(this::onConfirm);
		findViewById(R.id.cancel_replace_button).setOnClickListener(this::onCancel);
	}

	private void onConfirm(View view) {
		confirmed = true;
		dismiss();
	}

	private void onCancel(View view) {
		confirmed = false;
		dismiss();
	}

	public boolean getConfirmed() {
		return confirmed;
	}

	/**
	 * Shows only when both reminders are present. The time is the part of the old date after its
	 * first space, so a value like "<day> 20:30" gives "20:30", and it fills the second slot of
	 * the localized message, between the quoted old and new program names.
	 */
	public void showReplaceTip(SubscribeInfo oldSubscribe, SubscribeInfo newSubscribe) {
		AppLogger.getInstance().info("oldInfo =" + (oldSubscribe == null) + ",replaceInfo =" + (newSubscribe == null));
		if (oldSubscribe != null && newSubscribe != null) {
			String time = oldSubscribe.getDate().split(" ")[1];
			String message = String.format(getContext().getResources().getString(R.string.dialog_replace_subscribe),
					"'" + oldSubscribe.getProgram() + "'", "'" + time + "'", "'" + newSubscribe.getProgram() + "'");
			messageText.setText(message);
			show();
		}
	}
}
