/*
 * Shows a time-shift bar for one channel: an hourly header strip and a per-minute programme strip,
 * both reversed so later times sit at the start edge, plus a label for the cursor time
 * curShowTime. show fills the header with hourly stamps for the seven days ending 03:00 after the
 * shown day and requests that day's programme list. A background thread expands that list to one
 * slot per minute, and reaching the oldest slot requests the day before. Steps and the
 * once-a-minute PlaybackTicker tick move curShowTime by one minute and scroll both strips by
 * minuteWidth pixels. messageHandler runs auto-hide, auto-play and the minute tick on the UI
 * thread.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.EpgListener;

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

public class EpgBarBackView extends LinearLayout {

    private RecyclerView timeHeaderView;
    private RecyclerView programListView;
    private LiveChannelInfo channelInfo;
    private TvSeekBar seekBar;
    private TextView timeText;
    /**
     * The cursor time in milliseconds; it only ever moves in whole minutes after show, and is
     * checked against the current time and against endTimeMillis.
     */
    private long curShowTime;
    private Handler messageHandler;
    private PlaybackTicker tickTask;
    private Timer ticker;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Playback time counted by PlaybackTicker in steps of 1000 ms; every multiple of 60000
     * triggers one minute tick. resetAutoPlay and reset set it back to zero.
     */
    private long elapsedMillis;
    /**
     * The 03:00 after the shown day. endTimeMillis minus 10800000 is the midnight that closes the
     * shown day, and the cursor may not move forward past it.
     */
    private long endTimeMillis;
    /**
     * Midnight starting the oldest day whose list was loaded; the strip's end loads the day
     * before it.
     */
    private long loadedDayMillis;
    private DateAdapter timeHeaderAdapter;
    /**
     * Pixels per minute: a quarter of the screen width per hour, divided by 60. The hour header
     * cell is 60 of these wide, so on a 1280 px screen both are 300 px per hour.
     */
    int minuteWidth;
    /**
     * Holds the text that show parses; the offset methods overwrite it with the cursor's hour as a
     * side effect.
     */
    private String timeKey;
    ProgressBar loadingBar;
    private AutoPlayListener autoPlayListener;
    private boolean keepVisible;
    /**
     * Set by show and by scroll-triggered loads, cleared by the posted results; while it is set,
     * the steps and minute ticks do nothing.
     */
    boolean loading;
    EpgTimelineAdapter programAdapter;
    private LinearLayoutManager programLayoutManager;
    /**
     * The last pixel offset applied to a strip; scrollProgramOnLayout recomputes it at the moment
     * it scrolls.
     */
    int scrollOffset;

    /**
     * onAutoPlay arrives on the handler thread through message 4000, but onPlayEnd is called
     * straight from the Timer thread.
     */
    public interface AutoPlayListener {

        void onAutoPlay();

        void onPlayEnd();
    }

    /**
     * All three constructors build their own copies of the four formats in the default locale and
     * then share initViews.
     */
    public EpgBarBackView(Context context) {
        super(context);
        this.timeKey = "";
        this.dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        this.hourFormat = new SimpleDateFormat("yyyyMMdd HH", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        initViews();
    }

    public EpgBarBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.timeKey = "";
        this.dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        this.hourFormat = new SimpleDateFormat("yyyyMMdd HH", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        initViews();
    }

    public EpgBarBackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.timeKey = "";
        this.dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        this.hourFormat = new SimpleDateFormat("yyyyMMdd HH", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        initViews();
    }

    /**
     * Example with minuteWidth 8: cursor at 20:00, end at 03:00 the next day, gives (-420 + 90)
     * minutes = -330, so the result is -2640 px. The float division truncates toward zero, and a
     * formatting exception yields 0.
     */
    private int computeScrollOffset() {
        long offset;
        try {
            String sHour = this.hourFormat.format(new Date(this.curShowTime));
            this.timeKey = sHour + ":00";
            offset = (long) ((this.curShowTime - this.endTimeMillis + 5400000L) / 60000.0f);
        } catch (Exception e) {
            return 0;
        }
        return (int) (offset * this.minuteWidth);
    }

    /**
     * The same offset one minute earlier: -331 minutes in the example above, or -2648 px.
     */
    final int computeCentreOffset() {
        long offset;
        try {
            String sHour = this.hourFormat.format(new Date(this.curShowTime));
            this.timeKey = sHour + ":00";
            offset = (long) ((this.curShowTime - this.endTimeMillis + 5400000L) / 60000.0f) - 1L;
        } catch (Exception e) {
            return 0;
        }
        return (int) (offset * this.minuteWidth);
    }

    /**
     * Parses time, for example a day at 23:00, into startTime, and takes midnight of the same day
     * as stopTime. If parsing fails, the exception is swallowed and nothing is requested.
     */
    private void loadEpg(String time, final boolean first) {
        final List<EpgItem> list = new ArrayList<>();
        try {
            final long startTime = this.dateTimeFormat.parse(time).getTime();
            String[] times = time.split(" ");
            final long stopTime = this.dateTimeFormat.parse(times[0] + " 00:00").getTime();
            // The request key joins the channel's alias, id and classify id. A null result only
            // clears the loading state and leaves the strip unchanged.
            EpgHelper.fetchEpgList(this.channelInfo.getAlias() + "--" + this.channelInfo.getId() + "--classifyId" + this.channelInfo.getClassifyId(), time, new EpgListener() {
                @Override
                public void onEpgLoaded(List<EpgItem> epgList) {
                    if (epgList == null) {
                        EpgBarBackView.this.loading = false;
                        EpgBarBackView.this.loadingBar.setVisibility(View.GONE);
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // One slot per minute, walking back from the cursor to the start of the day
                            long cursorTime = first ? startTime + 14400000 + 1800000 : startTime;
                            boolean handleLong = false;
                            while (stopTime <= cursorTime) {
                                EpgItem placeholder = new EpgItem();
                                placeholder.setStartTime(cursorTime);
                                // The placeholder carries only a start time, so whether a
                                // programme is found here depends on how EpgItem defines equality.
                                if (epgList.contains(placeholder)) {
                                    int index = epgList.indexOf(placeholder);
                                    EpgItem epgItem = epgList.get(index);
                                    // Matched programmes get the long flag alternately true and
                                    // false, starting with true for the latest match in this load.
                                    if (!handleLong) {
                                        epgItem.setLong(true);
                                    } else {
                                        epgItem.setLong(false);
                                    }
                                    handleLong = !handleLong;
                                    epgItem.setShow(true);
                                    list.add(epgItem);
                                } else {
                                    // An empty minute still gets a hidden slot, so every slot
                                    // stays one minute wide and pixel offsets map straight to
                                    // minutes.
                                    placeholder.setShow(false);
                                    list.add(placeholder);
                                }
                                cursorTime -= 60000;
                            }
                            EpgBarBackView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EpgBarBackView.this.loadingBar != null) {
                                        EpgBarBackView.this.loading = false;
                                        EpgBarBackView.this.loadingBar.setVisibility(View.GONE);
                                        // Records which day is now the oldest one loaded, so the
                                        // next scroll-triggered load asks for the day before it.
                                        EpgBarBackView.this.loadedDayMillis = stopTime;
                                        // The first load replaces the list; a later load adds the
                                        // older day after the current last item, which is the
                                        // oldest end.
                                        if (first) {
                                            EpgBarBackView.this.programAdapter.setItems(list);
                                        } else {
                                            EpgBarBackView.this.programAdapter.appendItems(list);
                                        }
                                        if (first) {
                                            // On the first load the strip is scrolled only after
                                            // it is laid out, because scrollBy before layout would
                                            // not move it.
                                            EpgBarBackView.this.scrollOffset = EpgBarBackView.this.computeCentreOffset() + (EpgBarBackView.this.minuteWidth / 2);
                                            EpgBarBackView.this.scrollProgramOnLayout();
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
        }
    }


    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.epg_bar_back_view, this);
        this.timeHeaderView = v.findViewById(R.id.time_header);
        this.programListView = v.findViewById(R.id.program_list);
        this.seekBar = v.findViewById(R.id.seek_bar);
        this.timeText = v.findViewById(R.id.tv_time);
        this.loadingBar = v.findViewById(R.id.pb_loading);
        // Example: a 1920 px screen gives 1920/4 = 480, and 480/60*60 = 480, so the hour cell is
        // 480 px and minuteWidth is 8. The integer division keeps the hour width a multiple of 60.
        int winWidth = ScreenUtil.getScreenWidth(getContext());
        int timeWidth = winWidth / 4 / 60 * 60;
        this.minuteWidth = timeWidth / 60;
        // Programme slots begin two thirds of the way across the screen; the header strip has no
        // such padding.
        this.programListView.setPadding((winWidth * 2) / 3, 0, 0, 0);
        this.timeHeaderAdapter = new DateAdapter(timeWidth);
        this.programAdapter = new EpgTimelineAdapter(this.minuteWidth);
        // The reversed layout puts the latest time at the start edge.
        this.timeHeaderView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        this.programLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        this.programListView.setLayoutManager(this.programLayoutManager);
        this.timeHeaderView.setAdapter(this.timeHeaderAdapter);
        this.programListView.setAdapter(this.programAdapter);
        this.programListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In the reversed layout, the last adapter position is the oldest minute, so this
                // fires when the user scrolls back to the earliest loaded time.
                int lastItemPosition = EpgBarBackView.this.programLayoutManager.findLastVisibleItemPosition();
                int itemCount = EpgBarBackView.this.programLayoutManager.getItemCount();
                // Reaching the last item requests the list of the day before the oldest day
                // requested so far. The loading flag blocks duplicate requests until the post
                // clears it.
                if (lastItemPosition >= itemCount - 1 && !EpgBarBackView.this.loading) {
                    EpgBarBackView.this.loading = true;
                    // Example: if loadedDayMillis is midnight of day D, the request is for day D-1
                    // at 23:59.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(EpgBarBackView.this.loadedDayMillis);
                    c.add(Calendar.DATE, -1);
                    Date date = c.getTime();
                    String time = EpgBarBackView.this.dateFormat.format(date) + " 23:59";
                    EpgBarBackView.this.loadEpg(time, false);
                }
            }
        });
        // The seek bar is only ever set to the middle here; nothing in this view moves it.
        this.seekBar.setProgress(50);
        // Codes: 3000 hides the bar, 4000 starts auto-play after a step, and 6000 advances one
        // minute. The handler runs on the thread that built the view, which lets the Timer thread
        // reach the views through it.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3000:
                        // This goes through the overridden setVisibility, so hiding also clears
                        // both lists unless keepVisible is set.
                        EpgBarBackView.this.setVisibility(INVISIBLE);
                        break;
                    case 4000:
                        if (EpgBarBackView.this.autoPlayListener != null) {
                            // The count restarts before onAutoPlay, so the first minute tick comes
                            // a full 60 s after playback begins.
                            EpgBarBackView.this.resetAutoPlay();
                            EpgBarBackView.this.autoPlayListener.onAutoPlay();
                            break;
                        }
                        break;
                    case 6000:
                        EpgBarBackView.this.tickForward();
                        break;
                }
            }
        };
        // The task is scheduled once at a 1000 ms period and paused at once; resumeTicker starts
        // the counting, and pauseTicker or reset stops it without cancelling the schedule.
        this.ticker = new Timer();
        this.tickTask = new PlaybackTicker();
        this.ticker.schedule(this.tickTask, 0, 1000);
        this.tickTask.pause();
    }

    /**
     * Scrolls the header by the cursor's offset once, on the first global layout after the adapter
     * is filled.
     */
    private void scrollHeaderOnLayout() {
        this.timeHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = EpgBarBackView.this.timeHeaderView.getWidth();
                int height = EpgBarBackView.this.timeHeaderView.getHeight();
                // The listener keeps waiting while the strip has no size, then removes itself so
                // the scroll is applied only once; the old removal method is used below API 16.
                if (width > 0 && height > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        EpgBarBackView.this.timeHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        EpgBarBackView.this.timeHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    EpgBarBackView.this.scrollOffset = EpgBarBackView.this.computeScrollOffset();
                    EpgBarBackView.this.timeHeaderView.scrollBy(EpgBarBackView.this.scrollOffset, 0);
                }
            }
        });
    }

    /**
     * Does the same for the programme strip, and also makes it visible again after reset or hiding
     * has set it to invisible.
     */
    final void scrollProgramOnLayout() {
        this.programListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = EpgBarBackView.this.programListView.getWidth();
                int height = EpgBarBackView.this.programListView.getHeight();
                if (width > 0 && height > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        EpgBarBackView.this.programListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        EpgBarBackView.this.programListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Half a minute is subtracted to shift the strip by half a slot: with
                    // minuteWidth 8, -2640 becomes -2644 px.
                    EpgBarBackView.this.scrollOffset = EpgBarBackView.this.computeScrollOffset() - (EpgBarBackView.this.minuteWidth / 2);
                    EpgBarBackView.this.programListView.scrollBy(EpgBarBackView.this.scrollOffset, 0);
                    EpgBarBackView.this.programListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Called each minute of playback through message 6000; it uses the same limits as stepForward
     * but schedules no hide or auto-play.
     */
    private void tickForward() {
        // The cursor must be at least one minute behind the current time, and no load may be
        // running.
        if (!this.loading && this.curShowTime <= System.currentTimeMillis() - 60000) {
            if (this.curShowTime <= this.endTimeMillis - 10800000) {
                this.curShowTime += 60000;
                this.timeText.setText(this.timeFormat.format(new Date(this.curShowTime)));
                this.timeHeaderView.scrollBy(this.minuteWidth, 0);
                this.programListView.scrollBy(this.minuteWidth, 0);
            }
        }
    }

    /**
     * Each press resets both countdowns, so auto-play fires 2 s after the last press and the bar
     * hides 10 s after it. The cursor has no lower limit here.
     */
    public void stepBack() {
        if (!this.loading) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler.sendEmptyMessageDelayed(3000, 10000);
            this.messageHandler.sendEmptyMessageDelayed(4000, 2000);
            this.curShowTime -= 60000;
            this.timeText.setText(this.timeFormat.format(new Date(this.curShowTime)));
            this.timeHeaderView.scrollBy(this.minuteWidth * -1, 0);
            this.programListView.scrollBy(this.minuteWidth * -1, 0);
        }
    }

    /**
     * The 10 s hide is rescheduled on every press, even when the step is refused.
     */
    public void stepForward() {
        if (!this.loading) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler.sendEmptyMessageDelayed(3000, 10000);
            // A refused step schedules no auto-play, and the earlier removal has also dropped any
            // pending one. Example with the closing midnight as the limit: at 23:59 or 00:00 the
            // step is allowed, and at 00:01 it is refused.
            if (this.curShowTime <= System.currentTimeMillis() - 60000) {
                if (this.curShowTime <= this.endTimeMillis - 10800000) {
                    this.messageHandler.sendEmptyMessageDelayed(4000, 2000);
                    this.curShowTime += 60000;
                    this.timeText.setText(this.timeFormat.format(new Date(this.curShowTime)));
                    this.timeHeaderView.scrollBy(this.minuteWidth, 0);
                    this.programListView.scrollBy(this.minuteWidth, 0);
                }
            }
        }
    }

    /**
     * Sets loading before any work, so steps are ignored until the header post clears it; the
     * programme load runs alongside and does not touch the flag.
     */
    public void show(LiveChannelInfo channel, long curShowTime) {
        this.loading = true;
        this.curShowTime = curShowTime;
        this.timeText.setText(this.timeFormat.format(new Date(curShowTime)));
        this.channelInfo = channel;
        // The formats are lenient by default, so the hour 24:00 parses as 00:00 on the next day.
        this.timeKey = this.dateFormat.format(new Date(curShowTime)) + " 24:00";
        final List<Long> timestamps = new ArrayList<Long>();
        try {
            // Example: a cursor at 20:15 on day D gives an end of 03:00 on D+1 and a stop time of
            // 03:00 on D-6, seven days earlier.
            this.endTimeMillis = this.dateTimeFormat.parse(this.timeKey).getTime() + 10800000;
            final long stopTime = new Date(this.endTimeMillis - 604800000).getTime();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Hourly stamps from the end down to just above the stop time: 7 × 24 = 168
                    // entries, with the latest first to match the reversed layout.
                    for (long cursorTime = EpgBarBackView.this.endTimeMillis; stopTime < cursorTime; cursorTime -= 3600000) {
                        timestamps.add(cursorTime);
                    }
                    EpgBarBackView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            EpgBarBackView.this.timeHeaderAdapter.setTimestamps(timestamps);
                            EpgBarBackView.this.timeHeaderView.setVisibility(VISIBLE);
                            EpgBarBackView.this.scrollHeaderOnLayout();
                            EpgBarBackView.this.loading = false;
                            EpgBarBackView.this.loadingBar.setVisibility(GONE);
                        }
                    });
                }
            }).start();
            // The first load asks for the shown day from 23:00; loadEpg then extends the start to
            // 03:30 on the next day.
            String time = this.dateFormat.format(new Date(curShowTime)) + " 23:00";
            loadEpg(time, true);
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling is final, and the Timer is only created in initViews, so ticking cannot start
     * again after this.
     */
    public void stopTicker() {
        if (this.tickTask != null) {
            this.tickTask.cancel();
        }
        if (this.ticker != null) {
            this.ticker.cancel();
        }
    }

    /**
     * Only the counting stops; elapsedMillis keeps its value, so resuming continues toward the
     * same minute boundary.
     */
    public void pauseTicker() {
        if (this.tickTask != null) {
            this.tickTask.pause();
        }
    }

    /**
     * Setting keepVisible stops setVisibility from clearing the lists when the bar hides.
     */
    public void resetAutoPlay() {
        this.keepVisible = true;
        this.elapsedMillis = 0;
        this.messageHandler.removeMessages(4000);
    }

    public void resumeTicker() {
        // keepVisible is this view's flag, not the ticker's. Only tickTask.resume restarts the
        // counting.
        this.keepVisible = true;
        this.messageHandler.removeMessages(4000);
        if (this.tickTask != null) {
            this.tickTask.resume();
        }
    }

    /**
     * Leaves the view's own visibility unchanged and resets only the strips, counters and pending
     * messages, so a later show starts from empty lists.
     */
    public void reset() {
        if (this.tickTask != null) {
            this.tickTask.pause();
        }
        this.elapsedMillis = 0;
        this.keepVisible = false;
        this.messageHandler.removeCallbacksAndMessages(null);
        this.timeHeaderView.setVisibility(INVISIBLE);
        this.programListView.setVisibility(INVISIBLE);
        this.timeHeaderAdapter.clear();
        this.programAdapter.clear();
    }

    public long getCurShowTimeMillis() {
        return this.curShowTime;
    }

    public void setAutoPlayListener(AutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    /**
     * Every call cancels all pending messages, including auto-play. Hiding clears both lists
     * unless keepVisible is set.
     */
    @Override
    public void setVisibility(int visibility) {
        this.messageHandler.removeCallbacksAndMessages(null);
        if (visibility == View.VISIBLE) {
            // Each time the bar is shown, it gets a fresh 10 s hide countdown.
            this.messageHandler.sendEmptyMessageDelayed(3000, 10000);
        } else if (!this.keepVisible) {
            this.timeHeaderView.setVisibility(View.INVISIBLE);
            this.programListView.setVisibility(View.INVISIBLE);
            this.timeHeaderAdapter.clear();
            this.programAdapter.clear();
        }
        super.setVisibility(visibility);
    }


    // Counts playback seconds and moves the bar one minute forward every full minute
    class PlaybackTicker extends TimerTask {

        /**
         * Read on the Timer thread on each run and written by pause and resume from the caller's
         * thread.
         */
        private boolean paused;

        PlaybackTicker() {
        }

        public void pause() {
            this.paused = true;
        }

        public void resume() {
            this.paused = false;
        }

        /**
         * Runs on the Timer thread once a second, and only updates the counter while the task is
         * not paused.
         */
        @Override
        public void run() {
            if (!this.paused) {
                EpgBarBackView.this.elapsedMillis += 1000;
                // Once the cursor passes the closing midnight, onPlayEnd is called on every run
                // while the task is unpaused, and the minute count no longer advances the bar.
                if (EpgBarBackView.this.curShowTime > EpgBarBackView.this.endTimeMillis - 10800000 && EpgBarBackView.this.autoPlayListener != null) {
                    EpgBarBackView.this.autoPlayListener.onPlayEnd();
                    return;
                }
                // Ticks fall on whole minutes of counted playback, e.g. after 60 runs and again
                // after 120.
                if (EpgBarBackView.this.elapsedMillis % 60000 == 0) {
                    EpgBarBackView.this.messageHandler.sendEmptyMessage(6000);
                }
            }
        }
    }

    /**
     * The same two limits that stepForward and tickForward check, without the loading condition.
     */
    public boolean canMoveForward() {
        return this.curShowTime <= System.currentTimeMillis() - 60000 && this.curShowTime <= this.endTimeMillis - 10800000;
    }
}
