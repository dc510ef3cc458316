/*
 * Lays out programme entries as fixed-width cells on a timeline, each showing its start time and
 * title. Entries that are not shown still take up their slot, and long entries are drawn taller.
 * Items can be replaced, appended or cleared, and each change is followed by a full rebind. The
 * context used for strings and dimensions is captured from the parent in onCreateViewHolder, which
 * RecyclerView calls before binding the holder it returns.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.EpgItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgTimelineAdapter extends RecyclerView.Adapter {

    /**
     * Set each time a view holder is created and null before the first one; binding reads strings
     * and dimensions through it.
     */
    private Context context;
    private int itemWidth;
    private List<EpgItem> epgItems;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public EpgTimelineAdapter(int width) {
        this.itemWidth = width;
        epgItems = new ArrayList<>();
    }

    /**
     * Adds to the end and keeps the existing entries; setItems is the call that replaces them.
     */
    public void appendItems(List<EpgItem> items){
        epgItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        epgItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return epgItems == null ? 0 : epgItems.size();
    }

    public void setItems(List<EpgItem> items) {
        epgItems.clear();
        epgItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Entries not shown are made INVISIBLE rather than GONE, so the cell keeps its width and
        // later cells stay aligned on the timeline.
        if (epgItems.get(position).isShow()) {
            EpgViewHolder epgHolder = (EpgViewHolder) holder;
            epgHolder.itemView.setVisibility(View.VISIBLE);
            String title = epgItems.get(position).getTitle();
            // An empty title, or the fixed placeholder title, is replaced by text_epg_comming when
            // the programme starts after the current time, and otherwise by text_epg_empty.
            if (TextUtils.isEmpty(title)||title.equals("Playback(\u6642\u7a97\u56de\u770b)")) {
                if (epgItems.get(position).getStartTime() > System.currentTimeMillis()) {
                    title = context.getString(R.string.text_epg_comming);
                } else {
                    title = context.getString(R.string.text_epg_empty);
                }
            }
            // Cell text is the start time as HH:mm, a line break, then the title.
            epgHolder.titleView.setText(timeFormat.format(new Date(epgItems.get(position).getStartTime())) + "\n" + title);
            // Height is set in both branches because holders are recycled; a holder last bound to
            // a long entry would otherwise stay tall.
            if (epgItems.get(position).isLong()) {
                Log.e("1111", "onBindViewHolder: position=" + position);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) epgHolder.container.getLayoutParams();
                llp.height = (int) context.getResources().getDimension(R.dimen.height_epg_item_long);
                epgHolder.container.setLayoutParams(llp);
            } else {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) epgHolder.container.getLayoutParams();
                llp.height = (int) context.getResources().getDimension(R.dimen.height_epg_item);
                epgHolder.container.setLayoutParams(llp);
            }
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new EpgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_time, parent, false));
    }

    class EpgViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View container;

        public EpgViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_text);
            container = itemView.findViewById(R.id.background);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);
        }
    }

}
