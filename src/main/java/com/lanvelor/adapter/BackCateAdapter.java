package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.model.CateChannelResp;

/**
 * Category column of the catch-up browser.
 */
public class BackCateAdapter extends BackListAdapter<CateChannelResp> {
    private boolean focusEnabled = true;

    public BackCateAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(CateChannelResp item) {
        return item.getClassify();
    }

    /**
     * Rows can take focus only while enabled; the browser turns this off while the user is in the
     * columns further right.
     */
    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
        // Rebinds every row, so rows already on screen get the new focusable state.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set after super and on every bind, so a recycled row never keeps its previous state.
        holder.itemView.setFocusable(focusEnabled);
    }
}
