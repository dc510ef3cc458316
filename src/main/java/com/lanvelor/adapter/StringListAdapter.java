/*
 * Lists strings as text cells and tracks one selected index. When focus moves to a different cell,
 * selectedIndex is updated and the OnItemSelectedListener is told. The selected cell is drawn in
 * the red focus colour when bound.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringItemHolder> {
    private List<String> items;
    private OnItemSelectedListener listener;
    /**
     * Starts at 0, so the first cell is red on first bind and focusing it does not call the
     * listener.
     */
    private int selectedIndex;

    /**
     * Does not refresh; the new colour shows on the next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void onSelectionChanged(int index) {
    }

    public StringListAdapter(List<String> items) {
        this.items = items;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getSelectedIndex() {
        // -1 is reported as 0.
        return selectedIndex == -1 ? 0 : selectedIndex;
    }

    @Override
    public void onBindViewHolder(StringItemHolder holder, final int position) {
        // Appending "" shows a null entry as "null".
        holder.labelView.setText(items.get(position) + "");

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Fires only when focus lands on a cell other than the selected one, so
                    // refocusing the same cell stays silent; the listener must be set before focus
                    // reaches a cell.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        listener.onItemSelected(position);
                    }
                    // Only this cell's colour changes here; the previously selected cell stays red
                    // until it is bound again.
                    holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.white));
                }
            }
        });

        // Both colours are set because recycled holders keep their last colour.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.red_list_focus));
        } else {
            holder.labelView.setTextColor(ContextCompat.getColor(holder.labelView.getContext(), R.color.white));
        }
    }

    @Override
    public StringItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StringItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_item, null, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class StringItemHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public StringItemHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.simple_text);
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
