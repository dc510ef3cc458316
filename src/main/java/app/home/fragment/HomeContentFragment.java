/*
 * Builds a provider's home page as a vertical stack of virtual-layout sections from one
 * `getFilterDetail` request, sent with the fragment's `cpid` argument. `onCreateView` sets up the
 * list and its key interception, then calls `loadWhenVisible`, which starts `loadData` only when
 * the view exists, the page is visible and nothing is loaded yet. The reply builds the sections in
 * a fixed order: an optional two-column card row, a four-column grid, a six-column filter row,
 * then a header and a grid for each tagged group. Key handling passes up-at-top and back keys to
 * the listener given through `setExtraKeyListener`, and scrolling shows or hides the host
 * activity's header.
 */
package app.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyInterceptListener;
import app.callback.TypedCallback;

import com.lanvelor.R;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.adapter.NewDramaDelegateAdapter;
import com.lanvelor.adapter.LocalizedTextAdapter;
import com.lanvelor.adapter.DramaCardAdapter;
import com.lanvelor.adapter.VodCategoryAdapter;
import com.lanvelor.adapter.NewDramaAdapter;
import com.lanvelor.adapter.MultiTypeDramaAdapter;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.HttpClient;
import com.lanvelor.view.CentreTvRecyclerView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomeContentFragment extends BaseFragment {

    /**
     * The list that every section goes into; its move index is 5 from `initRecyclerView` and
     * becomes 8 when a reply has no first dramas.
     */
    private CentreTvRecyclerView contentList;
    private DelegateAdapter delegateAdapter;
    /**
     * Sections in display order, appended by the add methods and passed to `delegateAdapter` in a
     * single `setAdapters` call once a reply is fully built.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private LinearLayout loadingView;
    private boolean viewCreated;
    /**
     * Set to true before the request is sent, so a second visibility call during loading sends no
     * duplicate request.
     */
    public boolean dataLoaded;
    private int cpId;
    /**
     * Scroll position bound used by `onScrolled` to show or hide the header; 5 by default, and 8
     * once a reply without first dramas has arrived.
     */
    private int firstRowCount=5;


    /**
     * Adds the six-column category row, editing the passed list in place. Example: a server list
     * [A, B, C] becomes [filter, B, C] for cpId 20 and [filter, A, B, C] for cpId 135.
     */
    private void addFilterGrid(List<NewVodCateInfo> filterInfos) {
        GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(6);
        gridLayoutHelper_Grid.setGap((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setWeights(new float[]{16.6f, 16.6f, 16.6f, 16.6f, 16.6f, 16.6f});
        NewVodCateInfo newVodCateInfo = new NewVodCateInfo();
        newVodCateInfo.setName(getString(R.string.filter));
        newVodCateInfo.setOperationTagTitle(getString(R.string.filter));
        // When cpId is not 135 the first server filter entry is dropped; either way the synthetic
        // "filter" entry ends up at index 0. An empty list keeps nothing to drop.
        if(cpId!=135 && filterInfos.size() > 0){
            filterInfos.remove(0);
        }

        filterInfos.add(0,newVodCateInfo);

        VodCategoryAdapter categoryAdapter = new VodCategoryAdapter(getContext(),cpId,gridLayoutHelper_Grid,filterInfos);
        adapters.add(categoryAdapter);
    }

    /**
     * Four equal columns, separated by the horizontal item space, with the vertical item space as
     * bottom margin.
     */
    private void addLastDramasGrid(List<NewDramaInfo> lastDramas) {
        GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(4);
        gridLayoutHelper_Grid.setMarginBottom((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setGap((int) getResources().getDimension(R.dimen.linear_item_horiSpace));
        gridLayoutHelper_Grid.setWeights(new float[]{25f, 25f, 25f, 25f});
        NewDramaAdapter dramaAdapter = new NewDramaAdapter(getContext(),gridLayoutHelper_Grid,lastDramas);

        adapters.add(dramaAdapter);
    }

    /**
     * Same four-column shape as the last-dramas grid, but it uses the vertical item space as its
     * gap and passes the tag title and id to the adapter; `loadData` uses it only for cpid 227 and
     * 147.
     */
    private void addTaggedDramaGrid(String tagTitle,int tagId,List<NewDramaInfo> dramas) {
        GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(4);
        gridLayoutHelper_Grid.setMarginBottom((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setGap((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setWeights(new float[]{25f, 25f, 25f, 25f});
        MultiTypeDramaAdapter dramaAdapter = new MultiTypeDramaAdapter(getContext(),gridLayoutHelper_Grid,tagTitle,tagId,dramas);

        adapters.add(dramaAdapter);
    }

    /**
     * Six-column grid with the tag title and id, used for every provider other than 227 and 147.
     */
    private void addDramaGrid(String tagTitle,int tagId,List<NewDramaInfo> dramas) {
        GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(6);
        gridLayoutHelper_Grid.setMarginBottom((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setGap((int) getResources().getDimension(R.dimen.linear_item_horiSpace));
        gridLayoutHelper_Grid.setWeights(new float[]{16.6f, 16.6f, 16.6f, 16.6f, 16.6f, 16.6f});
        NewDramaDelegateAdapter dramaAdapter = new NewDramaDelegateAdapter(getContext(),gridLayoutHelper_Grid,tagTitle,tagId,dramas);

        adapters.add(dramaAdapter);
    }

    /**
     * One-item row that shows a section title above the grid that follows it.
     */
    private void addSectionHeader(String sTitle) {
        SingleLayoutHelper headerLayoutHelper = new SingleLayoutHelper();
        LocalizedTextAdapter headerAdapter = new LocalizedTextAdapter(headerLayoutHelper, sTitle);
        adapters.add(headerAdapter);
    }

    /**
     * Two-column card row; `loadData` adds it only when the reply carries first dramas, so it is
     * then the first section.
     */
    private void addFirstDramasGrid(List<NewDramaInfo> firstDramas) {
        GridLayoutHelper gridLayoutHelper_Grid = new GridLayoutHelper(2);
        gridLayoutHelper_Grid.setMarginBottom((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setGap((int) getResources().getDimension(R.dimen.linear_item_space));
        gridLayoutHelper_Grid.setWeights(new float[]{50f, 50f});
        DramaCardAdapter cardAdapter = new DramaCardAdapter(getContext(),gridLayoutHelper_Grid,firstDramas);

        adapters.add(cardAdapter);
    }
    /**
     * Copies the `cpid` argument (0 if absent) into `cpId` before the request, so `addFilterGrid`
     * sees the same provider the request was made for.
     */
    private void loadData(){
        logger.debug("HomeContentFragment   initData");
        showLoading();

        HashMap<String, String> param = new HashMap<>();
        cpId =getArguments().getInt("cpid",0);
        param.put("cpId",cpId+"");

        HttpClient.request("video/api/getFilterDetail", param, new TypedCallback<HomeVodBean>() {
            @Override
            public void onResult(HomeVodBean homeVodBean) {
                // A reply that comes after the page has left its screen builds nothing.
                if (!isAdded()) return;
                // Without a card row the four-column grid comes first, and both the header bound
                // and the list's move index change from 5 to 8.
                if(homeVodBean.getFirstDramas() == null || homeVodBean.getFirstDramas().size()==0){
                    firstRowCount=8;
                    contentList.setShouldMoveIndex(8);
                } else {
                    addFirstDramasGrid(homeVodBean.getFirstDramas());
                }
                addLastDramasGrid(homeVodBean.getLastDramas());
                addFilterGrid(homeVodBean.getFilterInfos());
                // Each group adds two sections, a header and then a grid; the header falls back to
                // the tag name when the title is empty, while the grid still receives the title as
                // given.
                for(HomeVodBean.HomeFilterDramas homeFilterDramas:homeVodBean.getFilterDramas()){
                    if(TextUtils.isEmpty(homeFilterDramas.getOperationTagTitle())){
                        addSectionHeader(homeFilterDramas.getOperationTagName());
                    }else {
                        addSectionHeader(homeFilterDramas.getOperationTagTitle());
                    }
                    // Reads the argument again rather than `cpId`; both hold the same value for
                    // this request.
                    if(getArguments().getInt("cpid",0)==227 || getArguments().getInt("cpid",0)==147){
                        addTaggedDramaGrid(homeFilterDramas.getOperationTagTitle(),homeFilterDramas.getOperationTagId(),homeFilterDramas.getDramas());
                    }else {
                        addDramaGrid(homeFilterDramas.getOperationTagTitle(),homeFilterDramas.getOperationTagId(),homeFilterDramas.getDramas());
                    }

                }

                // The list gets its adapter only after every section is added, so `getAdapter()`
                // stays null until a reply has been fully shown, which is what `onError` checks.
                delegateAdapter.setAdapters(adapters);
                contentList.setAdapter(delegateAdapter);
                hideLoading();
            }

            // A failure hides the loading view; unless a cached reply already filled the list,
            // dataLoaded is cleared so loadWhenVisible tries again when the page is shown next.
            @Override
            public void onError(String errMsg) {
                dataLoaded = contentList.getAdapter() != null;
                hideLoading();
            }
        });
    }

    /**
     * Sets up the list with a vertical virtual layout and the host activity's shared view pool,
     * which requires the host to be a `NewVodHomeActivity`. It creates a fresh, empty adapter list
     * for each new view.
     */
    private void initRecyclerView() {
        contentList = rootView.findViewById(R.id.content);
        contentList.setShouldMoveIndex(5);
        contentList.setRecycledViewPool(((NewVodHomeActivity) getActivity()).getViewPool());
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        contentList.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, true);
        adapters = new LinkedList<>();

        contentList.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent event) {
                // Only key-down events are inspected. Up is passed outward when the list is
                // already at its top and focus sits on one of the first two items, and it is
                // consumed only if the outer listener returns true. Back always scrolls to the
                // top, shows the header, forwards the event and is consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                        logger.debug("11111111111KEYCODE_DPAD_UP");
                        if(!contentList.canScrollVertically(-1)){
                            logger.debug("11111111111拦截了");
                            if(contentList.getCurFocusViewIndex() < 2) {
                                if (keyListener != null) {
                                    if(keyListener.handleKeyDown(event))return true;
                                }
                            }
                        }
                    }else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){

                        contentList.scrollToPosition(0);
                        ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.VISIBLE);
                        keyListener.handleKeyDown(event);
                        return true;
                    }
                }
                // Events not handled above are reported as not intercepted.
                return false;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                // Key-up events are never intercepted.
                return false;
            }

            @Override
            public void onScrolled(int position) {
                logger.debug("onKeyBefore position"+position);
                // Positions within the first row show the top bar; later positions hide it.
                if(position<firstRowCount){
                    ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.VISIBLE);
                }else {
                    ((NewVodHomeActivity) getActivity()).setHeaderVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Reports false before the view exists, because `loadingView` is still null.
     */
    public boolean isLoadingVisible() {
        if(loadingView==null)return false;
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * The stored listener receives the up key when the list sits at its top and receives every
     * back key.
     */
    public void setExtraKeyListener(KeyInterceptListener listener) {
        this.keyListener = listener;
    }

    /**
     * Null-checked so the loading-view calls do nothing before `onCreateView` has run.
     */
    public void showLoading() {
        if (loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadWhenVisible() {
        // Loads at most once per view, and only after the view exists and the page is visible to
        // the user.
        if (viewCreated && getUserVisibleHint() && !dataLoaded) {
                dataLoaded = true;
                loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container's context and a null parent, so it needs a non-null
        // container.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_content,null);
        logger.debug("baseFragment      onCreateView");
        loadingView = rootView.findViewById(R.id.loading);
        initRecyclerView();
        // Must be set before loadWhenVisible so the guard there can pass on first creation. A new
        // view has new, empty adapters, so it loads again.
        viewCreated = true;
        dataLoaded = false;
        loadWhenVisible();
        return rootView;
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses the first attached child of the list. A missing child leaves focus unchanged; any
     * exception from the cast or the lookup is logged and ignored.
     */
    public void focusFirstItem() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
            View focusView = layoutManager.getChildAt(0);
            logger.debug("initFirstFocusView  focusView==null"+(focusView==null));
            if (focusView != null) {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        }catch (Exception e){
            logger.debug("HomeContentFragment_new initFirstFocusView Exception="+e.getMessage());
        }
    }
}
