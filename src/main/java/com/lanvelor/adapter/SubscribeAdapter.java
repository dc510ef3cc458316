/*
 * Lists subscription entries with their duration, programme and a status label. The label depends
 * on whether the entry's key is present in SubscribeManager's shared map. Focus changes are
 * reported to an optional listener.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.SubscribeManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SubscribeAdapter extends BaseQuickAdapter<SubscribeInfo, BaseViewHolder> {

    public SubscribeAdapter(Context context) {
        super(R.layout.item_subscribe);
    }
    ItemClickListener itemListener;

    @Override
    protected void convert(BaseViewHolder helper, SubscribeInfo item) {
        helper.setText(R.id.tv_time, item.getDuration());
        helper.setText(R.id.tv_program, item.getProgram());
        // The key is the channel's dname, an underscore, then the entry's date; it must match how
        // keys are stored in subscribeMap.
        String key = item.getChannelInfo().getDname() + "_" + item.getDate();
        // A null map is treated as holding no subscriptions, so the text_subscribed label is
        // shown.
        if (SubscribeManager.subscribeMap != null && SubscribeManager.subscribeMap.containsKey(key)) {
            helper.setText(R.id.tv_count, R.string.text_subscribe_cancel);
        } else {
            helper.setText(R.id.tv_count, R.string.text_subscribed);
        }
        helper.itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocusChanged(helper, v, hasFocus));
    }
    /**
     * Only focus gain is reported, through onItemClick, with the holder's current layout position.
     */
    private void onItemFocusChanged(BaseViewHolder holder, View v, boolean hasFocus){
        if (itemListener != null && hasFocus) {
            itemListener.onItemClick(v, holder.getLayoutPosition());
        }
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }
}
