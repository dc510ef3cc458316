/*
 * Fills a thumbnail strip for a video of a given duration, with one image per ten seconds and two
 * blank cells at each end. setDuration sets the count and refreshes. Each bind builds the image
 * URL from imageBaseUrl and the position. Focus and click report the position of a visible cell.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;
import com.lanvelor.R;
import com.lanvelor.util.ImageLoader;

public class EpisodeGridAdapter extends RecyclerView.Adapter<EpisodeGridAdapter.EpisodeImageHolder> {
    private IndexCallback clickListener;
    /**
     * Zero means no video, and the grid then has no items.
     */
    private long duration = 0;
    private String imageBaseUrl;
    /**
     * Last position that gained focus; only the focus listener writes it.
     */
    private int focusedPosition;

    public EpisodeGridAdapter() {
        setHasStableIds(true);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getItemCount() {
        if (duration == 0) {
            return 0;
        }
        // One item per 10,000 ms of duration plus 4 padding cells, e.g. 25,000 gives 2 + 4 = 6
        // items.
        return ((int)(duration / 10_000) + 4);
    }

    @Override
    public EpisodeImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_episode_image, parent, false));

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(EpisodeImageHolder holder, final int position) {
        // Positions 0 and 1 and the last two are blank padding. With 6 items, count - 3 is 3, so
        // only positions 2 and 3 show. Returning early skips the image load.
        if (duration == 0 || (position < 2 || position > getItemCount() - 3)) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = position;
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No listener is set by the player; a click then does nothing.
                if (clickListener != null) {
                    clickListener.onSelected(position);
                }
            }
        });
        // Image names start at 1: position 2 loads "<base>/1.jpg" and position 3 loads
        // "<base>/2.jpg". imageBaseUrl is read at bind time.
        ImageLoader.loadImage(holder.itemView.getContext(), holder.imageView, imageBaseUrl + "/" + (position - 1) + ".jpg");
    }

    class EpisodeImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public EpisodeImageHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_img);
        }
    }

    /**
     * Replaces the duration and rebinds every cell, so the count and padding are recomputed.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the grid; call it before setDuration so the rebind uses the new base.
     */
    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }
}
