/*
 * Shows a bottom playback menu as a popup window: a row of radio-button tabs above one shared item
 * list. Focusing a tab sets activeTab and loads that tab's labels into the list adapter. Clicking
 * an item stores its position in selectedIndexes for that tab and reports the tab, position and
 * label to the MenuSelectListener. Tab numbers 0 to 6 (episode, source, share, audio, speed,
 * ratio, extra) index selectedIndexes and are also the tab values passed to the listener. show
 * fills the source, audio and episode lists that onFocusChange reads, and every tab or item focus
 * restarts a ten-second timer that dismisses the popup.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.callback.ItemClickListener;
import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.PlayMenuAdapter;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.view.TvRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PlayMenuPopup extends PopupWindow implements View.OnFocusChangeListener, View.OnClickListener {
    private View contentView;
    private TvRecyclerView menuList;
    private RadioButton sourceButton,audioButton,speedButton,episodeButton,extraButton,ratioButton;
    private RadioButton shareButton;
    private PlayMenuAdapter menuAdapter;
    private MenuSelectListener listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * sourceNames is the caller's own list; audioNames and episodeNames are copies built in show,
     * and speedNames and ratioNames are fixed labels.
     */
    private List<String> sourceNames,audioNames,speedNames;
    private List<String> ratioNames;
    private List<String> episodeNames;
    /**
     * Last chosen position for each tab, indexed by tab number. Speed starts at -1 so that show
     * can set its default, and share and extra stay 0 because they have no list.
     */
    private int[] selectedIndexes = new int[]{0,0,0,0,-1,0,0};
    /**
     * Tab whose list is showing. It is -1 until the first show picks one and is kept across later
     * shows, so the popup reopens on the last tab.
     */
    private int activeTab = -1;
    /**
     * The Handler uses the looper of the thread that builds the popup, so dismiss runs on that
     * thread.
     */
    private Handler hideHandler=new Handler();
    private Runnable hideRunnable=new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PlayMenuPopup(Context context,MenuSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.window_play_menu, null);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // Every tab button reports focus to onFocusChange, but only share and extra are also
        // registered for clicks, and onClick relies on that.
        sourceButton=contentView.findViewById(R.id.source);sourceButton.setOnFocusChangeListener(this);
        shareButton=contentView.findViewById(R.id.share);
        shareButton.setOnFocusChangeListener(this);
        shareButton.setOnClickListener(this);
        audioButton=contentView.findViewById(R.id.audio);audioButton.setOnFocusChangeListener(this);
        speedButton=contentView.findViewById(R.id.playrate);speedButton.setOnFocusChangeListener(this);
        ratioButton=contentView.findViewById(R.id.ratio);ratioButton.setOnFocusChangeListener(this);
        episodeButton=contentView.findViewById(R.id.episode);episodeButton.setOnFocusChangeListener(this);
        extraButton=contentView.findViewById(R.id.extra);  extraButton.setOnFocusChangeListener(this);
        extraButton.setOnClickListener(this);
        RadioGroup menuGroup = contentView.findViewById(R.id.menu_group);
        menuList = contentView.findViewById(R.id.menu_list);

        // setCompoundDrawables draws each icon at its preset bounds, so the bounds are set first.
        // The source and share icons use the menu_icon size, and the rest use bottom_icon.
        Drawable playIcon = context.getDrawable(R.drawable.flower);
        playIcon.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.menu_icon), (int)context.getResources().getDimension(R.dimen.menu_icon));
        sourceButton.setCompoundDrawables(playIcon,null,null,null);

        Drawable share = context.getDrawable(R.drawable.share);
        share.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.menu_icon), (int)context.getResources().getDimension(R.dimen.menu_icon));
        shareButton.setCompoundDrawables(share,null,null,null);

        Drawable audio = context.getDrawable(R.drawable.audio);
        audio.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.bottom_icon), (int)context.getResources().getDimension(R.dimen.bottom_icon));
        audioButton.setCompoundDrawables(audio,null,null,null);

        Drawable playrate = context.getDrawable(R.drawable.speed);
        playrate.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.bottom_icon), (int)context.getResources().getDimension(R.dimen.bottom_icon));
        speedButton.setCompoundDrawables(playrate,null,null,null);

        Drawable ratio = context.getDrawable(R.drawable.ratio);
        ratio.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.bottom_icon), (int)context.getResources().getDimension(R.dimen.bottom_icon));
        ratioButton.setCompoundDrawables(ratio,null,null,null);

        Drawable episode = context.getDrawable(R.drawable.episode);
        episode.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.bottom_icon), (int)context.getResources().getDimension(R.dimen.bottom_icon));
        episodeButton.setCompoundDrawables(episode,null,null,null);

        Drawable question = context.getDrawable(R.drawable.question);
        question.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.bottom_icon), (int)context.getResources().getDimension(R.dimen.bottom_icon));
        extraButton.setCompoundDrawables(question,null,null,null);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight( (int)context.getResources().getDimension(R.dimen.play_side_height));
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
        this.setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.drama_right_custom_shape));

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // Consuming ACTION_OUTSIDE here stops touches outside the popup from dismissing it, even
        // though setOutsideTouchable(true) is set.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_OUTSIDE){
                    return true;
                }
                return false;
            }
        });

        // Ten fixed speeds. Position 3 is "1.0x", which show uses as the default speed.
        speedNames = new ArrayList<>();
        speedNames.add("0.25x");speedNames.add("0.5x");speedNames.add("0.75x");
        speedNames.add("1.0x");speedNames.add("1.25x");speedNames.add("1.5x");
        speedNames.add("1.75x");speedNames.add("2.0x");speedNames.add("2.5x");speedNames.add("3.0x");

        menuAdapter = new PlayMenuAdapter();
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                menuAdapter.setSelectedPosition(position);
                selectedIndexes[activeTab] = position;
                // Puts focus back on the picked item after the list settles.
                focusItem(selectedIndexes[activeTab]);
                if(activeTab == 0){
                    listener.onMenuSelected(activeTab,position,episodeNames.get(position));
                }
                else if(activeTab == 1){
                    String sourceName = sourceNames.get(position);
                    // The "_cur" marker flags the player's current entry, and only the text before
                    // it is sent.
                    if(sourceName.contains("_cur")){
                        sourceName = sourceName.substring(0,sourceName.indexOf("_cur"));
                    }
                    listener.onMenuSelected(activeTab,position,sourceName);
                }
                else if(activeTab == 3){
                    String audioName = audioNames.get(position);
                    if(audioName.contains("_cur")){
                        audioName = audioName.substring(0,audioName.indexOf("_cur"));
                    }
                    listener.onMenuSelected(activeTab,position,audioName);
                } else if (activeTab == 4) {
                    listener.onMenuSelected(activeTab,position,speedNames.get(position));
                } else if (activeTab == 5) {
                    listener.onMenuSelected(activeTab,position,ratioNames.get(position));
                }

            }
        });
        // Each item focus restarts the auto-dismiss timer.
        menuAdapter.setFocusListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                resetHideTimer();
            }
        });

        // The row-direction flexbox lays out items in rows that wrap.
        menuList.setLayoutManager(new FlexboxLayoutManager(context,FlexDirection.ROW));
        menuList.setAdapter(menuAdapter);
        menuList.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent keyEvent) {
                // When DPAD_DOWN finds no focusable view below the current item, focus goes back
                // to the active tab's button. This handler always returns false.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View currentFocus = menuList.findFocus();
                        View nextFocus = FocusFinder.getInstance().findNextFocus(menuList, currentFocus, View.FOCUS_DOWN);
                        if(nextFocus == null){
                            focusActiveTab();
                        }
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int scrollDistance) {

            }

            @Override
            public boolean handleKeyUp(KeyEvent keyEvent) {
                return false;
            }
        });

    }

    /**
     * Moves focus to the button for activeTab, using the same numbers as selectedIndexes. A value
     * of -1 or any value outside 0 to 6 does nothing.
     */
    private void focusActiveTab(){
        if(activeTab == 0){
            episodeButton.requestFocus();
        } else if (activeTab == 1) {
            sourceButton.requestFocus();
        } else if (activeTab == 2) {
            shareButton.requestFocus();
        } else if (activeTab == 3) {
            audioButton.requestFocus();
        } else if (activeTab == 4) {
            speedButton.requestFocus();
        } else if (activeTab == 5) {
            ratioButton.requestFocus();
        } else if (activeTab == 6) {
            extraButton.requestFocus();
        }
    }

    /**
     * Posting delays the lookup until after the adapter's pending layout. If the item at
     * focusIndex is not laid out, findViewByPosition returns null and focus stays where it is.
     */
    private void focusItem(int focusIndex){
        menuList.post(new Runnable() {
            @Override
            public void run() {

                if(menuList.getLayoutManager().findViewByPosition(focusIndex)!=null){
                    menuList.getLayoutManager().findViewByPosition(focusIndex).requestFocus();
                }
            }
        });


    }

    /**
     * Cancels any pending dismiss and schedules a new one 10000 ms later, so the popup closes ten
     * seconds after the last tab or item focus.
     */
    private void resetHideTimer(){
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable,10000L);
    }

    /**
     * Shows the popup and fills the per-tab lists. sourceNames must not be null, but audioNames
     * and episodes may be. Lists are rebuilt only on first use or when the size changes, so a
     * stored selection survives reopening with the same lists.
     */
    public void show(View parent, int gravity, List<String> sourceNames, List<String> audioNames, List<DramaDetailBean.VideoInfosDTO> episodes){
        super.showAtLocation(parent, gravity,
                0,
                0);

        // Episode labels come from each episode number and are built only once. Later calls keep
        // them unless the first list was empty.
        if(this.episodeNames==null || this.episodeNames.size() ==0 ){
            this.episodeNames = new ArrayList<>();
            if(episodes!=null){
                for (DramaDetailBean.VideoInfosDTO item : episodes) {
                    this.episodeNames.add(item.getEpisode()+"");
                }
            }
        }

        // On the first show only, speed defaults to position 3, which is "1.0x".
        if(selectedIndexes[4] == -1){
            selectedIndexes[4] = 3;
        }

        // The caller's list is kept and modified: the "no subtitles" entry that the player handles
        // is appended to it. That makes its size one larger than the next incoming list, so the
        // next show rebuilds it. sourceNames must not be null.
        if(this.sourceNames==null || this.sourceNames.size() ==0 || sourceNames.size() != this.sourceNames.size()){
            this.sourceNames = sourceNames;
            // An empty list gets no extra entry, so it stays empty and the source and share tabs
            // are hidden below.
            if(sourceNames.size() > 0){
                this.sourceNames.add(context.getResources().getString(R.string.subtitle_none));
            }
            // 带 "_cur" 的项为当前选中项
            for (int i = 0; i < sourceNames.size(); i++) {
                // If no entry carries the marker, selectedIndexes[1] keeps its earlier value.
                if(sourceNames.get(i).contains("_cur")){
                    selectedIndexes[1] = i;
                    break;
                }
            }
        }

        // A null list counts as empty: the audio list is left empty, which hides the audio tab.
        if(this.audioNames==null || this.audioNames.size() ==0 || audioNames==null || audioNames.size() != this.audioNames.size()){
            this.audioNames = new ArrayList<>();
            if(audioNames!=null){
                for (int i = 0; i < audioNames.size(); i++) {
                    // Any "und" is replaced by the track string and a 1-based number. For example,
                    // "und_cur" at index 1 becomes the track label plus " 2_cur", so the "_cur"
                    // marker is kept.
                    if(audioNames.get(i).contains("und")){
                        this.audioNames.add(audioNames.get(i).replace("und",context.getString(R.string.track) + " " +(i+1)));
                    }else {
                        this.audioNames.add(audioNames.get(i));
                    }
                }
            }
            // The marker is looked up in the caller's list, whose positions match the copy one for
            // one.
            for (int i = 0; audioNames!=null && i < audioNames.size(); i++) {
                if(audioNames.get(i).contains("_cur")){
                    selectedIndexes[3] = i;
                    break;
                }
            }
        }

        // A tab whose list is empty is hidden. Source and share are hidden or shown together, both
        // based on the source list.
        if(episodes==null || episodes.size() <= 0){
            episodeButton.setVisibility(View.GONE);
        }
        else {
            episodeButton.setVisibility(View.VISIBLE);
        }

        if(this.sourceNames.size() == 0){
            sourceButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        else {
            sourceButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }

        if(this.audioNames.size() == 0){
            audioButton.setVisibility(View.GONE);
        }
        else {
            audioButton.setVisibility(View.VISIBLE);
        }

        // Picks the default tab on the first show, in this order: episodes, sources, audio, then
        // speed, whose list is never empty.
        if(activeTab == -1){
            if(episodes !=null && episodes.size() > 0){
                activeTab = 0;
            }
            else if(this.sourceNames.size() > 0){
               activeTab = 1;
            }
            else if(this.audioNames.size() > 0){
                activeTab = 3;
            }
            else {
                activeTab = 4;
            }
        }

        // Ratio labels are built once, with the window default at position 0.
        if(ratioNames==null){
            ratioNames = new ArrayList<>();
            ratioNames.add(context.getString(R.string.window_default));
            ratioNames.add("16:9");
            ratioNames.add("4:3");
            ratioNames.add(context.getString(R.string.full_screen));
        }

        // When focus moves to the active tab's button, onFocusChange loads that tab's list and
        // starts the hide timer.
        if(activeTab == 0){
            episodeButton.requestFocus();
        }
        else if(activeTab == 1){
            sourceButton.requestFocus();
        }
        else if(activeTab == 2){
            shareButton.requestFocus();
        }
        else if(activeTab == 3){
            audioButton.requestFocus();
        }
        else if(activeTab == 4){
            speedButton.requestFocus();
        }
        else if(activeTab == 5){
            ratioButton.requestFocus();
        }
        else if(activeTab == 6){
            extraButton.requestFocus();
        }
    }

    /**
     * Only delegates. Unlike show, it fills no lists and picks no tab.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Runs when a tab button gains focus and ignores focus loss. It sets activeTab, loads that
     * tab's labels into the shared adapter, marks the button checked, highlights the tab's stored
     * position and restarts the hide timer.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus){
            return;
        }
        menuList.setVisibility(View.VISIBLE);
        if(v.getId() == R.id.source){
            activeTab = 1;
            if(sourceNames.size() > 0){
                menuList.setVisibility(View.VISIBLE);
            }
            else {
                menuList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(sourceNames);
        }
        else if(v.getId() == R.id.audio){
            activeTab = 3;
            if(audioNames.size() > 0){
                menuList.setVisibility(View.VISIBLE);
            }
            else {
                menuList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(audioNames);
        }
        else if(v.getId() == R.id.playrate){
            activeTab = 4;
            if(speedNames.size() > 0){
                menuList.setVisibility(View.VISIBLE);
            }
            else {
                menuList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(speedNames);
        }
        else if(v.getId() == R.id.episode){
            activeTab = 0;
            if(speedNames.size() > 0){
                menuList.setVisibility(View.VISIBLE);
            }
            else {
                menuList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(episodeNames);
        }
        else if(v.getId() == R.id.ratio){
            activeTab = 5;
            if(speedNames.size() > 0){
                menuList.setVisibility(View.VISIBLE);
            }
            else {
                menuList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(ratioNames);
        } else if (v.getId() == R.id.extra) {
            // Extra and share show no list; they act only through onClick.
            activeTab = 6;
            menuList.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.share){
            activeTab = 2;
            menuList.setVisibility(View.GONE);
        }
        ((RadioButton)v).setChecked(true);
        // Restores the highlight of the last choice on this tab. For example, speed shows position
        // 3 until another speed is picked.
        menuAdapter.setSelectedPosition(selectedIndexes[activeTab]);
        resetHideTimer();
    }

    @Override
    public void onClick(View v) {
        // Only share and extra are registered for clicks, so any other view here is extra. Both
        // report index 0 and an empty value.
        if(v.getId() == R.id.share){
            listener.onMenuSelected(2,0,"");
        }
        else {
            listener.onMenuSelected(6,0,"");
        }
    }

    /**
     * Receives the tab number (0 to 6), the chosen position and the label. For source and audio
     * the label arrives with its "_cur" marker removed.
     */
    public interface MenuSelectListener{
        void onMenuSelected(int tab,int index,String value);
    }
}
