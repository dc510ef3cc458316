/*
 * Binds one row per day of a program guide: a date, a weekday name and, once entries exist, a
 * nested ListView of them. While a day's list is null or empty, a loading label is shown instead.
 * Selecting an entry in a nested list posts that entry to the default EventBus, where registered
 * subscribers receive it.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.SevenDayEpgItemInfo;
import com.lanvelor.util.DateTimeUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class SevenDayEpgListAdapter extends BaseQuickAdapter<SevenDayEpgItemInfo, BaseViewHolder> {
    protected SevenDayEpgListAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder holder, SevenDayEpgItemInfo item) {
        TextView tvLoading = holder.getView(R.id.tv_loading);
        ListView epgList = holder.getView(R.id.epg_list);
        // The position indexes the same list handed to EpgListAdapter below, so get(position)
        // returns the entry of the selected row.
        epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(item.getEpgList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView tv_day = holder.getView(R.id.tv_day_num);
        TextView tv_week = holder.getView(R.id.tv_week);
        // The day is shown as day-month-year with a two-digit day and month.
        tv_day.setText(DateTimeUtil.formatDate(item.getDate(), "dd-MM-yyyy"));
        tv_week.setText(DateTimeUtil.getWeekdayName(item.getDate()));
        if (item.getEpgList() == null || item.getEpgList().isEmpty()) {
            tvLoading.setVisibility(View.VISIBLE);
            epgList.setVisibility(View.GONE);
        } else {
            tvLoading.setVisibility(View.GONE);
            epgList.setVisibility(View.VISIBLE);
            // A new EpgListAdapter is built on each bind, so a recycled ListView always shows the
            // current day's entries.
            BaseAdapter epgAdapter = new EpgListAdapter(epgList.getContext(), item.getEpgList());
            epgList.setAdapter(epgAdapter);
            epgAdapter.notifyDataSetChanged();
        }
    }
}
