/*
 * Supplies one section of a vlayout page with at most twelve cells built from a list of drama
 * records. Positions 0 to 10 are single posters showing a localised name, quality badges, rating
 * and artwork, and a click opens the detail screen. Position 11 is a group cell that previews up
 * to four posters and, when clicked, opens a list screen for the section's title and tag id. Focus
 * on any cell enlarges it and starts its lighting effect. The layout helper passed in is returned
 * unchanged so DelegateAdapter can place the section.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.MoreVodActivity;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDramaDelegateAdapter extends DelegateAdapter.Adapter {

    /**
     * View type for a single-poster cell; onCreateViewHolder uses it to choose the layout, and any
     * other type gets the group layout.
     */
    public static int TYPE_DRAMA = 2007;
    /**
     * View type returned only for position 11, the last of the twelve cells.
     */
    public static int TYPE_POSTER_GROUP = 2008;

    private Context context;
    private LayoutHelper layoutHelper;
    private List<NewDramaInfo> dramas;
    /**
     * Sent with operationTagId to the list screen when the group cell is clicked.
     */
    private String title;
    private int operationTagId;

    public NewDramaDelegateAdapter(Context context, LayoutHelper layoutHelper, String title, int operationTagId, List<NewDramaInfo> newDramaInfoList) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramas = newDramaInfoList;
        this.operationTagId = operationTagId;
        this.title = title;
        setHasStableIds(true);
    }

    /**
     * Caps the section at twelve cells. With 15 records the count is 12, and records 12 to 14
     * appear only as previews in the group cell. With 8 records the count is 8, position 11 never
     * occurs and no group cell is shown.
     */
    @Override
    public int getItemCount() {
        if (dramas == null) {
            return 0;
        }
        if (dramas.size() < 12) {
            return dramas.size();
        }
        return 12;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewDramaDelegateAdapter.DramaViewHolder) {
            NewDramaDelegateAdapter.DramaViewHolder drama = (NewDramaDelegateAdapter.DramaViewHolder) holder;
            NewDramaInfo dramaInfo = dramas.get(position);
            // A new listener is set on every bind, replacing the one left on a recycled holder. On
            // focus the name scrolls as a marquee and the lighting starts; on focus loss the name
            // goes back to an end ellipsis.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        drama.nameView.setSelected(true);
                        drama.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        drama.lightingView.startLighting();
                    } else {
                        drama.nameView.setSelected(false);
                        drama.nameView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    AnimUtil.animateScaleLarge(v, hasFocus);
                }
            });

            // Every badge is set both ways because holders are recycled and would otherwise keep
            // the previous record's state.
            if (dramaInfo.getResolution() == 1080) {
                drama.resolutionBadge.setVisibility(View.VISIBLE);
            } else {
                drama.resolutionBadge.setVisibility(View.GONE);
            }
            if (dramaInfo.getMsub() != 0) {
                drama.subtitleBadge.setVisibility(View.VISIBLE);
            } else {
                drama.subtitleBadge.setVisibility(View.GONE);
            }

            if (dramaInfo.getMtrack() != 0) {
                drama.trackBadge.setVisibility(View.VISIBLE);
            } else {
                drama.trackBadge.setVisibility(View.GONE);
            }
            if (dramaInfo.getDolby() != 0) {
                // The logo is sized to a square of the small text size, so it sits beside the name
                // as a left compound drawable.
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_dolby_logo_lh);
                drawable.setBounds(0, 0, (int) (context.getResources().getDimension(R.dimen.text_size_small)), (int) (context.getResources().getDimension(R.dimen.text_size_small)));
                drama.nameView.setCompoundDrawables(drawable, null, null, null);
            } else {
                drama.nameView.setCompoundDrawables(null, null, null, null);
            }

            // The album title is expected as a JSON array of objects with "locale" and "str", and
            // the value for the device language is used. If that value contains a bracket, it is
            // parsed as a JSON array and its first element is shown. Example:
            // [{"locale":"en","str":"[\"A\",\"B\"]"}] on an English device shows A.
            String str = dramaInfo.getAlbumTitle();
            try {
                JSONArray array;
                Map<String, String> maps = new HashMap<>();// 多语言对应多个名字
                array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    maps.put(json.getString("locale"), json.getString("str"));
                }
                String lan = Locale.getDefault().getLanguage();
                String localName;
                // When there is no non-empty entry for the device language, the plain name is
                // shown.
                if (!TextUtils.isEmpty(maps.get(lan))) {
                    if (maps.get(lan).contains("[")) {
                        JSONArray languageArr = new JSONArray(maps.get(lan));
                        localName = languageArr.getString(0);
                        drama.nameView.setText(localName);
                    } else {
                        drama.nameView.setText(maps.get(lan));
                    }
                } else {
                    drama.nameView.setText(dramaInfo.getName());
                }
            } catch (JSONException e) {
                drama.nameView.setText(dramaInfo.getName());
            }

            // Ratings longer than three characters are cut, so "8.75" shows as "8.7".
            if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                if (dramaInfo.getRating().length() > 3) {
                    drama.ratingView.setText(dramaInfo.getRating().substring(0, 3));
                } else {
                    drama.ratingView.setText(dramaInfo.getRating());
                }
                drama.ratingView.setVisibility(View.VISIBLE);
            } else {
                drama.ratingView.setVisibility(View.GONE);
            }

            // With a poster path the image fills the cell and is cropped; otherwise the fanart is
            // fitted inside the cell, with a different placeholder.
            if(!TextUtils.isEmpty(dramaInfo.getPosterpath())){
                drama.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImageRgb(context,drama.poster, dramaInfo.getPosterpath(),R.drawable.bg_poster_placeholder2);
            }else {
                drama.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImageRgb(context,drama.poster, dramaInfo.getFanartpath(),R.drawable.bg_poster_placeholder);
            }
            // Opens the detail screen with the record and its content id as a string; NEW_TASK
            // allows the start from a context that is not an activity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewDramaInfo newDramaInfo = dramas.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, NewFilmDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dramaInfo", newDramaInfo);
                    intent.putExtra("contentId", newDramaInfo.getContentId() + "");
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof NewDramaDelegateAdapter.PosterGroupViewHolder) {
            // The group cell loads previews only into the slots that have records; slots past the
            // end of the list are not loaded here.
            PosterGroupViewHolder group = (PosterGroupViewHolder) holder;
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((NewDramaDelegateAdapter.PosterGroupViewHolder) holder).lightingView.startLighting();
                    }
                    AnimUtil.animateScaleLarge(v, hasFocus);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreVodActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("operationTagId", operationTagId);
                    context.startActivity(intent);
                }
            });

            // Worked example: at position 11 with 13 records, posters 1 and 2 show records 11 and
            // 12, and the last two slots are left as they are.
            ImageLoader.loadImageRgb(context,group.poster1, dramas.get(position).getPosterpath(),R.drawable.bg_poster_placeholder2);
            if (position + 1 < dramas.size()) {
                ImageLoader.loadImageRgb(context,group.poster2, dramas.get(position + 1).getPosterpath(),R.drawable.bg_poster_placeholder2);
            }
            if (position + 2 < dramas.size()) {
                ImageLoader.loadImageRgb(context,group.poster3, dramas.get(position + 2).getPosterpath(),R.drawable.bg_poster_placeholder2);
            }
            if (position + 3 < dramas.size()) {
                ImageLoader.loadImageRgb(context,group.poster4, dramas.get(position + 3).getPosterpath(),R.drawable.bg_poster_placeholder2);
            }
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DRAMA) {
            return new NewDramaDelegateAdapter.DramaViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_poster, parent, false));
        } else {
            return new NewDramaDelegateAdapter.PosterGroupViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_poster_group1, parent, false));
        }
    }

    /**
     * Stable ids equal the position, so an id identifies a slot in the section rather than a
     * record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        /*最后一个显示为更多*/
        if (position == 11) {
            // Reached only when at least twelve records exist, since getItemCount stops before
            // index 11 otherwise.
            return TYPE_POSTER_GROUP;
        }
        return TYPE_DRAMA;
    }

    /**
     * Holds the views of a single poster cell; the badges are TextViews found by the ids in
     * item_poster.
     */
    static class DramaViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView resolutionBadge, trackBadge, subtitleBadge;
        public TextView ratingView, nameView;
        public LightingAnimationView lightingView;

        public DramaViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_poster);
            resolutionBadge = itemView.findViewById(R.id.iv_badge_4k);
            trackBadge = itemView.findViewById(R.id.iv_badge_audio);
            subtitleBadge = itemView.findViewById(R.id.iv_badge_subtitle);
            nameView = itemView.findViewById(R.id.tv_title);
            ratingView = itemView.findViewById(R.id.tv_rating_value);
            lightingView = itemView.findViewById(R.id.lightingview);
        }
    }

    /**
     * Holds the lighting view and the four preview slots of the group cell.
     */
    static class PosterGroupViewHolder extends RecyclerView.ViewHolder {
        public LightingAnimationView lightingView;
        public ImageView poster1, poster2, poster3, poster4;

        public PosterGroupViewHolder(View itemView) {
            super(itemView);
            lightingView = itemView.findViewById(R.id.lightingview);
            poster1 = itemView.findViewById(R.id.iv_poster1);
            poster2 = itemView.findViewById(R.id.iv_poster2);
            poster3 = itemView.findViewById(R.id.iv_poster3);
            poster4 = itemView.findViewById(R.id.iv_poster4);
        }
    }
}
