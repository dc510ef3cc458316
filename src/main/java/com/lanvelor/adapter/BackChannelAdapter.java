package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.model.LiveChannelInfo;

/**
 * Channel column of the catch-up browser: number and name.
 */
public class BackChannelAdapter extends BackListAdapter<LiveChannelInfo> {

    public BackChannelAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(LiveChannelInfo item) {
        // For example, seq 12 and name "News" show as "12  News", with two spaces.
        return item.getSeq() + "  " + item.getDname();
    }
}
