/*
 * Displays drama titles as a plain list with no selection, localizing each title the same way as
 * the filter list. A title holding JSON is resolved to the device language, then to "zh", and is
 * otherwise shown as stored. setData swaps in the list reference and rebinds everything, and the
 * adapter keeps no selection or focus state.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.FilterDataBean;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaTitleAdapter extends RecyclerView.Adapter<DramaTitleAdapter.DramaTitleHolder> {
    private List<FilterDataBean.DramaDataDTO> titles;

    @Override
    public void onBindViewHolder(DramaTitleHolder holder, int position) {
        String title = titles.get(position).getTitle();

        // A title containing "{" is parsed as JSON keyed by language code; other titles, and one
        // that does not parse or has no usable key, are shown unchanged.
        if (title.contains("{")) {

            try {
                JSONObject jsonObject = new JSONObject(title);
                String settingLocal = Locale.getDefault().getLanguage();
                String strData;
                if (jsonObject.has(settingLocal)) {
                    strData = jsonObject.getString(settingLocal);

                    // An entry containing "[" is parsed as a JSON array and only its first element
                    // is shown. A malformed array falls to the catch, and the raw title is used.
                    if (strData.contains("[")) {
                        JSONArray jsonArray = new JSONArray(strData);
                        strData = jsonArray.getString(0);
                        holder.titleText.setText(strData);
                    } else {
                        holder.titleText.setText(strData);
                    }
                } else {
                    // Without the device language the "zh" entry is used; a missing "zh" key also
                    // throws, and the title shows as it is.
                    holder.titleText.setText(jsonObject.getString("zh"));
                }
            } catch (JSONException e) {
                holder.titleText.setText(title);
            }
        } else {
            holder.titleText.setText(titles.get(position).getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing
            }
        });


    }

    @Override
    public DramaTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drama_title, parent, false);
        return new DramaTitleHolder(v);
    }

    public void setData(List<FilterDataBean.DramaDataDTO> dataDTOList) {
        // Stores the caller's list itself, not a copy, so later changes to it show only after
        // another notify; null yields an empty list.
        titles = dataDTOList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    /**
     * Caches the title TextView so that binding skips the view lookup.
     */
    class DramaTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public DramaTitleHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.item_title);
        }
    }
}
