/*
 * Runs a TV home screen: a horizontal tab strip over a ViewPager whose pages line up one-to-one
 * with a fixed tab list, plus toolbar buttons and an ad text bar. initTabs builds the tab list,
 * then initTabStrip and initViewPager wire D-pad focus both ways: DPAD_DOWN on a tab focuses
 * content in the page at that position, and each page's key listener sends focus back to its own
 * tab. Focusing a tab posts a message to the handler, which switches the pager, later for content
 * pages whose data is not loaded yet. onCreate also starts six local proxy servers, and a
 * confirmed exit dialog releases players, logs out and kills the process.
 */
package com.lanvelor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.callback.KeyInterceptListener;
import app.home.fragment.BaseFragment;
import app.home.fragment.FooterPage;
import app.home.fragment.HomeContentFragment;
import app.home.fragment.LiveFragment;
import app.home.fragment.PlaybackFragment;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaCardAdapter;
import com.lanvelor.adapter.LocalizedTextAdapter;
import com.lanvelor.adapter.MultiTypeDramaAdapter;
import com.lanvelor.adapter.NewDramaAdapter;
import com.lanvelor.adapter.NewDramaDelegateAdapter;
import com.lanvelor.adapter.TabAdapter;
import com.lanvelor.adapter.TabFragmentAdapter;
import com.lanvelor.adapter.VodCategoryAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.model.AdInfo;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.TabDataBean;
import com.lanvelor.service.ProxyServer;
import com.lanvelor.util.DatabaseHelper;
import com.lanvelor.util.PlayerManager;
import com.lanvelor.view.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewVodHomeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TabAdapter.TabClickListener, View.OnKeyListener {

    /**
     * Position of the page last shown through setCurrentItem; onKey uses it to send focus from the
     * toolbar back to the tab that matches the visible page.
     */
    private int tabIndex = 0;
    // 按页签位置显示的图标
    private int[] icons = new int[]{R.drawable.home_tab_icon_0, R.drawable.home_tab_icon_0, R.drawable.home_tab_icon_7, R.drawable.home_tab_icon_8, R.drawable.home_tab_icon_9, R.drawable.home_tab_icon_10, R.drawable.home_tab_icon_11, R.drawable.home_tab_icon_12, R.drawable.home_tab_icon_13, R.drawable.home_tab_icon_1, R.drawable.home_tab_icon_2, R.drawable.home_tab_icon_3, R.drawable.home_tab_icon_4, R.drawable.home_tab_icon_5, R.drawable.home_tab_icon_6, R.drawable.home_tab_icon_0};
    /**
     * Created in onCreate after initTabs; every message it receives is treated as a page switch to
     * msg.arg1, whatever its what value.
     */
    private Handler handler;

    /**
     * One fragment per tab, in tab order, so pages.get(i) is the page for lstTabs.get(i); the
     * casts in the key and focus handlers depend on this order.
     */
    private List<BaseFragment> pages;
    private TabFragmentAdapter adapter;

    private LinearLayout toolbarLayout;

    private LinearLayout search;
    private LinearLayout favorite;
    private LinearLayout history;
    private LinearLayout contact;
    private TextView bottombar;

    private ImageView toptag;
    private ImageView tabIcon;

    private TvRecyclerView reTab;
    private TabAdapter tabAdapter;
    private ViewPager vpHome;


    private List<TabDataBean> lstTabs;
    /**
     * Proxy servers on ports 5000 to 5005, created and started by startServer and stopped only in
     * onExitConfirmed.
     */
    private ProxyServer mServer5000, mServer5001, mServer5002, mServer5003, mServer5004, mServer5005;
    /**
     * Built on the first BACK key in onKeyDown and reused afterwards, so its dismiss listener is
     * attached once.
     */
    private ExitDialog dlgExit;
    // 为 true 时忽略页签切换
    private boolean needRefreshPager = false;
    /**
     * Built lazily by getViewPool and then returned on every call.
     */
    private RecyclerView.RecycledViewPool viewPool;

    /**
     * Switches pages without animation and records the position in tabIndex; while
     * needRefreshPager is true nothing changes.
     */
    private void setCurrentItem(boolean alreadySelected, int position) {
        if (needRefreshPager)
            return;
        tabIndex = position;
        vpHome.setCurrentItem(position, false);
    }

    /**
     * Needs lstTabs to be filled first, because the page count and each content page's cpid come
     * from it.
     */
    private void initViewPager() {
        pages = new ArrayList<>();
        // 页面1：直播页面
        LiveFragment liveFragment = new LiveFragment();

        liveFragment.setKeyListener(new KeyInterceptListener() {
            @Override
            public void onScrolled(int offset) {

            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                // Unlike the other pages, the live page checks that tab 0 has a laid-out view
                // before focusing it, since findViewByPosition returns null for positions without
                // a view.
                if (reTab.getLayoutManager().findViewByPosition(0) != null)
                    reTab.getLayoutManager().findViewByPosition(0).requestFocus();
                // Returning true consumes the key, so the fragment does not handle it further once
                // focus has moved to the tab.
                return true;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {

                return false;
            }
        });
        pages.add(liveFragment);


        // 页面2
        PlaybackFragment playbackFragment = new PlaybackFragment();

        // 设置控制权移交回调
        playbackFragment.setExtraKeyListener(new KeyInterceptListener() {
            @Override
            public void onScrolled(int offset) {

            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                // The playback page always sends focus back to tab 1.
                reTab.getLayoutManager().findViewByPosition(1).requestFocus();
                return true;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {

                return false;
            }
        });
        pages.add(playbackFragment);

        // 其他页面
        for (int index = 2; index < lstTabs.size() -1 ; index++) {


            HomeContentFragment homeContentFragment = new HomeContentFragment();
            Bundle args = new Bundle();
            args.putInt("cpid", lstTabs.get(index).getCpId());
            homeContentFragment.setArguments(args);

            // The anonymous listener needs an effectively final copy of the loop index, so each
            // content page returns focus to its own tab rather than to the last value of index.
            int finalIndex = index;
            homeContentFragment.setExtraKeyListener(new KeyInterceptListener() {
                @Override
                public void onScrolled(int offset) {
                }

                @Override
                public boolean handleKeyDown(KeyEvent event) {
                    reTab.getLayoutManager().findViewByPosition(finalIndex).requestFocus();


                    return true;
                }

                @Override
                public boolean handleKeyUp(KeyEvent event) {
                    return false;
                }

            });


            pages.add(homeContentFragment);
        }
        FooterPage footerPage = new FooterPage();
        // 设置Footer的KeyListener，处理按键传递回VodHome
        footerPage.setKeyListener(new KeyInterceptListener() {
            @Override
            public void onScrolled(int offset) {
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                // The footer always gives focus back to the last tab.
                reTab.getLayoutManager().findViewByPosition(lstTabs.size()-1).requestFocus();

                return true;
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

        });
        pages.add(footerPage);
        // The pager gets its adapter first, then the adapter gets the page list.
        adapter = new TabFragmentAdapter(getSupportFragmentManager());
        vpHome.setAdapter(adapter);
        adapter.setFragments(pages);

        // 预加载所有页面，避免切换时销毁
        vpHome.setOffscreenPageLimit(pages.size());

        // 默认选中第一个页签
        vpHome.setCurrentItem(0);
    }


    /**
     * Tab order fixes the page types: position 0 becomes the live page, position 1 the playback
     * page, the last entry (cpid 999) the footer, and every position between them a content page
     * for its cpid.
     */
    private void initTabs() {


        lstTabs = new ArrayList<>();
        TabDataBean bean = null;
        bean = new TabDataBean();
        bean.setName(getString(R.string.home_tab_cp0));
        bean.setCpId(0);

        lstTabs.add(bean);

        bean = new TabDataBean();


        bean.setName(getString(R.string.home_tab_cp5));
        bean.setCpId(5);

        lstTabs.add(bean);

        bean = new TabDataBean();
        bean.setName(getString(R.string.home_tab_cp135));
        bean.setCpId(135);

        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp129));
        bean.setCpId(129);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp130));
        bean.setCpId(130);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp323));
        bean.setCpId(323);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp134));
        bean.setCpId(134);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp131));
        bean.setCpId(131);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp132));
        bean.setCpId(132);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp147));
        bean.setCpId(147);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp133));
        bean.setCpId(133);
        lstTabs.add(bean);
        bean = new TabDataBean();
        bean.setName(getString(R.string.home_tab_cp227));
        bean.setCpId(227);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp222));
        bean.setCpId(222);
        lstTabs.add(bean);
        bean = new TabDataBean();

        bean.setName(getString(R.string.home_tab_cp221));
        bean.setCpId(221);
        lstTabs.add(bean);

        bean = new TabDataBean();

        bean.setName("Hbo");
        bean.setCpId(232);
        lstTabs.add(bean);

        bean = new TabDataBean();
        bean.setName(getString(R.string.home_tab_cp999));
        bean.setCpId(999);
        lstTabs.add(bean);


        // The strip is built before the pages, but both read the finished lstTabs; key callbacks
        // that touch pages run only after initViewPager has filled it.
        initTabStrip();

        initViewPager();
    }

    /**
     * Lays the tabs out horizontally, routes DPAD_DOWN from the strip into the selected page, and
     * gives the first tab focus once the strip has been measured.
     */
    private void initTabStrip() {
        reTab.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        //增加在recyclerView上获取焦点的按钮监听事件
        reTab.setOnInterceptListener(new KeyInterceptListener() {


            /**
             * 处理向下方向键按下事件
             */
            @Override
            public boolean handleKeyDown(KeyEvent event) {

                // DPAD_DOWN on a tab moves focus into the page at the same position. The cast in
                // each branch follows the page layout set up in initViewPager.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The selected position decides the page type: 0 is live, 1 is playback, the
                    // last tab is the footer, and all others are content pages.
                    if (tabAdapter.getSelectedPosition() == 0) {
                        LiveFragment fragment = (LiveFragment) pages.get(tabAdapter.getSelectedPosition());
                        fragment.focusFirstItem();
                    }
                    else if (tabAdapter.getSelectedPosition() == 1) {
                        PlaybackFragment fragment = (PlaybackFragment) pages.get(tabAdapter.getSelectedPosition());
                        fragment.initFirstFocusView();

                    }

                    else if(tabAdapter.getSelectedPosition() == lstTabs.size()-1){
                        FooterPage page = (FooterPage) pages.get(tabAdapter.getSelectedPosition());
                        page.focusContent();

                    }
                    else {


                        HomeContentFragment fragment = (HomeContentFragment) pages.get(tabAdapter.getSelectedPosition());

                        // While a content page is still loading, the key is consumed and focus
                        // stays on the tab strip.
                        if (fragment.isLoadingVisible()) {
                            return true;
                        }



                        fragment.focusFirstItem();
                    }

                    // Redraws the tabs after focus has gone into the page, so the strip can show
                    // the selected tab without focus.
                    tabAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }

            @Override
            public void onScrolled(int offset) {
            }

            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

        });

        tabAdapter = new TabAdapter(lstTabs, this);

        reTab.setAdapter(tabAdapter);


        ViewTreeObserver viewTreeObserver = reTab.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int width = reTab.getWidth();
                int height = reTab.getHeight();

                // The first layout passes can report a zero size; the listener waits for a
                // measured strip, then removes itself so the first tab is focused only once.
                if (width > 0 && height > 0) {
                    // 移除监听器，避免重复调用
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        reTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        reTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Gives the first tab view focus as the start point for D-pad navigation.
                    reTab.getChildAt(0).requestFocus();



                }
            }
        });


    }


    private void findByIds() {
        bottombar = findViewById(R.id.tv_bottombar);
        toolbarLayout = findViewById(R.id.fater_layout);
        toptag = findViewById(R.id.toptag);

        reTab = findViewById(R.id.tv_tabs);
        tabIcon = findViewById(R.id.home_tab_icon);

        vpHome = findViewById(R.id.vp_home);

        history = findViewById(R.id.history);
        favorite = findViewById(R.id.favorite);
        search = findViewById(R.id.search);
        contact = findViewById(R.id.contact);


        // The four toolbar buttons share onClick for launching screens and onKey for moving focus
        // back to the tab strip.
        history.setOnClickListener(this);
        favorite.setOnClickListener(this);
        search.setOnClickListener(this);
        contact.setOnClickListener(this);


        history.setOnKeyListener(this);
        favorite.setOnKeyListener(this);
        search.setOnKeyListener(this);
        contact.setOnKeyListener(this);



    }

    @Override
    public void onBackPressed() {

        // A new dialog is built on each call; only a confirmed dismissal leads to shutdown, and
        // this path does not stop the proxy servers.
        ExitDialog dialog = new ExitDialog(this);
        dialog.setOnDismissListener(
                dlg -> {
                    if (dialog.isConfirmed()) {
                        PlayerManager.getInstance().releaseAll();
                        MyApplication.getInstance().getVideoApi().logout();
                        EventBus.getDefault().post(new FinishEvent());
                        // Kills the process right after posting FinishEvent, so later cleanup in
                        // this process is not guaranteed to run.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history) {
            Intent intent = new Intent(getApplicationContext(), NewHistoryActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.favorite) {
            Intent intent = new Intent(getApplicationContext(), NewFavoriteActivity.class);

            startActivity(intent);
        } else if (v.getId() == R.id.search) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), NewSearchActivity.class);
            // Started with FLAG_ACTIVITY_NEW_TASK and a fixed title extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", "title");
            startActivity(intent);
        } else if (v.getId() == R.id.contact) {
            Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
            startActivity(intent);
        } 
        else if (v.getId() == R.id.click_remote_layout) {
            Intent i = new Intent(this, FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        } 
        else {

            // Any other clicked view asks the page now shown in the pager to refresh.
            pages.get(vpHome.getCurrentItem()).refresh();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Position 0 opens the full-screen player and marks the live page for refresh; positions 1 and
     * the last do nothing; any other position opens the category screen for its cpid, for example
     * position 2 passes cpid 135.
     */
    @Override
    public void onTabClick(View view, int position, TabDataBean data) {
        if (position == 0) {
            Intent i = new Intent(activity, FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            ((LiveFragment) pages.get(0)).needsRefresh = true;

            return;
        } else if (position == 1) {

            return;
        } else if (position == tabAdapter.getItemCount() - 1) {

            return;
        }

        Intent intent = new Intent(getApplicationContext(), NewCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cpid", lstTabs.get(position).getCpId());
        startActivity(intent);




    }

    /**
     * The what value for the delayed page switch; onTabFocus removes pending ones so only the
     * latest focused tab wins.
     */
    private final int SHOW_PAGE = 9000;

    //  页签获取焦点时回调
    @Override
    public void onTabFocus(boolean hasFocus, int position, TabDataBean data) {
        if (needRefreshPager)
            return;

        // On focus loss the tab strip is only redrawn; the page does not change.
        if (!hasFocus) {

            tabAdapter.notifyDataSetChanged();
            return;
        }

        // Positions past the icon table use its last entry; for example position 20 with 16 icons
        // shows icons[15], while position 3 shows icons[3].
        if (position > icons.length - 1)
            tabIcon.setImageResource(icons[icons.length - 1]);
        else
            tabIcon.setImageResource(icons[position]);

        // Dropping any pending switch debounces fast scrolling across tabs, so only the tab that
        // keeps focus has its page shown.
        handler.removeMessages(SHOW_PAGE);
        Message message = Message.obtain();
        message.what = SHOW_PAGE;
        message.arg1 = position;
        // A content page with no data yet is hidden and shown after 1000 ms; live, playback,
        // footer and loaded content pages switch with no delay, although still through the message
        // queue after this callback returns.
        if (position > 1 && position < lstTabs.size() - 1 && !((HomeContentFragment) pages.get(position)).dataLoaded) {
            vpHome.setVisibility(View.GONE);
            handler.sendMessageDelayed(message, 1000);
        } else
            handler.sendMessageDelayed(message, 0);


    }


    /**
     * RecyclerViews that are given this pool share recycled item views, with a separate capacity
     * per view type.
     */
    public RecyclerView.RecycledViewPool getViewPool() {

        if (viewPool == null) {
            viewPool = new RecyclerView.RecycledViewPool();
            // 各类条目的复用池容量
            viewPool.setMaxRecycledViews(LocalizedTextAdapter.itemViewType, 10);
            viewPool.setMaxRecycledViews(VodCategoryAdapter.itemViewType, 12);
            viewPool.setMaxRecycledViews(DramaCardAdapter.itemViewType, 2);
            viewPool.setMaxRecycledViews(com.lanvelor.adapter.NewDramaAdapter.VIEW_TYPE_DRAMA, 8);
            viewPool.setMaxRecycledViews(MultiTypeDramaAdapter.VIEW_TYPE_DRAMA_CARD, 44);
            viewPool.setMaxRecycledViews(MultiTypeDramaAdapter.VIEW_TYPE_MORE, 6);
            viewPool.setMaxRecycledViews(NewDramaDelegateAdapter.TYPE_POSTER_GROUP, 220);
            viewPool.setMaxRecycledViews(NewDramaDelegateAdapter.TYPE_DRAMA, 12);
        }
        return viewPool;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findByIds must run before initTabs, because the tab strip and pager fields it fills are
        // used while the tabs and pages are built.
        setContentView(R.layout.activity_new_vod_home);
        findByIds();
        initTabs();


        // Handles the SHOW_PAGE messages from onTabFocus: it makes the pager visible again and
        // switches to the page in arg1.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                vpHome.setVisibility(View.VISIBLE);
                setCurrentItem(false, msg.arg1);
            }
        };
        startServer();
        String destination = getIntent().getStringExtra("destination");
        // A destination extra containing "live" opens the full-screen player at once and marks the
        // live page so it refreshes later.
        if (!TextUtils.isEmpty(destination) && destination.contains("live")) {
            Intent i = new Intent(activity, FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);


            ((LiveFragment) pages.get(0)).needsRefresh = true;

        }
        // Fills the bottom bar from stored ads once at start; later updates come through the
        // AdInfo event.
        refreshAd();
    }

    /**
     * 广告事件总线。
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdInfo adInfo) {

        logger.info("refreshAd");
        refreshAd();
    }

    /**
     * 读取广告数据，显示第一条类型为 1 的广告文字
     */
    private void refreshAd() {
        // Only the first ad of type 1 is shown; when there is none, the bar keeps whatever
        // visibility and text it already had.
        List<AdInfo> ads = DatabaseHelper.getInstance().getAds();

        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).getType() == 1) {
                    if (bottombar != null) {
                        bottombar.setVisibility(View.VISIBLE);
                        bottombar.setText("" + ads.get(i).getText());
                    }
                    return;
                }

            }
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only key presses; key releases and other keys fall through to return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                switch (v.getId()) {

                    case R.id.history:

                    case R.id.favorite:

                    case R.id.search:

                    case R.id.contact:


                        logger.debug("onKey  tabIndex=" + tabIndex);
                        logger.debug("onKey  tabIndex=" + reTab.getLayoutManager().getChildCount());
                        logger.debug("onKey  tabIndex=" + reTab.getLayoutManager().getItemCount());
                        // DPAD_DOWN from any toolbar button sends focus to the tab of the page now
                        // shown, not always to the first tab.
                        reTab.getLayoutManager().findViewByPosition(tabIndex).requestFocus();
                        return true;

                    default:
                        break;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // LEFT from the search button also goes to the current tab.
                if (v.getId() == R.id.search) {
                    reTab.getLayoutManager().findViewByPosition(tabIndex).requestFocus();

                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (v.getId() == R.id.contact) {
                    // Consuming RIGHT on the contact button keeps focus from leaving it.
                    return true;
                }
            }


        }
        return false;
    }


    /**
     * 启动本地 HTTP 代理服务（5000-5005 端口）
     */
    private void startServer() {
        mServer5000 = new ProxyServer(5000);
        mServer5001 = new ProxyServer(5001);
        mServer5002 = new ProxyServer(5002);
        mServer5003 = new ProxyServer(5003);
        mServer5004 = new ProxyServer(5004);
        mServer5005 = new ProxyServer(5005);
        // The servers are started one after another on a background thread; a single try covers
        // them all, so an exception from one start skips the servers after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 启动所有代理服务器
                    if (mServer5000 != null) {
                        mServer5000.start();
                    }
                    if (mServer5001 != null) {
                        mServer5001.start();
                    }
                    if (mServer5002 != null) {
                        mServer5002.start();
                    }
                    if (mServer5003 != null) {
                        mServer5003.start();
                    }
                    if (mServer5004 != null) {
                        mServer5004.start();
                    }
                    if (mServer5005 != null) {
                        mServer5005.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 处理返回键/退出对话框的确认逻辑。
     */
    private void onExitConfirmed(DialogInterface dialog) {
        if (dlgExit.isConfirmed()) {
            PlayerManager.getInstance().releaseAll();
            MyApplication.getInstance().getVideoApi().logout();
            // Stops all six proxy servers before FinishEvent is posted and the process is killed.
            if (mServer5000 != null) {
                mServer5000.stop();
            }

            if (mServer5001 != null) {
                mServer5001.stop();
            }
            if (mServer5002 != null) {
                mServer5002.stop();
            }

            if (mServer5003 != null) {
                mServer5003.stop();
            }

            if (mServer5004 != null) {
                mServer5004.stop();
            }

            if (mServer5005 != null) {
                mServer5005.stop();
            }
            EventBus.getDefault().post(new FinishEvent());

            android.os.Process.killProcess(android.os.Process.myPid());

            System.exit(0);
        }
    }

    /**
     * 处理返回键，显示或隐藏退出对话框。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is handled here and consumed, which toggles the shared exit dialog instead of
        // closing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (dlgExit == null) {
                dlgExit = new ExitDialog(this);
                dlgExit.setOnDismissListener(dlg -> {
                    onExitConfirmed(dlg);
                });
            }
            if (dlgExit.isShowing()) {
                // hide only hides the dialog without dismissing it, so the dismiss listener and
                // onExitConfirmed do not run on this path.
                dlgExit.hide();
            } else {
                dlgExit.show();
            }

            return true;
        }
        // Keys other than BACK go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 控制 Header（标题栏）的可见性。
     *
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void setHeaderVisibility(int visibility) {
        // Only VISIBLE and GONE are handled; any other value changes nothing, and each branch
        // returns early when the strip is already in that state.
        if (visibility == View.VISIBLE) {
            if (reTab.getVisibility() == View.VISIBLE) return; // 已经显示，不需要重复操作

            // 显示 Header
            reTab.setVisibility(View.VISIBLE);
            toptag.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);


            // ViewPager 位于 header 下方
            RelativeLayout.LayoutParams vpLayoutParams = (RelativeLayout.LayoutParams) vpHome.getLayoutParams();
            // The top margin is read again from dimens so the pager sits below the header.
            vpLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.vod_home_pager_top_margin); // 恢复原有的 margin
            vpHome.setLayoutParams(vpLayoutParams);

        } else if (visibility == View.GONE) {
            if (reTab.getVisibility() == View.GONE) return; // 已经隐藏，不需要重复操作

            // 隐藏 Header
            reTab.setVisibility(View.GONE);
            toptag.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);



            // ViewPager 占据整个屏幕（移除 margin）
            RelativeLayout.LayoutParams vpLayoutParams2 = (RelativeLayout.LayoutParams) vpHome.getLayoutParams();
            // With no top margin, the pager fills the space the header left behind.
            vpLayoutParams2.topMargin = 0; // 移除 margin，占据整个屏幕
            vpHome.setLayoutParams(vpLayoutParams2);
            reTab.setVisibility(View.GONE);
        }

    }

}
