/*
 * Shows drama entries in a RecyclerView list with no header, so adapter position p is items[p].
 * addItems appends and setNewData replaces the contents; both redraw everything. Each bind sets
 * the quality badges and the icon by the title. It also sets the title in the device language from
 * the album-title JSON, the rating cut to three characters and a poster or fanart image. It wires
 * focus animations and a click that opens the detail activity with the item.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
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

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewDramaInfo> items;
    /**
     * Picks the item layout in onCreateViewHolder: landscape for 227 or 147, portrait otherwise.
     */
    private int layoutStyle;

    /**
     * Called with the layout position of an item when that item gains focus. Unset means no
     * callback.
     */
    ItemClickListener focusListener;

    public DramaListAdapter(Context context, int layoutStyle) {
        this.context = context;
        this.items = new ArrayList<>();
        this.layoutStyle = layoutStyle;
        // Stable ids are the positions themselves, as getItemId shows.
        setHasStableIds(true);
    }

    /**
     * Adds to the existing items and does not clear them. A null argument makes addAll throw.
     */
    public void addItems(List<NewDramaInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Every row uses the single DramaItemHolder type, so the cast holds for every holder this
        // adapter creates.
        final DramaItemHolder holder = (DramaItemHolder) viewHolder;

        NewDramaInfo item = items.get(position);

        // Replaced on every bind so a recycled view reports focus for its current item. Losing
        // focus restores the end ellipsis but leaves the lighting view alone.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (focusListener != null) {
                        // The reported position equals the item index because there is no header
                        // row.
                        focusListener.onItemClick(v, holder.getLayoutPosition());
                    }

                    holder.titleView.setSelected(true);
                    // The marquee runs only while the TextView is selected, which is why selection
                    // is toggled together with the ellipsize mode.
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.lightingView.startLighting();
                } else {
                    holder.titleView.setSelected(false);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(v, hasFocus);
                AnimUtil.animateAlpha(holder.container, hasFocus);
            }
        });


        // Visibility is set in both branches so that recycled holders do not keep a badge from
        // another item.
        if (item.getResolution() == 1080) {
            holder.resolutionBadge.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionBadge.setVisibility(View.GONE);
        }
        if (item.getMsub() != 0) {
            holder.subtitleBadge.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleBadge.setVisibility(View.GONE);
        }
        if (item.getMtrack() != 0) {
            holder.multiTrackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.multiTrackBadge.setVisibility(View.GONE);
        }
        if (item.getDolby() != 0) {
            // The bounds must be set before setCompoundDrawables, which uses the drawable's
            // existing bounds rather than its intrinsic size.
            Drawable drawable= context.getResources().getDrawable(R.drawable.drama_rating_icon);
            int size = (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size);
            drawable.setBounds(0, 0, size, size);
            holder.titleView.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.titleView.setCompoundDrawables(null, null, null, null);
        }

        String albumTitle = item.getAlbumTitle();
        try {
            Map<String, String> map = new HashMap<>();
            // Builds a map from locale to text out of the album-title array. Bad JSON, or no
            // non-empty entry for the device language, falls back to item.getName().
            JSONArray array = new JSONArray(albumTitle);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                map.put(object.getString("locale"), object.getString("str"));
            }

            String currentLang = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(map.get(currentLang))) {
                // Text containing "[" is read as a JSON array and its first element is shown. A
                // string that contains "[" but is not a valid array ends in the catch and shows
                // the name.
                if (map.get(currentLang).contains("[")) {
                    JSONArray title = new JSONArray(map.get(currentLang));
                    holder.titleView.setText(title.getString(0));
                } else {
                    holder.titleView.setText(map.get(currentLang));
                }
            } else {
                holder.titleView.setText(item.getName());
            }
        } catch (JSONException e) {
            holder.titleView.setText(item.getName());
        }
        if (!TextUtils.isEmpty(item.getRating())) {
            // Shows at most the first 3 characters. For example, "9.15" becomes "9.1".
            if (item.getRating().length() > 3) {
                holder.ratingView.setText(item.getRating().substring(0, 3));
            } else {
                holder.ratingView.setText(item.getRating());
            }
            holder.ratingView.setVisibility(View.VISIBLE);
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // Uses the poster with center crop when its path is non-empty. Otherwise it uses the
        // fanart path, fitted with the landscape placeholder.
        if (!TextUtils.isEmpty(item.getPosterpath())) {
            holder.posterView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImageRgb(context, holder.posterView, item.getPosterpath(), R.drawable.poster_placeholder_portrait);
        } else {
            holder.posterView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageRgb(context, holder.posterView, item.getFanartpath(), R.drawable.poster_placeholder_landscape);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, not the holder's current
                // position.
                NewDramaInfo curVideo = items.get(position);
                Intent intent = new Intent();
                intent.setClass(context, NewFilmDetailActivity.class);
                // Needed when context is not an Activity, since startActivity from such a context
                // requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", curVideo);
                intent.putExtra("contentId", curVideo.getContentId()+"");
                context.startActivity(intent);
            }
        }
        );
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The same layoutStyle check decides the layout for every row, so all rows share one
        // shape.
        if (layoutStyle == 227 || layoutStyle == 147) {
            return new DramaItemHolder(LayoutInflater.from(this.context).inflate(R.layout.item_drama_landscape, viewGroup, false));
        }
        return new DramaItemHolder(LayoutInflater.from(this.context).inflate(R.layout.item_drama_portrait, viewGroup, false));
    }

    /**
     * Clears the list and adds every element of data, so the caller's list is copied rather than
     * kept. A null argument throws only after the old items are cleared.
     */
    public void setNewData(List<NewDramaInfo> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        // The id is the position, so after setNewData the same ids refer to different items.
        return position;
    }

    /**
     * Both item layouts must define all of these ids, because onBindViewHolder uses each field
     * without a null check.
     */
    static class DramaItemHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public View container;
        public TextView resolutionBadge;
        public TextView multiTrackBadge;
        public TextView subtitleBadge;
        public TextView titleView;
        public TextView ratingView;
        public LightingAnimationView lightingView;

        public DramaItemHolder(View view) {
            super(view);

            this.posterView = view.findViewById(R.id.poster);
            this.container = view.findViewById(R.id.dramaContainer);

            this.resolutionBadge = view.findViewById(R.id.resolution);
            this.multiTrackBadge = view.findViewById(R.id.audios);
            this.subtitleBadge = view.findViewById(R.id.subtitle);
            this.titleView = view.findViewById(R.id.dramaName);
            this.ratingView = view.findViewById(R.id.dramaRating);

            this.lightingView = view.findViewById(R.id.mLightingView);

        }

    }
}
