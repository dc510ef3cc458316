/*
 * Extends the catch-up programme column for the player's EPG dialog: future programmes gain a
 * subscription label, and clicks either toggle a subscription in SubscribeManager or post a
 * playback event on the EventBus. Subscription state is looked up by a key of channel name,
 * underscore and start as "yyyyMMdd HH:mm", built from the channel passed to setEpgData.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.R;
import com.lanvelor.dialog.SubscribeReplaceDialog;
import com.lanvelor.model.EpgDetailItem;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.SubscribeManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Programme list of the player's EPG dialog. A click on a programme still to come subscribes to
 * it, or cancels its subscription; a click on a programme that has started asks the player to
 * play it from its start, when playback is enabled.
 */
public class LiveBackContentAdapter extends BackContentAdapter {
    private final boolean playbackEnabled;

    public LiveBackContentAdapter(Context context, boolean playbackEnabled) {
        super(context);
        this.playbackEnabled = playbackEnabled;
    }

    public void setEpgData(List<EpgItem> epgItems, LiveChannelInfo channel) {
        // Resetting to 0 before the new list means focus on its first row reports no change, while
        // focus on any other row does.
        setLastPosition(0);
        setEpgItems(epgItems, channel);
    }

    /**
     * Row of the programme list that has focus.
     */
    public int getSelectPosition() {
        return getLastPosition();
    }

    @Override
    protected String getText(EpgItem item) {
        String text = super.getText(item);
        if (item.getStartTime() > System.currentTimeMillis()) {
            // Only programmes starting after now get the label: text_subscribe_cancel when
            // subscribed, text_subscribed otherwise.
            text += "  " + context.getString(isSubscribed(item) ? R.string.text_subscribe_cancel : R.string.text_subscribed);
        }
        return text;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Replaces the click listener the parent set, so the parent's play path never runs here; a
        // programme starting exactly now counts as started, and with playback disabled such clicks
        // do nothing.
        holder.itemView.setOnClickListener(v -> {
            EpgItem item = getItem(holder.getAdapterPosition());
            if (item.getStartTime() > System.currentTimeMillis()) {
                toggleSubscribe(item, holder);
            } else if (playbackEnabled) {
                EpgDetailItem detailItem = new EpgDetailItem();
                detailItem.setStartTime(item.getStartTime());
                detailItem.setChannelInfo(channel);
                EventBus.getDefault().post(new EventBusEvent("action_star_playback", detailItem));
            }
        });
    }

    private boolean isSubscribed(EpgItem item) {
        // A null subscribeMap counts as no subscriptions.
        return SubscribeManager.subscribeMap != null
                && SubscribeManager.subscribeMap.containsKey(channel.getDname() + "_" + subscribeDate(item));
    }

    private String subscribeDate(EpgItem item) {
        return DateTimeUtil.formatMillis(item.getStartTime(), "yyyyMMdd HH:mm");
    }

    /**
     * A subscription at the same time on another channel is replaced only after the user agrees.
     */
    private void toggleSubscribe(EpgItem item, TextViewHolder holder) {
        SubscribeInfo info = new SubscribeInfo();
        info.setChannelInfo(channel);
        info.setDate(subscribeDate(item));
        // E.g. a programme from 20:00 to 21:30 gets the duration "20:00-21:30".
        info.setDuration(DateTimeUtil.formatMillis(item.getStartTime(), "HH:mm") + "-"
                + DateTimeUtil.formatMillis(item.getEndTime(), "HH:mm"));
        info.setProgram(item.getTitle());
        info.setDescription(item.getDesc());
        if (isSubscribed(item)) {
            SubscribeManager.removeSubscribe(info);
        } else {
            // A non-null result is a clashing subscription; after the user confirms, it is removed
            // and the add is tried again.
            SubscribeInfo clash = SubscribeManager.addSubscribe(info);
            if (clash != null) {
                SubscribeReplaceDialog dialog = new SubscribeReplaceDialog(context);
                dialog.setOnDismissListener(d -> {
                    if (dialog.getConfirmed()) {
                        SubscribeManager.removeSubscribe(clash);
                        SubscribeManager.addSubscribe(info);
                        holder.textView.setText(getText(item));
                    }
                });
                dialog.showReplaceTip(clash, info);
            }
        }
        // Redraws the label at once; after a replacement the dismiss listener redraws it again,
        // since the dismiss comes later.
        holder.textView.setText(getText(item));
    }
}
