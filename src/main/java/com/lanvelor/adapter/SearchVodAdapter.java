/*
 * Binds the keys of an on-screen search keyboard: single characters are shown as text, and the
 * command keys space, clear, delete and search are shown as icons.
 */
package com.lanvelor.adapter;

import android.text.TextUtils;

import com.lanvelor.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SearchVodAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchVodAdapter() {
        super(R.layout.item_vod_keyword);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, String item) {
        // Length alone separates the two kinds: "a" shows as text and "space" as its icon, while
        // an empty string takes the text path and shows nothing.
        if (item.length() > 1) {
            viewHolder.setGone(R.id.tv_key, false);
            viewHolder.setVisible(R.id.iv_key, true);
            if (TextUtils.equals(item, "space")) {
                viewHolder.setImageResource(R.id.iv_key, R.drawable.vod_search_space);
            } else if (TextUtils.equals(item, "clear")) {
                viewHolder.setImageResource(R.id.iv_key, R.drawable.ic_vod_search_clear);
            } else if (TextUtils.equals(item, "delete")) {
                viewHolder.setImageResource(R.id.iv_key, R.drawable.ic_vod_search_delete);
            } else if (TextUtils.equals(item, "search")) {
                viewHolder.setImageResource(R.id.iv_key, R.drawable.ic_vod_search_search);
            }
        } else {
            // Text keys use setVisible for the label and setGone(false) to remove the icon view
            // from layout.
            viewHolder.setVisible(R.id.tv_key, true);
            viewHolder.setGone(R.id.iv_key, false);
            viewHolder.setText(R.id.tv_key, item);
        }
    }
}
