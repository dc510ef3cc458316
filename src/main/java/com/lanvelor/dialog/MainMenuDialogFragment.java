/*
 * Builds the live side menu from MyApplication.liveCategories and skips every category found in
 * CategoryLockStore.lockedCategories. The lock and reminder entries are appended after the visible
 * categories. Moving the selection in the left list calls showEntry, which swaps the right-hand
 * content through show(). On opening, the menu selects the playing channel's category and channel.
 * A search passed in the arguments runs once, on resume or when the fragment is shown again. Two
 * EventBus actions move focus to the lock or reminder entry; the fragment is registered from
 * onCreate to onDestroy.
 */
package com.lanvelor.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.LiveChannelAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.CategoryLockStore;
import com.lanvelor.view.LockView;
import com.lanvelor.view.SearchChannelView;
import com.lanvelor.view.SubscribeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live menu over the player. The left list holds the live categories that are not locked, then
 * the parental lock and the programme reminders; the right side shows what the focused entry
 * holds: the category's channels, the channel search, the lock view or the reminder list. A
 * channel click posts "action_switch_channel"; the menu stays open.
 */
public class MainMenuDialogFragment extends DialogFragment {
    /**
     * The playing channel from the arguments. It may be null, and every use checks for that.
     */
    private LiveChannelInfo channel;
    private ListView menuList;
    private ListView channelList;
    private SearchChannelView searchView;
    private LockView lockView;
    private SubscribeView subscribeView;
    private LiveChannelAdapter channelAdapter;
    /**
     * Same order as the category part of the menu, so a menu position below lockIndex is also an
     * index here.
     */
    private final List<LiveCateInfo> categories = new ArrayList<>();
    /**
     * Replaced by showEntry on each category change. The click listener reads this field, so it
     * always uses the list on screen.
     */
    private List<LiveChannelInfo> channels = new ArrayList<>();
    /**
     * Stays -1 when the search category is locked or absent. focusMenu and applySearch then skip
     * the selection.
     */
    private int searchIndex = -1;
    private int lockIndex;
    private int subscribeIndex;

    public static MainMenuDialogFragment newInstance(LiveChannelInfo channel) {
        MainMenuDialogFragment fragment = new MainMenuDialogFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable argument, so onCreate can read it back after the fragment is
        // recreated.
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the menu on the channel search, searching for searchContent.
     */
    public static MainMenuDialogFragment newSearchInstance(LiveChannelInfo channel, String searchContent) {
        MainMenuDialogFragment fragment = newInstance(channel);
        // Goes into the same argument bundle; applySearch reads it and removes it.
        fragment.getArguments().putString("search_content", searchContent);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the theme applies to it.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
        channel = (LiveChannelInfo) getArguments().getSerializable("channel");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_main_menu, container, false);
        menuList = view.findViewById(R.id.menu_list);
        channelList = view.findViewById(R.id.channel_list);
        searchView = view.findViewById(R.id.search_view);
        lockView = view.findViewById(R.id.lock_view);
        subscribeView = view.findViewById(R.id.subscribe_view);

        List<String> names = new ArrayList<>();
        for (LiveCateInfo cate : MyApplication.liveCategories) {
            // A null lockedCategories map means no category is hidden.
            if (CategoryLockStore.lockedCategories != null && CategoryLockStore.lockedCategories.containsKey(cate.getCateid())) {
                continue;
            }
            if (cate.getCateid() == AppConstants.NumericCodes.searchCateId) {
                // Taken before the add, so it equals this category's menu position.
                searchIndex = categories.size();
            }
            categories.add(cate);
            names.add(cate.getClassify());
        }
        // Example: with three visible categories, lockIndex is 3 and subscribeIndex is 4.
        lockIndex = names.size();
        names.add(getString(R.string.menu_lock));
        subscribeIndex = names.size();
        names.add(getString(R.string.menu_subscribe));
        menuList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_main_menu, R.id.tv_text, names));
        // The right side follows selection, which moves with D-pad focus, not clicks.
        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showEntry(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        channelAdapter = new LiveChannelAdapter(getActivity(), channels);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener((parent, v, position, id) ->
                EventBus.getDefault().post(new EventBusEvent("action_switch_channel", channels.get(position))));

        // LEFT from the left edge of the search keys goes back to the menu.
        searchView.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyDown(KeyEvent keyEvent) {
                // Only the down action moves focus. True is returned for every event, so both down
                // and up are reported as handled.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    focusMenu(searchIndex);
                }
                return true;
            }

            @Override
            public void onScrolled(int scrollDistance) {
            }

            @Override
            public boolean handleKeyUp(KeyEvent keyEvent) {
                return false;
            }
        });

        // Opens on the category of the playing channel, with that channel focused.
        int entry = 0;
        // entry stays 0 when there is no channel or its category is hidden or missing.
        for (int i = 0; i < categories.size(); i++) {
            if (channel != null && categories.get(i).getCateid() == channel.getClassifyId()) {
                entry = i;
                break;
            }
        }
        menuList.setSelection(entry);
        // Called directly, not left to the selection listener, so channels is filled before the
        // loop below looks for the playing channel.
        showEntry(entry);
        for (int i = 0; i < channels.size(); i++) {
            // Matched by display name; the first equal name wins.
            if (channel != null && channels.get(i).getDname().equals(channel.getDname())) {
                channelList.setSelection(i);
                break;
            }
        }
        channelList.requestFocus();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full height with wrapped width, pinned to the start edge, so the dialog is a side panel
        // over the player.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called from onHiddenChanged. Removing the argument keeps the search from running
        // twice.
        applySearch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applySearch();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs a search handed over in the "search_content" argument, once.
     */
    private void applySearch() {
        Bundle args = getArguments();
        String searchContent = args == null ? null : args.getString("search_content");
        if (TextUtils.isEmpty(searchContent)) {
            return;
        }
        // Removed before searching, so a later resume or unhide does not repeat it.
        args.remove("search_content");
        // Without a visible search category, the menu selection stays put, but the search view is
        // still shown and searched.
        if (searchIndex >= 0) {
            menuList.setSelection(searchIndex);
        }
        show(searchView);
        searchView.performSearch(searchContent);
    }

    private void showEntry(int position) {
        if (position == lockIndex) {
            show(lockView);
        } else if (position == subscribeIndex) {
            show(subscribeView);
        } else if (position == searchIndex) {
            show(searchView);
        } else {
            // A category with no entry in channelsByCate gets an empty list, so the adapter and
            // click listener never see null.
            channels = MyApplication.channelsByCate.get(categories.get(position).getCateid());
            if (channels == null) {
                channels = new ArrayList<>();
            }
            channelAdapter.setChannels(channels);
            show(channelList);
        }
    }

    /**
     * Shows target and hides the other content views; views whose visibility does not change are
     * left alone, as the lock and reminder views act on each change.
     */
    private void show(View target) {
        // Covers the four content views, so exactly one ends up visible.
        for (View v : new View[]{channelList, searchView, lockView, subscribeView}) {
            int visibility = v == target ? View.VISIBLE : View.GONE;
            if (v.getVisibility() != visibility) {
                v.setVisibility(visibility);
            }
        }
    }

    private void focusMenu(int position) {
        // Focus moves first. A negative position, such as a missing search entry, only focuses the
        // menu.
        menuList.requestFocus();
        if (position >= 0) {
            menuList.setSelection(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Other actions are ignored.
        switch (event.eventAction) {
            case "action_show_main_menu_focus_lock_view":
                focusMenu(lockIndex);
                break;
            case "action_show_main_menu_focus_subscribe_list":
                focusMenu(subscribeIndex);
                break;
        }
    }
}
