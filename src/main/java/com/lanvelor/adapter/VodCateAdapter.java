/*
 * Supplies a list view of video category titles. Each title is localized from a JSON object keyed
 * by language and colored by whether its row is selected. setSelection stores the selected row and
 * whether it is highlighted, then refreshes every row. A null category list is replaced by an
 * empty one, so counts and lookups still work.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvelor.R;
import com.lanvelor.model.NewVodCateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VodCateAdapter extends BaseListAdapter<NewVodCateInfo> {
	private List<NewVodCateInfo> categories;
	/**
	 * When false, even the selected row uses the normal title color.
	 */
	private boolean highlightEnabled = true;

	private int selectedPosition = 0;

	public VodCateAdapter(Context context, List<NewVodCateInfo> categories) {
		super(context, categories);
		if (categories == null) {
			this.categories = new ArrayList<NewVodCateInfo>();
		} else {
			this.categories = categories;
		}
	}

	public void setSelection(boolean enabled, int position) {
		highlightEnabled = enabled;
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public NewVodCateInfo getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (position < this.categories.size()) {
			return categories.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return this.categories.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VodCateViewHolder viewHolder = null;
		View v;
		// Inflates a new row only when no recycled view is passed in, and stores its holder as the
		// view's tag for reuse.
		if (convertView == null) {
			viewHolder = new VodCateViewHolder();

			v = inflater.inflate(R.layout.item_vod_cate, null);
			viewHolder.titleView = v.findViewById(R.id.vod_cate_title);
			viewHolder.subtitleView = v.findViewById(R.id.vod_cate_subtitle);
			v.setTag(viewHolder);
		} else {
			viewHolder = (VodCateViewHolder) convertView.getTag();
			v = convertView;
		}
		NewVodCateInfo category = categories.get(position);
		String jsonString = category.getOperationTagTitle();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String lan = Locale.getDefault().getLanguage();
			String titleStr = null;
			// The device language key comes first, then the "zh" key. {"en":"Movies"} on an
			// English device shows "Movies". A JSONException, including one for a missing "zh"
			// key, shows the category name.
			if (jsonObject.has(lan)) {
				titleStr = jsonObject.getString(lan);
			} else {
				titleStr = jsonObject.getString("zh");
			}
			viewHolder.titleView.setText(titleStr);
		} catch (JSONException e) {
			viewHolder.titleView.setText(category.getName());
		}
		// The color is set on every path, because recycled rows keep their last color.
		if (position == selectedPosition) {
			if (highlightEnabled) {
				viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.vod_cate_title_focused));
			} else {
				viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.vod_cate_title_normal));
			}
		} else {
			viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.vod_cate_title_normal));
		}

		return v;

	}

	private class VodCateViewHolder {
		private TextView titleView;
		private TextView subtitleView;
	}
}
