/*
 * Shows live channels in a vlayout delegate section, each item with the channel's display name and
 * its icon loaded through ImageLoader with the channel placeholder. Clicks are reported by
 * position to the IndexCallback given to setItemClickListener, which must be set before any click.
 * Focus starts a lighting sweep, runs a marquee on the name and scales the item.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;

import com.lanvelor.R;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.List;

public class LiveChannelGridAdapter extends DelegateAdapter.Adapter<LiveChannelGridAdapter.ChannelViewHolder> {
    private LayoutHelper layoutHelper;
    private List<LiveChannelInfo> channels;

    /**
     * Kept for the ImageLoader calls made while binding.
     */
    private Context context;
    private IndexCallback itemClickListener;

    public LiveChannelGridAdapter(Context context, LayoutHelper layoutHelper, List<LiveChannelInfo> channels) {
        this.layoutHelper = layoutHelper;
        this.channels = channels;
        this.context = context;
    }

    /**
     * Unchecked index: position must be within the channel list.
     */
    public LiveChannelInfo getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {
        holder.nameView.setText(channels.get(position).getDname());
        ImageLoader.loadImageWithPlaceholder(context, holder.logoView, channels.get(position).getIco(),
                R.drawable.channel_logo_placeholder, R.drawable.channel_logo_placeholder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler keeps the bind-time position and passes it to the callback as is.
                itemClickListener.onSelected(position);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A marquee needs the TextView selected, so both are toggled on focus and set back
                // to end truncation on blur. The scale animation runs in both directions.
                if (hasFocus) {
                    holder.lightingView.startLighting();
                    holder.nameView.setSelected(true);
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    holder.nameView.setSelected(false);
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty section instead of an exception.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_channel2, parent, false));
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView logoView;
        private LightingAnimationView lightingView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            logoView = itemView.findViewById(R.id.channel_logo);
            lightingView = itemView.findViewById(R.id.lighting_view);
        }
    }

    public void setItemClickListener(IndexCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }
}
