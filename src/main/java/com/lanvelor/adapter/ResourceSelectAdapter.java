/*
 * Lists stream sources by name and reports a row's layout position to focusListener on focus gain;
 * focus loss is ignored.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.ChannelUrlItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ResourceSelectAdapter extends BaseQuickAdapter<ChannelUrlItem, BaseViewHolder> {
    ItemClickListener focusListener;

    public ResourceSelectAdapter(Context context) {
        super(R.layout.item_source);
    }

    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if (focusListener != null && hasFocus) {
            focusListener.onItemClick(view, holder.getLayoutPosition());
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ChannelUrlItem item) {
        holder.setText(R.id.tv_source, item.getName());
        // The lambda is replaced on every bind so a recycled view reports its current position
        // rather than an earlier one.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));
    }
}
