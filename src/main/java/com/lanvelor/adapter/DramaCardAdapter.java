/*
 * Shows up to two drama cards in a vlayout section. Each bind sets badges, a localized title, a
 * shortened rating and an image from the card's NewDramaInfo, then wires focus effects and a click
 * that opens NewFilmDetailActivity. The LayoutHelper passed in is handed back to DelegateAdapter
 * unchanged. Ids equal positions, and the list given at construction is read on every bind and
 * click.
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

public class DramaCardAdapter extends DelegateAdapter.Adapter<DramaCardAdapter.DramaCardHolder> {

    private Context context;
    private LayoutHelper layoutHelper;
    private List<NewDramaInfo> dramas;
    /**
     * View type shared by every card; the other section adapters here use 2001 and 2002, so
     * DelegateAdapter can tell the sections apart.
     */
    public static int itemViewType = 2003;

    public DramaCardAdapter(Context context, LayoutHelper layoutHelper, List<NewDramaInfo> dramas) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramas = dramas;
        // Stable ids are the positions, see getItemId.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(DramaCardHolder holder, int position) {
        final NewDramaInfo dramaInfo = dramas.get(position);

        // Focus turns the title into a scrolling marquee, which runs only while the TextView is
        // selected, and starts the lighting sweep; losing focus returns to an end ellipsis. The
        // scale animation runs both ways.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    holder.titleView.setSelected(true);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.lightingView.startLighting();
                }else{
                    holder.titleView.setSelected(false);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleSmall(v,hasFocus);
            }
        });

        // The resolution badge appears only for exactly 1080, so higher values hide it too. Each
        // badge is set both ways because recycled holders would otherwise keep a previous card's
        // state.
        if (dramaInfo.getResolution() ==1080){
            holder.resolutionBadge.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionBadge.setVisibility(View.GONE);
        }

        if (dramaInfo.getMsub()!=0){
            holder.msubBadge.setVisibility(View.VISIBLE);
        } else {
            holder.msubBadge.setVisibility(View.GONE);
        }


        if (dramaInfo.getMtrack()!=0){
            holder.mtrackBadge.setVisibility(View.VISIBLE);
        } else {
            holder.mtrackBadge.setVisibility(View.GONE);
        }
        if(dramaInfo.getDolby()!=0){
            // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to a
            // dp_14 square; the else branch clears it for recycled holders.
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.ic_dolby);
            drawable.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.dp_14), (int)context.getResources().getDimension(R.dimen.dp_14));
            holder.titleView.setCompoundDrawables(drawable,null,null,null);
        } else {
            holder.titleView.setCompoundDrawables(null,null,null,null);
        }
        // albumTitle holds a JSON array of objects with "locale" and "str"; they go into a map
        // keyed by locale and the device language's entry is picked, e.g. language "en" with
        // [{"locale":"en","str":"Title"}] shows "Title".
        String albumTitle = dramaInfo.getAlbumTitle();
        try {
            Map<String, String> originTitles = new HashMap<String, String>();
            JSONArray array = new JSONArray(albumTitle);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                originTitles.put(object.getString("locale"), object.getString("str"));
            }
            String language = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(originTitles.get(language))) {
                // A value containing "[" is itself parsed as a JSON array and its first element
                // shown; if that parse fails, the catch shows the plain name.
                if (originTitles.get(language).contains("[")) {
                    JSONArray array1 = new JSONArray(originTitles.get(language));
                    holder.titleView.setText(array1.getString(0));
                }else{
                    holder.titleView.setText(originTitles.get(language));
                }
            } else {
                // No non-empty entry for the device language, so the plain name is used.
                holder.titleView.setText(dramaInfo.getName());
            }
        } catch (JSONException e) {
            // Any parse failure, such as an albumTitle that is not an array or an object missing
            // "locale" or "str", also shows the plain name.
            holder.titleView.setText(dramaInfo.getName());
        }
        if (!TextUtils.isEmpty(dramaInfo.getRating())){
            // Ratings longer than three characters are cut to their first three, e.g. "8.75" shows
            // "8.7"; an empty or null rating hides the view.
            if (dramaInfo.getRating().length()>3){
                holder.ratingView.setText(dramaInfo.getRating().substring(0,3));
            }else {
                holder.ratingView.setText(dramaInfo.getRating());
            }
            holder.ratingView.setVisibility(View.VISIBLE);
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // Fanart fills the cell by cropping, with the square placeholder; otherwise the poster is
        // fitted whole, with the vertical placeholder.
        if (!TextUtils.isEmpty(dramaInfo.getFanartpath())) { // fanart
            holder.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImageRgb(DramaCardAdapter.this.context, holder.posterView, dramaInfo.getFanartpath(), R.drawable.movie_default_square);
        } else { // poster
            holder.posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageRgb(DramaCardAdapter.this.context, holder.posterView, dramaInfo.getPosterpath(), R.drawable.movie_default_vertical);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drama is looked up again by the bound position at click time, from the same
                // list.
                NewDramaInfo dramaInfo =  dramas.get(position);
                Intent intent =  new Intent();
                intent.setClass(DramaCardAdapter.this.context, NewFilmDetailActivity.class);
                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo);
                // contentId is also sent as a separate string extra, next to the dramaInfo extra.
                intent.putExtra("contentId", dramaInfo.getContentId()+"");
                DramaCardAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the section at two cards: five dramas give 2, one gives 1, null gives 0.
        if (dramas == null) {
            return 0;
        }
        if (dramas.size() < 2) {
            return dramas.size();
        }
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public DramaCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context, using the parent only for layout params and not
        // attaching.
        return new DramaCardHolder(LayoutInflater.from(context).inflate(R.layout.item_drama, parent, false));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Holds the card's views, looked up once per inflated item_drama layout.
     */
    static class DramaCardHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView resolutionBadge;
        public TextView mtrackBadge;
        public TextView msubBadge;
        public TextView titleView;
        public TextView ratingView;
        public LightingAnimationView lightingView;

        public DramaCardHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.drama_poster);
            resolutionBadge = itemView.findViewById(R.id.badge_resolution);
            mtrackBadge = itemView.findViewById(R.id.badge_mtrack);
            msubBadge = itemView.findViewById(R.id.badge_msub);
            titleView = itemView.findViewById(R.id.simple_text);
            ratingView = itemView.findViewById(R.id.drama_rating);
            lightingView = itemView.findViewById(R.id.lighting_view);

        }
    }

    @Override
    public long getItemId(int position) {
        // Position as id, matching setHasStableIds(true) in the constructor.
        return position;
    }
}
