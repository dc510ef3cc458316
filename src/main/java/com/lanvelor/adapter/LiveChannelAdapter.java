/*
 * Shows live channels in a ListView-style adapter. Each row has a sequence number, a display name,
 * a logo loaded with a placeholder, and an icon marking favourite channels. getView inflates a row
 * and finds its views once through bindViews, keeps them in a holder stored as the view tag, then
 * fills the row through bindRow on every call. setChannels swaps in a new list and redraws.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.FavoriteChannels;
import com.lanvelor.util.ImageLoader;

import java.util.List;

public class LiveChannelAdapter extends BaseListAdapter<LiveChannelInfo> {


    public LiveChannelAdapter(Context context, List<LiveChannelInfo> items) {
        super(context, items);
        // Assigns the context field inherited from the base adapter, which bindRow then passes to
        // the image loader.
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChannelViewHolder holder = null;
        // New rows are inflated and their views looked up once. Recycled rows get the holder back
        // from the tag.
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(R.layout.item_live_channel, null);
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every field of a reused row is overwritten with
        // the current channel.
        bindRow(holder, position);


        return convertView;
    }

    /**
     * Caches the four child views of a freshly inflated row. The layout must contain each id,
     * because bindRow uses them without null checks.
     */
    private void bindViews(ChannelViewHolder holder, View convertView) {
        holder.seqView = convertView.findViewById(R.id.channelSeq);
        holder.nameView = convertView.findViewById(R.id.dramaName);
        holder.logoView = convertView.findViewById(R.id.channelLogo);
        holder.liveIcon = convertView.findViewById(R.id.live);

    }

    @SuppressLint("NewApi")
    private void bindRow(ChannelViewHolder holder, int position) {
        LiveChannelInfo item = items.get(position);
        // The sequence value is passed straight to setText.
        holder.seqView.setText(item.getSeq());
        holder.nameView.setText(item.getDname());
        // The same placeholder drawable is shown while the logo loads and when loading fails.
        ImageLoader.loadImageWithPlaceholder(context, holder.logoView, item.getIco(), R.drawable.channel_logo_placeholder, R.drawable.channel_logo_placeholder);
        // The icon is shown only for favourite channel names; INVISIBLE keeps its space so row layout
        // does not shift.
        if (FavoriteChannels.isFavorite(item.getDname())) {
            holder.liveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.liveIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Keeps the given list object itself rather than a copy, so later changes to it by the caller
     * show up on the next redraw.
     */
    public void setChannels(List<LiveChannelInfo> newChannelList) {
        items = newChannelList;
        super.notifyDataSetChanged();
    }

    static class ChannelViewHolder {
        TextView seqView;
        TextView nameView;
        ImageView logoView;
        ImageView liveIcon;


    }
}
