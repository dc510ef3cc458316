/*
 * Shows the locally stored watch history in a five-column TV grid, filtered by four focusable
 * tabs: all, today, yesterday and earlier. loadHistory reads the records on an RxJava io thread
 * through queryAndGroupHistory, which sorts them into the groupedHistory buckets. onHistoryLoaded
 * then shows the selected tab's bucket on the main thread. Focusing a tab sets selectedTab and
 * swaps the grid's data to that bucket, and the grid's key listener sends focus back to that tab.
 * A click opens the detail screen, and a long press confirms, deletes the record and reloads
 * everything.
 */
package com.lanvelor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;

import app.core.history.HistoryManager;

import io.reactivex.ObservableEmitter;

import com.lanvelor.R;
import com.lanvelor.adapter.NewHistoryAdapter;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.DramaInfoConverter;
import com.lanvelor.view.TvRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewHistoryActivity extends BaseActivity implements View.OnFocusChangeListener {

    private TvRecyclerView dramaRecycler;
    private TextView allTab;
    private TextView todayTab;
    private TextView yesterdayTab;
    private TextView earlierTab;
    private NewHistoryAdapter historyAdapter;
    /**
     * Receives every record on each load and is emptied before the reload that follows a delete;
     * the grid is bound to it only until the first load finishes, after which it shows a
     * groupedHistory bucket instead.
     */
    private List<DramaHistory> historyList = new ArrayList<>();
    /**
     * Replaced by queryAndGroupHistory with a map it has filled off the main thread, and read on
     * the main thread by onHistoryLoaded and onFocusChange; bucket 0 is the same list object
     * HistoryManager returned, not a copy.
     */
    private volatile Map<Integer, List<DramaHistory>> groupedHistory = new HashMap<>();
    /**
     * Index of the focused tab and so of the bucket shown: 0 all, 1 today, 2 yesterday, 3 earlier;
     * it stays 0 until a tab gains focus.
     */
    private int selectedTab = 0;

    /**
     * Holds the latest load so onDestroy can dispose it if the screen goes away before the history
     * arrives; each loadHistory call overwrites it.
     */
    private io.reactivex.disposables.Disposable loadSubscription;

    private void loadHistory() {
        showLoadingDialog();
        // The emitter work runs on an io thread, so the storage read and the grouping stay off the
        // UI thread, and the single emitted list is delivered on the main thread, where views may
        // be touched.
        loadSubscription = io.reactivex.Observable.<List<DramaHistory>>create(emitter -> queryAndGroupHistory(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> onHistoryLoaded(list));
    }

    private void initRecyclerView() {
        dramaRecycler = findViewById(R.id.vod_more_rv);
        dramaRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        dramaRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Every cell gets the dp_10 dimension below it and to its right, which spaces both
                // the five columns and the rows.
                outRect.bottom = (int) getResources().getDimension(R.dimen.dp_10);
                outRect.right = (int) getResources().getDimension(R.dimen.dp_10);
            }
        });
        dramaRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public void onScrolled(int orientation) {}

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                // Only presses are handled; releases and every other key return false, so the
                // default focus search and key handling still run.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        logger.debug("1111111111111"+dramaRecycler.isAtRowStart());
                        // At the first cell of a row, left would leave the grid, so focus goes to
                        // the tab matching selectedTab instead of whatever view lies to the left;
                        // the press is consumed even if selectedTab matched none of the four.
                        if(dramaRecycler.isAtRowStart()){
                            if (selectedTab == 0){
                                allTab.requestFocus();
                            }else if (selectedTab == 1){
                                todayTab.requestFocus();
                            }else if (selectedTab == 2){
                                yesterdayTab.requestFocus();
                            }else if (selectedTab == 3){
                                earlierTab.requestFocus();
                            }
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // back moves focus to the selected tab
                        if (selectedTab == 0){
                            allTab.requestFocus();
                        }else if (selectedTab == 1){
                            todayTab.requestFocus();
                        }else if (selectedTab == 2){
                            yesterdayTab.requestFocus();
                        }else if (selectedTab == 3){
                            earlierTab.requestFocus();
                        }

                        // Returning true reports the press as handled, so from inside the grid
                        // back only moves focus to the tab.
                        return true;
                    }

                }
                return false;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }
        });
        historyAdapter = new NewHistoryAdapter();
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The history record is converted to the NewDramaInfo the detail screen expects,
                // and both it and its content id, made a string by concatenation, go in as extras.
                DramaHistory item = historyAdapter.getItem(position);
                NewDramaInfo dramaInfo = DramaInfoConverter.fromHistory(item, null);
                Intent intent = new Intent();
                intent.setClass(NewHistoryActivity.this.getApplicationContext(), NewFilmDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("contentId", dramaInfo.getContentId() + "");
                startActivity(intent);
            }
        });
        historyAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A missing item leaves the long press unhandled; otherwise the confirm dialog
                // opens and the press is reported as handled.
                if (historyAdapter.getItem(position) == null) return false;
                showDeleteDialog(historyAdapter.getItem(position));
                return true;
            }
        });
        // The grid starts on historyList, which is empty until the first load finishes.
        historyAdapter.setNewData(historyList);
        dramaRecycler.setAdapter(historyAdapter);
    }

    private void initTabs() {
        allTab = findViewById(R.id.all_tab);
        todayTab = findViewById(R.id.today_tab);
        yesterdayTab = findViewById(R.id.yesterday_tab);
        earlierTab = findViewById(R.id.earlier_tab);

        // All four tabs share this activity's onFocusChange, so moving focus between them is what
        // switches the filter; no click handling is set on them.
        allTab.setOnFocusChangeListener(this);
        todayTab.setOnFocusChangeListener(this);
        yesterdayTab.setOnFocusChangeListener(this);
        earlierTab.setOnFocusChangeListener(this);

    }

    private void initViews() {
        initTabs();
        initRecyclerView();
        RelativeLayout cn = findViewById(R.id.rl_content);
    }

    // groups: 0 all, 1 today, 2 yesterday, 3 earlier or undated
    private void queryAndGroupHistory(ObservableEmitter<List<DramaHistory>> emitter) {
        // Bucket 0 is this list itself, and the other three receive references to its records, so
        // every record appears in bucket 0 and in exactly one dated bucket.
        List<DramaHistory> allHistory = HistoryManager.getInstance().getAll();
        // The buckets are filled in a fresh map, which replaces the shown one only once complete,
        // so the main thread never sees a bucket while it grows; a reload never doubles entries.
        Map<Integer, List<DramaHistory>> groupedHistory = new HashMap<>();
        groupedHistory.put(0, allHistory);
        groupedHistory.put(1, new ArrayList<>());
        groupedHistory.put(2, new ArrayList<>());
        groupedHistory.put(3, new ArrayList<>());

        // Both day strings use the yyyy-MM-dd pattern in the default locale, and yesterday comes
        // from a Calendar moved back one day, so it stays correct across month and year
        // boundaries.
        String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();
        String yesterdayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(yesterday);

        for (DramaHistory h : allHistory){
            String dateStr = h.getDate();
            // A null or empty date cannot be matched to a day, so the record goes to bucket 3 with
            // the older ones.
            if (TextUtils.isEmpty(dateStr)){
                List<DramaHistory> list = groupedHistory.get(3);
                list.add(h);
                groupedHistory.put(3, list);
                continue;
            }
            // A prefix test lets a date that carries a time after the day still match; a date
            // written in any other form matches neither day and falls to bucket 3.
            if (dateStr.startsWith(todayStr)){
                List<DramaHistory> list = groupedHistory.get(1);
                list.add(h);
                groupedHistory.put(1, list);
            }else if (dateStr.startsWith(yesterdayStr)){
                List<DramaHistory> list = groupedHistory.get(2);
                list.add(h);
                groupedHistory.put(2, list);
            }else {
                List<DramaHistory> list = groupedHistory.get(3);
                list.add(h);
                groupedHistory.put(3, list);
            }
        }
        // The field is written before onNext, so onHistoryLoaded, which runs after the emission,
        // reads this new map.
        this.groupedHistory = groupedHistory;

        emitter.onNext(allHistory);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread after each load: it hides the loading view, appends the records to
     * historyList and shows only the selected tab's bucket, so a reload keeps the user on the same
     * tab.
     */
    private void onHistoryLoaded(List result) {
        dismissLoadingDialog();
        historyList.addAll(result);
        historyAdapter.setNewData(groupedHistory.get(selectedTab));
    }

    private void removeHistoryItem(DramaHistory item, DialogInterface dialog, int which) {
        // The record is removed from storage by its drama id, and historyList is emptied so the
        // reload does not append to the old records; loadHistory rebuilds every bucket from
        // storage.
        HistoryManager.getInstance().delete(item.getDramaid());
        historyList.clear();
        loadHistory();
        dialog.dismiss();
    }

    /**
     * Clears the selected state of all four tabs so that only the newly focused one is marked.
     */
    private void clearTabSelection() {
        allTab.setSelected(false);
        todayTab.setSelected(false);
        yesterdayTab.setSelected(false);
        earlierTab.setSelected(false);
    }

    private void showDeleteDialog(DramaHistory item) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.history_delete_tip));
        // Only the positive button deletes; the negative one just closes the dialog.
        builder.setPositiveButton(getString(R.string.dialog_delete_title), (dialog, which) -> removeHistoryItem(item, dialog, which));
        builder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_history);
        initViews();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending delivery to onHistoryLoaded after the views are gone.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing, so the last focused tab's filter stays on screen until
        // another tab gains focus.
        if (hasFocus){
            switch (v.getId()) {
                case R.id.all_tab:
                    selectedTab = 0;
                    break;
                case R.id.today_tab:
                    selectedTab = 1;
                    break;
                case R.id.yesterday_tab:
                    selectedTab = 2;
                    break;
                case R.id.earlier_tab:
                    selectedTab = 3;
                    break;
                // A view with another id leaves selectedTab as it was but is still marked selected
                // below.
                default:
                    break;
            }

            clearTabSelection();
            v.setSelected(true);

            // Before the first load the field still holds the initial empty map, so the bucket is
            // missing; an empty list is stored so the adapter gets an empty grid rather than null.
            if (groupedHistory.get(selectedTab) == null){
                groupedHistory.put(selectedTab, new ArrayList<>());
            }
            historyAdapter.setNewData(groupedHistory.get(selectedTab));
        }
    }
}
