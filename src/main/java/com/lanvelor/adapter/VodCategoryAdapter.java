/*
 * Category tiles for a vlayout section. Each tile shows a localized title from its NewVodCateInfo
 * and, when clicked, opens either the full category screen or a filtered list. Short lists get one
 * tile per category; longer ones get a fixed block of twelve cells, and cells past the list are
 * hidden. The cpId given at construction is used only for the category screen, while list launches
 * use each category's own cpId.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.MoreVodActivity;
import com.lanvelor.activity.NewCategoryActivity;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.view.LightingAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VodCategoryAdapter extends DelegateAdapter.Adapter<VodCategoryAdapter.CategoryHolder> {

    private Context context;
    private List<NewVodCateInfo> categories;
    private LayoutHelper layoutHelper;
    /**
     * View type shared by all tiles, distinct from the 2001 and 2003 used by the other sections.
     */
    public static int itemViewType = 2002;
    /**
     * Passed as "cpid" to NewCategoryActivity when the filter tile is clicked.
     */
    private int cpId;

    public VodCategoryAdapter(Context context,int cpId, LayoutHelper layoutHelper, List<NewVodCateInfo> categories) {
        this.layoutHelper = layoutHelper;
        this.categories = categories;
        this.context = context;
        this.cpId = cpId;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        }
        // Up to six categories give that many cells; more give exactly 12. So 8 categories give 12
        // cells with positions 8 to 11 hidden, and 20 give 12 with the last eight never shown.
        if (categories.size() <= 6) {
            return categories.size();
        }
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Positions past the list are the filler cells added by getItemCount.
        if (position < categories.size()) {
            holder.itemView.setVisibility(View.VISIBLE);
            String operationTagTitle = categories.get(position).getOperationTagTitle();

            // operationTagTitle is a JSON object keyed by language; the device language's entry is
            // used if present, otherwise "zh".
            try {
                JSONObject jsonObject = new JSONObject(operationTagTitle);
                if (jsonObject.has(Locale.getDefault().getLanguage())){
                    operationTagTitle = jsonObject.getString(Locale.getDefault().getLanguage());
                }else{
                    operationTagTitle = jsonObject.getString("zh");
                }
                holder.titleView.setText(operationTagTitle);
            } catch (JSONException e) {
                // If the title is not JSON, or has neither the language nor "zh", the category
                // name is shown instead.
                holder.titleView.setText(categories.get(position).getName());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "filter" tile that HomeContentFragment puts first opens the full
                    // category screen for this adapter's cpId; others open the list view with the
                    // tile's own cpId.
                    if (categories.get(position).getName().equals(context.getString(R.string.filter))){
                        // Only this launch sets NEW_TASK.
                        Intent intent =  new Intent(context, NewCategoryActivity.class );
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("cpid",cpId);
                        context.startActivity(intent);
                    }else{
                        Intent intent =  new Intent(context, MoreVodActivity.class );
                        // The title extra carries the raw operationTagTitle string, JSON and all,
                        // not the localized text.
                        intent.putExtra("title",categories.get(position).getOperationTagTitle());
                        intent.putExtra("operationTagId",categories.get(position).getOperationTagId());
                        intent.putExtra("cpid",categories.get(position).getCpId());
                        context.startActivity(intent);
                    }
                }
            });
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus starts the lighting sweep and turns the title into a marquee, which
                    // scrolls only while selected; losing focus restores the end ellipsis. The
                    // larger scale animation runs both ways.
                    if(hasFocus){
                        holder.lightingView.startLighting();
                        holder.titleView.setSelected(true);
                        holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }else{
                        holder.titleView.setSelected(false);
                        holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    AnimUtil.animateScaleLarge(v,hasFocus);
                }
            });
        } else {
            // Filler cells stay in the layout as invisible space, so the block keeps its
            // twelve-cell shape.
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context, taking the parent's layout params without
        // attaching.
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_vod_category, parent, false));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LightingAnimationView lightingView;

        public CategoryHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.simple_text);
            lightingView = view.findViewById(R.id.lighting_view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Position as id, matching setHasStableIds(true) in the constructor.
        return position;
    }
}
