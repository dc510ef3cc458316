/*
 * Searches dramas by keyword and shows the results as a row of tags above a five-column grid. A
 * SearchVodEvent resets paging and starts searchDramas, which requests the first page from the
 * server, fills the tag row and shows the first tag's dramas. Focusing a different tag replaces
 * the grid's data with that tag's dramas. Key listeners on both lists move focus between the tag
 * row and the grid's first row, and they close the screen on back. A voice query passed with the
 * launching intent is handed to the search view when the screen opens.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;
import app.callback.TypedCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.NewDramaInfoAdapter;
import com.lanvelor.adapter.SearchTagAdapter;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.SearchDataBean;
import com.lanvelor.model.SearchVodEvent;
import com.lanvelor.util.HttpClient;
import com.lanvelor.view.CentreTvRecyclerView;
import com.lanvelor.view.SearchVodView;
import com.lanvelor.view.TvRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSearchActivity extends BaseActivity {

    private TvRecyclerView searchGroupRecycler;
    private CentreTvRecyclerView dramaGrid;
    private SearchVodView searchView;
    private LinearLayout loadingView;
    private SearchTagAdapter groupAdapter;
    private NewDramaInfoAdapter dramaAdapter;

    /**
     * The page requested next; it is reset to 1 for each new keyword and advanced after each page
     * whose first tag returns dramas.
     */
    private int pageNo = 1;
    /**
     * Set when the first tag has no dramas or fewer than 20; the event handler does not reset it,
     * so it stays set for later keywords.
     */
    private boolean reachedEnd;
    private String keyword = "";
    /**
     * Grid data for the first tag of the latest search; each result clears and refills it in
     * place.
     */
    private List<NewDramaInfo> dramaList = new ArrayList<>();

    private void initRecyclers() {
        searchGroupRecycler = findViewById(R.id.selector_year);
        // The tag row is a horizontal list whose layout manager reports no vertical scrolling.
        searchGroupRecycler.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        searchGroupRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (dramaGrid.getVisibility() == View.VISIBLE){
                            // Down moves into the grid's first cell; it only runs while the grid
                            // is visible, and only once layout has made a view for position 0,
                            // which a tag's new dramas do not have yet.
                            View first = dramaGrid.getLayoutManager().findViewByPosition(0);
                            if (first != null) {
                                first.requestFocus();
                            }
                            // The tag adapter is refreshed as focus leaves the row, and the press
                            // is consumed even when no first cell was found.
                            groupAdapter.notifyDataSetChanged();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Back from the tag row closes the search screen.
                        NewSearchActivity.this.finish();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int orientation) {}

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }
        });
        groupAdapter = new SearchTagAdapter(new SearchTagAdapter.OnTagFocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int position, List<NewDramaInfo> dramas) {
                // Each focused tag swaps the grid to that tag's dramas, and an empty tag hides the
                // grid, which also keeps the down key from entering it.
                if (dramas.size() > 0){
                    dramaGrid.setVisibility(View.VISIBLE);
                }else {
                    dramaGrid.setVisibility(View.GONE);
                }
                dramaAdapter.setNewData(dramas);
            }
        });
        searchGroupRecycler.setAdapter(groupAdapter);
        dramaGrid = findViewById(R.id.vod_more_rv);
        dramaGrid.setIntercept(false);
        // Five columns per row, which is why the up handler treats indices 0 to 4 as the first
        // row; the grid does not scroll sideways.
        dramaGrid.setLayoutManager(new GridLayoutManager(this, 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        dramaGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.bottom = (int) getResources().getDimension(R.dimen.dp_10);
                outRect.right = (int) getResources().getDimension(R.dimen.dp_10);
            }
        });

        dramaGrid.setOnInterceptListener(new KeyInterceptListener() {

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // only the first grid row moves focus up to the selected group
                        if(dramaGrid.getCurFocusViewIndex() < 5){
                            searchGroupRecycler.getLayoutManager().findViewByPosition(groupAdapter.getSelectedPosition()).requestFocus();
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        NewSearchActivity.this.finish();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int orientation) {}

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }
        });
        dramaAdapter = new NewDramaInfoAdapter();
        dramaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked NewDramaInfo is passed whole to the detail screen with its content
                // id as a string, and the intent is started from the activity field.
                NewDramaInfo item = dramaAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(NewSearchActivity.this.activity, NewFilmDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", item);
                intent.putExtra("contentId", item.getContentId()+"");
                NewSearchActivity.this.activity.startActivity(intent);
            }
        });
        dramaAdapter.setNewData(dramaList);
        dramaGrid.setAdapter(dramaAdapter);
    }

    private void initViews() {
        initRecyclers();
        searchView = findViewById(R.id.sv_result);
        loadingView = findViewById(R.id.ll_loading);
        RelativeLayout cn = findViewById(R.id.rl_content);
        // Runs after every view has been found, so a voice query from the launching intent can be
        // placed in the search view at once; an empty or missing extra leaves it alone.
        applyVoiceSearch(getIntent().getStringExtra("voice_search_content"));
    }

    private void searchDramas(int type){
        showLoadingDialog();
        HashMap<String,String> params = new HashMap<String,String>();
        // The keyword is sent as englishName together with the page number and a page size of 50.
        params.put("englishName",keyword);
        params.put("pageNo",pageNo+"");
        params.put("pageSize","50");
        HttpClient.request("video/api/searchDramaListV2", params, new TypedCallback<List<SearchDataBean>>() {
            @Override
            public void onError(String msg) {
                dismissLoadingDialog();
                // On error both the tags and the grid are hidden, so no earlier results stay on
                // screen.
                searchGroupRecycler.setVisibility(View.GONE);
                dramaGrid.setVisibility(View.GONE);
            }

            @Override
            public void onResult(List<SearchDataBean> data) {
                dismissLoadingDialog();
                if (data != null && data.size() > 0){
                    // Tags are replaced before the grid, so the row shows the new keyword's tags
                    // even when the first tag has no dramas.
                    groupAdapter.setData(data);
                    searchGroupRecycler.setVisibility(View.VISIBLE);
                    List<NewDramaInfo> dramaVo = data.get(0).getDramaVo();

                    if (dramaVo ==null || dramaVo.size() == 0){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                        reachedEnd = true;
                        // The previous keyword's dramas are not shown under the new tags.
                        dramaGrid.setVisibility(View.GONE);
                        return;
                    }
                    // Fewer than 20 dramas in the first tag marks the end of results, while the
                    // page number still advances.
                    if (dramaVo.size()<20){
                        reachedEnd = true;
                    }
                    pageNo ++;
                    // The held list is emptied and refilled in place, so the adapter gets the same
                    // list object holding only the new dramas.
                    dramaList.clear();
                    dramaList.addAll(dramaVo);
                    dramaAdapter.setNewData(dramaList);
                    if(dramaList.size() > 0){
                        dramaGrid.setVisibility(View.VISIBLE);
                        // A positive event type moves focus into the grid after a 500 ms delay,
                        // which gives layout time to create the view for position 0.
                        if (type > 0){
                            dramaGrid.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dramaGrid.getLayoutManager().findViewByPosition(0).requestFocus();
                                }
                            },500);
                        }
                    }else {
                        dramaGrid.setVisibility(View.GONE);
                    }

                }else {
                    // A null or empty result hides both the tag row and the grid.
                    searchGroupRecycler.setVisibility(View.GONE);
                    dramaGrid.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        // Progress on this screen is the inline ll_loading view, shown and hidden by its
        // visibility.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingDialog() {
        loadingView.setVisibility(View.VISIBLE);
    }


    /**
     * Only non-empty text replaces the search view's query.
     */
    public void applyVoiceSearch(String content) {
        if (!TextUtils.isEmpty(content)) {
            searchView.setQuery(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        initViews();
    }

    private io.reactivex.disposables.Disposable searchSubscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchSubscription != null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
            searchSubscription = null;
        }
    }

    /**
     * Delivered on the main thread, so the search can touch views directly; each event starts over
     * from page 1 with an empty list and then searches with the event's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchVodEvent event) {
        keyword = event.keyWord;
        logger.info("key="+keyword);
        pageNo = 1;
        dramaList.clear();
        searchDramas(event.getType());
    }

}
