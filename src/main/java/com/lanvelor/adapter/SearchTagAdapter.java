/*
 * Shows search result categories as focusable tags, each labeled with a localized name and a
 * result count, and reports focus moves to a listener. Focusing or clicking a tag makes it the
 * selected one, and every row is rebound so that only that tag gets the selected text color. The
 * listener receives the focus state, the position and that tag's drama list. setData resets the
 * selection to the first tag.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.SearchDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTagAdapter extends RecyclerView.Adapter {
    private List<SearchDataBean> tags;

    public SearchTagAdapter(OnTagFocusListener listener) {
        tags = new ArrayList<>();
        setHasStableIds(true);
        tagListener = listener;
    }

    /**
     * Copies into the adapter's own list; data must not be null, since addAll rejects a null
     * collection. Resetting selectedPosition to 0 highlights the first tag of each new result set.
     */
    public void setData(List<SearchDataBean> data) {
        selectedPosition = 0;
        tags.clear();
        tags.addAll(data);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private int selectedPosition;
    private OnTagFocusListener tagListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectedPosition = position;
                }
                // The rebind runs on loss as well as gain of focus, so the colors always follow
                // the current selectedPosition.
                notifyDataSetChanged();
                if (tagListener != null) {
                    tagListener.onFocusChanged(hasFocus, position, tags.get(position).getDramaVo());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Requesting focus lets the focus listener above run and notify tagListener.
                // requestFocusFromTouch covers touch mode, where a plain requestFocus may not take
                // focus.
                holder.itemView.requestFocus();
                holder.itemView.requestFocusFromTouch();
            }
        });
        TagHolder tagHolder = (TagHolder) holder;
        String title = tags.get(position).getOperationTitle();
        // The operation title is JSON keyed by language code, with "zh" as the fallback; a parse
        // error or a missing "zh" uses getName instead. Either way the count is appended, e.g.
        // "Drama(12)".
        try {
            JSONObject jsonObject = new JSONObject(title);
            if (jsonObject.has(Locale.getDefault().getLanguage())) {

                title = jsonObject.getString(Locale.getDefault().getLanguage());
            } else {
                title = jsonObject.getString("zh");
            }
            tagHolder.tagText.setText(title + "(" + tags.get(position).getCount() + ")");
        } catch (JSONException e) {
            tagHolder.tagText.setText(tags.get(position).getName() + "(" + tags.get(position).getCount() + ")");
        }


        if (selectedPosition != -1 && position == selectedPosition) {
            tagHolder.tagText.setTextColor(tagHolder.tagText.getContext().getColor(R.color.search_tag_text_selected));
        } else {
            tagHolder.tagText.setTextColor(tagHolder.tagText.getContext().getColor(R.color.search_tag_text_normal));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    class TagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public TagHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Called on each focus change of a tag, with the drama list of the tag at that position.
     */
    public interface OnTagFocusListener {
        void onFocusChanged(boolean hasFocus, int position, List<NewDramaInfo> vo);
    }
}
