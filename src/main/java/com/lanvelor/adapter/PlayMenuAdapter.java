/*
 * Binds a play menu of string options, each with an optional Dolby icon and a localized label, and
 * highlights one selected row. On focus gain, the row position is reported to focusListener.
 * setSelectedPosition stores the selection and rebinds every row so only the matching one is
 * marked selected. The row count comes from a field filled by setNewData.
 */
package com.lanvelor.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.callback.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.util.LanguageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PlayMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This is compared with each row's layout position on bind; it starts at 0, so the first row
     * is selected until a new position is set.
     */
    private int selectedPosition;
    ItemClickListener focusListener;
    private int itemCount;

    public PlayMenuAdapter() {
        super(R.layout.item_menu_play_drama);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (focusListener != null) {
                        focusListener.onItemClick(view, holder.getLayoutPosition());
                    }
                }
            }
        });
        TextView menuText = holder.getView(R.id.tv_channel_name);
        // Markers are stripped in this order: "X_cur_Dolby" loses "_Dolby" and gains the icon,
        // then loses "_cur", leaving "X"; in "X_Dolby_cur" the first cut already removes "_cur".
        if (item.contains("_Dolby")) {
            item = item.substring(0, item.indexOf("_Dolby"));

            Drawable drawable = mContext.getResources().getDrawable(R.drawable.vod_dolby);
            // setCompoundDrawables needs explicit bounds; here the icon is a 41dp square.
            drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dimen_41dp), (int) mContext.getResources().getDimension(R.dimen.dimen_41dp));
            menuText.setCompoundDrawables(drawable, null, null, null);
        } else {
            // This clears any icon a recycled view kept from an earlier Dolby row.
            menuText.setCompoundDrawables(null, null, null, null);
        }
        if (item.contains("_cur")) {
            item = item.substring(0, item.indexOf("_cur"));
        }
        holder.setText(R.id.tv_channel_name, LanguageUtil.localize(item));
        if (holder.getLayoutPosition() == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full rebind lets the previously selected row clear its state while the new one sets
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns the size recorded in setNewData, so the count is 0 until that method runs.
        return itemCount;
    }

    @Override
    public void setNewData(List<String> data) {
        super.setNewData(data);
        // Reads data.size(), so data must not be null here.
        itemCount = data.size();
    }
}
