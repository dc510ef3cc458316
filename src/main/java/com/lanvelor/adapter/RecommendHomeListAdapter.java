/*
 * Binds recommendation cards showing a section title at every sixth position, the drama name with
 * its release value, and an image. On focus gain, the layout position is reported to
 * focusListener; both focus gain and loss run the scale and shadow animations.
 */
package com.lanvelor.adapter;

import android.view.View;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.RecommendVodItem;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RecommendHomeListAdapter extends BaseQuickAdapter<RecommendVodItem, BaseViewHolder> {
    ItemClickListener focusListener;

    public RecommendHomeListAdapter() {
        super(R.layout.item_focusable_recommend_drama);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendVodItem item) {
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && focusListener != null) {
                    focusListener.onItemClick(view, holder.getLayoutPosition());
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
                AnimUtil.animateAlpha(holder.getView(R.id.shadow), hasFocus);
            }
        });
        // Positions 0, 6, 12 and so on show the item's title; other rows use INVISIBLE rather than
        // GONE so every card keeps the title's space.
        if (holder.getLayoutPosition() % 6 == 0) {
            holder.getView(R.id.title).setVisibility(View.VISIBLE);
            holder.setText(R.id.title, item.getTitle());
        } else {
            holder.getView(R.id.title).setVisibility(View.INVISIBLE);
        }
        // getDramaInfo() must be non-null, since its name, release value and image are all read.
        holder.setText(R.id.tv_channel_name, item.getDramaInfo().getDname() + "(" + item.getDramaInfo().getRdate() + ")");
        ImageLoader.loadImage(holder.getView(R.id.iv_icon).getContext(), holder.getView(R.id.iv_icon), item.getDramaInfo().getImage());
    }
}
