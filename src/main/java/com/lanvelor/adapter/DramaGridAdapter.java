/*
 * Shows drama entries in a grid with one full-width title row at the top. Adapter position 0 is
 * the header whenever the list is non-empty, and position p shows items[p - 1]. Items are added
 * through addItems and drawn by onCreateViewHolder and onBindViewHolder. Each item gets quality
 * badges, a title in the device language, a rating, a poster or fanart image, focus animations and
 * a click that opens the detail screen. The owning RecyclerView must use a GridLayoutManager,
 * because onAttachedToRecyclerView casts to it to give the header the whole row.
 */
package com.lanvelor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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

public class DramaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<NewDramaInfo> items;

    /**
     * Chooses the item layout in onCreateViewHolder: landscape when it is 227 or 147, portrait for
     * any other value.
     */
    private int layoutStyle;

    private static final int HEADER_VIEW = 0;
    private static final int ITEM_VIEW = 1;

    /**
     * Header text. It is either a JSON object keyed by language code, or plain text that is shown
     * as it is when it cannot be parsed.
     */
    private String operationTitle;

    /**
     * Told the layout position of an item when that item gains focus. Package-private, so it can
     * also be set without setFocusListener.
     */
    ItemClickListener focusListener;

    /**
     * With stable ids on, getItemId returns the adapter position, so an id follows a slot and not
     * a particular drama.
     */
    public DramaGridAdapter(int layoutStyle, String title, Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.operationTitle = title;
        this.layoutStyle = layoutStyle;
        Log.e("1111", "VodNormalAdapter: operationTitle=" + operationTitle);
        setHasStableIds(true);
    }

    /**
     * Appends to the current items and never replaces them. A null list makes ArrayList.addAll
     * throw. The whole adapter is redrawn because the header offset shifts every position.
     */
    public void addItems(List<NewDramaInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        int count = items == null ? 0 : items.size();

        // The header is counted only when there is at least one item: 0 items give 0 rows, and 5
        // items give 6 rows.
        return count > 0 ? count + 1 : count;
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }


    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast throws ClassCastException for any other layout manager, and a null manager
        // fails on the next call.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The header row spans the full width of the grid
        layoutManager.setSpanSizeLookup (new GridLayoutManager.SpanSizeLookup () {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 4, position 0 gets 4 spans and every other position gets 1.
                if (position == 0) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    public void onBindViewHolder(RecyclerView.ViewHolder baseholder, @SuppressLint("RecyclerView") final int position) {
        if (baseholder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) baseholder;
            String albumTitle = operationTitle;
            try {
                // Example: {"en":"Movies","zh":"…"} on an English device shows "Movies". If
                // neither the device language nor "zh" is present, getString throws JSONException
                // and the raw string is shown.
                JSONObject titleObject = new JSONObject(operationTitle);
                String currTitle;
                if (titleObject.has(Locale.getDefault().getLanguage())) {
                    currTitle = titleObject.getString(Locale.getDefault().getLanguage());
                } else {
                    currTitle = titleObject.getString("zh");
                }
                headerViewHolder.titleView.setText(currTitle);
            } catch (JSONException e) {
                headerViewHolder.titleView.setText(albumTitle);
            }
        } else {
            final GridDramaHolder holder = (GridDramaHolder) baseholder;
            // Subtracts 1 to skip the header row.
            NewDramaInfo item = items.get(position - 1);
            // Set on every bind, so a recycled holder always reports focus for its current row.
            holder.itemView.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(android.view.View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (focusListener != null) {
                            // getLayoutPosition counts the header, so the listener gets the item
                            // index plus one.
                            focusListener.onItemClick(v, holder.getLayoutPosition());
                        }
                        // A TextView marquee scrolls only while the view is selected. On losing
                        // focus the title goes back to an end ellipsis.
                        holder.titleView.setSelected(true);
                        holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        holder.lightingView.startLighting();
                    } else {
                        holder.titleView.setSelected(false);
                        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    // The scale and alpha animations run both on gaining and on losing focus, so a
                    // view returns to normal when focus leaves it.
                    AnimUtil.animateScaleLarge(v, hasFocus);
                    AnimUtil.animateAlpha(holder.container, hasFocus);
                }
            });


            // Each badge is set visible or gone on every bind, so a recycled holder never keeps a
            // badge from its previous item.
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
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set to the icon size first.
                Drawable drawable= context.getResources().getDrawable(R.drawable.drama_rating_icon);
                int size = (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size);
                drawable.setBounds(0, 0, size, size);
                holder.titleView.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.titleView.setCompoundDrawables(null, null, null, null);
            }

            // The album title is expected to be a JSON array of {"locale","str"} objects. A
            // repeated locale overwrites the earlier entry. A missing entry, an empty string or a
            // parse error falls back to item.getName().
            String albumTitle = item.getAlbumTitle();
            try {
                Map<String, String> map = new HashMap<>();
                JSONArray array = new JSONArray(albumTitle);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    map.put(object.getString("locale"), object.getString("str"));
                }

                String currentLang = Locale.getDefault().getLanguage();
                if (!TextUtils.isEmpty(map.get(currentLang))) {
                    // A localized string that contains "[" is parsed as a JSON array and its first
                    // element is shown. For example, "[\"Title\",\"Alt\"]" shows "Title".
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
                // Ratings longer than 3 characters are cut to 3, so "8.75" becomes "8.7". An empty
                // or null rating hides the view.
                if (item.getRating().length() > 3) {
                    holder.ratingView.setText(item.getRating().substring(0, 3));
                } else {
                    holder.ratingView.setText(item.getRating());
                }
                holder.ratingView.setVisibility(View.VISIBLE);
            } else {
                holder.ratingView.setVisibility(View.GONE);
            }

            // A poster is cropped to fill the frame. Without one, the fanart image is fitted
            // whole, and the landscape placeholder is used.
            if (!TextUtils.isEmpty(item.getPosterpath())) {
                holder.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImageRgb(context, holder.posterView, item.getPosterpath(), R.drawable.poster_placeholder_portrait);
            } else {
                holder.posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImageRgb(context, holder.posterView, item.getFanartpath(), R.drawable.poster_placeholder_landscape);
            }
            // The click handler reads the position captured at this bind. FLAG_ACTIVITY_NEW_TASK
            // lets the activity start from a context that is not an Activity. The content id is
            // passed as a String.
            baseholder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NewDramaInfo curVideo = items.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(context, NewFilmDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dramaInfo", curVideo);
                    intent.putExtra("contentId", curVideo.getContentId()+"");
                    context.startActivity(intent);
                }
            }
            );
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only position 0 has HEADER_VIEW, so the header layout is inflated for it alone.
        if (viewType == HEADER_VIEW) {
            return new HeaderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_drama_grid_header, viewGroup, false));
        } else if (layoutStyle == 227 || layoutStyle == 147) {
            Log.e("1111", "onCreateViewHolder: -----------------");
            return new GridDramaHolder(LayoutInflater.from(this.context).inflate(R.layout.item_drama_landscape, viewGroup, false));
        } else {
            return new GridDramaHolder(LayoutInflater.from(this.context).inflate(R.layout.item_drama_portrait, viewGroup, false));
        }
    }

    public long getItemId(int position) {
        // The id equals the position, header included.
        return position;
    }

    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW : ITEM_VIEW;
    }

    /**
     * Looks up the item views once per inflated row. Both the landscape and portrait layouts must
     * contain these ids, because binding uses every field without a null check.
     */
    static class GridDramaHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public View container;
        public TextView resolutionBadge;
        public TextView multiTrackBadge;
        public TextView subtitleBadge;
        public TextView titleView;
        public TextView ratingView;
        public LightingAnimationView lightingView;

        public GridDramaHolder(View view) {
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

    /**
     * The header layout reuses the dramaName id for its title text.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.dramaName);
        }
    }
}
