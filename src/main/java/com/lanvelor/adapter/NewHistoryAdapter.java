/*
 * Binds watch-history entries into the focusable drama card layout, showing quality badges, a
 * localized drama name, a rating and an image. On focus gain, a row reports its layout position to
 * the optional focusListener and starts the marquee and lighting effects. Focus loss only restores
 * ellipsizing, and both gain and loss run the scale and shadow animations. The name is resolved
 * from a JSON array of locale entries through several fallbacks, ending with the raw drama name
 * when parsing fails.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHistoryAdapter extends BaseQuickAdapter<DramaHistory, BaseViewHolder> {
    @Override
    public long getItemId(int position) {
        return position;
    }

    private int focusedPosition;
    /**
     * When this is null, focus changes are not reported; when set, its onItemClick method serves
     * as the focus callback.
     */
    ItemClickListener focusListener;

    public NewHistoryAdapter() {
        super(R.layout.item_focusable_drama);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder holder, final DramaHistory item) {
        // The listener is rebound on each convert so a recycled view reports its current layout
        // position, not the one from an earlier bind.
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
                    ((LightingAnimationView) holder.getView(R.id.alv)).startLighting();
                } else {
                    holder.getView(R.id.tv_channel_name).setSelected(false);
                    ((TextView) holder.getView(R.id.tv_channel_name)).setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
                AnimUtil.animateAlpha(holder.getView(R.id.shadow), hasFocus);
            }
        });

        if (item.getResolution() == 1080) {
            holder.setVisible(R.id.tag_hd, true);
        } else {
            holder.setVisible(R.id.tag_hd, false);
        }
        // setGone(true) shows the view and false removes it from layout, so nonzero msub and
        // mtrack flags show the subtitle and CC tags.
        if (item.getMsub() != 0) {
            holder.setGone(R.id.tag_sub, true);
        } else {
            holder.setGone(R.id.tag_sub, false);
        }
        if (item.getMtrack() != 0) {
            holder.setGone(R.id.tag_cc, true);
        } else {
            holder.setGone(R.id.tag_cc, false);
        }
        // Only the off-state Dolby icon is used here; unlike the other drama adapters, focus does
        // not swap it.
        if (item.getDolby() != 0) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_off);
            drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_30dp), (int) mContext.getResources().getDimension(R.dimen.dimen_30dp));
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(null, null, null, null);
        }
        if (holder.getLayoutPosition() == 1) {
            Log.e(TAG, "convert: " );
        }

        String str = item.getDramaname();
        try {
            Map<String, String> map = new HashMap<>();
            // The name is expected as a JSON array of locale/str objects; a repeated locale keeps
            // its last value.
            JSONArray jsonArray = new JSONArray(str);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String locale = jsonObject.getString("locale");
                String string = jsonObject.getString("str");
                map.put(locale, string);
            }

            // 獲取系統語言
            if (holder.getLayoutPosition() == 1) {
                Log.e(TAG, "convert: " );
            }
            String lan = Locale.getDefault().getLanguage();
            // This second key joins language and country, e.g. "zh_TW", to match entries keyed by
            // region.
            String loc = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
            // Lookups run in this order: bare language, then language_country, then the literal
            // key "zh_cn", then any key. With locale zh_TW and entries only for "en" and "zh_TW",
            // the bare "zh" misses and the "zh_TW" value is shown.
            if (!TextUtils.isEmpty(map.get(lan))) {
                if (map.get(lan).contains("[")) {
                    JSONArray jsonArray1 = new JSONArray(map.get(lan));
                    holder.setText(R.id.tv_channel_name, jsonArray1.getString(0));
                } else {
                    holder.setText(R.id.tv_channel_name, map.get(lan));
                }

            } else if (!TextUtils.isEmpty(map.get(loc))) {
                if (map.get(loc).contains("[")) {
                    JSONArray jsonArray1 = new JSONArray(map.get(loc));
                    holder.setText(R.id.tv_channel_name, jsonArray1.getString(0));
                } else {
                    holder.setText(R.id.tv_channel_name, map.get(loc));
                }
            } else {
                // Unlike the first two lookups, this value and the next are shown as stored,
                // without unwrapping a nested array.
                if (map.containsKey("zh_cn")) {
                    holder.setText(R.id.tv_channel_name, map.get("zh_cn"));
                } else {
                    // An empty array leaves the map empty, and the name shows as it is.
                    holder.setText(R.id.tv_channel_name, map.isEmpty() ? item.getDramaname() : map.get(map.keySet().iterator().next()));
                }
            }
        } catch (JSONException e) {
            // Non-JSON names, entries missing "locale" or "str", and malformed nested arrays all
            // fall back to the raw drama name.
            holder.setText(R.id.tv_channel_name, item.getDramaname());
        }

        // Ratings are cut to three characters, so "7.25" becomes "7.2"; a null or empty value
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
