/*
 * Shows one drama or film on a D-pad driven screen: its title, cover, facts, rating stars, episode
 * pages, episode list and recommendations, with play and favorite actions. readIntent takes the
 * passed drama, shows a localized title at once, then loadDramaDetail fetches the full detail and
 * bindDramaDetail fills every view and builds the three lists. pageSize, dramaDetail, history and
 * the adapters are shared state: pageSize must be set before getEpisodePage slices episodes, and
 * dramaDetail must be stored before binding or focusing. onResume and the post from
 * bindDramaDetail both call focusHistoryEpisode, which moves focus to the last watched episode.
 * Playing launches the player and writes a history record three seconds later on a background
 * thread.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexCallback;
import app.callback.KeyInterceptListener;
import app.callback.TypedCallback;

import app.core.favorite.FavoriteManager;
import app.core.history.HistoryManager;

import core.async.task.CancellableTask;

import com.lanvelor.R;
import com.lanvelor.adapter.EpisodeListAdapter;
import com.lanvelor.adapter.RecommendDramaAdapter;
import com.lanvelor.adapter.StringListAdapter;
import com.lanvelor.dialog.FavKindDialog;
import com.lanvelor.dialog.InputDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.DateTimeUtil;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.DramaInfoConverter;
import com.lanvelor.util.HttpClient;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.view.CentreTvRecyclerView;
import com.lanvelor.view.MovieImageView;
import com.lanvelor.view.TimedSmoothScroller;
import com.lanvelor.view.VodBackgroundImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the play button and the favorite icon, routed by view id in
 * onClick.
 */
