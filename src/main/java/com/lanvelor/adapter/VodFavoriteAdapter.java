/*
 * Binds favourite films into poster cells with badges, a rating and a localised title. Focus gain
 * records the position, reports it to the optional listener, and starts the title marquee and the
 * lighting effect. Both focus gain and focus loss scale the cell and animate the poster mask's
 * alpha. The title is read from a JSON list of locale and text pairs, with several fallbacks
 * ending at the raw stored name.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.DramaFavorite;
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

public class VodFavoriteAdapter extends BaseQuickAdapter<DramaFavorite, BaseViewHolder> {

    /**
     * Notified through onItemClick when a cell gains focus, not when it is clicked.
     */
    ItemClickListener itemListener;
    /**
     * Layout position of the cell that most recently gained focus.
     */
    private int focusedPosition;

    public VodFavoriteAdapter() {
        super(R.layout.item_favorite_film);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder holder, DramaFavorite item) {
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = holder.getLayoutPosition();
                    if (itemListener != null) {
                        itemListener.onItemClick(v, holder.getLayoutPosition());
                    }
                    holder.getView(R.id.tv_title).setSelected(true);
                    ((TextView)holder.getView(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    LightingAnimationView lightAnim = holder.getView(R.id.lightingview);
                    lightAnim.startLighting();
                } else {
                    holder.getView(R.id.tv_title).setSelected(false);
                    ((TextView)holder.getView(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(v, hasFocus);
                AnimUtil.animateAlpha(holder.getView(R.id.poster_mask), hasFocus);
            }
        });
        // setVisible switches the 1080 badge between visible and invisible, keeping its space;
        // setGone below switches between visible and gone, and true means shown in both. Each
        // badge is set both ways so recycled cells drop the previous film's badges.
        if (item.getResolution() == 1080) {
            holder.setVisible(R.id.iv_badge_4k, true);
        } else {
            holder.setVisible(R.id.iv_badge_4k, false);
        }
        if (item.getMsub() != 0) {
            holder.setGone(R.id.iv_badge_subtitle, true);
        } else {
            holder.setGone(R.id.iv_badge_subtitle, false);
        }

        if (item.getMtrack() != 0) {
            holder.setGone(R.id.iv_badge_audio, true);
        } else {
            holder.setGone(R.id.iv_badge_audio, false);
        }
        if (item.getDolby() != 0) {
            // Sized as a square of the small text size and placed to the left of the title.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_dolby_logo_lh);
            drawable.setBounds(0, 0, (int) (mContext.getResources().getDimension(R.dimen.text_size_small)),
                    (int) (mContext.getResources().getDimension(R.dimen.text_size_small)));
            ((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(drawable, null, null, null);
        } else {
            ((TextView)holder.getView(R.id.tv_title)).setCompoundDrawables(null, null, null, null);
        }

        // The drama name is expected as a JSON array of objects with "locale" and "str". Lookup
        // order is the device language such as "en", then language and country such as "en_US",
        // then the "zh_cn" key, then whichever entry the map yields first.
        String str = item.getDramaname();
        try {
            JSONArray array;
            Map<String, String> maps = new HashMap<>();// 多语言对应多个名字
            array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                maps.put(json.getString("locale"), json.getString("str"));
            }
            if (holder.getLayoutPosition() == 1) {
                Log.e(TAG, "convert: ");
            }

            String lan = Locale.getDefault().getLanguage();
            String localName;
            String lcCountry =  Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(maps.get(lan))) {
                // A value containing a bracket is parsed as a JSON array and its first element is
                // shown. A value that only has a bracket in its text fails to parse, and the catch
                // shows the raw name.
                if (maps.get(lan).contains("[")) {
                    JSONArray languageArr = new JSONArray(maps.get(lan));
                    localName = languageArr.getString(0);
                    holder.setText(R.id.tv_title,localName);
                } else {
                    holder.setText(R.id.tv_title,maps.get(lan));
                }
            } else if (!TextUtils.isEmpty(maps.get(lcCountry))) {
                if (maps.get(lcCountry).contains("[")) {
                    JSONArray languageArr = new JSONArray(maps.get(lcCountry));
                    localName = languageArr.getString(0);
                    holder.setText(R.id.tv_title, localName);
                } else {
                    holder.setText(R.id.tv_title, maps.get(lcCountry));
                }
            } else {
                // HashMap iteration order is unspecified, so when there are several entries and no
                // match, the fallback entry chosen is not fixed.
                if (maps.containsKey("zh_cn")) {
                    holder.setText(R.id.tv_title, maps.get("zh_cn"));
                } else {
                    // An empty array leaves no entry, and the name shows as it is.
                    holder.setText(R.id.tv_title, maps.isEmpty() ? item.getDramaname() : maps.get(maps.keySet().iterator().next()));
                }
            }
        } catch (JSONException e) {
            // A drama name that is not a JSON array is shown exactly as stored.
            holder.setText(R.id.tv_title, item.getDramaname());
        }

        // Ratings longer than three characters are cut to the first three, so "8.75" shows as
        // "8.7"; an empty rating hides the view entirely.
        if (!TextUtils.isEmpty(item.getRtval())) {
            if (item.getRtval().length() > 3) {
                holder.setText(R.id.tv_rating_value, item.getRtval().substring(0, 3));
            } else {
                holder.setText(R.id.tv_rating_value, item.getRtval());
            }
            holder.setGone(R.id.tv_rating_value, true);
        } else {
            holder.setGone(R.id.tv_rating_value, false);
        }

        // The poster is loaded with the image view's own context.
        ImageLoader.loadImage(holder.getView(R.id.iv_poster).getContext(),
                holder.getView(R.id.iv_poster),
                item.getImage());
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the list rather than a particular
        // favourite.
        return position;
    }
}
