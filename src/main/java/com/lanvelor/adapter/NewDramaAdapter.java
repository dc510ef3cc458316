/*
 * Shows up to eight dramas in a vlayout delegate section as uniform cards of a single view type.
 * Each bind sets the focus effects, the HD, subtitle and track badges and the Dolby title icon
 * from the drama's flags. It also picks the title from a JSON array of locale and string pairs,
 * trims the rating and loads fanart or poster art. A click opens the film detail screen with the
 * drama and its content id as a string. Positions serve as stable item ids.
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

public class NewDramaAdapter extends DelegateAdapter.Adapter<NewDramaAdapter.DramaViewHolder> {
    private Context context;
    private LayoutHelper layoutHelper;
    private List<NewDramaInfo> dramas;
    /**
     * The only view type code, returned for every position.
     */
    public static int VIEW_TYPE_DRAMA = 2004;

    public NewDramaAdapter(Context context, LayoutHelper layoutHelper, List<NewDramaInfo> dramas) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramas = dramas;
        // With stable ids equal to positions, a drama at the same index counts as the same item
        // across refreshes.
        setHasStableIds(true);
    }

    // At most 8 items are shown
    @Override
    public int getItemCount() {
        if (dramas == null) return 0;
        // Longer lists are cut to their first eight entries; 3 dramas give 3 items.
        return dramas.size() < 8 ? dramas.size() : 8;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DRAMA;
    }

    @Override
    public DramaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_drama, parent, false);
        return new DramaViewHolder(view);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public void onBindViewHolder(final DramaViewHolder holder, final int position) {
        // No bounds check; RecyclerView supplies positions below getItemCount.
        final NewDramaInfo dramaInfo = dramas.get(position);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Marquee scrolling needs the title selected, so focus toggles selection and
                // ellipsize together and starts the lighting sweep. The card scales in either
                // direction.
                if (hasFocus) {
                    holder.titleView.setSelected(true);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.lightingView.startLighting();
                } else {
                    holder.titleView.setSelected(false);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
            }
        });

        // Each badge is set visible or gone on every bind, because recycled holders would
        // otherwise keep the previous drama's state. HD needs a resolution of exactly 1080.
        if (dramaInfo.getResolution() == 1080) {
            holder.hdBadge.setVisibility(View.VISIBLE);
        } else {
            holder.hdBadge.setVisibility(View.GONE);
        }
        if (dramaInfo.getMsub() != 0) {
            holder.subBadge.setVisibility(View.VISIBLE);
        } else {
            holder.subBadge.setVisibility(View.GONE);
        }
        if (dramaInfo.getMtrack() != 0) {
            holder.trackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.trackBadge.setVisibility(View.GONE);
        }
        // A nonzero Dolby flag places a square rating icon, at the dimen size, left of the title;
        // otherwise the compound drawables are cleared.
        if (dramaInfo.getDolby() != 0) {
            {
                Drawable drawable = context.getResources().getDrawable(R.drawable.drama_rating_icon);
                drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size), (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size));
                holder.titleView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            holder.titleView.setCompoundDrawables(null, null, null, null);
        }

        // The album title is a JSON array of {locale, str} entries; pick the device language
        String jsonString = dramaInfo.getAlbumTitle();
        try {
            Map<String, String> map = new HashMap<>();
            // Example: [{"locale":"en","str":"Alpha"}] on an English device shows "Alpha". A
            // matching str that contains "[" is parsed as a JSON array, and its first element is
            // shown.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put(jsonObject.getString("locale"), jsonObject.getString("str"));
            }
            String lan = Locale.getDefault().getLanguage();
            // A missing or empty entry for the device language shows the drama name, and so does a
            // JSONException from either parse. When a locale appears twice, the last value wins.
            if (!TextUtils.isEmpty(map.get(lan))) {
                if (map.get(lan).contains("[")) {
                    JSONArray jsonArray1 = new JSONArray(map.get(lan));
                    holder.titleView.setText(jsonArray1.getString(0));
                } else {
                    holder.titleView.setText(map.get(lan));
                }
            } else {
                holder.titleView.setText(dramaInfo.getName());
            }
        } catch (JSONException e) {
            holder.titleView.setText(dramaInfo.getName());
        }

        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
            // Only the first three characters are shown, so "7.25" becomes "7.2".
            if (dramaInfo.getRating().length() > 3) {
                holder.ratingView.setText(dramaInfo.getRating().substring(0, 3));
            } else {
                holder.ratingView.setText(dramaInfo.getRating());
            }
            holder.ratingView.setVisibility(View.VISIBLE);
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // Fanart is cropped to fill the card, with a landscape placeholder. Without fanart, the
        // portrait poster is fitted whole, with a portrait placeholder.
        if (!TextUtils.isEmpty(dramaInfo.getFanartpath())) {
            holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImageRgb(context, holder.poster, dramaInfo.getFanartpath(), R.drawable.poster_placeholder_landscape);
        } else {
            holder.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageRgb(context, holder.poster, dramaInfo.getPosterpath(), R.drawable.poster_placeholder_portrait);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the drama again from the list, by the bind-time position, when clicked.
                NewDramaInfo dramaInfo1 = dramas.get(position);
                Intent intent = new Intent();
                intent.setClass(context, NewFilmDetailActivity.class);
                // NEW_TASK lets the context start the activity even when it is not an activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo1);
                intent.putExtra("contentId", dramaInfo1.getContentId() + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the card's poster, title, rating, badges and lighting view, looked up once when the
     * view is inflated.
     */
    static class DramaViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView titleView;
        public LightingAnimationView lightingView;
        public TextView hdBadge, subBadge, trackBadge;
        public TextView ratingView;

        public DramaViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster);
            hdBadge = itemView.findViewById(R.id.badge_hd);
            trackBadge = itemView.findViewById(R.id.badge_track);
            subBadge = itemView.findViewById(R.id.badge_sub);
            titleView = itemView.findViewById(R.id.title);
            ratingView = itemView.findViewById(R.id.rating);
            lightingView = itemView.findViewById(R.id.lighting_view);
        }
    }

}
