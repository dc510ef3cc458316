/*
 * Shows the dramas of one operation tag, taken from the launching intent, in a paged grid, and
 * appends each 60-item page as focus nears the end of what is loaded. onCreate picks four or six
 * columns by cpid, wires the focus listener that drives prefetching and the page indicator, and
 * requests the first page. loadDramaList then uses loading and lastPage to skip overlapping
 * requests and to stop once the server reports no further page.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemClickListener;
import app.callback.TypedCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaGridAdapter;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.util.HttpClient;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class MoreVodActivity extends BaseActivity {

    private CentreTvRecyclerView gridView;
    private DramaGridAdapter gridAdapter;

    private LinearLayout contentLayout;
    private TextView pageIndicator;

    private int cpId;

    private int pageNo = 1;

    /**
     * Set while a request is out, so that focus moving on inside the prefetch window asks for the
     * next page only once.
     */
    private boolean loading;

    /**
     * Latest page received; its hasNext flag ends paging.
     */
    private LoadMoreVodBean lastPage;

    private int totalCount;

    private void loadDramaList(){
        // Every parameter except pageNo comes from the intent, so each request continues the same
        // query.
        if (loading||lastPage!=null&&!lastPage.isHasNext()){
            return;
        }
        loading = true;
        showLoadingDialog();
        HashMap<String,String> hm = new HashMap<>();
        // Read from the intent on every request; 0 if the extra is absent.
        int operationId = getIntent().getIntExtra("operationTagId",0);
        logger.debug("---------------cpid="+cpId);
        hm.put("operationTagIds", "" + operationId);
        hm.put("pageNo",""+pageNo);
        hm.put("pageSize","60");
        HttpClient.request("video/api/getDramaList",
                hm,
                new TypedCallback<LoadMoreVodBean>() {
                    @Override
                    public void onError(String msg) {
                        // Cleared on failure so the next focus move inside the window can retry
                        // the same page.
                        loading = false;
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResult(LoadMoreVodBean data) {
                        loading = false;
                        lastPage = data;
                        totalCount = data.getItemCount();
                        // Every page, the first included, is appended.
                        gridAdapter.addItems(data.getItems());
                        pageNo++;
                        dismissLoadingDialog();
                        contentLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_vod);
        contentLayout = findViewById(R.id.content_layout);
        pageIndicator = findViewById(R.id.page_indicator);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        gridView = findViewById(R.id.grid_view);
        gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.top = (int) getResources().getDimension(R.dimen.space_6);
                outRect.bottom = (int) getResources().getDimension(R.dimen.space_6);
                outRect.right = (int) getResources().getDimension(R.dimen.space_6);
                outRect.left =(int) getResources().getDimension(R.dimen.space_6);
            }
        });
        cpId = getIntent().getIntExtra("cpid",0);

        // These two provider ids get four columns instead of six; the same test picks the prefetch
        // window below.
        if (cpId==227||cpId==147){
            gridView.setLayoutManager(new GridLayoutManager(activity,4));
        }else {
            gridView.setLayoutManager(new GridLayoutManager(activity,6));
        }
        String title = getIntent().getStringExtra("title");
        gridAdapter = new DramaGridAdapter(cpId,title,activity);
        gridAdapter.setFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Prefetch the next page when focus nears the end of the loaded items
                if (cpId==227||cpId==147) {
                    // With four columns and 60 items loaded, positions 52 to 56 request the next
                    // page.
                    if (position>=gridAdapter.getItemCount()-8 &&position<=gridAdapter.getItemCount()-4){
                        loadDramaList();
                    }
                }else {
                    // With six columns and 60 items loaded, positions 48 to 54 request the next
                    // page.
                    if (position>= gridAdapter.getItemCount()-12&&position<= gridAdapter.getItemCount()-6){
                        loadDramaList();
                    }
                }
                // Position is shown as received, starting at 0.
                pageIndicator.setText(position + "/" + totalCount);
            }
        });
        gridView.setAdapter(gridAdapter);

        loadDramaList();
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
