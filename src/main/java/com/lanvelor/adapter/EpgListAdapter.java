/*
 * Binds one channel's programme entries into list rows, reusing each recycled row through a holder
 * kept in its tag. Each entry's time range is reformatted by dropping the last colon-separated
 * field from its start and end.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.EpgItem;

import java.util.List;

/**
 * 单个频道节目单列表适配器
 */
public class EpgListAdapter extends BaseListAdapter<EpgItem> {
    /**
     * The same list that is passed to the base adapter; rows are read from it by position.
     */
    private List<EpgItem> epgItems;

    public EpgListAdapter(Context context, List<EpgItem> items) {
        super(context, items);
        this.epgItems = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EpgViewHolder holder;
        if (convertView == null) {
            holder = new EpgViewHolder();
            convertView = inflater.inflate(R.layout.item_setting_epg_list, null);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.titleView = convertView.findViewById(R.id.tv_program);
            convertView.setTag(holder);
        } else {
            holder = (EpgViewHolder) convertView.getTag();
        }

        EpgItem epgItem = epgItems.get(position);
        String timeStr = epgItem.getTime();
        // Worked example: "10:00:00--11:30:00" splits into "10:00:00", "" and "11:30:00", so parts
        // 0 and 2 are the start and end and the row shows "10:00--11:30". Each of those two parts
        // must contain a colon.
        String[] temp = timeStr.split("-");
        if (temp.length > 2) {
            String startStr = temp[0].trim();
            String endStr = temp[2].trim();
            startStr = startStr.substring(0, startStr.lastIndexOf(":"));
            endStr = endStr.substring(0, endStr.lastIndexOf(":"));
            holder.timeView.setText(startStr + "--" + endStr);
        }
        holder.titleView.setText(epgItem.getTitle());
        return convertView;
    }

    private class EpgViewHolder {
        TextView timeView;
        TextView titleView;
    }
}
