/*
 * Shows live-TV categories and an optional hot-channel grid, built from application-wide caches in
 * `MyApplication`. A selection saves the chosen category and channel to shared preferences and
 * opens the full-screen player. `loadChannels` rebuilds every section from those caches. It runs
 * when the view is created, when an `InitLiveDataEvent` with state 1 arrives on the main thread,
 * and on resume after a selection has set `needsRefresh`. Key interception hands the up key
 * outward from the top rows and handles back by scrolling to the top and showing the header.
 */
package app.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.callback.IndexCallback;
import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.adapter.LocalizedTextAdapter;
import com.lanvelor.adapter.LiveChannelGridAdapter;
import com.lanvelor.adapter.LiveCategoryAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.InitLiveDataEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.view.CentreTvRecyclerView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFragment extends BaseFragment {
    /**
     * Outer listener set through `setKeyListener`; it may be null, so every use is null-checked.
     */
    private KeyInterceptListener keyListener;

    private CentreTvRecyclerView liveList;
    private List<LiveCateInfo> cateList;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;

    /**
     * Set whenever a selection opens the player, so the next `onResume` rebuilds the lists from
     * the caches and then clears it.
     */
    public boolean needsRefresh;
    private List<DelegateAdapter.Adapter> adapters;
    /**
     * Hot channels found by the last `loadChannels`. They decide whether the header is toggled and
     * how many leading items hand the up key outward.
     */
    private List<LiveChannelInfo> channelList;

    /**
     * Puts the page back at its top with the header shown, then lets the outer listener react to
     * the same back event.
     */
    private void handleBackKey(KeyEvent event) {
        liveList.scrollToPosition(0);
        ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.VISIBLE);
        if (keyListener != null) {
            keyListener.handleKeyDown(event);
        }
    }

    /**
     * Does nothing while the category cache is empty. Otherwise it rebuilds from scratch and
     * expects at least three cached categories, since the first three are left out of the grid.
     */
    private void loadChannels(){
        if(MyApplication.liveCategories.size()>0){
            logger.debug("直播界面初始化数据");
            // Cleared first so a repeated call replaces the sections instead of appending a second
            // copy.
            adapters.clear();
            // A copy, so removing the leading categories leaves the shared cache unchanged.
            cateList = new ArrayList<>();
            cateList.addAll(MyApplication.liveCategories);
            cateList.remove(0);
            cateList.remove(0);
            cateList.remove(0);
            GridLayoutHelper gridLayoutHelper_grid = new GridLayoutHelper(5);
            gridLayoutHelper_grid.setWeights(new float[]{20f, 20f, 20f, 20f, 20f});
            LiveCategoryAdapter categoryAdapter = new LiveCategoryAdapter(getContext(), gridLayoutHelper_grid, cateList);
            categoryAdapter.setItemClickListener(new IndexCallback() {
                @Override
                public void onSelected(int position) {
                    SharedPrefs sharedPrefs = new SharedPrefs(getContext());
                    sharedPrefs.putString("save_classify_id", String.valueOf(categoryAdapter.getCategory(position).getCateid()));
                    // Opens the player on the first channel of the chosen category; a category
                    // with no channel list or an empty one leaves the player its own choice.
                    List<LiveChannelInfo> channels = MyApplication.channelsByCate.get(categoryAdapter.getCategory(position).getCateid());
                    if (channels != null && !channels.isEmpty()) {
                        sharedPrefs.putString("save_channel_name", channels.get(0).getDname());
                        sharedPrefs.putString("save_channel_id", channels.get(0).getId());
                    }
                    startActivity(new Intent(getContext(), FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    needsRefresh = true;
                }
            });
            // The category grid is added first; the hot header and grid are later inserted ahead
            // of it. Example: [categories] becomes [header, categories] and then [header, hot
            // grid, categories].
            adapters.add(categoryAdapter);

            // Hot channels are looked up under the hot category id; a missing or empty list leaves
            // only the category grid.
            channelList = MyApplication.channelsByCate.get(AppConstants.NumericCodes.hotCateId);
            if(channelList!=null && channelList.size()!=0){

                SingleLayoutHelper headerLayoutHelper = new SingleLayoutHelper();
                LocalizedTextAdapter headerAdapter = new LocalizedTextAdapter(headerLayoutHelper, getString(R.string.hot_channel));
                adapters.add(0,headerAdapter);

                // Seven equal columns for the hot channels.
                GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(7);
                gridLayoutHelper_Grid.setWeights(new float[]{14f, 14f, 14f, 14f, 14f,14f,14f});
                LiveChannelGridAdapter channelAdapterGrid = new LiveChannelGridAdapter(getContext(),gridLayoutHelper_Grid,channelList);
                channelAdapterGrid.setItemClickListener(new IndexCallback() {
                    @Override
                    public void onSelected(int position) {
                        SharedPrefs sharedPrefs = new SharedPrefs(getContext());
                        // Saves the channel's own classify id together with its name and id, so
                        // the player opens on that exact channel.
                        sharedPrefs.putString("save_classify_id", channelAdapterGrid.getChannel(position).getClassifyId()+"");
                        sharedPrefs.putString("save_channel_name", channelAdapterGrid.getChannel(position).getDname() );
                        sharedPrefs.putString("save_channel_id", channelAdapterGrid.getChannel(position).getId() );
                        startActivity(new Intent(getContext(), FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        needsRefresh = true;
                    }
                });
                adapters.add(1,channelAdapterGrid);
            }else {
                logger.debug("liveChannelInfos.size()==0");
            }

            // The list is reattached on every rebuild.
            delegateAdapter.setAdapters(adapters);
            liveList.setAdapter(delegateAdapter);
            // A synthetic back event ends each rebuild at the top with the header shown, and
            // passes the event to the outer listener.
            handleBackKey(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
        }
    }

    private void initView() {
        liveList = rootView.findViewById(R.id.live_list);
        liveList.setShouldMoveIndex(14);
        liveList.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                        logger.debug("11111111111KEYCODE_DPAD_UP");
                        if(!liveList.canScrollVertically(-1)){
                            logger.debug("11111111111拦截了");
                            // Count of leading items from which up leaves the list. Examples: no
                            // hot channels gives 5, the first category row; 3 hot channels give 4,
                            // the header plus three; 10 give 8, the header plus the first row of
                            // seven.
                            int maxIndex = 5;
                            if(channelList!=null && channelList.size()>0){
                                if(channelList.size()<7){
                                    maxIndex = channelList.size()+1;
                                }else {
                                    maxIndex = 8;
                                }
                            }
                            logger.debug("rv_cate_list.getCurFocusViewIndex()="+liveList.getCurFocusViewIndex());
                            logger.debug("maxIndex="+maxIndex);
                            if(liveList.getCurFocusViewIndex() < maxIndex) {
                                if (keyListener != null) {
                                    if(keyListener.handleKeyDown(event))return true;
                                }
                            }
                        }
                    }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        handleBackKey(event);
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
            public void onScrolled(int position) {
                //根据位置切换顶部栏显示状态
                logger.debug("onKeyBefore position"+position);
                    // The header is toggled only when hot channels exist. Positions 0 to 7, the
                    // header and the first hot row, show it; without hot channels the header keeps
                    // its current state.
                    if(channelList!=null && channelList.size()>0){
                    if(position<8){
                        ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.VISIBLE);
                    }else {
                        ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.GONE);
                    }
                }
            }
        });

        layoutManager=new VirtualLayoutManager(getContext());
        layoutManager.setRecycleOffset(300);
        liveList.setLayoutManager(layoutManager);
        delegateAdapter=new DelegateAdapter(layoutManager,false);
        adapters=new LinkedList<>();
        loadChannels();

    }

    /**
     * Focuses the first attached child, or the second when the first holds nothing focusable, such
     * as the title row. With no children the null access throws, and the exception is caught and
     * logged.
     */
    public void focusFirstItem() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) liveList.getLayoutManager();
            View focusView = layoutManager.getChildAt(0);
            logger.debug("initFirstFocusView  focusView==null"+(focusView==null));
            if (!focusView.hasFocusable()){
                focusView = layoutManager.getChildAt(1);
            }
            if (focusView != null) {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        }catch (Exception e){
            logger.debug("LiveFragment initFirstFocusView Exception="+e.getMessage());
        }
    }

    public void setKeyListener(KeyInterceptListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for events on each view creation, so an `InitLiveDataEvent` can rebuild the
        // lists while this view is alive.
        EventBus.getDefault().register(this);
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live,null);
        logger.debug("baseFragment      onCreateView");
        initView();
        return rootView;
    }

    /**
     * Left empty: the content comes from caches and events rather than from page visibility.
     */
    @Override
    protected void loadWhenVisible() {


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InitLiveDataEvent event) {
        // Only state 1 triggers a rebuild; any other state changes nothing.
        if(event.getState() == 1){
            loadChannels();
        }else {
            event.getState();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("11111 LiveFragment  onResume");
        if (needsRefresh) {
            loadChannels();
        }
        needsRefresh = false;
    }
}
