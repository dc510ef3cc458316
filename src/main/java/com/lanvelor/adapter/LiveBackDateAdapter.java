package com.lanvelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvelor.R;

import app.callback.ItemClickListener;

/**
 * Date row of the player's EPG dialog. The selected date is the one whose programmes are loaded;
 * the checked date is drawn as the one the user went down from into the programme list.
 */
public class LiveBackDateAdapter extends BackDateAdapter {
    /**
     * -1 matches no position, so no date is checked until one is set.
     */
    private int checkedPosition = -1;

    public LiveBackDateAdapter(Context context) {
        super(context);
    }

    public void setOnDateClickListener(ItemClickListener listener) {
        // Dates are chosen by focus: this listener is the base class's focus listener.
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
        // Nothing is redrawn; the checked mark moves only when rows are next bound.
        this.checkedPosition = checkedPosition;
    }

    /**
     * The dates sit side by side in a row, each as wide as its text.
     */
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_back_date, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Activated is separate from the selected state the base class sets, so the checked date
        // and the selected date can be styled apart.
        holder.itemView.setActivated(position == checkedPosition);
    }
}
