/*
 * Renders a row of top tabs and tracks which one is selected. When a tab gains focus it becomes
 * selected, shows its indicator and turns its text opaque white. Other tabs show white text at
 * half alpha and no indicator. The selected index is kept in the adapter so a rebind restores the
 * highlight, and focus and click events go to the listener with the tab's position and data.
 */
package com.lanvelor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.TabDataBean;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter {

    private List<TabDataBean> tabs;
    /**
     * Starts at 0, so the first tab is highlighted before any tab gains focus. It is updated only
     * on focus gain, never on focus loss.
     */
    private int selectedPosition;
    private TabClickListener listener;

    public TabAdapter(List<TabDataBean> tabs, TabClickListener listener) {
        this.tabs = tabs;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both listeners capture the position passed to this bind call and are replaced on each
        // bind.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TabViewHolder tabHolder = (TabViewHolder) holder;
                if (hasFocus) {
                    tabHolder.indicator.setVisibility(View.VISIBLE);
                    tabHolder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
                    selectedPosition = position;
                } else {
                    tabHolder.indicator.setVisibility(View.INVISIBLE);
                    tabHolder.titleView.setTextColor(Color.parseColor("#80FFFFFF"));
                }

                // Called on both focus gain and loss, after the tab's own look has been updated.
                if (listener != null) {
                    listener.onTabFocus(hasFocus, position, tabs.get(position));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClick(holder.itemView, position, tabs.get(position));
                }
            }
        });

        // The highlight here comes from selectedPosition, not from focus, so a selected tab that
        // was dimmed when it lost focus is highlighted again when rebound.
        TabViewHolder tabHolder = (TabViewHolder) holder;
        tabHolder.titleView.setText(tabs.get(position).getName());
        if (selectedPosition == position) {
            tabHolder.indicator.setVisibility(View.VISIBLE);
            tabHolder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tabHolder.indicator.setVisibility(View.INVISIBLE);
            tabHolder.titleView.setTextColor(Color.parseColor("#80FFFFFF"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_tab, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, matching setHasStableIds in the constructor.
        return position;
    }


    /**
     * Receives tab events; onTabFocus fires on both gain and loss, with hasFocus telling which.
     */
    public interface TabClickListener {
        void onTabClick(View view, int position, TabDataBean bean);

        void onTabFocus(boolean hasFocus, int position, TabDataBean bean);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View indicator;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_tab_title);
            indicator = itemView.findViewById(R.id.tab_indicator);
        }
    }

}
