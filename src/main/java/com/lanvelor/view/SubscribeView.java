/*
 * Shows the subscriptions held by SubscribeManager in a TvEpgRecyclerView, with a detail pane
 * filled from the selected item. Making the view visible again copies
 * SubscribeManager.subscribeList into a local list and rebinds the adapter, while hiding it with
 * GONE saves the subscriptions. Clicking an item toggles its subscription by a key built from
 * channel name and date. Left on the list posts an event that hands focus back to the main menu.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.SubscribeAdapter;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.SubscribeManager;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订阅列表页面
 * */
public class SubscribeView extends LinearLayout {
    private TextView indexText;
    private TextView totalText;
    private TextView emptyText;
    private TextView dateText;
    private TextView programText;
    private TextView descriptionText;
    private LinearLayout contentLayout;
    private LinearLayout detailLayout;
    private TvEpgRecyclerView epgList;
    private SubscribeAdapter subscribeAdapter;
    /**
     * Local copy of the manager's list, reused across showings. It is null until the first
     * non-GONE setVisibility, which is why both item handlers check it.
     */
    private List<SubscribeInfo> subscribeInfos;

    public SubscribeView(Context context) {
        super(context);
        initView();
    }

    public SubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View subscribeView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_subscribe, this);
        indexText = subscribeView.findViewById(R.id.subscribe_index);
        totalText = subscribeView.findViewById(R.id.subscribe_total);
        emptyText = subscribeView.findViewById(R.id.message_empty);
        dateText = subscribeView.findViewById(R.id.subscribe_date);
        programText = subscribeView.findViewById(R.id.subscribe_program);
        descriptionText = subscribeView.findViewById(R.id.subscribe_description);
        epgList = subscribeView.findViewById(R.id.epg_list);
        contentLayout = subscribeView.findViewById(R.id.content_layout);
        detailLayout = subscribeView.findViewById(R.id.layout_detail);

        subscribeAdapter = new SubscribeAdapter(getContext());
        epgList.setAdapter(subscribeAdapter);

        // Left on the list is consumed and turned into an EventBus request for main-menu focus.
        // Every other key falls through to the list's own handling.
        epgList.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        EventBus.getDefault().post(new EventBusEvent("action_show_main_menu_focus_subscribe_list"));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public void onScrolled(int dy) {

            }
        });

        subscribeAdapter.setOnItemClickListener((adapter, view, position) -> {
            onSubscribeItemClick(adapter, view, position);
        });

        subscribeAdapter.setItemListener((view, position) -> {
            onSubscribeItemSelected(view, position);
        });
    }

    /**
     * 订阅列表点击事件
     * 重复点击则取消订阅
     * */
    private void onSubscribeItemClick(BaseQuickAdapter adapter, View view, int position){
        if(subscribeInfos == null || subscribeInfos.isEmpty()){
            return;
        }
        SubscribeInfo subscribeInfo = subscribeInfos.get(position);
        // The key joins the channel's Dname and the date with "_" to match
        // SubscribeManager.subscribeMap. A present key is removed, otherwise the item is added.
        // The local list is a separate copy, so the row stays and only its binding is refreshed.
        String key = subscribeInfo.getChannelInfo().getDname() + "_" + subscribeInfo.getDate();
        if(SubscribeManager.subscribeMap.containsKey(key)){
            SubscribeManager.removeSubscribe(subscribeInfo);//移除订阅
        } else {
            SubscribeManager.addSubscribe(subscribeInfo);//添加订阅
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * 订阅项选中事件，显示详细信息
     * */
    private void onSubscribeItemSelected(View view, int position){
        if(subscribeInfos == null || subscribeInfos.isEmpty()){
            return;
        }

        detailLayout.setVisibility(View.VISIBLE);
        AppLogger.getInstance().info("select subscribe date ="+subscribeInfos.get(position).getDate());
        // The date is parsed as "yyyyMMdd HH:mm" and shown as "dd-MM-yyyy".
        Date date = DateTimeUtil.parseDate(subscribeInfos.get(position).getDate(),"yyyyMMdd HH:mm");
        dateText.setText(DateTimeUtil.formatDate(date, "dd-MM-yyyy"));
        programText.setText(subscribeInfos.get(position).getProgram());
        descriptionText.setText(subscribeInfos.get(position).getDescription());
        // The index is 1-based, so position 0 shows "1", and together with totalText it reads as
        // "k/N".
        indexText.setText(String.valueOf(position+1));
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        // Only GONE saves. INVISIBLE falls into the refresh branch like VISIBLE.
        if(visibility == View.GONE){
            SubscribeManager.saveSubscribes();

        } else {
            if(subscribeInfos == null){
                subscribeInfos = new ArrayList<>();
            }
            subscribeInfos.clear();
            subscribeInfos.addAll(SubscribeManager.subscribeList);
            subscribeAdapter.setNewData(subscribeInfos);
            // The detail pane stays hidden until an item is selected.
            detailLayout.setVisibility(View.GONE);
            if(subscribeInfos == null || subscribeInfos.isEmpty()){
                emptyText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                epgList.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                epgList.setVisibility(View.VISIBLE);
                totalText.setText("/"+subscribeInfos.size());
            }
        }
    }
}
