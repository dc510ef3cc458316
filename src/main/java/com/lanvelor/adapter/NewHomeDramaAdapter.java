/*
 * Binds home-screen drama cards in the EPG card layout: a name with its release value, HD,
 * subtitle and CC badges, a trimmed rating and an image. Each bind installs a focus listener that
 * reports the focused position to an optional listener. On focus gain, the title becomes a
 * selected marquee in a brighter color, the Dolby icon swaps to its on state, and scale, shadow
 * and lighting animations run. Focus loss reverses the text state and restores the off icon.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NewHomeDramaAdapter extends BaseQuickAdapter<DramaInfo, BaseViewHolder> {
    @Override
    public long getItemId(int position) {
        return position;
    }

    private ItemClickListener focusListener;
    private int focusedPosition;

    public NewHomeDramaAdapter() {
        super(R.layout.item_focusable_epg);
        setHasStableIds(true); // This tells RecyclerView to use item IDs instead of position
    }

    @Override
    protected void convert(BaseViewHolder holder, final DramaInfo item) {
        // The listener is set anew on each bind; holder and item are captured so the Dolby check
        // uses the item now in this view.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = holder.getLayoutPosition();
                    if (focusListener != null) {
                        focusListener.onItemClick(view, holder.getLayoutPosition());
                    }
                    holder.getView(R.id.tv_channel_name).setSelected(true);
                    ((TextView) holder.getView(R.id.tv_channel_name)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // The color is resolved from the view's own context each time; white80 marks
                    // focus, and txtColoNormal is restored on focus loss.
                    holder.setTextColor(R.id.tv_channel_name, holder.getView(R.id.tv_channel_name).getContext().getResources().getColor(R.color.white80));
                    ((LightingAnimationView) holder.getView(R.id.alv)).startLighting();
                    // Dolby items show the on icon while focused and the off icon otherwise;
                    // setCompoundDrawables uses the drawable's bounds, so a 30dp square is set
                    // before each use.
                    if (item.getDolby() != 0) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_on);
                        drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_30dp), (int) mContext.getResources().getDimension(R.dimen.dimen_30dp));
                        ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(drawable, null, null, null);
                    } else {
                        ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    holder.getView(R.id.tv_channel_name).setSelected(false);
                    ((TextView) holder.getView(R.id.tv_channel_name)).setEllipsize(TextUtils.TruncateAt.END);
                    holder.setTextColor(R.id.tv_channel_name, holder.getView(R.id.tv_channel_name).getContext().getResources().getColor(R.color.txtColoNormal));
                    if (item.getDolby() != 0) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_off);
                        drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_30dp), (int) mContext.getResources().getDimension(R.dimen.dimen_30dp));
                        ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(drawable, null, null, null);
                    } else {
                        ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(null, null, null, null);
                    }
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
                AnimUtil.animateAlpha(holder.getView(R.id.shadow), hasFocus);
            }
        });

        // Only a resolution of exactly 1080 shows the HD tag.
        if (item.getResolution() == 1080) {
            holder.setVisible(R.id.tag_hd, true);
        } else {
            holder.setVisible(R.id.tag_hd, false);
        }
        // The subtitle and CC tags use setVisible, so a zero flag makes them INVISIBLE and they
        // keep their space, unlike the setGone calls for the rating.
        if (item.getMsub() != 0) {
            holder.setVisible(R.id.tag_sub, true);
        } else {
            holder.setVisible(R.id.tag_sub, false);
        }
        if (item.getMtrack() != 0) {
            holder.setVisible(R.id.tag_cc, true);
        } else {
            holder.setVisible(R.id.tag_cc, false);
        }
        // Every bound row starts in the unfocused Dolby state; the focus listener swaps it later.
        if (item.getDolby() != 0) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_off);
            drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_30dp), (int) mContext.getResources().getDimension(R.dimen.dimen_30dp));
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(null, null, null, null);
        }
        // The name is followed by the release value in parentheses: dname "Hero" with rdate "X"
        // gives "Hero(X)", and a null part appears as the text "null".
        holder.setText(R.id.tv_channel_name, item.getDname() + "(" + item.getRdate() + ")");
        // Ratings longer than three characters keep only their first three; a null or empty rating
        // removes the label from layout.
        if (!TextUtils.isEmpty(item.getRtval())) {
            if (item.getRtval().length() > 3) {
                holder.setText(R.id.tv_rdate, item.getRtval().substring(0, 3));
            } else {
                holder.setText(R.id.tv_rdate, item.getRtval());
            }
            holder.setGone(R.id.tv_rdate, true);
        } else {
            holder.setGone(R.id.tv_rdate, false);
        }
        ImageLoader.loadImage(holder.getView(R.id.iv_icon).getContext(), holder.getView(R.id.iv_icon), item.getImage());

    }
}
