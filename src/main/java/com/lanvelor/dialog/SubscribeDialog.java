/*
 * Asks the user to confirm a reminder for a program, showing the channel icon, the duration and
 * the program name. Back does not cancel it; each of the two buttons sets confirmed and dismisses,
 * and getConfirmed reports the choice afterwards.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.ImageLoader;

public class SubscribeDialog extends BaseDialog {

	private ImageView channelIcon;

	private TextView durationText;
	private TextView programText;

	private boolean confirmed;

	public SubscribeDialog(Context context) {
		super(context, -1);
		setContentView(R.layout.dialog_subscribe);
		setCancelable(false);

		channelIcon = findViewById(R.id.tip_channel_icon);
		durationText = findViewById(R.id.program_duration);
		programText = findViewById(R.id.program_name);

		// The subscribe button starts with focus, so pressing OK on a remote confirms by default.
		findViewById(R.id.subscribe_button).requestFocus();
		findViewById(R.id.subscribe_button).setOnClickListener(this::onConfirm);
		findViewById(R.id.cancel_button).setOnClickListener(this::onCancel);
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

	public void showSubscribeInfo(SubscribeInfo subscribeInfo) {
		if (subscribeInfo != null) {
			ImageLoader.loadImageWithPlaceholder(getContext(), channelIcon, subscribeInfo.getChannelInfo().getIco(),
					R.drawable.icon_default_180, R.drawable.icon_default_180);
			durationText.setText(subscribeInfo.getDuration());
			programText.setText(subscribeInfo.getProgram());
			// The selected state lets the name scroll as a marquee when the layout sets that
			// ellipsizing; nothing is shown when the info is null.
			programText.setSelected(true);
			show();
		}
	}
}
