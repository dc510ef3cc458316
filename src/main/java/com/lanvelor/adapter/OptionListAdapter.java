/*
 * Lists string options in a RecyclerView and reports focus, click and long click by position
 * through an OptionClickListener. The last entry is always labelled with the option_default string
 * instead of its own text. One position is drawn in the selected colour and the rest in the normal
 * colour. The most recently focused position is remembered for getFocusedPosition. Items stay null
 * until setItems is called, and until then the list is empty.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {

    private List<String> items;
    /**
     * The last position that gained focus. It starts at 0 and is updated only in the focus
     * listener.
     */
    private int focusedPosition;
    /**
     * The row drawn with option_text_selected. Setting it to -1 highlights no row.
     */
    private int highlightPosition = 0;

    /**
     * Callbacks receive the bound adapter position. A long click always counts as handled.
     */
    public interface OptionClickListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onItemFocus(int position);
    }


    public OptionListAdapter() {
        // getItemId returns the position, so ids follow slots, not option strings.
        setHasStableIds(true);
    }

    public String getItem(int position) {
        return items.get(position);
    }

    private OptionClickListener listener;

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }


    public void onBindViewHolder(OptionViewHolder holder, final int position) {

        String item = items.get(position);

        // The final entry's own string is ignored and the localized default label is shown. With
        // ["A","B","C"] the rows read "A", "B" and the default label.
        if (position == items.size() - 1) {
            holder.labelView.setText(holder.labelView.getResources().getString(R.string.option_default));
        } else {
            holder.labelView.setText(item);
        }

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Saves the focused position before telling the listener, so a listener that
                    // calls getFocusedPosition sees the new value.
                    OptionListAdapter.this.focusedPosition = position;
                    if (listener != null) {
                        listener.onItemFocus(position);
                    }

                    // A focused row switches to the normal colour, even if it was the highlighted
                    // row.
                    holder.labelView.setTextColor(holder.labelView.getContext().getResources().getColor(R.color.option_text_normal));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // 设置高亮状态
        if (highlightPosition != -1 && position == highlightPosition) {
            // Both colours are set on every bind, so a recycled row does not keep another row's
            // highlight.
            holder.labelView.setTextColor(holder.labelView.getContext().getResources().getColor(R.color.option_text_selected));
        } else {
            holder.labelView.setTextColor(holder.labelView.getContext().getResources().getColor(R.color.option_text_normal));
        }
    }

    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option, viewGroup, false);

        return new OptionViewHolder(view);
    }

    public void setItems(List<String> items) {
        // Keeps the caller's list object itself and redraws all rows.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHighlightPosition(int position) {
        // Does not call notify, so rows already on screen change colour only when they are bound
        // again.
        this.highlightPosition = position;

    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    public long getItemId(int position) {
        // The position itself is the stable id.
        return position;
    }

    /**
     * An inner (non-static) class; labelView is looked up under the dramaName id in item_option.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public OptionViewHolder(View view) {
            super(view);
            this.labelView = view.findViewById(R.id.dramaName);
        }
    }
}
