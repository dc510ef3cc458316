/*
 * A generic text column: subclasses supply each row's text through getText and may change layout
 * or click handling, while this class keeps the list and both positions. A focus change on a bound
 * row updates both positions together, then calls the focus listener, which callers use to load
 * the next column.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;

import com.lanvelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of the catch-up browser. Focus chooses a row: lastPosition is the row last focused,
 * selectedPosition the row drawn as chosen. The focus listener hears only of a move to another
 * row, so focus coming back to the chosen row does not reload the next columns.
 */
public abstract class BackListAdapter<T> extends RecyclerView.Adapter<BackListAdapter.TextViewHolder> {
    protected Context context;
    private List<T> data = new ArrayList<>();
    private ItemClickListener onItemFocusListener;
    /**
     * Both positions start at 0, so the first focus on row 0 reports nothing; focus landing on,
     * say, row 2 sets both to 2 and calls the listener with position 2.
     */
    private int lastPosition;
    private int selectedPosition;

    public BackListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Text of the row for this item.
     */
    protected abstract String getText(T item);

    public void setOnItemFocusListener(ItemClickListener onItemFocusListener) {
        this.onItemFocusListener = onItemFocusListener;
    }

    public void setNewData(List<T> data) {
        // The given list is kept by reference, so getData returns that same list; null becomes an
        // empty list.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_back_list, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.textView.setText(getText(data.get(position)));
        // The chosen look is applied only at bind time, so it reflects selectedPosition as of the
        // last bind.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Read at event time; NO_POSITION, given while a row is being removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (hasFocus && pos != RecyclerView.NO_POSITION && pos != lastPosition) {
                lastPosition = pos;
                selectedPosition = pos;
                if (onItemFocusListener != null) {
                    onItemFocusListener.onItemClick(v, pos);
                }
            }
        });
    }

    /**
     * Subclass layouts must also hold a TextView with id tv_text.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }
}
