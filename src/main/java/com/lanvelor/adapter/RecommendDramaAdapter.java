/*
 * Renders recommended dramas as poster cards for focus-driven navigation and opens the detail
 * screen for the clicked card. onBindViewHolder wires the focus and click listeners, toggles the
 * resolution, subtitle and track badges, and adds a rating icon to the title. It also resolves a
 * localized title from JSON and loads the poster or fanart image. Focus changes record
 * focusedPosition, which getFocusedPosition exposes, and drive marquee scrolling, a scale
 * animation and the focus frame fade. setNewData copies the given items into the adapter's own
 * list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDramaAdapter extends RecyclerView.Adapter {

    private List<NewDramaInfo> dramas;
    private Context context;

    public RecommendDramaAdapter(Context context) {
        this.context = context;
        dramas = new ArrayList<>();
        // With stable ids, the position-based ids from getItemId let RecyclerView keep row
        // identity during full data changes.
        setHasStableIds(true);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return dramas == null ? 0 : dramas.size();
    }

    private int focusedPosition;

    public int getFocusedPosition() {
        return focusedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewDramaHolder dramaHolder = (NewDramaHolder) holder;
        NewDramaInfo dramaInfo = dramas.get(position);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A TextView marquee only scrolls while the view is selected, so selection and
                // MARQUEE ellipsizing are switched on together. On focus loss the title returns to
                // an end ellipsis.
                if (hasFocus) {
                    focusedPosition = position;
                    dramaHolder.titleText.setSelected(true);
                    dramaHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    dramaHolder.lightingView.startLighting();
                } else {
                    dramaHolder.titleText.setSelected(false);
                    dramaHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                }

                // Both animations run on gain and on loss, so the card scales up and the frame
                // fades in with focus, then both reverse when focus leaves.
                AnimUtil.animateScaleLarge(v, hasFocus);

                AnimUtil.animateAlpha(dramaHolder.focusFrame, hasFocus);
            }
        });
        int res = dramaInfo.getResolution();

        // The resolution badge appears only for a value of exactly 1080. The subtitle and track
        // badges below appear for any non-zero value.
        if (res == 1080) {
            dramaHolder.resolutionBadge.setVisibility(View.VISIBLE);
        } else {
            dramaHolder.resolutionBadge.setVisibility(View.GONE);
        }
        if (dramaInfo.getMsub() != 0) {
            dramaHolder.msubBadge.setVisibility(View.VISIBLE);
        } else {
            dramaHolder.msubBadge.setVisibility(View.GONE);
        }
        if (dramaInfo.getMtrack() != 0) {
            dramaHolder.mtrackBadge.setVisibility(View.VISIBLE);
        } else {
            dramaHolder.mtrackBadge.setVisibility(View.GONE);
        }
        if (dramaInfo.getDolby() != 0) {
            Drawable drawableLeft = context.getResources().getDrawable(R.drawable.drama_rating_icon);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is
            // sized here to a square taken from the dimension resource.
            drawableLeft.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size), (int) context.getResources().getDimension(R.dimen.drama_rating_icon_size));
            dramaHolder.titleText.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            dramaHolder.titleText.setCompoundDrawables(null, null, null, null);
        }
        String mTitle = dramaInfo.getAlbumTitle();

        // The album title is a JSON array of objects with "locale" and "str", collected into a map
        // in which a repeated locale keeps the last entry. Example: [{"locale":"en","str":"Hero"}]
        // on an English device shows "Hero". A missing or empty entry, or any parse error, falls
        // back to getName.
        try {
            Map<String, String> map = new HashMap<String, String>();
            JSONArray jsonArray = new JSONArray(mTitle);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                map.put(jsonObject.getString("locale"), jsonObject.getString("str"));
            }
            String str;
            String settingLocal = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(map.get(settingLocal))) {
                str = map.get(settingLocal);
                // A value containing "[" is itself a JSON array, and its first element is shown.
                if (str.contains("[")) {
                    JSONArray jsonArray2 = new JSONArray(map.get(settingLocal));
                    str = jsonArray2.getString(0);
                    dramaHolder.titleText.setText(str);
                } else {
                    dramaHolder.titleText.setText(map.get(settingLocal));
                }
            } else {
                dramaHolder.titleText.setText(dramaInfo.getName());
            }
        } catch (JSONException e) {
            dramaHolder.titleText.setText(dramaInfo.getName());
        }

        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
            // Ratings are cut to three characters, e.g. "8.75" becomes "8.7", while "9" stays as
            // it is.
            if (dramaInfo.getRating().length() > 3) {
                dramaHolder.ratingText.setText(dramaInfo.getRating().substring(0, 3));
            } else {
                dramaHolder.ratingText.setText(dramaInfo.getRating());
            }
            dramaHolder.ratingText.setVisibility(View.VISIBLE);
        } else {
            dramaHolder.ratingText.setVisibility(View.GONE);
        }
        // With a poster path, the portrait image fills the card with center crop; otherwise the
        // fanart is fitted inside it, with the landscape placeholder.
        if (!TextUtils.isEmpty(dramaInfo.getPosterpath())) {
            dramaHolder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImageRgb(context, dramaHolder.poster, dramaInfo.getPosterpath(), R.drawable.poster_placeholder_portrait);
        } else {
            dramaHolder.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadImageRgb(context, dramaHolder.poster, dramaInfo.getFanartpath(), R.drawable.poster_placeholder_landscape);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewDramaInfo dramaInfo = dramas.get(position);
                Intent intent = new Intent();
                intent.setClass(context, NewFilmDetailActivity.class);
                // The stored context need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo);
                // contentId is passed as a string, made by concatenating the id with an empty
                // string.
                intent.putExtra("contentId", dramaInfo.getContentId() + "");

                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewDramaHolder(LayoutInflater.from(context).inflate(R.layout.item_new_drama2, parent, false));
    }


    public void setNewData(List<NewDramaInfo> dramas) {
        // A null list leaves the current items untouched. Otherwise the contents are copied into
        // the adapter's own list, so the caller may reuse its list.
        if (dramas == null) return;
        this.dramas.clear();
        this.dramas.addAll(dramas);
        notifyDataSetChanged();
    }


    static class NewDramaHolder extends RecyclerView.ViewHolder {
        public TextView titleText, ratingText, resolutionBadge, mtrackBadge, msubBadge;
        public ImageView poster;
        public View focusFrame;
        public LightingAnimationView lightingView;

        public NewDramaHolder(View v) {
            super(v);
            poster = v.findViewById(R.id.img_resource_img);
            focusFrame = v.findViewById(R.id.view_focused_bg);
            resolutionBadge = v.findViewById(R.id.tv_resolution_flag);
            mtrackBadge = v.findViewById(R.id.tv_mtrack_flag);
            msubBadge = v.findViewById(R.id.tv_msub_flag);
            titleText = v.findViewById(R.id.item_title);
            ratingText = v.findViewById(R.id.tv_rate);
            lightingView = v.findViewById(R.id.lighten_view);
        }
    }
}
