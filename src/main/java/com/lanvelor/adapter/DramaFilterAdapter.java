/*
 * Shows a list of drama filter entries as selectable titles, keeping one entry highlighted as the
 * current choice. setData supplies the list, and onBindViewHolder localizes each title and paints
 * either the selected or the normal background. A click updates selectedIndex and selectedDrama,
 * rebinds every row, then reports the position through the IndexCallback. Until a click happens,
 * both selection fields point at the first entry: selectedIndex defaults to 0 and getSelectedDrama
 * falls back to element 0.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;

import com.lanvelor.R;
import com.lanvelor.model.FilterDataBean;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaFilterAdapter extends RecyclerView.Adapter<DramaFilterAdapter.DramaFilterHolder> {
    private IndexCallback selectionListener;

    private int selectedIndex;

    private List<FilterDataBean.DramaDataDTO> dramas;

    public DramaFilterAdapter() {
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; here the id is
        // simply the position, as getItemId shows.
        setHasStableIds(true);

    }

    /**
     * Needs setData with a non-empty list first. With no click yet it stores and returns element
     * 0, which matches the default highlight at index 0.
     */
    public FilterDataBean.DramaDataDTO getSelectedDrama() {
        if (selectedDrama == null) {
            selectedDrama = dramas.get(0);
        }
        return selectedDrama;
    }

    private FilterDataBean.DramaDataDTO selectedDrama;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(DramaFilterHolder holder, int position) {
        String title = dramas.get(position).getTitle();
        // A title containing "{" is parsed as a JSON object keyed by language code; otherwise, or
        // when it does not parse or has no usable key, it is shown as is.
        if (title.contains("{")) {
            try {
                JSONObject jsonObject = new JSONObject(title);
                String settingLocal = Locale.getDefault().getLanguage();
                if (jsonObject.has(settingLocal)) {
                    String strData = jsonObject.getString(settingLocal);
                    // A localized value containing "[" is read as a JSON array and its first
                    // element is shown, e.g. {"en":"[\"Hero\",\"Alt\"]"} on an English device
                    // gives "Hero".
                    if (strData.contains("[")) {
                        JSONArray jsonArray = new JSONArray(strData);
                        strData = jsonArray.getString(0);
                        holder.titleText.setText(strData);
                    } else {
                        holder.titleText.setText(strData);
                    }
                } else {
                    // Without the device language the "zh" entry is used; if that key is absent
                    // too, the JSONException below shows the raw title.
                    holder.titleText.setText(jsonObject.getString("zh"));
                }
            } catch (JSONException e) {
                holder.titleText.setText(title);
            }
        } else {
            holder.titleText.setText(dramas.get(position).getTitle());
        }
        // Every bind picks the background again, so the full rebind after a click moves the
        // highlight from the old row to the new one.
        if (position == selectedIndex) {
            holder.itemView.setBackgroundResource(R.drawable.filter_item_bg_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.filter_item_bg_normal);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before notifyDataSetChanged and before the callback, so
                // the listener already sees the new choice through getSelectedDrama or
                // getSelectedIndex. The listener is called without a null check and must be set
                // before the first click.
                selectedIndex = position;
                selectedDrama = dramas.get(position);
                notifyDataSetChanged();
                selectionListener.onSelected(position);
            }
        });


    }

    @Override
    public DramaFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drama_filter, parent, false);
        return new DramaFilterHolder(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return dramas == null ? 0 : dramas.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy; a null list gives zero items.
     */
    public void setData(List<FilterDataBean.DramaDataDTO> dramas) {
        this.dramas = dramas;
        notifyDataSetChanged();
    }

    public void setSelectionListener(IndexCallback filterCallback) {
        this.selectionListener = filterCallback;
    }

    class DramaFilterHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public DramaFilterHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.item_title);
        }
    }
}
