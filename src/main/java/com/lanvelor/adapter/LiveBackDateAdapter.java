package com.lanvelor.adapter;

import android.content.Context;

import app.callback.ItemClickListener;

/**
 * Date row of the player's EPG dialog. The selected date is the one whose programmes are loaded;
 * the checked date is drawn as the one the user went down from into the programme list.
 */
public class LiveBackDateAdapter extends BackDateAdapter {
    private int checkedPosition = -1;

    public LiveBackDateAdapter(Context context) {
        super(context);
    }

    public void setOnDateClickListener(ItemClickListener listener) {
        setOnItemFocusListener(listener);
    }

    public int getSelectPosition() {
        return getSelectedPosition();
    }

    /**
     * Also counts as the focused row, so focus coming back to it does not load it again.
     */
    public void setSelectPosition(int position) {
        setSelectedPosition(position);
        setLastPosition(position);
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setActivated(position == checkedPosition);
    }
}
