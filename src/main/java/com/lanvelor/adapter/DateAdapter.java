/*
 * Shows a row of fixed-width cells, one per stored timestamp. Each cell is labelled with its
 * timestamp in local time, as an eight-digit year-month-day date, a space and a 24-hour
 * hour:minute. The adapter owns the list, which is replaced or emptied through its two mutators,
 * and each mutator triggers a full rebind.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateAdapter extends RecyclerView.Adapter {

    /**
     * Pixel width forced onto every item view when it is created, so all cells are the same width
     * whatever the layout file says.
     */
    private int itemWidth;
    private List<Long> timestamps;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());

    public DateAdapter(int width){
        this.itemWidth = width;
        this.timestamps = new ArrayList<>();
    }

    public void clear(){
        timestamps.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until this is called again.
     */
    public void setTimestamps(List<Long> timestamps) {
        this.timestamps.clear();
        this.timestamps.addAll(timestamps);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return timestamps == null ? 0 : timestamps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Millisecond epoch values are formatted with the device's default time zone and locale.
        String dateStr = dateFormat.format(new Date(timestamps.get(position)));
        ((DateViewHolder) holder).dateText.setText(dateStr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_date, parent, false));
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_text);
            // Relies on inflate having been given the parent, so that the root view carries layout
            // params that can be resized here.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);
        }
    }

}
