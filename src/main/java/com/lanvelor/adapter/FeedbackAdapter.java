/*
 * Lists feedback choices in a ListView-style adapter that shows each entry's name in a reused row.
 * It keeps its own reference to the list given to the base adapter and reads rows from it by
 * position. It also stores a selected index that callers can set and read back; setting it redraws
 * the list.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.FeedbackInfo;

import java.util.List;

public class FeedbackAdapter extends BaseListAdapter<FeedbackInfo> {

    /**
     * The same list object passed to super, so changes the caller makes to that list are seen
     * here.
     */
    private List<FeedbackInfo> feedbackItems;
    private int selectedIndex = 0;


    public FeedbackAdapter(Context context, List<FeedbackInfo> items) {
        super(context, items);
        this.feedbackItems = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the index and redraws every visible row.
     */
    public void setSelectedIndex(int selectedIndex, boolean needUpdate, int color) {
        this.selectedIndex = selectedIndex;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedbackViewHolder holder = null;
        // A row is inflated only when no view is offered for reuse. Reused rows carry their holder
        // in the tag, which saves repeated findViewById calls.
        if (convertView == null) {

            holder = new FeedbackViewHolder();
            convertView = inflater.inflate(R.layout.item_feedback, null);
            holder.nameView = convertView.findViewById(R.id.nameView);
            LinearLayout lsContainer = convertView.findViewById(R.id.lsContainer);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }

        // Reads from feedbackItems by position, so position must be below that list's size.
        FeedbackInfo item = feedbackItems.get(position);
        holder.nameView.setText(item.getName());

        return convertView;
    }

    private class FeedbackViewHolder {
        TextView nameView;
    }
}
