/*
 * Lets the user narrow a drama list with four filter rows (premiered, country, genres and
 * features), chosen one after another, and shows the matching dramas in a six-column grid that
 * loads more pages as focus nears its end. loadFilterData fills the four rows and then requests
 * the first unfiltered page. Each step down, by DPAD_DOWN or a selection callback, appends the
 * chosen item to selectedItems, hides that row, moves focus to the next row and reloads from page
 * 1, while DPAD_UP undoes the last step. currentLine counts the rows already passed, from 0 to 4,
 * and selectedItems also feeds the title strip that shows the chosen filters.
 */
package com.lanvelor.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;
import app.callback.ItemClickListener;
import app.callback.KeyInterceptListener;
import app.callback.TypedCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaFilterAdapter;
import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.adapter.DramaTitleAdapter;
import com.lanvelor.model.FilterDataBean;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.util.HttpClient;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both key interceptor and selection callback for the four filter rows, so both routes
 * run the same step logic keyed on currentLine.
 */
public class FilterActivity extends BaseActivity implements KeyInterceptListener,IndexCallback {
    private DramaFilterAdapter premieredAdapter;
    private CentreTvRecyclerView premieredRow;

    private DramaFilterAdapter countryAdapter;
    private CentreTvRecyclerView countryRow;

    private DramaFilterAdapter genresAdapter;
    private CentreTvRecyclerView genresRow;

    private DramaFilterAdapter featuresAdapter;

    private CentreTvRecyclerView featuresRow;

    private DramaListAdapter dramaAdapter;

    private CentreTvRecyclerView dramaGrid,selectedView;

    private DramaTitleAdapter titleAdapter;

    /**
     * Chosen filter items in row order: index 0 premiered, 1 country, 2 genres, 3 features. Its
     * size follows currentLine, and loadDramaList sends -1 for any row not yet reached.
     */
    private List<FilterDataBean.DramaDataDTO> selectedItems ;

    private LinearLayout contentLayout;

    private ProgressBar progressBar;

    /**
     * Content provider id from the launching intent, 0 if the extra is absent, sent with every
     * list query.
     */
    private int cpId;

    /**
     * Next page to request; reset to 1 on each filter change and advanced only after an accepted
     * response.
     */
    private int pageNo = 1;

    /**
     * Set while a request is out, so that focus moving on inside the prefetch window asks for the
     * next page only once.
     */
    private boolean loading;

    /**
     * Counts the requests made. Only the response to the latest is shown, so a page asked for
     * under the filters before a change does not land in the grid.
     */
    private int requestCount;

    /**
     * Latest accepted page, whose hasNext flag stops further page requests once the query is
     * exhausted.
     */
    private LoadMoreVodBean lastPage;

    /**
     * Total matching items reported by the server, shown in the page indicator.
     */
    private int totalCount;

    /**
     * Number of filter rows already confirmed: 0 means the premiered row has focus, and 4 means
     * all four are chosen and focus is in the grid.
     */
    private int currentLine;

    private TextView pageIndicator;


