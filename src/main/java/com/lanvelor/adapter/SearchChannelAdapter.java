/*
 * Fills a ListView-style list of live channels, showing each channel's sequence number, display
 * name and logo. getView inflates a row only when no recycled view is offered, caches the row's
 * views in a ChannelViewHolder stored as the view's tag, and rebinds data on every call. The
 * items, inflater and context fields it uses are inherited from BaseListAdapter.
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
import com.lanvelor.util.ImageLoader;

import java.util.List;

public class SearchChannelAdapter extends BaseListAdapter<LiveChannelInfo> {


    public SearchChannelAdapter(Context context, List<LiveChannelInfo> channelInfos) {
        super(context, channelInfos);
        this.context = context;

    }

    static class ChannelViewHolder {

        TextView seqText;
        TextView nameText;
        ImageView iconImage;

    }

    /**
     * Runs once per inflated row, so later binds reuse the cached views.
     */
    private void bindViews(ChannelViewHolder viewHolder, View v) {

        viewHolder.seqText = v.findViewById(R.id.item_seq);
        viewHolder.nameText = v.findViewById(R.id.item_title);
        viewHolder.iconImage = v.findViewById(R.id.item_ico);

    }

    @SuppressLint("NewApi")
    private void bindData(ChannelViewHolder viewHolder, int position) {
        LiveChannelInfo liveChannelInfo = items.get(position);
        viewHolder.seqText.setText(liveChannelInfo.getSeq());
        viewHolder.nameText.setText(liveChannelInfo.getDname());
        ImageLoader.loadImageWithPlaceholder(context, viewHolder.iconImage, liveChannelInfo.getIco(), R.drawable.channel_logo_placeholder, R.drawable.channel_logo_placeholder);

    }

    public void setData(List<LiveChannelInfo> channels) {

        // Replaces the list reference held by the base class and redraws the list; the caller's
        // list is not copied.
        items = channels;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ChannelViewHolder();
            view = inflater.inflate(R.layout.item_live_channel3, null);
            bindViews(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, set when the row was first
            // inflated.
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }
        bindData(viewHolder, position);
        return view;

    }
}
