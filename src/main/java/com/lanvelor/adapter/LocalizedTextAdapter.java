/*
 * A single-cell vlayout section showing one text that may be a JSON object mapping language codes
 * to strings. Each bind picks the device language's entry, else the "zh" entry, else the raw text.
 */
package com.lanvelor.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedTextAdapter extends DelegateAdapter.Adapter<LocalizedTextAdapter.LocalizedTextHolder>{

    private LayoutHelper layoutHelper;
    /**
     * View type for this section; the other adapters here use 2002 and 2003.
     */
    public static int itemViewType = 2001;
    private String text;
    public LocalizedTextAdapter(LayoutHelper layoutHelper, String text) {
        this.layoutHelper = layoutHelper;
        this.text = text;
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(LocalizedTextHolder holder, int position) {
        Log.e("111","onBindViewHolder: Locale.getDefault().getLanguage()="+ Locale.getDefault().getLanguage());
        // A local copy, so the field keeps the raw value for the fallback.
        String text = this.text;
        try {
            JSONObject object = new JSONObject(text);
            // E.g. {"en":"A","zh":"B"} shows "A" when the language is "en" and "B" when it is
            // "fr".
            if (object.has(Locale.getDefault().getLanguage())) {
                text = object.getString(Locale.getDefault().getLanguage());
            } else {
                text = object.getString("zh");
            }
            holder.textView.setText(text);
        } catch (JSONException e) {
            // Text that is not a JSON object, or an object with neither the language nor "zh", is
            // shown unchanged.
            holder.textView.setText(this.text);
        }
    }

    @Override
    public LocalizedTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localized_text, parent, false);
        return new LocalizedTextHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // Always exactly one cell.
        return 1;
    }

    static class LocalizedTextHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public LocalizedTextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.simple_text);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