    private void loadDramaList(){
        // The "no more pages" and "already loading" checks are skipped for page 1, so a filter
        // change always fetches fresh results even if the previous query was exhausted or a later
        // page of it is still on its way.
        if (pageNo!=1&&(loading||lastPage!=null&&!lastPage.isHasNext())){
            return;
        }
        loading = true;
        // Captured per request so the callbacks can tell whether a newer request has superseded
        // this one.
        final int request = ++requestCount;
        showLoadingDialog();
        HashMap<String,String> hm = new HashMap<>();
        // Rows not yet confirmed go out as -1. For example, after premiered and country are chosen
        // the list holds two items, so genres and features are both sent as -1.
        hm.put("premiered",selectedItems.size()>0?""+selectedItems.get(0).getMcode():"-1");
        hm.put("country",selectedItems.size()>1?""+selectedItems.get(1).getMcode():"-1");
        hm.put("genres",selectedItems.size()>2?""+selectedItems.get(2).getMcode():"-1");
        hm.put("features",selectedItems.size()>3?""+selectedItems.get(3).getMcode():"-1");
        hm.put("cpid",""+cpId);
        hm.put("pageNo",""+pageNo);
        // Sixty items per page, which is what the grid's prefetch window is measured against.
        hm.put("pageSize","60");
        HttpClient.request("video/api/queryDramaList",
                hm,
                new TypedCallback<LoadMoreVodBean>() {
                    @Override
                    public void onError(String msg) {
                        // A stale failure leaves the flag alone, since the flag now belongs to the
                        // newer request, and clearing it would let a duplicate request start while
                        // that one is still out.
                        if (request == requestCount) {
                            loading = false;
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResult(LoadMoreVodBean data) {
                        // Drops responses to superseded requests, so results for old filters never
                        // reach the grid.
                        if (request != requestCount) {
                            return;
                        }
                        loading = false;
                        lastPage = data;
                        totalCount = data.getItemCount();
                        // Page 1 replaces the grid contents because the filters changed; later
                        // pages are appended.
                        if (pageNo == 1) {
                            dramaAdapter.setNewData(data.getItems());
                            // With all four filters chosen, focus has gone to the grid, so the
                            // indicator shows a position; otherwise it shows only the count.
                            if (currentLine==4){
                                pageIndicator.setText("1/" + totalCount);
                            }else {
                                pageIndicator.setText( "" + totalCount);
                            }

                        } else {
                            dramaAdapter.addItems(data.getItems());
                        }
                        contentLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Advanced only here, so a failed request asks for the same page again
                        // next time.
                        pageNo++;
                        dismissLoadingDialog();
                    }
                });
    }

    private void loadFilterData(){
        showLoadingDialog();
        HttpClient.request("video/api/getDramaData",
                null,
                new TypedCallback<List<FilterDataBean>>() {
                    @Override
                    public void onError(String msg) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResult(List<FilterDataBean> data) {
                        dismissLoadingDialog();
                        // The response is read by position: entries 0 to 3 feed the premiered,
                        // country, genres and features rows, so at least four entries are
                        // expected.
                        premieredAdapter.setData(data.get(0).getDramaData());
                        countryAdapter.setData(data.get(1).getDramaData());
                        genresAdapter.setData(data.get(2).getDramaData());
                        featuresAdapter.setData(data.get(3).getDramaData());
                        // Posted so the row's first child has been laid out before it takes focus.
                        premieredRow.post(new Runnable() {
                            @Override
                            public void run() {
                                premieredRow.getChildAt(0).requestFocus();
                            }
                        });
                        // The first list load runs with selectedItems empty, so all four filters
                        // go out as -1.
                        loadDramaList();
                    }
                });
    }

    @Override
    public void onScrolled(int dx) {

    }

    /**
     * Selection callback from the four filter adapters. The line argument is not read; currentLine
     * decides which row is confirmed, in the same steps as DPAD_DOWN in handleKeyDown.
     */
    @Override
    public void onSelected(int line) {
        if (currentLine ==0){
            // Inserting at index currentLine relies on the list already holding one item per row
            // passed, so each index matches its row.
            selectedItems.add(0, premieredAdapter.getSelectedDrama());
            premieredRow.setVisibility(View.GONE);
            // The next row keeps its own selected index, so focus returns to the item picked there
            // before.
            countryRow.getLayoutManager().scrollToPosition(countryAdapter.getSelectedIndex());
            countryRow.getLayoutManager().findViewByPosition(countryAdapter.getSelectedIndex()).requestFocus();

        }else if (currentLine ==1){
            selectedItems.add(1, countryAdapter.getSelectedDrama());
            countryRow.setVisibility(View.GONE);
            genresRow.getLayoutManager().scrollToPosition(genresAdapter.getSelectedIndex());
            genresRow.getLayoutManager().findViewByPosition(genresAdapter.getSelectedIndex()).requestFocus();

        }else if (currentLine ==2){
            selectedItems.add(2,genresAdapter.getSelectedDrama());
            genresRow.setVisibility(View.GONE);
            featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
            featuresRow.getLayoutManager().findViewByPosition(featuresAdapter.getSelectedIndex()).requestFocus();

        }else if (currentLine ==3){
            selectedItems.add(3, featuresAdapter.getSelectedDrama());
            featuresRow.setVisibility(View.GONE);
            // With no results the grid takes the focus itself, so UP still leads back to the row.
            dramaGrid.requestFocus();

        }
        // Every confirmed row changes the query, so the title strip is refreshed and the list
        // restarts from page 1.
        currentLine +=1;
        titleAdapter.notifyDataSetChanged();
        pageNo = 1;
        loadDramaList();
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() ==KeyEvent.KEYCODE_DPAD_DOWN){
            if (currentLine ==0){
                selectedItems.add(0, premieredAdapter.getSelectedDrama());
                premieredRow.setVisibility(View.GONE);
                countryRow.getLayoutManager().scrollToPosition(countryAdapter.getSelectedIndex());
                countryRow.getLayoutManager().findViewByPosition(countryAdapter.getSelectedIndex()).requestFocus();

            }else if (currentLine ==1){
                selectedItems.add(1, countryAdapter.getSelectedDrama());
                countryRow.setVisibility(View.GONE);
                genresRow.getLayoutManager().scrollToPosition(genresAdapter.getSelectedIndex());
                genresRow.getLayoutManager().findViewByPosition(genresAdapter.getSelectedIndex()).requestFocus();

            }else if (currentLine ==2){
                selectedItems.add(2,genresAdapter.getSelectedDrama());
                genresRow.setVisibility(View.GONE);
                featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
                featuresRow.getLayoutManager().findViewByPosition(featuresAdapter.getSelectedIndex()).requestFocus();

            }else if (currentLine ==3){
                selectedItems.add(3, featuresAdapter.getSelectedDrama());
                featuresRow.setVisibility(View.GONE);
                dramaGrid.requestFocus();

            }else {
                return false;
            }
            currentLine +=1;
            titleAdapter.notifyDataSetChanged();
            pageNo = 1;
            loadDramaList();
            return true;
        }else if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() ==KeyEvent.KEYCODE_DPAD_UP){
            logger.debug("111111111111111  curLineIndex="+currentLine);
            if (currentLine ==0){
                return true;
            }else if (currentLine ==1){
                // Removes the item confirmed for the row being reopened, so the query falls back
                // to -1 for that row.
                selectedItems.remove(premieredAdapter.getSelectedDrama());
                premieredRow.setVisibility(View.VISIBLE);
                premieredRow.getLayoutManager().scrollToPosition(premieredAdapter.getSelectedIndex());
                // The row was GONE, so the focus request is posted to run after it has been laid
                // out again, and the scroll is repeated there before the child is looked up.
                premieredRow.post(new Runnable() {
                    @Override
                    public void run() {
                        premieredRow.getLayoutManager().scrollToPosition(premieredAdapter.getSelectedIndex());
                        premieredRow.getLayoutManager().findViewByPosition(premieredAdapter.getSelectedIndex()).requestFocus();

                    }
                });
                titleAdapter.notifyDataSetChanged();
                pageNo = 1;
                loadDramaList();
            }else if (currentLine ==2){
                selectedItems.remove(countryAdapter.getSelectedDrama());
                countryRow.setVisibility(View.VISIBLE);
                countryRow.getLayoutManager().scrollToPosition(countryAdapter.getSelectedIndex());
                countryRow.post(new Runnable() {
                    @Override
                    public void run() {
                        countryRow.getLayoutManager().scrollToPosition(countryAdapter.getSelectedIndex());
                        countryRow.getLayoutManager().findViewByPosition(countryAdapter.getSelectedIndex()).requestFocus();

                    }
                });
                titleAdapter.notifyDataSetChanged();
                pageNo = 1;
                loadDramaList();
            }else if (currentLine ==3){
                selectedItems.remove(genresAdapter.getSelectedDrama());
                genresRow.setVisibility(View.VISIBLE);
                genresRow.getLayoutManager().scrollToPosition(genresAdapter.getSelectedIndex());
                genresRow.post(new Runnable() {
                    @Override
                    public void run() {
                        genresRow.getLayoutManager().scrollToPosition(genresAdapter.getSelectedIndex());
                        genresRow.getLayoutManager().findViewByPosition(genresAdapter.getSelectedIndex()).requestFocus();

                    }
                });
                titleAdapter.notifyDataSetChanged();
                pageNo = 1;
                loadDramaList();
            }else if (currentLine ==4){
                selectedItems.remove(featuresAdapter.getSelectedDrama());
                featuresRow.setVisibility(View.VISIBLE);
                featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
                featuresRow.post(new Runnable() {
                    @Override
                    public void run() {
                        featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
                        featuresRow.getLayoutManager().findViewByPosition(featuresAdapter.getSelectedIndex()).requestFocus();

                    }
                });
            }
            currentLine -=1;

            return true;
        }

        return false;
    }