public class NewFilmDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView, durationView, genresView, premieredView, plotView, actorsView, directorView;
    private LinearLayout starLayout;
    private VodBackgroundImageView backgroundImage;
    private MovieImageView posterImage;

    private ImageView playButton;
    private ImageView favoriteIcon;
    private TextView favoriteText,ratingView;
    /**
     * Drama passed in the intent; readIntent finishes the activity when it is null, and the
     * favorite, history and player extras all read from it.
     */
    private NewDramaInfo dramaInfo;

    private CentreTvRecyclerView episodeRecycler, pageRecycler, dramaRecycler;
    private TextView historyText;

    private EpisodeListAdapter episodeAdapter;
    private StringListAdapter pageAdapter;
    private String contentId;
    /**
     * Episodes per page; bindDramaDetail derives it from the episode count, and every page and
     * index division below depends on it being above zero.
     */
    private int pageSize;
    private NestedScrollView scrollView;
    private TextView dramaListTitle;
    /**
     * Last watched record for this drama, reloaded on each onResume; null means nothing was played
     * yet, so focus and play fall back to index 0.
     */
    private DramaHistory history;
    /**
     * Full detail from the server, set before bindDramaDetail runs; null until the first response
     * arrives.
     */
    private DramaDetailBean dramaDetail;
    /**
     * Non-null exactly when the drama is in favorites; toggleFavorite branches on it, and
     * addFavorite and refreshFavoriteState set it.
     */
    private DramaFavorite favorite;
    private RecommendDramaAdapter dramaAdapter;
    private CancellableTask subscription;
    private TextView episodeLabel;
    private CancellableTask pendingSubscription;

    @SuppressLint("SetTextI18n")
    private void showRatingStars(String vodScore) {
        // Empty or non-positive scores hide the whole star row with INVISIBLE, so the row keeps
        // its space in the layout.
        if(TextUtils.isEmpty(vodScore)||Float.parseFloat(vodScore)<=0){
            starLayout.setVisibility(View.INVISIBLE);
            return;
        }

        float rating=0.0f;
        int starCount;
        rating= Float.parseFloat(vodScore);
        // The parsed value is shown as text next to the stars, for example "7.5" from the string
        // "7.5".
        logger.info("vodScore="+rating);
        ratingView.setText(rating+"");

        // 按评分确定亮星数量（共4颗），其余用灰星补足
        if (rating <= 2) starCount = 1;
        else if (rating <= 4) starCount = 2;
        else if (rating <= 6) starCount = 3;

        else starCount = 4;
        // Draws the lit stars first; for a score of 5 the cascade above gives 3, so three lit
        // stars are added here.
        for (int i = 0; i < starCount; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.se_start);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(getApplicationContext(), 20), DeviceInfo.dpToPx(getApplicationContext(), 20));
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.x8), 0);
            starLayout.addView(image, params);
        }

        // Pads with dim stars so four are always drawn; with 3 lit stars this loop adds one. Each
        // star is 20dp square with an x8 right margin.
        for (int i = 0; i < (4 - starCount); i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.wu_start);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(getApplicationContext(), 20), DeviceInfo.dpToPx(getApplicationContext(), 20));
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.x8), 0);
            starLayout.addView(image, params);
        }
    }

    private void playEpisode(DramaDetailBean.VideoInfosDTO videoInfo) {
        try {
            // An episode with no stream address is not played; a toast reports it and no history
            // is written.
            if (TextUtils.isEmpty(videoInfo.getP2purl())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.noUrl), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            // Only when appId equals 17 does the intent get a target class and extras; the type on
            // the shared dramaInfo is set to 1 before it is passed.
            if (AppConstants.appId==17){
                intent.setClass(this, VodPlayerActivity.class);
                dramaInfo.setType(1);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("videoInfo", videoInfo);
                // With several episodes, the player also gets a queue: every episode of another
                // season plus those of the chosen season at or after the chosen one.
                if (dramaDetail.getVideoInfos().size()>1){
                    ArrayList<DramaDetailBean.VideoInfosDTO> videoInfosList = new ArrayList<>();
                    for (DramaDetailBean.VideoInfosDTO newInfo:dramaDetail.getVideoInfos()){
                        // Example: season 1 has episodes 1 to 10 and episode 4 is chosen; episodes
                        // 1 to 3 fail both tests and are skipped, 4 to 10 are kept.
                        if (newInfo.getSeason()!=videoInfo.getSeason() || newInfo.getEpisode()>=videoInfo.getEpisode()){
                            // The check runs before adding, so the list stops at 41 entries: it
                            // still accepts an item at size 40.
                            if (videoInfosList.size()>40){
                                break;
                            }
                            videoInfosList.add(newInfo);
                        }
                    }
                    intent.putParcelableArrayListExtra("series_season",videoInfosList);
                    logger.debug("传递了数组");

                }
            }


            startActivity(intent);

            // History is written only after startActivity returns; if any step above throws, the
            // catch below logs it and nothing is saved.
            saveHistoryDelayed(videoInfo);
        } catch (Exception e) {
            logger.debug(e.toString());
        }
    }



    @SuppressLint("CheckResult")
    private void countPlay() {
        // Without a drama from the intent there is nothing to count.
        if (dramaInfo == null) {
            return;
        }

       HashMap<String,String> map = new HashMap<>();
       map.put("contentId",contentId);
        HttpClient.request("video/api/incrPlayCount", map, new TypedCallback<String>() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void toggleFavorite() {
        if (dramaInfo == null) {
            return;
        }
        // A null favorite means not yet saved, so adding starts by letting the user choose a kind.
        if (favorite == null) { // 收藏
            // 先弹窗选择分类
            FavKindDialog dialog = new FavKindDialog(activity, new FavKindDialog.TabSelectListener() {
                @Override
                public void onKindSelected(Dialog dialog, String selectedKind) {
                    addFavorite(selectedKind);
                    dialog.dismiss();
                }

                @Override
                public void onAddKind() {
                    // Adding a new kind asks for its name, saves it to the kind list, then
                    // favorites the drama under it.
                    InputDialog inputDialog = new InputDialog(activity, new InputDialog.InputListener() {
                        @Override
                        public void onInputConfirmed(Dialog dialog, String input) {
                            logger.debug("------folder="+input);
                            SharedPrefs sharedPrefs = new SharedPrefs(activity);
                            // Kinds are kept as one comma-separated preference string whose
                            // default has two entries ending in "Add".
                            String str_kinds = sharedPrefs.getStringWithDefault("vod_fav_kinds","All,Add");
                            logger.debug("------替换前str_kinds="+str_kinds);
                            // Inserts the new kind just before "Add": with the default "All,Add"
                            // and input "Kids" the stored value becomes "All,Kids,Add".
                            String replacedStr = str_kinds.replace("Add", input+",Add");
                            logger.debug("------替换后str_kinds="+replacedStr);
                            sharedPrefs.putString("vod_fav_kinds",replacedStr);
                            addFavorite(input);
                            dialog.dismiss();
                        }
                    });
                    inputDialog.show();
                }
            });
            dialog.show();
        } else { // 取消收藏
            // Removal clears the field first so the next tap takes the add branch, then deletes
            // the stored record by content id.
            favorite = null;
            FavoriteManager.getInstance().removeFavorite(dramaInfo.getContentId());
            favoriteIcon.setImageResource(R.drawable.tv_favorite);
            favoriteText.setTextColor(getResources().getColor(R.color.tv_highlight_color));
            Toast.makeText(getApplicationContext(), R.string.toast_not_collected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills every view from the server detail and builds the recommendation, page and episode
     * lists; bindDramaDetail must run after dramaDetail is assigned, because the episode block and
     * focusHistoryEpisode read that field.
     */
    private void bindDramaDetail(DramaDetailBean dramaDetailBean) {
        logger.debug("dramaDetailBean.getBackgroundImg()="+dramaDetailBean.getBackgroundImg());

        // The album title is a JSON array of objects with "locale" and "str"; the entry matching
        // the device language wins.
        String albumTitle = dramaDetailBean.getAlbumTitle();
        try {
            Map<String,String> titleMap = new HashMap<>();
            JSONArray jsonArray = new JSONArray(albumTitle);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String locale =jsonObject.getString("locale");
                String value = jsonObject.getString("str");
                // A later entry with the same locale overwrites an earlier one in the map.
                titleMap.put(locale,value);
            }
            // Yields a language code such as "en", compared directly with the stored locale keys.
            String currentLanguage = Locale.getDefault().getLanguage();


            if (!TextUtils.isEmpty(titleMap.get(currentLanguage))){
                // A value containing "[" is itself a JSON array of names and only its first
                // element is shown; for example ["A","B"] shows A.
                if (titleMap.get(currentLanguage).contains("[")){
                    JSONArray aliasJSONarray= new JSONArray(titleMap.get(currentLanguage));
                    titleView.setText(aliasJSONarray.getString(0));
                }else {
                    titleView.setText(titleMap.get(currentLanguage));
                }
            }else {
                // With no usable entry for the device language, or on any parse failure below, the
                // plain name is shown instead.
                titleView.setText(dramaDetailBean.getName());
            }
        } catch (JSONException e) {
            titleView.setText(dramaDetailBean.getName());
        }

        // 封面
        if(TextUtils.isEmpty(dramaDetailBean.getBackgroundImg())){
            backgroundImage.setVisibility(View.GONE);
            posterImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(dramaDetailBean.getPosterpath())){
                ImageLoader.loadImage(activity, posterImage, dramaDetailBean.getPosterpath());
            }else {
                ImageLoader.loadImage(activity, posterImage, dramaDetailBean.getFanartpath());
            }
        }else {
            backgroundImage.setVisibility(View.VISIBLE);
            posterImage.setVisibility(View.GONE);
            backgroundImage.loadBackground(dramaDetailBean.getBackgroundImg());
        }
        // 简介
        if (TextUtils.isEmpty(dramaDetailBean.getPlot())) {
            // An empty plot hides the view with INVISIBLE, keeping its space, while premiere and
            // genres below use GONE and collapse.
            plotView.setVisibility(View.INVISIBLE);
        }else {
            plotView.setText(dramaDetailBean.getPlot());
        }
        // 首播
        if (!TextUtils.isEmpty(dramaDetailBean.getPremiered())){
            premieredView.setVisibility(View.VISIBLE);
            premieredView.setText(dramaDetailBean.getPremiered());
        }else {
            premieredView.setVisibility(View.GONE);
        }
        // 时长
        String durationStr="";
        // A zero duration leaves the text empty instead of formatting zero.
        if (dramaDetailBean.getDuration()!=0){
            durationStr=DateTimeUtil.formatDuration(dramaDetailBean.getDuration());
        }else {
            durationStr="";
        }
        logger.info("duration="+durationStr);
        durationView.setText(durationStr);

        // 杜比
        if (dramaDetailBean.getDolby()!=0){
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // an x18 square first; without them the icon would not show.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_audio_dolby);
            drawable.setBounds(0, 0, (int)activity.getResources().getDimension(R.dimen.x18), (int)activity.getResources().getDimension(R.dimen.x18));
            durationView.setCompoundDrawables(drawable, null, null ,null);
        }else {
            // Clearing the drawable matters when the screen is rebound for another drama that has
            // no Dolby flag.
            durationView.setCompoundDrawables(null, null, null ,null);
        }

        // 导演
        String directorStr="";
        if (!TextUtils.isEmpty(dramaDetailBean.getDirector())){
            directorStr=String.format(getResources().getString(R.string.label_director),dramaDetailBean.getDirector());
        }else {
            directorStr="";
        }
        directorView.setText(directorStr);
        if (!TextUtils.isEmpty(dramaDetailBean.getGenres())){
            genresView.setVisibility(View.VISIBLE);
            genresView.setText(dramaDetailBean.getGenres());
        }else{
            genresView.setVisibility(View.GONE);
        }

        // 主演
        String actorsStr="";
        String actorsRaw = dramaDetailBean.getActors();

        // Actors can arrive as a JSON object with a "name" field or as plain text; if the object
        // fails to parse or has no name, the line stays empty.
        if (actorsRaw.contains("{")){
            try {
                JSONObject actorsObj = new JSONObject(actorsRaw);
                if(actorsObj.has("name")){
                    actorsStr  = actorsObj.getString("name");
                }
            } catch (JSONException e) {
            }
        }else {
            actorsStr=actorsRaw;
        }
        // The label format is applied only to a non-empty name, so no bare label is shown.
        if (!TextUtils.isEmpty(actorsStr)){
            actorsStr=String.format(getResources().getString(R.string.lable_actor),actorsStr);
        }else {
            actorsStr="";
        }
        actorsView.setText(actorsStr);

        showRatingStars(dramaDetailBean.getRating());

        // 推荐列表

        dramaRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        dramaRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.right = (int)getResources().getDimension(R.dimen.x11);
            }
        });
        dramaRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public void onScrolled(int position) {

            }

            // D-pad up from recommendations returns to the nearest visible row above, preferring
            // the page row over the episode row, and lands on that row's selected item.
            @Override
            public boolean handleKeyDown(KeyEvent event) { // dramaRecycler
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (pageRecycler.getVisibility() == View.VISIBLE) {
                        pageRecycler.getLayoutManager().findViewByPosition(pageAdapter.getSelectedIndex()).requestFocus();
                    } else if (episodeRecycler.getVisibility() == View.VISIBLE) {
                        episodeRecycler.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedIndex()).requestFocus();
                    } else {
                        // With neither row shown, a focused recommendation past index 1 goes up to
                        // the favorite icon and the first two go to the play button.
                        if (dramaAdapter.getFocusedPosition()>1){
                            favoriteIcon.requestFocus();
                        }else {
                            playButton.requestFocus();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        dramaAdapter=new RecommendDramaAdapter(activity);

        // The data is set before the emptiness check, so an empty or null list still gets an
        // adapter but the row and its title are hidden.
        dramaAdapter.setNewData(dramaDetailBean.getDramaVos());
        dramaRecycler.setAdapter(dramaAdapter);
        if (dramaDetailBean.getDramaVos()==null || dramaDetailBean.getDramaVos().size()==0){
            dramaRecycler.setVisibility(View.GONE);
            dramaListTitle.setVisibility(View.GONE);
        }

        //分页视频
        if (dramaDetailBean.getVideoInfos().size()>10){
            int episodeCount = dramaDetailBean.getVideoInfos().size();
            // Page size grows with the count: 1600 episodes give 200 per page, 900 give 100, 250
            // give 50, 105 give 20 and 50 give 10.
            if (episodeCount>1500){
                pageSize=200;
            } else if (episodeCount>800) {
                pageSize=100;
            } else if (episodeCount>200) {
                pageSize=50;
            }else if (episodeCount>100) {
                pageSize=20;
            }else if (episodeCount>10) {
                pageSize=10;
            }else {
                pageSize=episodeCount;
            }



            pageRecycler.setVisibility(View.VISIBLE);
            pageRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            pageRecycler.setOnInterceptListener(new KeyInterceptListener() {
                @Override
                public boolean handleKeyUp(KeyEvent event) {
                    return false;
                }

                @Override
                public void onScrolled(int position) {

                }

                @Override
                public boolean handleKeyDown(KeyEvent event) {
                    // D-pad down from the page row moves to the first recommendation; if there are
                    // none the key is consumed so focus stays put.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ) {
                            try {
                                if (dramaAdapter.getItemCount() == 0) {
                                    return true; // 空列表，防止崩溃
                                }
                                // Re-applying the current selection and refreshing keeps the page
                                // shown as selected while focus leaves the row.
                                pageAdapter.onSelectionChanged(pageAdapter.getSelectedIndex());
                                pageAdapter.notifyDataSetChanged();
                                dramaRecycler.getLayoutManager().scrollToPosition(0);
                                // 10000 pixels is used to reach the bottom of the scroll view
                                // whatever its content height.
                                scrollView.scrollTo(0,10000);
                                //延时100毫秒，防止NestedScrollView处理掉本次点击
                                dramaRecycler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dramaRecycler.getLayoutManager().findViewByPosition(0).requestFocus();
                                    }
                                },100);

                            } catch (Exception e) {
                            }
                            return true;
                        } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                            // D-pad up from the page row clears the episode highlight and gives
                            // focus back to the selected episode.
                            episodeAdapter.setHighlightedIndex(-1);
                            episodeAdapter.notifyDataSetChanged();
                            episodeRecycler.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedIndex()).requestFocus();

                            pageAdapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Adds x16 spacing below and to the right of each page label.
            pageRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    outRect.bottom = (int)getResources().getDimension(R.dimen.x16);
                    outRect.right = (int)getResources().getDimension(R.dimen.x16);
                }
            });
            // Rounds up: 105 episodes with pageSize 20 give 5 full pages plus one for the
            // remainder of 5, so 6 pages.
            int totalPages = dramaDetailBean.getVideoInfos().size() / (pageSize);
            if (dramaDetailBean.getVideoInfos().size() % (pageSize ) > 0) {
                totalPages++;
            }
            List<String> pageList=new ArrayList<>();

            for (int i = 0; i < totalPages; i++) {
                // The last page ends at the episode count; for 105 and pageSize 20 the labels run
                // 1-20 through 81-100 and then 101-105.
                int endIndex = (i + 1) * pageSize;
                if (endIndex > episodeCount) {
                    endIndex = episodeCount;
                }
                pageList.add(i * pageSize +1 + "-" + endIndex);

            }
            pageAdapter=new StringListAdapter(pageList);
            pageAdapter.setListener(new StringListAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int pageIndex) {
                    List<DramaDetailBean.VideoInfosDTO> episodeList=getEpisodePage(dramaDetailBean,pageIndex);
                    episodeAdapter.setEpisodes(episodeList);
                    episodeAdapter.setSelectedIndex(0);
                    episodeAdapter.setHighlightedIndex(-1);
                    episodeRecycler.scrollToPosition(0); //回到第一项
                }
            });
            pageRecycler.setAdapter(pageAdapter);
        }

        // A single video is treated as a film: no episode row, and focus goes straight to play.
        if(dramaDetailBean.getVideoInfos().size() > 1 ){ //不是电影 显示分集列表
            episodeRecycler.setVisibility(View.VISIBLE);
            episodeLabel.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);
            episodeRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            episodeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    outRect.bottom = (int)getResources().getDimension(R.dimen.x16);
                    outRect.right = (int)getResources().getDimension(R.dimen.x16);
                }
            });
            episodeRecycler.setOnInterceptListener(new KeyInterceptListener() {
                @Override
                public boolean handleKeyDown(KeyEvent event) {//监听episodeRecycler
                    // When focus leaves the episode row the selected index is stored as
                    // highlighted, so the row still shows which episode is current.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // Down goes to the page row when it is shown, otherwise to the first
                            // recommendation after the outer view scrolls to the bottom.
                            if (pageRecycler.getVisibility() == View.VISIBLE) {
                                pageRecycler.getLayoutManager().findViewByPosition(pageAdapter.getSelectedIndex()).requestFocus();
                                episodeAdapter.setHighlightedIndex(episodeAdapter.getSelectedIndex());
                                episodeAdapter.notifyDataSetChanged();
                            }else {
                                try {
                                    episodeAdapter.setHighlightedIndex(episodeAdapter.getSelectedIndex());
                                    episodeAdapter.notifyDataSetChanged();
                                    dramaRecycler.getLayoutManager().scrollToPosition(0);
                                    scrollView.scrollTo(0,10000);
                                    //延时100毫秒，防止NestedScrollView处理掉本次点击
                                    dramaRecycler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dramaRecycler.getLayoutManager().findViewByPosition(0).requestFocus();
                                        }
                                    },100);

                                } catch (Exception e) {
                                }
                            }
                            return true;
                        } else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                            episodeAdapter.setHighlightedIndex(episodeAdapter.getSelectedIndex());
                            episodeAdapter.notifyDataSetChanged();
                            // Up goes to favorite for a selected index past 1 and to play for the
                            // first two, like the recommendation row.
                            if (episodeAdapter.getSelectedIndex()>1){
                                favoriteIcon.requestFocus();
                            }else {
                                playButton.requestFocus();
                            }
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
            // With ten or fewer episodes the paging block never runs, so pageSize is still 0 here,
            // or an earlier drama's after a new intent; one page holding every episode keeps
            // getEpisodePage and the divisions in focusHistoryEpisode from failing.
            if (dramaDetailBean.getVideoInfos().size()<=10){
                // dramaDetail is the same object as dramaDetailBean, because loadDramaDetail
                // stores it before calling this method.
                pageSize=dramaDetail.getVideoInfos().size();
            }
            // Starts on the first page; focusHistoryEpisode may replace it with the page of the
            // last watched episode.
            episodeAdapter = new EpisodeListAdapter(getEpisodePage(dramaDetailBean, 0));
            episodeAdapter.setItemClickListener(new IndexCallback() {
                @Override
                public void onSelected(int index) {
                    // The index is relative to the page now in the adapter, so the adapter maps it
                    // to the episode object.
                    playEpisode(episodeAdapter.getEpisodeAt(index));

                }
            });
            episodeRecycler.setAdapter(episodeAdapter);
            // Posting waits until the row has been laid out, since focusing needs its child views
            // to exist.
            episodeRecycler.post(new Runnable() {
                @Override
                public void run() {
                    focusHistoryEpisode();
                }
            });

        }else{ //电影 聚焦播放按钮
            playButton.requestFocus();
        }
    }

    private void addFavorite(String kind) {
        // The favorite is built from the intent's drama with the chosen kind, a category of 1 and
        // the current local time, then stored.
        favorite = DramaInfoConverter.toFavorite(dramaInfo,kind);
        favorite.setCateid(1);
        // Dates use the pattern "yyyy-MM-dd HH:mm:ss" in the default locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = df.format(new Date(System.currentTimeMillis()));
        favorite.setDate(date);
        FavoriteManager.getInstance().insert(favorite);
        favoriteIcon.setImageResource(R.drawable.tv_favorite_selected);
        favoriteText.setTextColor(getResources().getColor(R.color.tv_text_color));
        Toast.makeText(getApplicationContext(), R.string.toast_collected, Toast.LENGTH_LONG).show();
    }

    private void refreshFavoriteState() {
        // Looks up by the drama's content id, so a null result means not favorited and the plain
        // icon is shown.
        favorite = FavoriteManager.getInstance().query(dramaInfo.getContentId());
        if (favorite == null) {
            favoriteIcon.setImageResource(R.drawable.tv_favorite);
            favoriteText.setTextColor(getResources().getColor(R.color.tv_highlight_color));
        } else {
            favoriteIcon.setImageResource(R.drawable.tv_favorite_selected);
            favoriteText.setTextColor(getResources().getColor(R.color.tv_text_color));
        }
    }

    private void loadDramaDetail() {
        // The request uses the contentId extra, while favorites and history use the content id
        // inside dramaInfo.
        HashMap<String,String> map = new HashMap<>();
        map.put("contentId",contentId);
        // The loading dialog is dismissed on both the result and the error path.
        showLoadingDialog();
        HttpClient.request("video/api/getDramaDetail", map, new TypedCallback<DramaDetailBean>() {
            @Override
            public void onResult(DramaDetailBean dramaDetailBean) {
                // Stored before binding, since bindDramaDetail and focusHistoryEpisode read the
                // field and not the parameter.
                dramaDetail = dramaDetailBean;
                dismissLoadingDialog();
                bindDramaDetail(dramaDetailBean);
                // Returns the outer scroll view to the top after binding, including when a new
                // intent rebinds the screen.
                scrollView.scrollTo(0,0);
            }

            // On error the loading dialog is closed and the failure shown; nothing is bound.
            @Override
            public void onError(String errorMsg) {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), R.string.vod_detail_load_error, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Returns the episodes with indexes from pageIndex*pageSize up to, but not including, the next
     * page start, capped at the list size.
     */
    private List<DramaDetailBean.VideoInfosDTO> getEpisodePage(DramaDetailBean dramaDetailBean, int pageIndex) {
        List<DramaDetailBean.VideoInfosDTO> dramaList=dramaDetailBean.getVideoInfos();
        int startIndex=pageIndex*pageSize;
        int endIndex=(pageIndex+1)*pageSize;
        // Example: 105 episodes, pageSize 20, page 5 gives start 100 and end 120, capped to 105,
        // so five episodes.
        if (endIndex>dramaList.size()){
            endIndex=dramaList.size();
        }
        // subList returns a view backed by the detail's own list rather than a copy.
        return dramaList.subList(startIndex,endIndex);
    }

    /**
     * Runs from onCreate and from onNewIntent; it needs initViews to have run first, because it
     * writes the title view.
     */
    private void readIntent(Intent intent) {
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        contentId = intent.getStringExtra("contentId");

        // With no drama in the intent the screen closes and nothing is loaded.
        if (dramaInfo == null) {
            finish();
            return;
        }
        // Shows a title from the intent right away using the same locale rules as bindDramaDetail,
        // which overwrites it once the detail arrives.
        String albumTitle = dramaInfo.getAlbumTitle();
        try {
            Map<String,String> titleMap = new HashMap<>();
            JSONArray jsonArray = new JSONArray(albumTitle);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String locale =jsonObject.getString("locale");
                String value = jsonObject.getString("str");
                titleMap.put(locale,value);
            }
            String currentLanguage = Locale.getDefault().getLanguage();


            if (!TextUtils.isEmpty(titleMap.get(currentLanguage))){
                if (titleMap.get(currentLanguage).contains("[")){
                    JSONArray aliasJSONarray= new JSONArray(titleMap.get(currentLanguage));
                    titleView.setText(aliasJSONarray.getString(0));
                }else {
                    titleView.setText(titleMap.get(currentLanguage));
                }
            }else {
                titleView.setText(dramaInfo.getName());
            }
        } catch (JSONException e) {
            titleView.setText(dramaInfo.getName());
        }

        // The detail arrives later through a callback; the favorite state is read at once from
        // local storage.
        loadDramaDetail();
        refreshFavoriteState();
    }

    /**
     * 聚焦到历史记录对应的页和集
     */
    private void focusHistoryEpisode() {
        // Does nothing until the detail has arrived or when it is a single film; after binding,
        // the episode row posts another call.
        DramaDetailBean detail = dramaDetail;
        if (detail == null || detail.getVideoInfos().size() <= 1) {
            return;
        }
        int num = 0;
        if (history != null) {
            // A missing or unmatched history entry gives index 0, the first episode.
            num = findEpisodeIndex(history.getSeason(), history.getNum());
        }
        // Guards the divisions below from a zero page size by treating all episodes as one page.
        if (pageSize==0){
            pageSize=dramaDetail.getVideoInfos().size();
        }
        // Splits the global index into page and position: num 45 with pageSize 20 gives page 2 and
        // position 5.
        int targetIndex = num/pageSize;
        int childIndex = num%pageSize;

        logger.debug("num="+num+"index="+targetIndex+"   childIndex="+childIndex);
        logger.debug("mDramaDetailBean.getVideoInfos().size="+dramaDetail.getVideoInfos().size());
        // 选中相应的页
        if (pageAdapter != null) {
            pageAdapter.setSelectedIndex(targetIndex);
            pageAdapter.notifyDataSetChanged();
            pageRecycler.smoothScrollWithOffset(targetIndex);
        }
        // 刷新集列表，并移动到目标集
        List<DramaDetailBean.VideoInfosDTO> seasonList = getEpisodePage(detail, targetIndex);
        // Loads the target page into the episode row before scrolling within it.
        episodeAdapter.setEpisodes(seasonList);
        // Jumps first so the target child is close, then the smooth scroll below settles it with
        // an offset.
        episodeRecycler.getLayoutManager().scrollToPosition(childIndex);

        // 平滑滚动到目标集，滚动结束后再上焦
        episodeRecycler.smoothScrollWithOffsetAndCallback(childIndex, new TimedSmoothScroller.OnStopListener() {
            @Override
            public void onStop() {
                logger.debug("--onStop: 滚动结束");
                // A further 50 ms delay after the scroll stops lets the child be laid out before
                // it takes focus.
                episodeRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeRecycler.getLayoutManager().findViewByPosition(childIndex).requestFocus();
                    }
                },50);

            }
        });
    }



    /**
     * Binds all views and wires play and favorite clicks; the key listeners send D-pad down from
     * either button to the selected episode.
     */
    private void initViews() {
        titleView = findViewById(R.id.title_text_view);
        durationView = findViewById(R.id.drama_duration_view);
        genresView = findViewById(R.id.drama_genres_view);
        premieredView = findViewById(R.id.drama_premiered_view);
        plotView = findViewById(R.id.drama_plot_view);
        actorsView = findViewById(R.id.drama_actors_view);
        directorView = findViewById(R.id.drama_director_view);
        starLayout = findViewById(R.id.star_layout);
        backgroundImage = findViewById(R.id.backgroundImage);
        posterImage = findViewById(R.id.poster_view);
        playButton = findViewById(R.id.play_button);
        favoriteIcon = findViewById(R.id.favorite_icon);
        ratingView = findViewById(R.id.drama_rating_view);
        favoriteText = findViewById(R.id.label_favorite_text);
        episodeRecycler = findViewById(R.id.drama_episode_view);
        pageRecycler = findViewById(R.id.drama_page_view);
        dramaRecycler = findViewById(R.id.drama_recommend_view);
        episodeLabel = findViewById(R.id.label_drama_episode);
        historyText = findViewById(R.id.drama_history_text);
        scrollView = findViewById(R.id.scroll_view);
        dramaListTitle = findViewById(R.id.label_drama_list);
        playButton.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);

        //从播放 方向下键下来
        playButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        if(episodeRecycler.getVisibility() == View.VISIBLE){
                            // Entering the episode row clears the highlight, since focus now shows
                            // the current episode itself.
                            episodeAdapter.setHighlightedIndex(-1);
                            episodeAdapter.notifyDataSetChanged();
                            episodeRecycler.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedIndex()).requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        //从收藏 方向下键下来
        favoriteIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        if(episodeRecycler.getVisibility() == View.VISIBLE){
                            episodeAdapter.setHighlightedIndex(-1);
                            episodeAdapter.notifyDataSetChanged();
                            episodeRecycler.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedIndex()).requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 根据集数编号查找对应的索引
     */
    private int findEpisodeIndex(int season, int episodeNum) {
        // Linear scan for the first episode matching both season and number.
        for (int i = 0; i < dramaDetail.getVideoInfos().size(); i++) {
            if (season == dramaDetail.getVideoInfos().get(i).getSeason() && episodeNum == dramaDetail.getVideoInfos().get(i).getEpisode()) {
                return i;
            }
        }
        // Returns 0 when nothing matches, so play and focus fall back to the first episode.
        return 0;
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_button:
                // Does nothing until the detail has arrived; then plays the last watched episode
                // or the first one.
                if(dramaDetail!=null && dramaDetail.getVideoInfos()!= null){
                    int episodeIndex = 0;
                    if (history != null) {
                        episodeIndex = findEpisodeIndex(history.getSeason(), history.getNum());
                    }
                    playEpisode(dramaDetail.getVideoInfos().get(episodeIndex));
                }
                break;
            case R.id.favorite_icon:
                toggleFavorite();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initViews finds views, and readIntent writes
        // to them.
        setContentView(R.layout.activity_new_film_detail);
        initViews();
        readIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending task is cancelled only when set and not already cancelled, then the field
        // is cleared.
        if (subscription != null && !subscription.isCancelled()) {
            subscription.cancel();
            subscription = null;
        }
        if (pendingSubscription != null && !pendingSubscription.isCancelled()) {
            pendingSubscription.cancel();
            pendingSubscription = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeReport report) {
        // Every TimeReport received on the main thread sends one play-count request.
        countPlay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this screen for the drama in the new intent, loading its detail and rebinding all
        // views.
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the record on every resume, so returning from the player picks up the episode
        // saved there.
        history = HistoryManager.getInstance().findByDramaId(dramaInfo.getContentId());

        // An episode number of 0 leaves the history label untouched.
        if (history != null && history.getNum()!=0) {
            historyText.setText(getString(R.string.drama_info_history_title)
                    + " " + String.valueOf(history.getNum()));
        }

        // If the detail has not arrived yet this returns at once, and the post in bindDramaDetail
        // handles focus instead.
        focusHistoryEpisode();

    }

    private void saveHistoryDelayed(DramaDetailBean.VideoInfosDTO videoInfo) {
        // Runs off the main thread; the three-second sleep delays the write until after the player
        // has started.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    // dramaInfo is read when the timer ends, not when playback was requested.
                    if (dramaInfo != null) {
                        // This local record shadows the history field, so the field changes only
                        // when onResume reads it back.
                        DramaHistory history = new DramaHistory();
                        history.setDramaid(dramaInfo.getContentId());
                        history.setDramaname(dramaInfo.getAlbumTitle());
                        history.setImage(dramaInfo.getPosterpath());
                        history.setVideotype(dramaInfo.getType());
                        history.setSeason(videoInfo.getSeason());
                        history.setRtval(dramaInfo.getRating());
                        // An empty rating is stored as score 0; any other value is parsed as a
                        // float.
                        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                            history.setScore(Float.parseFloat(dramaInfo.getRating()));
                        } else {
                            history.setScore(0);
                        }
                        history.setNum(videoInfo.getEpisode());
                        history.setDate(DeviceInfo.dateFormat.format(new Date(System.currentTimeMillis())));
                        history.setDolby(dramaInfo.getDolby());
                        history.setMtrack(dramaInfo.getMtrack());
                        history.setMsub(dramaInfo.getMsub());
                        history.setResolution(dramaInfo.getResolution());

                        HistoryManager.getInstance().save(history);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
