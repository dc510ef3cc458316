/*
 * A four-column catch-up browser for a TV remote: categories, the channels of the focused
 * category, a date column, and the programme guide for the chosen channel and date. Focusing a
 * category or channel refills the columns to its right and posts message 5000 to the handler,
 * which calls loadEpg with the selected date; pending messages are removed first, so only the last
 * focus change in a quick run fetches. Key interceptors on each column move focus between columns
 * through focusItemAt and pass D-pad up on a column's top item to extraKeyListener. Data loads
 * lazily, once per view, after the view exists and the page is visible.
 */
package app.home.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;
import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.BackCateAdapter;
import com.lanvelor.adapter.BackChannelAdapter;
import com.lanvelor.adapter.BackContentAdapter;
import com.lanvelor.adapter.BackDateAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.view.CentreTvRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PlaybackFragment extends BaseFragment {

    /**
     * Null until initDateList builds it; onCreateView sets it back to null so each new view
     * rebuilds the list.
     */
    private List<String> dateList; //日期列表
    /**
     * Only message code 5000 is posted; each message loads the guide for whichever date is
     * selected when it is handled, and loadEpg takes the channel from
     * channelAdapter.getLastPosition().
     */
    private Handler handler;
    private LinearLayout loadingLayout;
    private CentreTvRecyclerView cateRecycler;
    private CentreTvRecyclerView channelRecycler;
    private CentreTvRecyclerView dateRecycler;
    private CentreTvRecyclerView contentRecycler;
    private BackCateAdapter cateAdapter;
    private BackChannelAdapter channelAdapter;
    private BackDateAdapter dateAdapter;
    private BackContentAdapter contentAdapter;
    /**
     * Together with dataLoaded, gates lazyLoad so the first load happens only once per view.
     */
    private boolean viewCreated;
    private boolean dataLoaded;
    /**
     * Gets D-pad up when focus is on a column's top item, and the back key from the channel
     * column; null until setExtraKeyListener is called.
     */
    private KeyInterceptListener extraKeyListener;

    /**
     * Marks the view focusable, including in touch mode, before asking, so an item view not
     * declared focusable can still take focus.
     */
    private void requestViewFocus(View target) {
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.requestFocus();
    }

    /**
     * Builds the list only once per view: today plus the next seven days, 8 entries (offsets 0
     * to 7). The date adapter must already exist.
     */
    private void initDateList() {
        if (dateList == null) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            dateList = new ArrayList<>();
            // The start date is formatted as yyyyMMdd in the default locale; loadEpg builds the
            // request path from the first 8 characters of each entry.
            String startDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            for (int i = 0; i <= 7; i++) {
                dateList.add(DateTimeUtil.shiftDate(startDateStr, i));
            }
            dateAdapter.setNewData(dateList);
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the creating thread; it is built from
        // onCreateView, so guide loads run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // For example, with the third date selected, position 2 is read and that date
                // string goes to loadEpg.
                loadEpg(dateAdapter.getItem(dateAdapter.getSelectedPosition()));
            }
        };
    }
    /**
     * Creates the handler and all four adapters, so it must run before loadInitialData, which uses
     * them.
     */
    private void initViews() {
        initHandler();
        loadingLayout = rootView.findViewById(R.id.layout_loading);

        //分类
        cateRecycler = rootView.findViewById(R.id.rv_cate);
        cateRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        //频道
        channelRecycler = rootView.findViewById(R.id.rv_channel);
        channelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        //时间列表
        dateRecycler = rootView.findViewById(R.id.rv_date);
        dateRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        contentRecycler = rootView.findViewById(R.id.rv_content);
        contentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        cateAdapter = new BackCateAdapter(getContext());
        // Focus on a category swaps in that category's channels from
        // MyApplication.epgChannelsByCate and resets channel and date to the first entry. It then
        // schedules a guide load 600 ms later, so browsing through categories fetches only for the
        // one that keeps focus that long.
        cateAdapter.setOnItemFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                logger.debug("backCateAdapter.onSelected=" + position);
                logger.debug(" backChannelAdapter.setLastSelectItem(0) 33333333333 position=" + position);

                // The channel position is reset before the new list arrives, so loadEpg reads
                // index 0 of the new list, not a stale index that might be past its end.
                channelAdapter.setSelectedPosition(0);
                channelAdapter.setLastPosition(0);
                channelAdapter.setNewData(MyApplication.epgChannelsByCate.get(cateAdapter.getItem(position).getCateid()));

                handler.removeMessages(5000);
                Message message = Message.obtain();
                message.what = 5000;
                message.arg1 = 0;
                handler.sendMessageDelayed(message, 600);
                dateAdapter.resetPosition(0);
                dateAdapter.setSelectedPosition(0);
                dateAdapter.notifyDataSetChanged();
            }
        });
        cateRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right moves focus to the channel last focused, then marks the category's
                        // last position as selected so its highlight stays once focus leaves the
                        // column.
                        focusItemAt(channelRecycler, channelRecycler.getLayoutManager(), channelAdapter.getLastPosition());
                        cateAdapter.setSelectedPosition(cateAdapter.getLastPosition());
                        cateAdapter.notifyItemChanged(cateAdapter.getLastPosition());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up is passed on only from the top item; if the listener consumes it, the
                        // category item is redrawn, otherwise false lets the recycler handle the
                        // key.
                        if (cateRecycler.getCurFocusViewIndex() == 0 && extraKeyListener != null) {
                            if (extraKeyListener.handleKeyDown(event)) {
                                cateAdapter.notifyItemChanged(cateAdapter.getLastPosition());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int newState) {

            }
        });
        cateRecycler.setAdapter(cateAdapter);

        //可回看频道适配器
        channelAdapter = new BackChannelAdapter(getContext());
        // Same 600 ms debounce as the category column; the date is reset to the first entry so
        // every new channel starts on that date.
        channelAdapter.setOnItemFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                handler.removeMessages(5000);
                Message message = Message.obtain();
                message.what = 5000;
                message.arg1 = position;
                handler.sendMessageDelayed(message, 600);

                dateAdapter.resetPosition(0);
                dateAdapter.setSelectedPosition(0);
                dateAdapter.notifyDataSetChanged();
            }
        });
        channelRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        //获取焦点
                        logger.debug("backCateAdapter.getCurSelectPosition()=" + cateAdapter.getLastPosition());
                        // Category items must accept focus again before focus is moved back there;
                        // moving right from here, or left or right in the date column, turns this
                        // off.
                        cateAdapter.setFocusEnabled(true);
                        focusItemAt(cateRecycler, cateRecycler.getLayoutManager(), cateAdapter.getLastPosition());

                        logger.debug(" backChannelAdapter.setLastSelectItem(0) 444444444444");
                        channelAdapter.setSelectedPosition(channelAdapter.getLastPosition());
                        channelAdapter.notifyItemChanged(channelAdapter.getLastPosition());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        logger.debug("backChannelAdapter.getCurSelectPosition()=" + channelAdapter.getLastPosition());
                        cateAdapter.setFocusEnabled(false);
                        //获取焦点
                        focusItemAt(dateRecycler, dateRecycler.getLayoutManager(), dateAdapter.getSelectedPosition());

                        logger.debug(" backChannelAdapter.setLastSelectItem(0) 222222_" + channelAdapter.getLastPosition());
                        channelAdapter.setSelectedPosition(channelAdapter.getLastPosition());
                        channelAdapter.notifyItemChanged(channelAdapter.getLastPosition());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (channelRecycler.getCurFocusViewIndex() == 0 && extraKeyListener != null) {
                            if (extraKeyListener.handleKeyDown(event)) {
                                channelAdapter.notifyItemChanged(channelAdapter.getLastPosition());
                                return true;
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Back returns the channel column to its first item, resets date and
                        // channel selection to 0, and posts an immediate load of that channel's
                        // guide. The event is then passed on to extraKeyListener, which must be
                        // set by this point.
                        channelRecycler.scrollToPosition(0);

                        dateAdapter.resetPosition(0);
                        dateAdapter.setSelectedPosition(0);
                        dateAdapter.notifyDataSetChanged();

                        logger.debug(" backChannelAdapter.setLastSelectItem(0) 111111");
                        channelAdapter.setSelectedPosition(0);
                        channelAdapter.setLastPosition(0);
                        channelAdapter.notifyDataSetChanged();

                        Message message = Message.obtain();
                        message.what = 5000;
                        message.arg1 = 0;
                        handler.sendMessageDelayed(message, 0);
                        extraKeyListener.handleKeyDown(event);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int newState) {

            }
        });
        channelRecycler.setAdapter(channelAdapter);

        dateAdapter = new BackDateAdapter(getContext());
        // A date change keeps the channel list, so the guide loads at once instead of after the
        // 600 ms debounce.
        dateAdapter.setOnItemFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                logger.debug("rv_date.onSelected=" + position);
                handler.removeMessages(5000);
                Message message = Message.obtain();
                message.what = 5000;
                message.arg1 = 0;
                handler.sendMessageDelayed(message, 0);
            }
        });
        dateRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                logger.debug("rv_date.setOnInterceptListener");
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right enters the guide only when it is showing and dates exist, and it
                        // focuses the first guide row; true is returned either way so focus stays
                        // in the date column.
                        if (contentRecycler.getVisibility() == View.VISIBLE && dateAdapter.getItemCount() > 0) {
                            focusItemAt(contentRecycler, contentRecycler.getLayoutManager(), 0);
                            cateAdapter.setFocusEnabled(false);
                            dateAdapter.notifyItemChanged(dateAdapter.getSelectedPosition());
                        }
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        //获取焦点
                        logger.debug("backChannelAdapter.getCurSelectPosition()=" + channelAdapter.getLastPosition());
                        cateAdapter.setFocusEnabled(false);
                        focusItemAt(channelRecycler, channelRecycler.getLayoutManager(), channelAdapter.getLastPosition());
                        dateAdapter.notifyItemChanged(dateAdapter.getSelectedPosition());

                        // After focus leaves, the date list is scrolled back to its top.
                        dateRecycler.getLayoutManager().scrollToPosition(0);

                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (dateRecycler.getCurFocusViewIndex() == 0 && extraKeyListener != null) {
                            if (extraKeyListener.handleKeyDown(event)) {
                                dateAdapter.notifyItemChanged(dateAdapter.getSelectedPosition());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int newState) {

            }
        });
        dateRecycler.setAdapter(dateAdapter);

        contentAdapter = new BackContentAdapter(getContext());
        // Left from the guide returns to the date that is selected; up from the top row goes to
        // extraKeyListener like the other columns.
        contentRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        focusItemAt(dateRecycler, dateRecycler.getLayoutManager(), dateAdapter.getSelectedPosition());
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (contentRecycler.getCurFocusViewIndex() == 0 && extraKeyListener != null) {
                            if (extraKeyListener.handleKeyDown(event)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int newState) {

            }
        });
        contentRecycler.setAdapter(contentAdapter);
    }

    /**
     * Fills categories from MyApplication.cateChannels and channels from the first category, so at
     * least one category must exist or get(0) throws.
     */
    private void loadInitialData() {
        cateAdapter.setNewData(MyApplication.cateChannels);
        channelAdapter.setNewData(MyApplication.epgChannelsByCate.get(cateAdapter.getData().get(0).getCateid()));
        initDateList();

        //直接触发一次 把时间绑数
        handler.removeMessages(5000);
        // Posted with no delay, so the first channel's guide for the first date loads as soon as
        // the view is set up.
        Message message = Message.obtain();
        message.what = 5000;
        message.arg1 = 0;
        handler.sendMessageDelayed(message, 0);

    }

    /**
     * Shows the loading layout, then requests the guide of the channel at
     * channelAdapter.getLastPosition() for the given date.
     */
    private void loadEpg(final String selectedDate) {
        showLoading();
        LiveChannelInfo currentLiveChannelInfo = channelAdapter.getData().get(channelAdapter.getLastPosition());
        String selectDateStr = selectedDate;
        // An 8-character date gets " 00:00" appended, making 14 characters, and the first 8 are
        // then cut back out. For alias "abc" and an 8-character date D, the path is "abc/D.json".
        // A value of 8 characters or fewer is used unchanged.
        if (selectDateStr.length() == 8) {
            selectDateStr = selectDateStr + " 00:00";
        }
        String requestDateStr;
        if(selectDateStr.length()>8){
            requestDateStr = selectDateStr.substring(0, 8);
        }else{
            requestDateStr = selectDateStr;
        }
        String epg = currentLiveChannelInfo.getAlias() + "/" + requestDateStr + ".json";
        String epgurl;
        // Channels whose classify id is 124 read their guide from epgUrl; every other channel
        // reads it from epgUrlUs. The path is "<alias>/<yyyyMMdd>.json" in both cases.
        if (currentLiveChannelInfo.getClassifyId() == 124) {
            epgurl = AppConstants.epgUrl + epg;
        } else {
            epgurl = AppConstants.epgUrlUs + epg;
        }
        logger.info("epginfo epgurl =" + epgurl);
        // The request is tagged with this fragment and cached under "new_" plus the URL; the cache
        // time 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, seven days.
        app.lib.http.request.HttpRequest request = app.lib.http.HttpRequests.get(epgurl);
        request.tag(this);
        request.cacheMode(app.lib.http.cache.CacheMode.IF_NONE_CACHE_REQUEST);
        request.cacheKey("new_" + epgurl);
        request.cacheTime(7 * 24 * 60 * 60 * 1000L);
        request.execute(new app.lib.http.callback.JsonCallback<EpgInfo>() {
            @Override
            public void onError(app.lib.http.model.Response<EpgInfo> response) {
                super.onError(response);
                hideLoading();
                contentRecycler.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onSuccess(app.lib.http.model.Response<EpgInfo> response) {
                hideLoading();
                dateRecycler.setVisibility(View.VISIBLE);
                contentRecycler.setVisibility(View.VISIBLE);
                List<EpgItem> epgList = response.body().getEpgList();
                // The list from the response is reversed in place before the adapter gets it, so
                // rows show in the reverse of the server's order.
                Collections.reverse(epgList);
                contentAdapter.setEpgItems(epgList, channelAdapter.getItem(channelAdapter.getLastPosition()));
            }
            @Override
            public void onCacheSuccess(app.lib.http.model.Response<EpgInfo> response) {
                // A cached response is shown the same way as a network one.
                super.onCacheSuccess(response);
                hideLoading();
                dateRecycler.setVisibility(View.VISIBLE);
                contentRecycler.setVisibility(View.VISIBLE);
                List<EpgItem> epgList = response.body().getEpgList();
                Collections.reverse(epgList);
                contentAdapter.setEpgItems(epgList, channelAdapter.getItem(channelAdapter.getLastPosition()));
            }
        });
    }

    /**
     * If the item at this adapter position is already laid out, it gets focus at once. Otherwise a
     * one-shot global layout listener waits for a layout in which the recycler has nonzero size,
     * then tries again.
     */
    private void focusItemAt(final RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager, final int position) {
        final View targetView = layoutManager.findViewByPosition(position);
        if (targetView != null) {
            requestViewFocus(targetView);
            return;
        }
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                if (width > 0 && height > 0) {
                    // From API 16 the listener is removed with removeOnGlobalLayoutListener; older
                    // releases have only removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    View focusView = layoutManager.findViewByPosition(position);
                    if (focusView == null) {
                        // getChildAt indexes the children on screen, so this fallback matches the
                        // position only while the list is scrolled to its top; if both lookups
                        // fail, focus does not move.
                        focusView = layoutManager.getChildAt(position);
                    }
                    // Logs true when no view was found.
                    logger.info("focusView is " + (focusView == null));
                    if (focusView != null) {
                        requestViewFocus(focusView);
                    }
                }
            }
        });
    }

    /**
     * Called at the start of each guide request; either callback hides it again.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void lazyLoad() {
        // Loads at most once per view, and only after the view exists and the page is visible to
        // the user.
        if (!viewCreated || !getUserVisibleHint() || this.dataLoaded) return;
        // Set before the load starts, so a repeated lazyLoad call during loading cannot start a
        // second one.
        this.dataLoaded = true;
        loadInitialData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container's context is used, so container must be non-null; the view is inflated
        // with no parent.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_playback, null);
        logger.debug("baseFragment      onCreateView");
        initViews();

        // Set before lazyLoad so that a fragment which is already visible loads at once. Otherwise
        // the load waits for a later lazyLoad call. A new view has new, empty adapters, the date
        // list's included, so it loads again.
        viewCreated = true;
        dataLoaded = false;
        dateList = null;
        lazyLoad();

        return rootView;
    }

    @Override
    public void onResume() {
        // Does nothing beyond the base class; loading is driven by lazyLoad.
        super.onResume();
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
    /**
     * 默认选中第一个分类和频道
     * 首次可见不会获取ITEM焦点，手动请求焦点变化获取默认选中的ITEM焦点
     */
    public void initFirstFocusView() {
        try {
            // Any exception, such as a failed cast or a missing layout manager, is logged and
            // ignored, so a failed call only leaves focus where it was.
            LinearLayoutManager layoutManager = (LinearLayoutManager) cateRecycler.getLayoutManager();
            // getChildAt counts children on screen, so this finds the remembered category only
            // while the list is scrolled to its top.
            View focusView = layoutManager.getChildAt(cateAdapter.getLastPosition());
            logger.debug("initFirstFocusView  focusView==null" + (focusView == null));
            if (focusView != null) {
                cateAdapter.setFocusEnabled(true);
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        } catch (Exception e) {
            logger.debug("PlayBackFragment initFirstFocusView Exception=" + e.getMessage());
        }
    }

    /**
     * Should be set before the user can press back in the channel column, which calls this
     * listener directly.
     */
    public void setExtraKeyListener(KeyInterceptListener extraKeyListener) {
        this.extraKeyListener = extraKeyListener;
    }

}