    /**
     * Key-up events are never consumed here.
     */
    @Override
    public boolean handleKeyUp(KeyEvent event) {
        return false;
    }

    /**
     * Binds the views and gives each filter row its own adapter, with this activity as both
     * selection callback and key interceptor. It then sets up the grid and its prefetching, and
     * finally starts loadFilterData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        cpId =getIntent().getIntExtra("cpid",0);
        selectedView = findViewById(R.id.selected_view);
        premieredRow = findViewById(R.id.premiered_row);
        countryRow = findViewById(R.id.country_row);
        genresRow = findViewById(R.id.genres_row);
        featuresRow = findViewById(R.id.features_row);
        dramaGrid = findViewById(R.id.drama_grid);
        contentLayout = findViewById(R.id.content_layout);
        pageIndicator = findViewById(R.id.page_indicator);
        progressBar = findViewById(R.id.progress_bar);

        premieredAdapter = new DramaFilterAdapter();
        premieredAdapter.setSelectionListener(this);
        countryAdapter = new DramaFilterAdapter();
        countryAdapter.setSelectionListener(this);
        genresAdapter = new DramaFilterAdapter();
        genresAdapter.setSelectionListener(this);
        featuresAdapter = new DramaFilterAdapter();
        featuresAdapter.setSelectionListener(this);


        // The title strip scrolls only horizontally.
        selectedView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Each filter row is a single horizontal line that never scrolls vertically.
        premieredRow.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        countryRow.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        genresRow.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        featuresRow.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Created before titleAdapter.setData below, which is handed this same list.
        selectedItems = new ArrayList<>();
        premieredRow.setAdapter(premieredAdapter);
        countryRow.setAdapter(countryAdapter);
        genresRow.setAdapter(genresAdapter);
        featuresRow.setAdapter(featuresAdapter);
        premieredRow.setOnInterceptListener(this);
        countryRow.setOnInterceptListener(this);
        genresRow.setOnInterceptListener(this);
        featuresRow.setOnInterceptListener(this);
        titleAdapter = new DramaTitleAdapter();
        // Every later change to selectedItems is followed by notifyDataSetChanged on this adapter.
        titleAdapter.setData(selectedItems);
        selectedView.setAdapter(titleAdapter);

        dramaGrid.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public void onScrolled(int dx) {

            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() ==KeyEvent.KEYCODE_DPAD_UP){
                    // Only leave the grid when focus is in its first row
                    if (dramaGrid.getCurFocusViewIndex()<6){
                        // Indices 0 to 5 are the top row of the six-column grid. This undoes the
                        // features choice and reopens that row. Unlike the line-4 branch of
                        // handleKeyDown, it also refreshes the title strip and reloads page 1.
                        currentLine -=1;
                        selectedItems.remove(featuresAdapter.getSelectedDrama());
                        titleAdapter.notifyDataSetChanged();
                        featuresRow.setVisibility(View.VISIBLE);
                        featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
                        featuresRow.post(new Runnable() {
                            @Override
                            public void run() {
                                featuresRow.getLayoutManager().scrollToPosition(featuresAdapter.getSelectedIndex());
                                featuresRow.getLayoutManager().findViewByPosition(featuresAdapter.getSelectedIndex()).requestFocus();

                            }
                        });
                        pageNo = 1;
                        loadDramaList();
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
        // Six columns, matching the first-row test in the grid's UP handler and the size of the
        // prefetch window.
        dramaGrid.setLayoutManager(new GridLayoutManager(activity,6));
        dramaGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // space_6 goes on all four sides, so neighbouring cards end up twice that apart.
                outRect.top = (int) getResources().getDimension(R.dimen.space_6);
                outRect.bottom = (int) getResources().getDimension(R.dimen.space_6);
                outRect.right = (int) getResources().getDimension(R.dimen.space_6);
                outRect.left =(int) getResources().getDimension(R.dimen.space_6);
            }
        });
        dramaAdapter = new DramaListAdapter(activity,0);
        // Called with the adapter position of the item that takes focus.
        dramaAdapter.setFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Prefetch the next page when focus nears the end of the loaded items
                if (position>= dramaAdapter.getItemCount()-12&&position<= dramaAdapter.getItemCount()-6) {
                    // With 60 items loaded the window covers positions 48 to 54. The loading flag
                    // keeps repeated focus moves inside it to one request, and lastPage stops it
                    // once the query is exhausted.
                    loadDramaList();
                }
                // Position is 0-based, so the first item shows as 1/total.
                pageIndicator.setText((position+1) + "/" + totalCount);
            }
        });
        dramaGrid.setAdapter(dramaAdapter);

        loadFilterData();
    }

    /**
     * BACK finishes the activity, and the event is still passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug( "MovreVodeActivity onKeyDown=keyCode=" + keyCode);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
