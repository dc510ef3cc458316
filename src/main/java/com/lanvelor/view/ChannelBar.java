/*
 * Shows a channel info bar with the channel's logo, number, name, current and next programme, an
 * EPG progress bar, a running clock and a play-type label. Building the view inflates the layout
 * and starts a clock timer that ticks once a second. setData fills the fields from the latest data
 * and restarts a six-second hide timer. Neither timer touches views directly: each timer only
 * sends a message code to messageHandler, which updates the clock or calls dismiss on the thread
 * that built the view. stopTimers cancels both timers and drops queued messages, and nothing here
 * restarts the clock afterwards.
 */
package com.lanvelor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.ImageLoader;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelBar extends LinearLayout {

    /**
     * The last non-null data given to setData; a later setData(null) keeps it and shows it again.
     */
    private ChannelBarEpgInfo epgInfo;
    private ImageView channelLogo;
    private ProgressBar epgProgress;
    private TextView channelOrder;
    private TextView channelName;
    private TextView currentProgram;
    private TextView nextProgram;
    private TextView timeText;
    private TextView playTypeText;
    private Timer clockTimer = new Timer();
    private Timer hideTimer = new Timer();
    private OnDismissListener dismissListener;

    public interface OnDismissListener {

        void onDismiss();
    }

    public ChannelBar(Context context) {
        super(context);
        initViews(context);
    }

    public ChannelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    // 1001 hides the bar, 1002 refreshes the clock text
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        // The handler is built with the no-argument constructor, so it runs on the looper of the
        // thread that created the view; timer tasks send codes here instead of touching views from
        // the timer thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1001:
                ChannelBar.this.dismiss();
                break;
            case 1002:
                // Each 1002 message rewrites the label with the current wall-clock time as
                // day-month-year and 24-hour time to the second.
                ChannelBar.this.timeText.setText(DateTimeUtil.formatMillis(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss"));
                break;
            }
        }
    };

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.channel_bar_layout, this);
        this.channelLogo = v.findViewById(R.id.iv_channel_logo);
        this.epgProgress = v.findViewById(R.id.pb_playing);
        this.channelOrder = v.findViewById(R.id.track_order);
        this.channelName = v.findViewById(R.id.track_name);
        this.currentProgram = v.findViewById(R.id.current_program);
        this.nextProgram = v.findViewById(R.id.next_track);
        this.timeText = v.findViewById(R.id.time_text);
        this.playTypeText = v.findViewById(R.id.tv_playtype);
        startClock();
    }

    /**
     * Each call restarts the hide countdown, so the bar stays up for 6000 ms after the most recent
     * setData and not after the first one.
     */
    private void scheduleHide() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
        }
        TimerTask fadeOutCommand = new TimerTask() {

            @Override
            public void run() {
                ChannelBar.this.messageHandler.sendEmptyMessage(1001);
            }
        };
        // A cancelled Timer throws IllegalStateException when asked to schedule, so a fresh Timer
        // is created for every countdown.
        this.hideTimer = new Timer();
        this.hideTimer.schedule(fadeOutCommand, 6000);
    }

    /**
     * Delay 0 fills the clock label at once, and a period of 1000 ms refreshes it every second
     * after that.
     */
    private void startClock() {
        TimerTask clockCommand = new TimerTask() {

            @Override
            public void run() {
                ChannelBar.this.messageHandler.sendEmptyMessage(1002);
            }
        };
        this.clockTimer = new Timer();
        this.clockTimer.schedule(clockCommand, 0, 1000);
    }

    /**
     * Runs both when the hide timer's 1001 message arrives and when called directly; the listener
     * is told after the view is already gone.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
        }
    }

    /**
     * The bar is shown and the hide countdown restarted even when no data has ever been set; in
     * that case only the visibility changes.
     */
    public void setData(ChannelBarEpgInfo info) {
        if (info != null) {
            this.epgInfo = info;
        }
        // Gson writes a null epgInfo as the text "null", so this log line works before any data
        // arrives.
        AppLogger.getInstance().info("channelBar model =" + new Gson().toJson(this.epgInfo));
        setVisibility(View.VISIBLE);
        scheduleHide();
        if (this.epgInfo != null) {
            // The loading drawable is used both while the icon loads and if loading fails.
            ImageLoader.loadImageWithPlaceholder(getContext(), this.channelLogo, this.epgInfo.getChannelIcon(), R.drawable.loading_img, R.drawable.loading_img);
            this.channelOrder.setText(this.epgInfo.getChannelOrder());
            this.channelName.setText(this.epgInfo.getChannelName());
            if (TextUtils.isEmpty(this.epgInfo.getStartProgram())) {
                this.currentProgram.setText("Current:--");
            } else {
                // Selecting the view lets the text scroll when the layout gives it marquee
                // ellipsizing.
                this.currentProgram.setSelected(true);
                String title = this.epgInfo.getStartProgram();
                // A title equal to the fixed playback label is blanked, so the line reads just
                // "Current:" with nothing after it.
                if (TextUtils.isEmpty(title) || title.equals("Playback(時窗回看)")) {
                    title = "";
                }
                this.currentProgram.setText("Current:" + title);
            }
            if (TextUtils.isEmpty(this.epgInfo.getNextProgram())) {
                this.nextProgram.setText("Next:--");
            } else {
                this.nextProgram.setSelected(true);
                String title = this.epgInfo.getNextProgram();
                if (TextUtils.isEmpty(title) || title.equals("Playback(時窗回看)")) {
                    title = "";
                }
                this.nextProgram.setText("Next:" + title);
            }
            // With a maximum of 100, getEpgProgress is read as a percentage, e.g. 40 fills two
            // fifths of the bar.
            this.epgProgress.setMax(100);
            this.epgProgress.setProgress(this.epgInfo.getEpgProgress());
        }
    }

    /**
     * Intended for teardown: after this call the clock stops and the bar no longer hides by
     * itself.
     */
    public void stopTimers() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
        }
        if (this.clockTimer != null) {
            this.clockTimer.cancel();
        }
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null removes it.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setPlayType(String type) {
        this.playTypeText.setText(type);
    }
}
