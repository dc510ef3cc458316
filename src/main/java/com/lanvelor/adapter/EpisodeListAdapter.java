/*
 * Lists a drama's episodes as numbered text cells. Focus records the cell as selectedIndex and
 * whitens its text. A click passes the position to the IndexCallback. One highlightedIndex chosen
 * by the caller is drawn in the red focus colour on bind.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;
import com.lanvelor.R;
import com.lanvelor.model.DramaDetailBean;

import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.EpisodeTextHolder> {
    private List<DramaDetailBean.VideoInfosDTO> episodes;
    private IndexCallback itemClickListener;
    /**
     * Follows focus; getSelectedIndex reads -1 back as 0.
     */
    private int selectedIndex = 0;
    /**
     * -1 means no highlighted episode.
     */
    private int highlightedIndex = -1;

    public EpisodeListAdapter(List<DramaDetailBean.VideoInfosDTO> episodes) {
        this.episodes = episodes;
        setHasStableIds(true);
    }

    public int getSelectedIndex() {
        // Maps -1 to 0 so callers get a usable index, e.g. after setSelectedIndex(-1).
        return selectedIndex == -1 ? 0 : selectedIndex;
    }

    @Override
    public int getItemCount() {
        if (episodes == null) {
            return 0;
        }
        return episodes.size();
    }

    public DramaDetailBean.VideoInfosDTO getEpisodeAt(int index) {
        return episodes.get(index);
    }

    @Override
    public void onBindViewHolder(EpisodeTextHolder holder, int position) {
        // Concatenating with "" turns the episode number into text.
        holder.episodeView.setText(episodes.get(position).getEpisode() + "");

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focus updates selectedIndex without rebinding, so other cells keep their
                    // colours until their next bind.
                    selectedIndex = position;
                    holder.episodeView.setTextColor(ContextCompat.getColor(holder.episodeView.getContext(), R.color.white));
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClickListener has to be set before any cell is clicked.
                itemClickListener.onSelected(position);
            }
        });

        // The colour is set both ways on every bind because recycled holders keep their last
        // colour.
        if (highlightedIndex != -1 && position == highlightedIndex) {
            holder.episodeView.setTextColor(ContextCompat.getColor(holder.episodeView.getContext(), R.color.red_list_focus));
        } else {
            holder.episodeView.setTextColor(ContextCompat.getColor(holder.episodeView.getContext(), R.color.white));
        }
    }

    @Override
    public EpisodeTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_item, null, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class EpisodeTextHolder extends RecyclerView.ViewHolder {
        public TextView episodeView;

        public EpisodeTextHolder(View view) {
            super(view);
            episodeView = view.findViewById(R.id.simple_text);
        }
    }

    /**
     * Replaces the list and rebinds every cell; selectedIndex and highlightedIndex are not reset.
     */
    public void setEpisodes(List<DramaDetailBean.VideoInfosDTO> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    public void setHighlightedIndex(int highlightedIndex) {
        // Takes effect only on the next bind; the caller must refresh the adapter for it to show.
        this.highlightedIndex = highlightedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setItemClickListener(IndexCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
