/*
 * Shows one vlayout delegate section of up to eight dramas. The first seven slots are landscape
 * cards. The eighth slot exists only when the list holds eight or more; it is a four-poster tile
 * that opens the full list. Card binding sets badges from the resolution, subtitle, track and
 * Dolby flags, picks a localized title from a JSON array, trims the rating and chooses fanart or
 * poster art. A card click opens the film detail screen with the drama and its content id. A tile
 * click opens the more-list screen with the section title and operation tag id. Item ids are
 * positions, declared stable in the constructor.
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

public class MultiTypeDramaAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    private List<NewDramaInfo> dramas;
    /**
     * Operation tag id of this section, passed unchanged to the more-list screen.
     */
    private int operationTagId;
    /**
     * View type codes compared in onCreateViewHolder. They are public static and not final, so
     * reassigning them changes which layout gets inflated.
     */
    public static int VIEW_TYPE_DRAMA_CARD = 2005;
    public static int VIEW_TYPE_MORE = 2006;
    private String title;

    public MultiTypeDramaAdapter(Context context, LayoutHelper layoutHelper, String title, int operationTagId, List<NewDramaInfo> dramas) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramas = dramas;
        this.operationTagId = operationTagId;
        this.title = title;
        // Ids are positions (see getItemId), so the item at a given index counts as the same item
        // across refreshes.
        setHasStableIds(true);
    }


    // At most 8 items are shown
    @Override
    public int getItemCount() {
        if (dramas == null) return 0;
        // Example: 5 dramas give 5 items, 12 give 8.
        return dramas.size() < 8 ? dramas.size() : 8;
    }

    // The eighth slot shows a poster grid that opens the full list
    @Override
    public int getItemViewType(int position) {
        // Position 7 exists only when getItemCount returns 8, so shorter lists never show the
        // tile.
        if (position == 7) return VIEW_TYPE_MORE;
        return VIEW_TYPE_DRAMA_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DramaCardViewHolder) {
            final DramaCardViewHolder cardHolder = (DramaCardViewHolder) holder;
            final NewDramaInfo dramaInfo = dramas.get(position);

            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        cardHolder.titleView.setSelected(true);
                        cardHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        cardHolder.lightingView.startLighting();
                    } else {
                        cardHolder.titleView.setSelected(false);
                        cardHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    AnimUtil.animateScaleLarge(view, hasFocus);
                }
            });

            // Only a resolution of exactly 1080 shows the HD badge. Each badge is set in both
            // branches, because recycled holders keep their old visibility.
            if (dramaInfo.getResolution() == 1080) {
                cardHolder.hdBadge.setVisibility(View.VISIBLE);
            } else {
                cardHolder.hdBadge.setVisibility(View.GONE);
            }
            if (dramaInfo.getMsub() != 0) {
                cardHolder.subBadge.setVisibility(View.VISIBLE);
            } else {
                cardHolder.subBadge.setVisibility(View.GONE);
            }
            if (dramaInfo.getMtrack() != 0) {
                cardHolder.trackBadge.setVisibility(View.VISIBLE);
            } else {
                cardHolder.trackBadge.setVisibility(View.GONE);
            }
            // A nonzero Dolby flag puts a square rating icon, sized by the dimen value, left of
            // the title. The else branch clears it so a recycled view does not keep the icon.
            if (dramaInfo.getDolby() != 0) {
                {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.drama_rating_icon);
                    drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size), (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size));
                    cardHolder.titleView.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                cardHolder.titleView.setCompoundDrawables(null, null, null, null);
            }

            // The album title is a JSON array of {locale, str} entries; pick the device language
            String jsonString = dramaInfo.getAlbumTitle();
            // Example: [{"locale":"en","str":"Alpha"},{"locale":"zh","str":...}] on an English
            // device shows "Alpha". A str that itself contains "[" is parsed as a JSON array, and
            // its first element is shown.
            try {
                Map<String, String> map = new HashMap<>();
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // When a locale appears twice, the last entry's string wins.
                    map.put(jsonObject.getString("locale"), jsonObject.getString("str"));
                }
                String lan = Locale.getDefault().getLanguage();
                // A missing or empty string for the device language falls back to the drama name.
                // A JSONException from either parse does the same.
                if (!TextUtils.isEmpty(map.get(lan))) {
                    if (map.get(lan).contains("[")) {
                        JSONArray jsonArray1 = new JSONArray(map.get(lan));
                        cardHolder.titleView.setText(jsonArray1.getString(0));
                    } else {
                        cardHolder.titleView.setText(map.get(lan));
                    }
                } else {
                    cardHolder.titleView.setText(dramaInfo.getName());
                }
            } catch (JSONException e) {
                cardHolder.titleView.setText(dramaInfo.getName());
            }

            if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                // Ratings longer than three characters are cut to their first three, so "8.75"
                // shows as "8.7".
                if (dramaInfo.getRating().length() > 3) {
                    cardHolder.ratingView.setText(dramaInfo.getRating().substring(0, 3));
                } else {
                    cardHolder.ratingView.setText(dramaInfo.getRating());
                }
                cardHolder.ratingView.setVisibility(View.VISIBLE);
            } else {
                cardHolder.ratingView.setVisibility(View.GONE);
            }


            // Fanart is cropped to fill the landscape card. Without fanart, the portrait poster is
            // fitted whole. Each case uses its matching placeholder.
            if (!TextUtils.isEmpty(dramaInfo.getFanartpath())) {
                cardHolder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImageRgb(context, cardHolder.poster, dramaInfo.getFanartpath(), R.drawable.poster_placeholder_landscape);
            }  else {
                cardHolder.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImageRgb(context, cardHolder.poster, dramaInfo.getPosterpath(), R.drawable.poster_placeholder_portrait);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drama is read again from the list, by the captured position, when the
                    // click happens.
                    NewDramaInfo dramaInfo1 = dramas.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, NewFilmDetailActivity.class);
                    // NEW_TASK lets the activity start from a context that is not itself an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dramaInfo", dramaInfo1);
                    // The content id is sent as a string extra, built by concatenation.
                    intent.putExtra("contentId", dramaInfo1.getContentId() + "");
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof PosterGridViewHolder) {
            final PosterGridViewHolder gridHolder = (PosterGridViewHolder) holder;
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((PosterGridViewHolder) holder).lightingView.startLighting();
                    }
                    AnimUtil.animateScaleLarge(view, hasFocus);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MoreVodActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("operationTagId", operationTagId);
                    // A fixed cpid extra is sent along with the title and operation tag id.
                    intent.putExtra("cpid", 227);
                    context.startActivity(intent);
                }
            });

            // The tile shows fanart of the drama at this position and of up to three that follow,
            // each guarded by the list size. With 10 dramas, poster1 to poster3 load from indexes
            // 7, 8 and 9, and poster4 is left as is. Only poster1 uses loadImageRgb.
            ImageLoader.loadImageRgb(context, gridHolder.poster1, dramas.get(position).getFanartpath(), R.drawable.poster_placeholder_landscape);
            if (position + 1 < dramas.size()) {
                ImageLoader.loadImageWithError(context, gridHolder.poster2, dramas.get(position + 1).getFanartpath(), R.drawable.poster_placeholder_landscape);
            }
            if (position + 2 < dramas.size()) {
                ImageLoader.loadImageWithError(context, gridHolder.poster3, dramas.get(position + 2).getFanartpath(), R.drawable.poster_placeholder_landscape);
            }
            if (position + 3 < dramas.size()) {
                ImageLoader.loadImageWithError(context, gridHolder.poster4, dramas.get(position + 3).getFanartpath(), R.drawable.poster_placeholder_landscape);
            }
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than the card code inflates the four-poster tile.
        if (viewType == VIEW_TYPE_DRAMA_CARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_drama_landscape, parent, false);
            holder = new DramaCardViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_drama_grid4, parent, false);
            holder = new PosterGridViewHolder(view);
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the card's poster, title, rating, lighting view and three badge views, looked up once
     * per inflated view.
     */
    static class DramaCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView titleView;
        public LightingAnimationView lightingView;
        public TextView hdBadge, subBadge, trackBadge;
        public TextView ratingView;

        public DramaCardViewHolder(View itemView) {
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

    /**
     * Holds the tile's lighting view and its four poster slots.
     */
    static class PosterGridViewHolder extends RecyclerView.ViewHolder {
        public LightingAnimationView lightingView;
        public ImageView poster1, poster2, poster3, poster4;

        public PosterGridViewHolder(View itemView) {
            super(itemView);
            lightingView = itemView.findViewById(R.id.lighting_view);
            poster1 = itemView.findViewById(R.id.poster1);
            poster2 = itemView.findViewById(R.id.poster2);
            poster3 = itemView.findViewById(R.id.poster3);
            poster4 = itemView.findViewById(R.id.poster4);
        }
    }

}
