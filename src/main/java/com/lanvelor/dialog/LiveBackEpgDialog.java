/*
 * Shows a channel's program guide for catch-up: a horizontal strip of eleven dates on top and the
 * programs of the selected date in a vertical list below. Choosing a date, by click or by
 * left/right in the program list, restarts a one-second Handler delay, and only when that fires
 * does loadEpg fetch the JSON guide for the date adapter's selected date. Up and down keys move
 * focus between the two lists through scrollAndFocus, which waits for a layout pass when the
 * target row has no view yet. initViews creates the date adapter before initDates fills it.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;
import app.callback.KeyInterceptListener;

import app.lib.http.HttpRequests;
import app.lib.http.cache.CacheMode;
import app.lib.http.callback.JsonCallback;
import app.lib.http.model.Response;
import app.lib.http.request.HttpRequest;

import com.lanvelor.R;
import com.lanvelor.adapter.LiveBackContentAdapter;
import com.lanvelor.adapter.LiveBackDateAdapter;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.CentreTvRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveBackEpgDialog extends BaseDialog {

	private TextView channelName;
	private ImageView channelIcon;
	private ProgressBar loadingBar;
	private CentreTvRecyclerView dateList;
	private CentreTvRecyclerView epgList;
	private LiveChannelInfo channelInfo;
	private boolean playbackEnabled;
	/**
	 * Built once by initDates; the null check there keeps the list from being rebuilt.
	 */
	private List<String> dates;

	private LiveBackContentAdapter contentAdapter;
	private LiveBackDateAdapter dateAdapter;
	private Handler handler;

	public LiveBackEpgDialog(Context context, LiveChannelInfo channelInfo,
							 boolean playbackEnabled,  int dialogType) {
		super(context, dialogType);
		setContentView(R.layout.dialog_live_back_epg);
		this.channelInfo = channelInfo;
		this.playbackEnabled = playbackEnabled;
		// Every message, whatever its what value, reloads the guide for the currently selected
		// date; callers clear pending messages first, so a burst of selections leads to a single
		// load.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loadEpg(dateAdapter.getItem(dateAdapter.getSelectPosition()));
			}
		};
		initViews();
	}

	/**
	 * Any date string of eight or more characters ends up as its first eight characters: an
	 * eight-character value gains " 00:00" and is cut back by the next check. The file path is the
	 * channel alias folder plus the date, so alias "abc" gives "abc/<date>.json" under one of two
	 * base URLs chosen by classify id.
	 */
	private void loadEpg(String date) {
		if (date.length() == 8) {
			date = date + " 00:00";
		}
		if (date.length() > 8) {
			date = date.substring(0, 8);
		}
		String jsonFileName = channelInfo.getAlias() + "/" + date + ".json";
		String epgUrl = "";
		if (channelInfo.getClassifyId() == 124) {
			epgUrl = AppConstants.epgUrl + jsonFileName;
		} else {
			epgUrl = AppConstants.epgUrlUs + jsonFileName;
		}
		loadingBar.setVisibility(View.VISIBLE);
		AppLogger.getInstance().error("epgUrl=" + epgUrl);
		HttpRequest request = HttpRequests.get(epgUrl);
		request.tag("NewSevenDayEpgDialog");
		request.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);      //缓存模式：没有缓存时才请求网络
		request.cacheKey("new_"+epgUrl);
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week, which still fits in an int.
		request.cacheTime(7 * 24 * 3600 * 1000);
		// A fresh response and a cached one are both reversed before display, so rows appear in
		// the opposite order to the JSON; an error hides the list, and onFinish hides the spinner.
		request.execute(new JsonCallback<EpgInfo>() {
			@Override
			public void onError(Response<EpgInfo> response) {
				super.onError(response);
				epgList.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(Response<EpgInfo> response) {
				List<EpgItem> list = response.body().getEpgList();
				Collections.reverse(list);
				contentAdapter.setEpgData(list, channelInfo);
				epgList.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onCacheSuccess(Response<EpgInfo> response) {
				super.onCacheSuccess(response);
				List<EpgItem> list = response.body().getEpgList();
				Collections.reverse(list);
				contentAdapter.setEpgData(list, channelInfo);
				epgList.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initDates() {
		if (null == dates) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			dates = new ArrayList<String>();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String today = formatter.format(new Date());
			String date;
			// Seven entries use shifts 7 down to 1, then four use 0 down to -3, eleven in all; the
			// entry at index 7 is the one built with shift 0.
			for (int i = 7; i > 0; --i){
				date = DateTimeUtil.shiftDate(today, i);
				dates.add(date);
			}
			for (int i = 0; i < 4; ++i){
				date = DateTimeUtil.shiftDate(today, -i);
				dates.add(date);
			}
			dateAdapter.setNewData(dates);
			// Scrolling and focusing need measured views, so the work waits for the first layout
			// in which the list has a nonzero size, then removes the listener so it runs once.
			dateList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int w = dateList.getWidth();
					int h = dateList.getHeight();
					if (w > 0 && h > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							dateList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							dateList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						((LinearLayoutManager)dateList.getLayoutManager()).scrollToPositionWithOffset(dateAdapter.getData().size() - 1, 0);
						// Posting defers the focus call until after the scroll is applied; the
						// target index is size - 4, which with eleven dates is 7.
						dateList.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.e("1111", "run: rv_date.getChildCount()="+dateList.getChildCount());
								// That item may not be laid out yet after the scroll; scrollAndFocus
								// then waits for the next layout.
								scrollAndFocus(dateList, dateList.getLayoutManager(), dateAdapter.getData().size() -4);
							}
						}, 0);
					}
				}
			});
		}
	}

	private void initViews() {
		channelName = findViewById(R.id.tip_channel_name);
		channelIcon = findViewById(R.id.tip_channel_icon);
		loadingBar = findViewById(R.id.loading_bar);
		dateList = findViewById(R.id.list_date);
		epgList = findViewById(R.id.list_epg);

		// init date list
		dateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		// Down from the date strip moves focus to the selected program row and marks the focused
		// date as checked; other keys fall through to normal handling.
		dateList.setOnInterceptListener(new KeyInterceptListener() {
			@Override
			public boolean handleKeyDown(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						scrollAndFocus(epgList, epgList.getLayoutManager(), contentAdapter.getSelectPosition());
						dateAdapter.setCheckedPosition(dateAdapter.getSelectPosition());
						dateAdapter.notifyItemChanged(dateAdapter.getSelectPosition());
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

			}
		});

		dateAdapter = new LiveBackDateAdapter(getContext());
		// Clicks restart the one-second delay instead of loading at once.
		dateAdapter.setOnDateClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				AppLogger.getInstance().error("getEpgListData22222222");
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(1000, 1000);
			}
		});
		dateList.setAdapter(dateAdapter);

		// init epg list
		epgList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		contentAdapter = new LiveBackContentAdapter(getContext(), playbackEnabled);
		epgList.setAdapter(contentAdapter);

		epgList.setOnInterceptListener(new KeyInterceptListener() {
			@Override
			public boolean handleKeyDown(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
						// Up leaves the program list only from row 0; on other rows the list
						// handles it normally.
						if (contentAdapter.getSelectPosition() == 0) {
							scrollAndFocus(dateList, dateList.getLayoutManager(), dateAdapter.getSelectPosition());
							return true;
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						// Left and right change the selected date while focus stays in the program
						// list. Both ends are clamped by consuming the key, and the old and new
						// rows are both redrawn before the delayed reload is rescheduled.
						int i = dateAdapter.getSelectPosition();
						if (dateAdapter.getSelectPosition() == 0) {
							return true;
						}
						dateAdapter.setSelectPosition(i - 1);
						dateAdapter.notifyItemChanged(i);
						dateAdapter.notifyItemChanged(i - 1);
						dateList.smoothScrollWithOffset(i - 1);

						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(1000, 1000);
						return true;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						int i = dateAdapter.getSelectPosition();
						if (i == dateAdapter.getItemCount()-1) {
							return true;
						}
						Log.e("1111", "curSelectPosition: "+i);
						dateAdapter.setSelectPosition(i + 1);
						dateAdapter.notifyItemChanged(i);
						dateAdapter.notifyItemChanged(i + 1);
						dateList.smoothScrollWithOffset(i + 1);

						handler.removeCallbacksAndMessages(null);
						handler.sendEmptyMessageDelayed(1000, 1000);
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

			}
		});
		epgList.setAdapter(contentAdapter);



		// set channel info
		if (!TextUtils.isEmpty(channelInfo.getDname())) {
			// The icon and name are shown only when the channel has a display name; otherwise both
			// views are hidden.
			ImageLoader.loadImageWithPlaceholder(getContext(), channelIcon, channelInfo.getIco(),
					R.drawable.icon_default_180, R.drawable.icon_default_180);
			channelName.setText(channelInfo.getDname());
		} else {
			channelName.setVisibility(View.GONE);
			channelIcon.setVisibility(View.GONE);
		}

		initDates();
	}

	/**
	 * Focuses the row at position at once if the layout manager already has a view for it.
	 * Otherwise it waits for the next layout with a nonzero size and retries; as a last step it
	 * takes child index position, which counts attached children rather than adapter items. If
	 * neither finds a view, focus stays where it was.
	 */
	private void scrollAndFocus(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
								final int position) {
		View view = layoutManager.findViewByPosition(position);
		if (view != null) {
			focusView(view);
			return;
		}

		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int w = recyclerView.getWidth();
				int h = recyclerView.getHeight();
				if (w > 0 && h > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					View view = layoutManager.findViewByPosition(position);
					if (view == null) {
						view = layoutManager.getChildAt(position);
					}
					if (view != null) {
						focusView(view);
					}
				}
			}

		});
	}

	/**
	 * The row is made focusable here so that requestFocus can take effect on it.
	 */
	private void focusView(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
