/*
 * Binds drama cards for a focus-driven list. Each row shows a localized title, quality badges, a
 * rating and a poster. On focus, the row switches its title between marquee and ellipsized
 * display, recolors it, swaps the Dolby icon and runs scale, shadow and lighting animations.
 * convert sets all static content on each bind and installs a fresh focus listener that captures
 * the holder and the bound item, so the focus visuals follow whatever item is currently in that
 * recycled view.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;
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

public class NewDramaInfoAdapter extends BaseQuickAdapter<NewDramaInfo, BaseViewHolder> {
    /**
     * The adapter position is used as the item id; with stable ids enabled, these ids stay correct
     * only while items are not inserted, removed or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private int focusedPosition;

    public NewDramaInfoAdapter() {
        super(R.layout.item_focusable_drama);
        setHasStableIds(true); // This tells RecyclerView to use item IDs instead of position
    }

    @Override
    protected void convert(BaseViewHolder holder, final NewDramaInfo item) {
        // The listener is replaced on every bind because views are recycled; the captured holder
        // and final item tie the focus effects to the row bound now.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = holder.getLayoutPosition();
                    // A TextView marquee only scrolls while the view is selected and its ellipsize
                    // mode is MARQUEE, so both are set together here and undone together on focus
                    // loss.
                    holder.getView(R.id.tv_channel_name).setSelected(true);
                    ((TextView) holder.getView(R.id.tv_channel_name)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.setTextColor(R.id.tv_channel_name, holder.getView(R.id.tv_channel_name).getContext().getResources().getColor(R.color.white70));
                    ((LightingAnimationView) holder.getView(R.id.alv)).startLighting();
                    if (item.getDolby() != 0) {
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_on);
                        // setCompoundDrawables draws a drawable at its own bounds, which default
                        // to zero size, so a square of the 30dp dimension is set first or the icon
                        // would not appear.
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

        // Only a resolution of exactly 1080 shows the HD tag; setVisible(false) makes it
        // INVISIBLE, so the badge keeps its space.
        if (item.getResolution() == 1080) {
            holder.setVisible(R.id.tag_hd, true);
        } else {
            holder.setVisible(R.id.tag_hd, false);
        }
        // In this holder, setGone(id, true) shows the view and false removes it from layout, so
        // any nonzero msub or mtrack shows the subtitle or CC tag.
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
        // Each bound row starts in the unfocused Dolby state, matching what the focus listener
        // applies on focus loss.
        if (item.getDolby() != 0) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby_off);
            drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_30dp), (int) mContext.getResources().getDimension(R.dimen.dimen_30dp));
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView) holder.getView(R.id.tv_channel_name)).setCompoundDrawables(null, null, null, null);
        }
        // The raw album title set here is overwritten on every path below, either with a localized
        // string or with the item name.
        holder.setText(R.id.tv_channel_name, item.getAlbumTitle());

        String str = item.getAlbumTitle();
        try {
            Map<String, String> map = new HashMap<>();
            // The title is expected as a JSON array of locale/str objects, e.g.
            // [{"locale":"en","str":"Hero"}]; a later entry with the same locale replaces an
            // earlier one, and an entry missing either key throws into the catch.
            JSONArray jsonArray = new JSONArray(str);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String locale = jsonObject.getString("locale");
                String string = jsonObject.getString("str");
                map.put(locale, string);
            }

            // 獲取系統語言
            String lan = Locale.getDefault().getLanguage();
            // The lookup uses only the bare language code, such as "en", so entries keyed with a
            // country suffix are not matched here.
            if (!TextUtils.isEmpty(map.get(lan))) {
                // A value containing "[" is parsed again as a JSON array and its first element
                // shown, so ["Hero","Alt"] gives "Hero"; an empty or malformed inner array throws
                // and falls back to the item name.
                if (map.get(lan).contains("[")) {
                    JSONArray jsonArray1 = new JSONArray(map.get(lan));
                    holder.setText(R.id.tv_channel_name, jsonArray1.getString(0));
                } else {
                    holder.setText(R.id.tv_channel_name, map.get(lan));
                }
            } else {
                holder.setText(R.id.tv_channel_name, item.getName());
            }

        } catch (JSONException e) {
            // Titles that are not a JSON array, such as plain text, show the item name instead.
            holder.setText(R.id.tv_channel_name, item.getName());
        }
        // Ratings longer than three characters are cut to their first three, so "8.75" shows as
        // "8.7"; a null or empty rating removes the label from layout.
        if (!TextUtils.isEmpty(item.getRating())) {
            if (item.getRating().length() > 3) {
                holder.setText(R.id.tv_rdate, item.getRating().substring(0, 3));
            } else {
                holder.setText(R.id.tv_rdate, item.getRating());
            }

            holder.setGone(R.id.tv_rdate, true);
        } else {
            holder.setGone(R.id.tv_rdate, false);
        }

        // A poster path is cropped to fill the icon; without one, the fanart path is loaded and
        // scaled to fit whole inside the view.
        if (!TextUtils.isEmpty(item.getPosterpath())) {
            ((ImageView) holder.getView(R.id.iv_icon)).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(holder.getView(R.id.iv_icon).getContext(), holder.getView(R.id.iv_icon), item.getPosterpath());
        } else {
            ((ImageView) holder.getView(R.id.iv_icon)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImage(holder.getView(R.id.iv_icon).getContext(), holder.getView(R.id.iv_icon), item.getFanartpath());
        }
    }
}
