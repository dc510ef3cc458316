/*
 * Fills the programme column through setEpgItems, which stores the channel before handing the list
 * on, so every rebind sees the matching channel. The play path writes the channel to SharedPrefs
 * and passes a PlayBackBean to FullScreenPlayerActivity.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;

import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Programme column of the catch-up browser: "HH:mm  title" per programme of the chosen day. A
 * click on a programme that has started opens the player on that channel, playing from the
 * programme's start.
 */
public class BackContentAdapter extends BackListAdapter<EpgItem> {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    protected LiveChannelInfo channel;

    public BackContentAdapter(Context context) {
        super(context);
    }

    public void setEpgItems(List<EpgItem> epgItems, LiveChannelInfo channel) {
        this.channel = channel;
        setNewData(epgItems);
    }

    @Override
    protected String getText(EpgItem item) {
        // Start times are epoch milliseconds shown in the device's default time zone, e.g. a
        // programme starting at 20:00 titled News reads "20:00  News".
        return timeFormat.format(new Date(item.getStartTime())) + "  " + item.getTitle();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, since rows may have moved since
            // binding; a programme starting exactly now or later ignores the click.
            EpgItem item = getItem(holder.getAdapterPosition());
            if (item.getStartTime() < System.currentTimeMillis()) {
                play(item);
            }
        });
    }

    /**
     * Needs setEpgItems to have set the channel first; the bean carries the programme start and
     * the channel's ids, alias and EPG url.
     */
    private void play(EpgItem item) {
        // The player restores its channel from these prefs when it starts.
        SharedPrefs sharedPrefs = new SharedPrefs(context);
        sharedPrefs.putString("save_classify_id", String.valueOf(channel.getClassifyId()));
        sharedPrefs.putString("save_channel_name", channel.getDname());
        sharedPrefs.putString("save_channel_id", channel.getId());
        PlayBackBean playBackBean = new PlayBackBean();
        playBackBean.setStartTime(item.getStartTime());
        playBackBean.setClassifyId(channel.getClassifyId());
        playBackBean.setAlias(channel.getAlias());
        playBackBean.setId(channel.getId());
        playBackBean.setEpgurl(channel.getEpgurl());
        // NEW_TASK lets the activity start even when the adapter's context is not an Activity.
        context.startActivity(new Intent(context, FullScreenPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("playback", playBackBean));
    }
}
