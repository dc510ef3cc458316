/*
 * Builds a vertical list of tappable tabs, one for each comma-separated kind saved under the
 * "vod_fav_kinds" preference, with "All" and "Add" as the default. A tap on the tab whose text is
 * "Add" dismisses the dialog and calls onAddKind. Any other tab passes its text and the dialog
 * itself to onKindSelected and leaves dismissal to the listener.
 */
package com.lanvelor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.util.SharedPrefs;

@SuppressLint("NewApi")
public class FavKindDialog extends BaseDialog {

	private TabSelectListener listener;
	private LinearLayout tabContainer;

	public FavKindDialog(Context context, TabSelectListener listener) {
		super(context, R.style.Theme_Tv_Alert, -1);
		this.listener = listener;
		setContentView(R.layout.dialog_tab_kind);
		initTabs();
	}

	private void initTabs() {
		tabContainer = findViewById(R.id.fav_kinds);

		SharedPrefs sharedPrefs = new SharedPrefs(getContext());
		// An empty stored value still gives one tab with blank text, because splitting an empty
		// string returns a single empty element; duplicate kinds give duplicate tabs.
		String kinds = sharedPrefs.getStringWithDefault("vod_fav_kinds", "All,Add");
		String[] kindArr = kinds.split(",");
		for (int i = 0; i < kindArr.length; i++) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setText(kindArr[i]);
			// getDimension returns pixels, so the size is set in pixels.
			textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_size_tab_kind));
			textView.setBackgroundResource(R.drawable.round_color_select);
			// Each tab fills the width and takes its height from a dimension resource, truncated
			// to whole pixels.
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.item_fav_kind_height)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((TextView)v).getText().toString().equals("Add")) {
						dismiss();
						listener.onAddKind();
					} else {
						listener.onKindSelected(FavKindDialog.this, textView.getText().toString());
					}
				}
			});
			tabContainer.addView(textView);
		}
	}

	public interface TabSelectListener {
		void onKindSelected(Dialog dialog, String selectedTab);
		void onAddKind();
	}

}
