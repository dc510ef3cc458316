/*
 * Shows live-TV categories in a vlayout delegate section, one name item per category, and reports
 * clicks back by position through an IndexCallback. The language tag is read once in the
 * constructor. On each bind it decides whether the Chinese name field is shown directly or a
 * localized name is read from the category's JSON map. Focus changes start a lighting sweep, run a
 * marquee on the name and scale the item. setItemClickListener has to be called before the first
 * click, since the click handler calls the listener with no null check.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.util.AnimUtil;
import com.lanvelor.view.LightingAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LiveCategoryAdapter extends DelegateAdapter.Adapter<LiveCategoryAdapter.CategoryViewHolder> {
    private LayoutHelper layoutHelper;
    private List<LiveCateInfo> categories;
    private IndexCallback itemClickListener;

    /**
     * Language tag such as "zh-CN" or "en-US", captured once at construction, so a later locale
     * change is not seen by this adapter.
     */
    private String language;

    public LiveCategoryAdapter(Context context, LayoutHelper layoutHelper, List<LiveCateInfo> categories) {
        this.layoutHelper = layoutHelper;
        this.categories = categories;
        language = getLanguageTag();
    }

    /**
     * Reads the first configured locale from the application's resources and returns its BCP 47
     * tag. It uses the locale list on API 24 and up, and the single locale field before that.
     */
    public String getLanguageTag() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = MyApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = MyApplication.getInstance().getResources().getConfiguration().locale;
        }
        return locale.toLanguageTag();
    }

    /**
     * No bounds check: position must be below getItemCount or the list throws.
     */
    public LiveCateInfo getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // Exact string match, so only these four tags use the Chinese field; "zh-Hans-CN", for
        // example, does not match and goes through the JSON branch.
        if (language.equals("zh-CN") || language.equals("zh-TW") || language.equals("zh-Hant") || language.equals("zh-HK")) {
            holder.nameView.setText(categories.get(position).getClassify_cn());
        } else {
            String classify_json = categories.get(position).getClassify_json();
            try {
                JSONObject jsonObject = new JSONObject(classify_json);
                String classify = null;
                // The key is the bare language code of the JVM default locale, not the stored tag.
                // With {"en":"News","zh":...} on an English device this shows "News"; when the key
                // is missing, the "zh" entry is used.
                if (jsonObject.has(Locale.getDefault().getLanguage())) {
                    classify = jsonObject.getString(Locale.getDefault().getLanguage());
                } else {
                    classify = jsonObject.getString("zh");
                }
                holder.nameView.setText(classify);
            } catch (Exception e) {
                // Any failure, such as unparsable JSON or no "zh" key, shows the plain classify
                // field.
                holder.nameView.setText(categories.get(position).getClassify());
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onSelected(position);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A TextView scrolls its marquee only while selected, so selection and ellipsize
                // switch together; losing focus restores end truncation.
                if (hasFocus) {
                    holder.lightingView.startLighting();
                    holder.nameView.setSelected(true);
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    holder.nameView.setSelected(false);
                    holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                }
                AnimUtil.animateScaleLarge(view, hasFocus);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_category, parent, false));
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LightingAnimationView lightingView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            lightingView = itemView.findViewById(R.id.lighting_view);
        }
    }

    public void setItemClickListener(IndexCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

}
