/*
 * Shows a channel's programme timeline as two horizontal, reverse-ordered lists moved together: a
 * ruler of hourly timestamps covering seven days and a strip with one cell per minute, both
 * scrolled by minuteWidth pixels for each minute the shown time moves. showLive and showPlaybackAt
 * build the ruler on a worker thread and request the first day of programmes, which the Day or
 * Slice callback, builder and updater classes turn into minute cells. Scrolling to the strip's end
 * requests the previous day. A one-second Timer counts idle time, and a Handler drives hiding,
 * auto-play and minute ticks through message codes.
 */
package com.lanvelor.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.DateAdapter;
import com.lanvelor.adapter.EpgTimelineAdapter;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.EpgHelper;
import com.lanvelor.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EpgBarView extends LinearLayout {

    //数据源中的时间格式
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
    /**
     * hourFormat output with ":00" appended is parsed back with minuteFormat to get the start of
     * an hour; all formats use the default locale and time zone.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMdd HH", Locale.getDefault());
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private Handler handler;
    private Timer clockTimer;
    private ClockTickTask clockTask;
    /**
     * Milliseconds of unpaused ticks counted by ClockTickTask on the Timer thread; each multiple
     * of 60000 advances the shown time by one minute.
     */
    private long idleMillis;

    private RecyclerView timeRecycler;

    //节目信息
    RecyclerView epgRecycler;


    private TvSeekBar progressSeekBar;
    private TextView timeText;
    ProgressBar loadingBar;

    private DateAdapter timeAdapter;
    EpgTimelineAdapter epgAdapter;

    /**
     * Pixel offset passed from whatever computes it to the layout listeners;
     * scrollStoredOffsetOnLayout reads it when layout happens, so the last value written before
     * then is the one used.
     */
    int scrollOffset;

    private LiveChannelInfo channelInfo;

    //播放时间
    private long curShowTime;

    private LinearLayoutManager epgLayoutManager;


    /**
     * When true, hiding the bar keeps both lists filled; resetIdleTimer and resumeClock set it and
     * resetState clears it.
     */
    private boolean keepVisible;

    private String timeKey = "";

    /**
     * Pixels per minute in both lists, shared with EpgTimelineAdapter; scroll steps and offsets
     * are whole multiples of it, give or take half of it.
     */
    int minuteWidth;


    private AutoPlayListener autoPlayListener;


    public void setAutoPlayListener(AutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;

    }

    /**
     * Called from message 4000, which is queued 2 s after a minute step and dropped if anything
     * clears the handler first.
     */
    public interface AutoPlayListener {
        void onAutoPlay();
    }


    public EpgBarView(Context context) {
        super(context);
        initViews();
    }

    public EpgBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpgBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_epg, this);

        timeRecycler = view.findViewById(R.id.channel_recycler);

        epgRecycler = view.findViewById(R.id.epg_recycler);


        progressSeekBar = view.findViewById(R.id.progress_seek_bar);

        timeText = view.findViewById(R.id.time_text);

        loadingBar = view.findViewById(R.id.loading_bar);

        int screenWidth = ScreenUtil.getScreenWidth(getContext());

        // A whole number of pixels per minute, so an hour cell is exactly 60 minute slots wide.
        int timeItemWidth = screenWidth / 4 / 60 * 60;
        // e.g. a 1366 px screen gives 1366/4 = 341, then 341/60*60 = 300, so an hour is 300 px and
        // a minute 5 px; fractions are dropped.
        minuteWidth = timeItemWidth / 60;

        epgRecycler.setPadding( 2*screenWidth / 3,0,0,0);

        timeAdapter = new DateAdapter(timeItemWidth);

        epgAdapter = new EpgTimelineAdapter(minuteWidth);

        // With reverseLayout, position 0, the newest time, is laid out at the far end and higher
        // positions are earlier times.
        timeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,true));
        epgLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,true);
        epgRecycler.setLayoutManager(epgLayoutManager);

        timeRecycler.setAdapter(timeAdapter);
        epgRecycler.setAdapter(epgAdapter);

        epgRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires once the last, oldest cell is visible and no load is running; loading is
                // set first so further scroll events don't request the same day again.
                if(epgLayoutManager.findLastVisibleItemPosition() >= epgLayoutManager.getItemCount() - 1 && !loading) {
                    loading = true;
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(loadedDayMillis);
                    // Calendar handles month and year rollover, so stepping back from the first of
                    // a month lands on the previous month's last day.
                    instance.add(Calendar.DAY_OF_MONTH,-1);
                    Date yesterday = instance.getTime();
                    String yesterdayStr = dayFormat.format(yesterday);
                    // Older data is requested up to 23:59 of the day before the oldest day
                    // requested so far.
                    String endTimeStr = yesterdayStr + " 23:59";
                    // loadDayEpg moves loadedDayMillis to that earlier midnight, so each trigger
                    // walks one more day back.
                    loadDayEpg(endTimeStr, false);
                }
            }
        });

        progressSeekBar.setProgress(50);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 3000 hides the bar, and setVisibility then clears every pending message. 4000
                // restarts the idle count before auto-play, and only when a listener is set. 6000
                // is the once-a-minute tick from ClockTickTask.
                if (msg.what == 3000) {
                    setVisibility(View.INVISIBLE);
                }else if(msg.what == 4000){
                    if(autoPlayListener!=null){
                        resetIdleTimer();
                        autoPlayListener.onAutoPlay();
                    }
                }else if(msg.what == 6000){
                    advanceOneMinute();
               }
            }
        };

        // The timer ticks every second from here on, but the task starts paused, so nothing counts
        // until resumeClock.
        clockTimer = new Timer();
        clockTask = new ClockTickTask();
        clockTimer.schedule(clockTask,0,1000);
        clockTask.pause();




    }

    /**
     * Runs on the Timer thread and only counts and posts message 6000, so the scrolling happens on
     * the handler's thread.
     */
    class ClockTickTask extends TimerTask {
        private boolean paused = false;

        public void pause(){
            paused = true;
        }

        public void resume(){
            paused = false;
        }

        @Override
        public void run() {

            if(paused)return;

            idleMillis += 1000;
            // e.g. after 60 unpaused ticks idleMillis is 60000 and one minute step is posted;
            // resetIdleTimer sets it back to 0.
            if(idleMillis % 60000 == 0){
                handler.sendEmptyMessage(6000);
            }

        }
    }

    /**
     * Waits for the first layout pass in which the ruler has a size, then removes itself so the
     * ruler is scrolled by calcScrollOffset only once.
     */
    private void scrollTimeOnLayout() {
        timeRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = timeRecycler.getWidth();
                int height = timeRecycler.getHeight();
                if(width > 0 && height > 0){
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated name.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

                        timeRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }else{
                        timeRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    scrollOffset = calcScrollOffset();
                    timeRecycler.scrollBy(scrollOffset,0);
                }
            }
        });


    }


    /**
     * The same one-shot wait for any list, scrolling by the scrollOffset field as it stands when
     * layout happens rather than when this is called.
     */
    final void scrollStoredOffsetOnLayout(final RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();
                if(width > 0 && height > 0){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }else{
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    recyclerView.scrollBy(scrollOffset,0);
                }
            }
        });


    }

    /**
     * One-shot layout wait for the strip that computes its own offset, half a minute short of
     * calcScrollOffset, and only then makes the strip visible, so it never shows unscrolled.
     */
    final void scrollEpgOnLayout() {
        epgRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = epgRecycler.getWidth();
                int height = epgRecycler.getHeight();
                if(width > 0 && height > 0){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

                        epgRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }else{
                        epgRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    scrollOffset = calcScrollOffset() - minuteWidth/2;
                    epgRecycler.scrollBy(scrollOffset,0);
                    epgRecycler.setVisibility(VISIBLE);
                }
            }
        });


    }

    //计算当前时间在直播时间窗口中的偏移量
    final int calcNowScrollOffset(){

        // A parse failure returns 0, which leaves the list where it is; timeKey is overwritten as
        // a side effect.
        try {

            Date date = new Date(curShowTime);
            String hourText = hourFormat.format(date);
            timeKey = hourText + ":00";
            long startTime= minuteFormat.parse(timeKey).getTime();

            // The end point is 90 minutes past the start of curShowTime's hour.
            long endTime = startTime + 3600000 + 3600*1000/2;

            // e.g. at 20:15 the hour starts 20:00 and endTime is 21:30, so the difference is -75
            // minutes and minus one gives -76, returning -76 * minuteWidth; integer division drops
            // partial minutes toward zero.
            long offset = (curShowTime - endTime)/ 60000 - 1;


            return (int) (offset * minuteWidth);

        }catch (Exception e){

        }

        return 0;


    }

    //计算当前时间在节目回看窗口中的偏移量
    private int calcScrollOffset(){

        try {

            timeKey = hourFormat.format(new Date(curShowTime)) + ":00";

            // e.g. in playback at 14:10, windowEndMillis is 03:00 the next day, so the difference
            // is -770 minutes and +90 gives -680, returning -680 * minuteWidth; the long cast
            // drops partial minutes toward zero.
            long offset = (long) ((curShowTime - windowEndMillis + 3600000 + 3600000/2)/ 60000f);


            return (int) (offset * minuteWidth);

        }catch (Exception e){

        }

        return 0;



    }

    /**
     * The same as calcScrollOffset but one minute further back; SliceEpgUiUpdater adds half a
     * minute to its result.
     */
    final int calcSliceScrollOffset(){

        try {

            timeKey = hourFormat.format(new Date(curShowTime)) + ":00";

            long offset = (long) ((curShowTime - windowEndMillis + 3600000 + 3600000/2)/ 60000f) - 1;


            return (int) (offset * minuteWidth);

        }catch (Exception e){

        }

        return 0;



    }

    /**
     * Runs on each minute tick and does nothing while a load is in flight.
     */
    private void advanceOneMinute(){
        if(loading) return;
        // windowEndMillis minus 3 h is the start of the hour shown on load in live mode, so live
        // ticks only move the time while it is at or before that hour; in playback it is the
        // midnight ending the chosen day.
        if(curShowTime > System.currentTimeMillis() - 60000 || curShowTime > windowEndMillis - 3600000 * 3){
            return;
        }
        curShowTime += 60000;
        timeText.setText(clockFormat.format(new Date(curShowTime)));
        timeRecycler.scrollBy(minuteWidth,0);
        epgRecycler.scrollBy(minuteWidth,0);
    }

    /**
     * Mirrors the guard in forwardOneMinute: true while the shown time is at least a minute behind
     * now.
     */
    public boolean canMoveForward(){
        return curShowTime <= System.currentTimeMillis() - 60000;
    }

    /**
     * Has no lower bound. Each step restarts the 10 s hide timer and the 2 s auto-play timer, so
     * auto-play fires only after 2 s without another step.
     */
    public void rewindOneMinute(){

        handler.removeCallbacksAndMessages(null);

        handler.sendEmptyMessageDelayed(3000, 10000);
        handler.sendEmptyMessageDelayed(4000, 2000);


        curShowTime -= 60000;
        timeText.setText(clockFormat.format(new Date(curShowTime)));
        timeRecycler.scrollBy(-1 * minuteWidth,0);
        epgRecycler.scrollBy(-1 * minuteWidth,0);

    }

    public void forwardOneMinute(){

        handler.removeCallbacksAndMessages(null);

        handler.sendEmptyMessageDelayed(3000, 10000);

        // At the live edge the hide timer is still restarted, but no auto-play is queued and
        // nothing moves.
        if(curShowTime > System.currentTimeMillis() - 60000){
            return;
        }

        handler.sendEmptyMessageDelayed(4000, 2000);

        curShowTime += 60000;
        timeText.setText(clockFormat.format(new Date(curShowTime)));
        timeRecycler.scrollBy(minuteWidth,0);
        epgRecycler.scrollBy(minuteWidth,0);

    }

    /**
     * True while an EPG load is in flight, blocking scroll-triggered loads and minute ticks. It is
     * cleared by a null result, by either UI updater, and in playback also when the ruler is
     * posted.
     */
    boolean loading;

    /**
     * Midnight starting the oldest day whose programmes were requested; the strip's end loads the
     * day before it.
     */
    private long loadedDayMillis;

    /**
     * Newest ruler timestamp: the current hour plus 3 h in live mode, or the midnight after the
     * played day plus 3 h in playback.
     */
    private long windowEndMillis;


    /**
     * Live mode: the ruler and the first day's programmes load in parallel on separate threads,
     * and each sets scrollOffset before its layout scroll.
     */
    public void showLive(LiveChannelInfo channel){

        loading = true;

        curShowTime = System.currentTimeMillis();
        timeText.setText(clockFormat.format(new Date()));
        channelInfo = channel;

        //获取当前所在的小时 : "yyyyMMdd HH:00"
        timeKey = hourFormat.format(new Date()) + ":00";
        final List<Long> items = new ArrayList<>();
        try {
            //时间窗口的结束时间
            windowEndMillis = minuteFormat.parse(timeKey).getTime() + 1000 * 3600 * 3;
            // 1000*3600*24*7 = 604800000 still fits in an int, so the seven-day span does not
            // overflow.
            final long windowStartTime = new Date(windowEndMillis - 1000 * 3600 * 24 * 7).getTime();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long endTime = windowEndMillis;
                    // The first entry is windowEndMillis, and the loop adds hours down to
                    // windowStartTime inclusive: 1 + 168 = 169 timestamps.
                    items.add(endTime);
                    for(long hourTime = endTime; windowStartTime < hourTime; ){
                        hourTime -= 3600000;
                        items.add(hourTime);
                    }

                    // Adapter changes are posted back to the view's thread; before this, only the
                    // worker touched the list.
                    EpgBarView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            timeAdapter.setTimestamps(items);
                            timeRecycler.setVisibility(VISIBLE);

                            scrollOffset = calcNowScrollOffset();

                            scrollStoredOffsetOnLayout(timeRecycler);

                        }
                    });
                }
            }).start();

            // The day load targets the hour start, so the strip's first minute is that hour plus
            // 3.5 h, half an hour past the ruler's first timestamp.
            loadDayEpg(timeKey,true);

        } catch (Exception e) {

        }
    }

    public void showPlaybackAt(LiveChannelInfo channelInfo,long dateTimeMillis){

        loading = true;

        curShowTime = dateTimeMillis;
        timeText.setText(clockFormat.format(new Date(dateTimeMillis)));

        this.channelInfo = channelInfo;

        // SimpleDateFormat is lenient by default, so "24:00" parses as the midnight at the end of
        // that day.
        timeKey = dayFormat.format(new Date(dateTimeMillis)) + " " + "24:00";
        final List<Long> items = new ArrayList<>();
        try {
            //时间窗口的结束时间
            windowEndMillis = minuteFormat.parse(timeKey).getTime() + 1000 * 3600 * 3;
            final long windowStartTime = new Date(windowEndMillis - 1000 * 3600 * 24 * 7).getTime();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Unlike showLive, windowStartTime itself is excluded, giving 168 hourly
                    // timestamps down from windowEndMillis.
                    for (long i = windowEndMillis; windowStartTime < i; ) {
                        items.add(i);
                        i -= 1000 * 3600;
                    }

                    EpgBarView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            timeAdapter.setTimestamps(items);
                            timeRecycler.setVisibility(VISIBLE);

                            scrollTimeOnLayout();

                            // Playback clears loading here as well as in SliceEpgUiUpdater,
                            // whichever runs first.
                            EpgBarView.this.loading = false;
                            loadingBar.setVisibility(GONE);

                        }
                    });
                }
            }).start();

            String curTimeStr = dayFormat.format(new Date(dateTimeMillis));

            // The slice target is 23:00 of the played day; SliceEpgItemsBuilder starts 4.5 h
            // later, at 03:30 the next day, again half an hour past windowEndMillis.
            loadSliceEpg(curTimeStr + " " + "23:00",true);


        } catch (Exception e) {

        }

    }

    // clock start from here
    public void stopClock(){
        // Timer.cancel is permanent; after it, resumeClock only flips the flag of a cancelled task
        // and no ticks arrive.
        if(clockTask!=null){
            clockTask.cancel();
        }

        if(clockTimer!=null){
            clockTimer.cancel();
        }

    }


    public void pauseClock(){

        if(clockTask != null){
            clockTask.pause();
        }

    }

    /**
     * Restarts the idle count at 0 and drops a queued auto-play; pending hide messages stay.
     */
    public void resetIdleTimer(){
        keepVisible = true;
        idleMillis = 0;
        handler.removeMessages(4000);
    }

    /**
     * Unlike resetIdleTimer, this keeps idleMillis, so the next minute tick comes when the running
     * total reaches a multiple of 60000.
     */
    public void resumeClock() {

        keepVisible = true;
        handler.removeMessages(4000);

        if(clockTask != null){
            clockTask.resume();
        }

    }

    /**
     * Returns to the hidden, empty state; with keepVisible false, a later hide also empties the
     * lists again.
     */
    public void resetState(){
        if(clockTask != null){
            clockTask.pause();
        }
        idleMillis = 0;
        keepVisible = false;
        handler.removeCallbacksAndMessages(null);

        timeRecycler.setVisibility(INVISIBLE);
        epgRecycler.setVisibility(INVISIBLE);

        timeAdapter.clear();
        epgAdapter.clear();
    }

    // clock end here

    public long getCurShowTimeMillis(){
        return curShowTime;
    }



    /**
     * Every call drops all pending messages, including minute ticks and auto-play, and showing
     * restarts only the 10 s hide. Hiding empties both lists unless keepVisible is set.
     */
    @Override
    public void setVisibility(int visibility) {
        handler.removeCallbacksAndMessages(null);

        if(visibility==View.VISIBLE){
            handler.sendEmptyMessageDelayed(3000, 10000);
        }else if(!keepVisible){
            timeRecycler.setVisibility(INVISIBLE);
            epgRecycler.setVisibility(INVISIBLE);

            timeAdapter.clear();
            epgAdapter.clear();

        }

        super.setVisibility(visibility);
    }

    /**
     * timeStamp must be "yyyyMMdd HH:mm"; the part before the space gives the day's midnight,
     * which becomes loadedDayMillis before the fetch. Parse failures are swallowed and nothing is
     * fetched.
     */
    private void loadDayEpg(String timeStamp, final boolean isInit) {


        List<EpgItem> items = new ArrayList<>();
        try {
            long endMillis = minuteFormat.parse(timeStamp).getTime();


            String[] split = timeStamp.split(" ");
            final long base = minuteFormat.parse(split[0] + " 00:00").getTime();
            loadedDayMillis = base;


            // The request key joins alias, id and classifyId as written; loadSliceEpg builds the
            // same key.
            EpgHelper.fetchEpgList(channelInfo.getAlias()+"--"+channelInfo.getId()+"--classifyId"+channelInfo.getClassifyId(), timeStamp,
                    new DayEpgCallback(this, isInit, endMillis, items, base));

        }catch (Exception e){

        }



    }

    /**
     * The same as loadDayEpg but with the slice callback, whose constructor takes dayStartMillis
     * before the item list.
     */
    private void loadSliceEpg(String timeStamp, final boolean isInit) {

        final List<EpgItem> items = new ArrayList<>();
        try {
            final long endMillis = minuteFormat.parse(timeStamp).getTime();

            String[] split = timeStamp.split(" ");
            final long base = minuteFormat.parse(split[0] + " 00:00").getTime();
            loadedDayMillis = base;

            EpgHelper.fetchEpgList(channelInfo.getAlias()+"--"+channelInfo.getId()+"--classifyId"+channelInfo.getClassifyId(), timeStamp,
                    new SliceEpgCallback(this, isInit, endMillis, base, items));

        }catch (Exception e){

        }


    }

}
