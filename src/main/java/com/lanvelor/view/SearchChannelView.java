/*
 * Builds a channel search panel for a D-pad screen. Letter keys, a second key panel (numpadPanel)
 * and a voice mode all feed one EditText, and each text change filters
 * MyApplication.allLiveChannels by display name into a list. A click on a result posts an
 * "action_switch_channel" EventBus event. When a mode radio gains focus, it checks itself, shows
 * its panel and decides whether the system soft keyboard may open. Key listeners on single views
 * send Up back to the checked mode tab, while dispatchKeyEvent stops Down at the bottom row and
 * passes Left at the left edge to a host KeyInterceptListener. The panel also offers a collapsible
 * language list saved to SharedPrefs and a list of installed input methods for changing the
 * default one.
 */
package com.lanvelor.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.text.chinese.ChineseConverter;
import app.callback.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.SearchChannelAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.SharedPrefs;
import com.lanvelor.util.ViewAnimUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Both constructors call initViews, so all view fields below are assigned before any listener can
 * fire.
 */
public class SearchChannelView extends LinearLayout implements View.OnClickListener{
    private ImageView expandToggleIcon;
    private TextView languageLabel;
    private LinearLayout voicePanel;
    private ScrollView languageScroll;
    private FrameLayout numpadPanel;
    private RadioGroup languageGroup;
    private LinearLayout inputMethodContainer;
    /**
     * The thirteen language choices. Each carries a language code as its tag, which
     * selectCurrentLanguage compares against and which onClick saves.
     */
    private RadioButton languageRadio1,languageRadio2,languageRadio3,languageRadio4,languageRadio5,languageRadio6,languageRadio7;
    private RadioButton languageRadio8,languageRadio9,languageRadio10,languageRadio11,languageRadio12,languageRadio13;
    private LinearLayout keyboardPanel;
    private EditText searchInput;
    /**
     * Outer result area. It is hidden for empty text and shown on any search, and inside it either
     * emptyHint or resultPanel is visible.
     */
    private RelativeLayout resultContainer;
    private TextView resultCountText;
    private TextView emptyHint;
    private LinearLayout resultPanel;
    private ListView resultList;
    /**
     * Created on the first non-empty result and then reused; later searches only call setData on
     * it.
     */
    private SearchChannelAdapter channelAdapter;
    /**
     * Holds the latest matches. It is created on first search and then cleared and refilled in
     * place. The adapter and onResultItemClick read this same list object, so a list position maps
     * straight to an entry here.
     */
    private List<LiveChannelInfo> matchedChannels;
    /**
     * Host hook that gets a chance at Left presses on the panel's left edge. While it is null,
     * those presses fall through to normal dispatch.
     */
    private KeyInterceptListener interceptListener;
    /**
     * Mode tabs. Gaining focus on one checks it and switches panels, and Up from the input or from
     * the listed keys returns focus to whichever tab is checked.
     */
    private RadioButton keyboardModeRadio,numpadModeRadio,voiceModeRadio;

    /**
     * Code-only constructor; initViews does all inflation and wiring.
     */
    public SearchChannelView(Context context) {
        super(context);
        initViews();
    }



    /**
     * Inflates view_search_channel with this view as parent, looks up every child and wires click,
     * key, focus and text listeners. It ends by restoring the saved speech language and listing
     * input methods, and both of those need the views found above.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_search_channel, this);

        voicePanel = view.findViewById(R.id.voice_panel);
        inputMethodContainer = view.findViewById(R.id.input_method_container);
        resultContainer = view.findViewById(R.id.result_container);
        resultCountText = view.findViewById(R.id.result_count_text);
        emptyHint = view.findViewById(R.id.empty_hint);
        resultPanel = view.findViewById(R.id.result_panel);
        resultList = view.findViewById(R.id.result_list_view);
        keyboardModeRadio = view.findViewById(R.id.keyboardModeRadio);
        numpadModeRadio = view.findViewById(R.id.numpadModeRadio);
        voiceModeRadio = view.findViewById(R.id.voiceModeRadio);
        keyboardPanel = view.findViewById(R.id.keyboard_panel);
        languageScroll = view.findViewById(R.id.language_scroll);
        expandToggleIcon = view.findViewById(R.id.expand_toggle_icon);
        languageLabel = view.findViewById(R.id.language_label);
        numpadPanel = view.findViewById(R.id.numpad_panel);
        languageGroup = view.findViewById(R.id.language_group);
        languageRadio1 = view.findViewById(R.id.languageRadio1);
        languageRadio2 = view.findViewById(R.id.languageRadio2);
        languageRadio3 = view.findViewById(R.id.languageRadio3);
        languageRadio4 = view.findViewById(R.id.languageRadio4);
        languageRadio5 = view.findViewById(R.id.languageRadio5);
        languageRadio6 = view.findViewById(R.id.languageRadio6);
        languageRadio7 = view.findViewById(R.id.languageRadio7);
        languageRadio8 = view.findViewById(R.id.languageRadio8);
        languageRadio9 = view.findViewById(R.id.languageRadio9);
        languageRadio10 = view.findViewById(R.id.languageRadio10);
        languageRadio11 = view.findViewById(R.id.languageRadio11);
        languageRadio12 = view.findViewById(R.id.languageRadio12);
        languageRadio13 = view.findViewById(R.id.languageRadio13);
        languageRadio1.setOnClickListener(this);
        languageRadio2.setOnClickListener(this);
        languageRadio3.setOnClickListener(this);
        languageRadio4.setOnClickListener(this);
        languageRadio5.setOnClickListener(this);
        languageRadio6.setOnClickListener(this);
        languageRadio7.setOnClickListener(this);
        languageRadio8.setOnClickListener(this);
        languageRadio9.setOnClickListener(this);
        languageRadio10.setOnClickListener(this);
        languageRadio11.setOnClickListener(this);
        languageRadio12.setOnClickListener(this);
        languageRadio13.setOnClickListener(this);
        // Item clicks go through onResultItemClick, which indexes matchedChannels by position.
        resultList.setOnItemClickListener((parent,itemView,position,id)->{
            onResultItemClick(parent,itemView,position,id);
        });
        searchInput = view.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change reruns the match, whether it comes from typing, the on-screen keys,
                // backspace or setText. Example: appending 'c' to 'ab' calls
                // filterChannels("abc"). Clearing to empty hides the whole result area instead of
                // searching.
                String content = s.toString();
                if (!TextUtils.isEmpty(content)){
                    filterChannels(content);
                }else {
                    resultContainer.setVisibility(GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the usual IME action ids plus a hardware Enter key-down delivered as
                // IME_NULL. The event may be null in the action-id cases, so it is only read in
                // the IME_NULL branch.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        (actionId == EditorInfo.IME_NULL &&
                                event != null && KeyEvent.KEYCODE_ENTER==event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){

                    // Unlike the watcher, this runs the match even for empty text. With empty text
                    // every unlocked channel matches, since contains("") is always true.
                    filterChannels(searchInput.getText().toString());
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
                    // Returning true consumes the action, so the editor does no further default
                    // handling.
                    return true;
                }
                return false;
            }
        });
        // Pressing up moves focus back to the checked input mode tab
        view.findViewById(R.id.backspaceNumKey).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    if(keyboardModeRadio.isChecked()){
                        keyboardModeRadio.requestFocus();
                    }else if(numpadModeRadio.isChecked()){
                        numpadModeRadio.requestFocus();
                    }else if (voiceModeRadio.isChecked()){
                        voiceModeRadio.requestFocus();
                    }
                    // Up is consumed here even when no tab is checked, so focus never moves by
                    // normal focus search from this key.
                    return true;
                }
                return false;
            }
        });
        // Same Up handling as the backspace key of the second panel.
        view.findViewById(R.id.a00view).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    if(keyboardModeRadio.isChecked()){
                        keyboardModeRadio.requestFocus();
                    }else if(numpadModeRadio.isChecked()){
                        numpadModeRadio.requestFocus();
                    }else if (voiceModeRadio.isChecked()){
                        voiceModeRadio.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        // All 26 letter keys, both backspace keys, the clear key and a00view route to onClick
        // below, which switches on the view id.
        view.findViewById(R.id.aKey).setOnClickListener(this);
        view.findViewById(R.id.bKey).setOnClickListener(this);
        view.findViewById(R.id.cKey).setOnClickListener(this);
        view.findViewById(R.id.dKey).setOnClickListener(this);
        view.findViewById(R.id.eKey).setOnClickListener(this);
        view.findViewById(R.id.fKey).setOnClickListener(this);
        view.findViewById(R.id.gKey).setOnClickListener(this);
        view.findViewById(R.id.hKey).setOnClickListener(this);
        view.findViewById(R.id.iKey).setOnClickListener(this);
        view.findViewById(R.id.jKey).setOnClickListener(this);
        view.findViewById(R.id.kKey).setOnClickListener(this);
        view.findViewById(R.id.lKey).setOnClickListener(this);
        view.findViewById(R.id.mKey).setOnClickListener(this);
        view.findViewById(R.id.nKey).setOnClickListener(this);
        view.findViewById(R.id.oKey).setOnClickListener(this);
        view.findViewById(R.id.pKey).setOnClickListener(this);
        view.findViewById(R.id.qKey).setOnClickListener(this);
        view.findViewById(R.id.rKey).setOnClickListener(this);
        view.findViewById(R.id.sKey).setOnClickListener(this);
        view.findViewById(R.id.tKey).setOnClickListener(this);
        view.findViewById(R.id.uKey).setOnClickListener(this);
        view.findViewById(R.id.vKey).setOnClickListener(this);
        view.findViewById(R.id.wKey).setOnClickListener(this);
        view.findViewById(R.id.xKey).setOnClickListener(this);
        view.findViewById(R.id.yKey).setOnClickListener(this);
        view.findViewById(R.id.zKey).setOnClickListener(this);
        view.findViewById(R.id.backspaceKey).setOnClickListener(this);
        view.findViewById(R.id.clearKey).setOnClickListener(this);
        view.findViewById(R.id.backspaceNumKey).setOnClickListener(this);
        view.findViewById(R.id.a00view).setOnClickListener(this);
        // Focus alone selects a mode, so moving the D-pad across the tabs switches panels without
        // a click.
        keyboardModeRadio.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardModeRadio.setChecked(true);
                    keyboardPanel.setVisibility(View.VISIBLE);
                    numpadPanel.setVisibility(View.GONE);
                    voicePanel.setVisibility(View.GONE);
                    searchInput.setEnabled(true);
                    try {
                        // Passing false to setShowSoftInputOnFocus keeps the system keyboard from
                        // opening when the input takes focus, because text in this mode comes from
                        // the on-screen keys. The method is looked up by reflection, and any
                        // failure is only printed, which leaves the platform default in place.
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(searchInput, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Focus shows the second key panel and hides the other two.
        numpadModeRadio.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    numpadModeRadio.setChecked(true);
                    keyboardPanel.setVisibility(View.GONE);
                    numpadPanel.setVisibility(View.VISIBLE);
                    voicePanel.setVisibility(View.GONE);
                    searchInput.setEnabled(true);
                    try {
                        // As in keyboard mode, the soft keyboard stays closed when the input gains
                        // focus.
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(searchInput, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        voiceModeRadio.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    voiceModeRadio.setChecked(true);
                    keyboardPanel.setVisibility(View.GONE);
                    numpadPanel.setVisibility(View.GONE);
                    voicePanel.setVisibility(View.VISIBLE);
                    searchInput.setEnabled(true);
                    try {
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        // Voice mode is the only mode that allows the system keyboard on focus.
                        // The input's focus listener below then shows it explicitly.
                        method.invoke(searchInput, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        expandToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks collapse or expand by the current visibility of the list. Both use the
                // height from R.dimen.langage_scroll_h, and ViewAnimUtil also receives the toggle
                // icon.
                if(languageScroll.getVisibility() == View.VISIBLE){
                    ViewAnimUtil.collapse(languageScroll, expandToggleIcon, (int) getResources().getDimension(R.dimen.langage_scroll_h));
                }else {
                    ViewAnimUtil.expand(languageScroll, expandToggleIcon,(int) getResources().getDimension(R.dimen.langage_scroll_h));
                }
            }
        });
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor goes to the end in every mode. This matters for dispatchKeyEvent,
                // which hands Left to the host only when the cursor is at position 0, so with text
                // present Left first steps back through the characters.
                if (hasFocus) {
                    if (voiceModeRadio.isChecked()){
                        searchInput.setSelection(searchInput.getText().length());
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchInput,InputMethodManager.SHOW_IMPLICIT);
                    }else {
                        searchInput.setSelection(searchInput.getText().length());
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
                    }
                }else {
                    // Losing focus hides the keyboard whatever the mode.
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
                }
            }
        });
        // Up returns to the checked mode tab; down in numpad mode moves to the language toggle
        searchInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyboardModeRadio.isChecked()) {
                            keyboardModeRadio.requestFocus();
                        } else if (numpadModeRadio.isChecked()) {
                            numpadModeRadio.requestFocus();
                        }else if (voiceModeRadio.isChecked()){
                            voiceModeRadio.requestFocus();
                        }
                        return true;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (numpadModeRadio.isChecked()) {
                            expandToggleIcon.requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // selectCurrentLanguage needs languageGroup and languageLabel, and populateInputMethods
        // needs inputMethodContainer and searchInput, so both must run after the lookups above.
        selectCurrentLanguage();
        populateInputMethods();
    }

    /**
     * Adds one row per installed input method to inputMethodContainer and marks the row whose id
     * equals the secure DEFAULT_INPUT_METHOD setting. Rows are only appended and never cleared;
     * initViews calls this once.
     */
    private void populateInputMethods() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
       String defaultInputMethod =  Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo inputMethod : inputMethodList) {
            // Three system packages are left out by exact package-name match.
            if(inputMethod.getPackageName().equals("com.google.android.googlequicksearchbox") ||
            inputMethod.getPackageName().equals("com.google.android.tv.remote.service") ||
            inputMethod.getPackageName().equals("com.google.android.authservices")
            ){
                continue;
            }
            final View inputMethodItem = LayoutInflater.from(getContext()).inflate(
                    R.layout.menu_item_input_method, inputMethodContainer, false);
            final TextView methodProgram = inputMethodItem.findViewById(R.id.method_program);
            final ImageView methodIcon = inputMethodItem.findViewById(R.id.method_icon);
            final ImageView methodSelection = inputMethodItem.findViewById(R.id.method_selection);
            // The comparison is exact, and when the setting is unset (null) no row is marked.
            if(inputMethod.getId().equals(defaultInputMethod)){
                methodSelection.setImageResource(R.drawable.selection_on);
            }else {
                methodSelection.setImageResource(R.drawable.selection_off);
            }
            // The id is kept on the row's tag so the click handler can build the settings command
            // from it.
            inputMethodItem.setTag(inputMethod.getId());
            inputMethodItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Every row is reset to off first, so at most one row is marked after a click.
                   int childCount = inputMethodContainer.getChildCount();
                    for(int i = 0;i < childCount;i++){
                        ImageView methodSelection = inputMethodContainer.getChildAt(i).findViewById(R.id.method_selection);
                        methodSelection.setImageResource(R.drawable.selection_off);
                    }
                    try {
                        // Writes the chosen id to the secure default input method setting through
                        // a root shell. If the process cannot be started, the click ends with no
                        // row marked. The process result is not awaited or checked, so once it
                        // starts the mark is set regardless of the outcome.
                        Runtime.getRuntime()
                                .exec("su root settings put secure default_input_method "+inputMethodItem.getTag());
                    } catch (IOException e) {
                        return;
                    }
                    // Marks the clicked row's own icon, captured from its loop iteration, then
                    // posts a focus request to the input 100 ms later.
                    methodSelection.setImageResource(R.drawable.selection_on);
                    searchInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.requestFocus();
                        }
                    },100);
                }
            });
            // Label and icon come from the input method's application. If that package is not
            // found, the row keeps the layout's defaults.
            PackageManager pm = getContext().getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(inputMethod.getPackageName(), 0);
                methodProgram.setText(ai.loadLabel(pm));
                methodIcon.setImageDrawable(ai.loadIcon(pm));
            } catch (PackageManager.NameNotFoundException e) {
            }
            inputMethodContainer.addView(inputMethodItem);
        }
    }

    /**
     * Checks the language radio whose tag equals the stored speech recognition language and shows
     * that radio's text in languageLabel. Example: a stored 'zh' becomes 'zh-CN' before matching,
     * so the radio tagged 'zh-CN' gets checked.
     */
    private void selectCurrentLanguage() {
        SharedPrefs sharedPrefs = new SharedPrefs(getContext());
       String currentLanguage = sharedPrefs.getSpeechRecognitionLanguage();
       if(currentLanguage.equals("zh")){
           currentLanguage = "zh-CN";
       }
        for(int i = 0;i < languageGroup.getChildCount();i++){
            // Tags are compared with equals, so case and region must match exactly, and the first
            // matching child wins.
            if (currentLanguage.equals(languageGroup.getChildAt(i).getTag())) {
                RadioButton radio = (RadioButton) languageGroup.getChildAt(i);
                radio.setChecked(true);
                break;
            }
        }
        // When nothing is checked, getCheckedRadioButtonId returns -1 and findViewById then
        // returns null, so the label keeps its layout text.
        int radioButtonID = languageGroup.getCheckedRadioButtonId();
        RadioButton radioButton = languageGroup.findViewById(radioButtonID);
        if (radioButton!=null)
            languageLabel.setText(getResources().getString(R.string.settingLanguage)+ ": "+ radioButton.getText().toString());
    }

    /**
     * Posts the tapped channel on the default EventBus as 'action_switch_channel', and subscribers
     * perform the switch. Nothing is posted when there are no results.
     */
    private void onResultItemClick(AdapterView parent, View itemView, int position, long id){
        if(matchedChannels==null || matchedChannels.isEmpty()){
            return;
        }
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel",matchedChannels.get(position)));
    }

    /**
     * Runs on every text change. Matching needs a non-empty list for the fallbackCateId key in
     * MyApplication.channelsByCate; if that key is missing or empty, it shows the empty hint and
     * skips the search.
     */
    private void filterChannels(String content) {
        // The result area is shown before any check, so the empty hint below appears even when no
        // channel data is loaded.
        resultContainer.setVisibility(VISIBLE);
        Map<Integer, List<LiveChannelInfo>> cates = MyApplication.channelsByCate;
        // The data check looks only at the fallbackCateId list, while the channels actually
        // searched come from MyApplication.allLiveChannels.
        if(cates!=null && cates.get(AppConstants.NumericCodes.fallbackCateId)!=null && !cates.get(AppConstants.NumericCodes.fallbackCateId).isEmpty()){

        }else {
            emptyHint.setVisibility(VISIBLE);
            resultPanel.setVisibility(GONE);
            return;
        }
        if(matchedChannels==null){
            matchedChannels = new ArrayList<>();
        }
        // Cleared in place rather than replaced, because the adapter was built on this same list
        // object.
        matchedChannels.clear();
        List<LiveChannelInfo> liveChannelInfos = MyApplication.allLiveChannels;
        // The query and each channel name both lose ASCII spaces and are lowercased. Example:
        // 'Sport 1' becomes 'sport1' and matches a channel named 'My SPORT1'.
        content = content.trim().replace(" ", "").toLowerCase();

        String simplifiedChineseText = "";
        String traditionalChineseText = "";

        // A query holding any character in the tested Han range is matched against both its
        // simplified and its traditional conversion, so either script finds the same channel.
        // Other queries use a plain substring match.
        boolean isZhongwen = containsChinese(content);
        if (isZhongwen){
            // 简体中文
            simplifiedChineseText = ChineseConverter.toSimplified(content);
            // 繁體中文
            traditionalChineseText = ChineseConverter.toTraditional(content);
            // 使用simplifiedChineseText和traditionalChineseText进行搜索
        }
        AppLogger.getInstance().info("search content ="+content);

        for (LiveChannelInfo liveChannelInfo : liveChannelInfos){
            // getDname is the only field searched, and each match still has to pass the lock check
            // below.
            String channelName = liveChannelInfo.getDname().trim().replace(" ","").toLowerCase();
            if (isZhongwen){
                if (channelName.contains(simplifiedChineseText) || channelName.contains(traditionalChineseText)){
                    // A channel is left out whenever its seq is a key in MyApplication.lockPasswords
                    // (a channel of a password category), even when its name matches.
                    if (!MyApplication.lockPasswords.containsKey(liveChannelInfo.getSeq())){
                        matchedChannels.add(liveChannelInfo);
                    }
                }
            }else {
                if (channelName.contains(content) ){
                    if (!MyApplication.lockPasswords.containsKey(liveChannelInfo.getSeq())){
                        matchedChannels.add(liveChannelInfo);
                    }
                }
            }
        }
        if(matchedChannels.isEmpty()){
            emptyHint.setVisibility(VISIBLE);
            resultPanel.setVisibility(GONE);
            return;
        }
        resultPanel.setVisibility(VISIBLE);
        emptyHint.setVisibility(GONE);
        // The count is concatenated straight after the results_found string, with no separator
        // added here.
        resultCountText.setText(getContext().getResources().getString(R.string.results_found)+matchedChannels.size());
        // The adapter is built once on the first results and afterwards only given setData with
        // the same list.
        if(channelAdapter==null){
            channelAdapter = new SearchChannelAdapter(getContext(),matchedChannels);
            resultList.setAdapter(channelAdapter);
        }
        channelAdapter.setData(matchedChannels);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not tested, so both down and up events take these branches. Left is
        // passed to interceptListener from the left column (a, g, m, s, backspace), the keyboard
        // tab, the input with the cursor at 0, or backspaceNumKey while the input is disabled, and
        // it is consumed only if the listener returns true. Left on any language radio is always
        // consumed, so focus cannot leave the list sideways.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            View currentFocus = findFocus();
            if(currentFocus!=null && (currentFocus.getId() == R.id.aKey
                    || currentFocus.getId() == R.id.gKey
                    || currentFocus.getId() == R.id.mKey
                    || currentFocus.getId() == R.id.sKey
                    || currentFocus.getId() == R.id.backspaceKey
                    || currentFocus.getId() == R.id.keyboardModeRadio
                    || (currentFocus.getId() == R.id.search_input && searchInput.getSelectionStart()==0)
                    || (currentFocus.getId() == R.id.backspaceNumKey && !searchInput.isEnabled())
            )){
                // Left on the left edge is offered to the host listener
                if(interceptListener!=null && interceptListener.handleKeyDown(event))
                    return true;
            }else if(currentFocus!=null &&
                    (currentFocus.getId() == R.id.languageRadio1
                    || currentFocus.getId() == R.id.languageRadio2
                    || currentFocus.getId() == R.id.languageRadio3
                    || currentFocus.getId() == R.id.languageRadio4
                    || currentFocus.getId() == R.id.languageRadio5
                    || currentFocus.getId() == R.id.languageRadio6
                    || currentFocus.getId() == R.id.languageRadio7
                    || currentFocus.getId() == R.id.languageRadio8
                    || currentFocus.getId() == R.id.languageRadio9
                    || currentFocus.getId() == R.id.languageRadio10
                    || currentFocus.getId() == R.id.languageRadio11
                    || currentFocus.getId() == R.id.languageRadio12
                    || currentFocus.getId() == R.id.languageRadio13)
            ){
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down is consumed from the bottom keys y, z, backspace and clear, from the last
            // language radio, and from the toggle icon while the list is collapsed, so focus stays
            // inside the panel.
            View currentFocus = findFocus();
            if(currentFocus!=null && (currentFocus.getId() == R.id.yKey
                    || currentFocus.getId() == R.id.zKey
                    || currentFocus.getId() == R.id.backspaceKey
                    || currentFocus.getId() == R.id.clearKey
                    || currentFocus.getId() == R.id.languageRadio13
                    || (currentFocus.getId() == R.id.expand_toggle_icon && languageScroll.getVisibility()==View.GONE))){
                return true;
            }

        }
        // All other keys, including Left presses the host declined, get default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when at least one character lies in U+4E00..U+9FA5; the pattern is compiled on
     * every call. Example: 'news 台' gives true and 'news' gives false.
     */
    public boolean containsChinese(String input) {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backspaceKey:
            case R.id.backspaceNumKey:
                // Deletes the last character whatever the cursor position and leaves empty text
                // untouched. setText then fires the watcher, so 'abc' becomes 'ab' and is searched
                // again, while 'a' becomes '' and hides the results.
                StringBuilder inputText = new StringBuilder( searchInput.getText().toString());
                if(!TextUtils.isEmpty(inputText)){
                 inputText = inputText.deleteCharAt(inputText.length()-1);
                    searchInput.setText(inputText);
                }
                break;
            case R.id.clearKey:
            case R.id.a00view:
                // Clearing fires the watcher with empty text, which hides the results.
                searchInput.setText("");
                break;
            case R.id.languageRadio1:
            case R.id.languageRadio2:
            case R.id.languageRadio3:
            case R.id.languageRadio4:
            case R.id.languageRadio5:
            case R.id.languageRadio6:
            case R.id.languageRadio7:
            case R.id.languageRadio8:
            case R.id.languageRadio9:
            case R.id.languageRadio10:
            case R.id.languageRadio11:
            case R.id.languageRadio12:
            case R.id.languageRadio13:
                // A RadioButton updates its checked state before its click listener runs, so the
                // checked id read next already points to this radio. Its tag is saved under
                // speech_recognition_language.
                new SharedPrefs(getContext()).putString("speech_recognition_language",v.getTag().toString());
                languageLabel.setText(getResources().getString(R.string.settingLanguage) + ": " +((RadioButton) languageGroup.findViewById(languageGroup.getCheckedRadioButtonId())).getText().toString());
                // Picking a language always collapses the list and returns focus to the toggle
                // icon.
                ViewAnimUtil.collapse(languageScroll, expandToggleIcon, (int) getResources().getDimension(R.dimen.langage_scroll_h));
                expandToggleIcon.requestFocus();
                break;
            case R.id.aKey:
            case R.id.bKey:
            case R.id.cKey:
            case R.id.dKey:
            case R.id.eKey:
            case R.id.fKey:
            case R.id.gKey:
            case R.id.hKey:
            case R.id.iKey:
            case R.id.jKey:
            case R.id.kKey:
            case R.id.lKey:
            case R.id.mKey:
            case R.id.nKey:
            case R.id.oKey:
            case R.id.pKey:
            case R.id.qKey:
            case R.id.rKey:
            case R.id.sKey:
            case R.id.tKey:
            case R.id.uKey:
            case R.id.vKey:
            case R.id.wKey:
            case R.id.xKey:
            case R.id.yKey:
            case R.id.zKey:
                // Each letter key is a TextView whose shown text is appended after the existing
                // text. Example: pressing the key showing 'b' after 'a' searches 'ab'.
                TextView key = (TextView) v;
                searchInput.append(key.getText());
                break;
        }
    }

    /**
     * Set by the host; passing null turns off the Left hand-off in dispatchKeyEvent.
     */
    public void setOnInterceptListener(KeyInterceptListener listener){
        this.interceptListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Each time the panel becomes visible, the input is cleared and the result area hidden, so
        // an earlier search never shows on reopen. Other visibility values are only forwarded to
        // the superclass.
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            searchInput.setText("");
            resultContainer.setVisibility(GONE);
        }
    }

    /**
     * Runs a search from outside the view. It first focuses the numpad tab, which switches to that
     * mode's panel. setText then fires the text watcher, which already calls filterChannels, and
     * the same matching is done again below. On results, the list receives focus with its first
     * row selected.
     */
    public void performSearch(String searchWord) {
        numpadModeRadio.requestFocus();
        searchInput.setText(searchWord);
        resultContainer.setVisibility(VISIBLE);
        // Same data check as filterChannels. Without a non-empty fallbackCateId list the empty
        // hint shows and focus stays on the numpad tab.
        Map<Integer, List<LiveChannelInfo>> cates = MyApplication.channelsByCate;
        if(cates!=null && cates.get(AppConstants.NumericCodes.fallbackCateId)!=null && !cates.get(AppConstants.NumericCodes.fallbackCateId).isEmpty()){

        }else {
            emptyHint.setVisibility(VISIBLE);
            resultPanel.setVisibility(GONE);
            return;
        }
        if(matchedChannels==null){
            matchedChannels = new ArrayList<>();
        }
        matchedChannels.clear();
        List<LiveChannelInfo> liveChannelInfos = MyApplication.allLiveChannels;
        searchWord = searchWord.trim().replace(" ", "").toLowerCase();

        String simplifiedChineseText = "";
        String traditionalChineseText = "";

        boolean isZhongwen = containsChinese(searchWord);
        if (isZhongwen){
            Log.e("1111", "searchChannel:包含中文 " );
            // 简体中文
            simplifiedChineseText = ChineseConverter.toSimplified(searchWord);
            // 繁體中文
            traditionalChineseText = ChineseConverter.toTraditional(searchWord);
            Log.e("1111", "searchChannel:simplifiedChineseText= " +simplifiedChineseText);
            Log.e("1111", "searchChannel:traditionalChineseText1= " +traditionalChineseText);
            // 使用simplifiedChineseText和traditionalChineseText进行搜索
        }
        AppLogger.getInstance().info("search content ="+searchWord);

        for (LiveChannelInfo liveChannelInfo : liveChannelInfos){
            String channelName = liveChannelInfo.getDname().trim().replace(" ","").toLowerCase();
            if (isZhongwen){
                if (channelName.contains(simplifiedChineseText) || channelName.contains(traditionalChineseText)){
                    if (!MyApplication.lockPasswords.containsKey(liveChannelInfo.getSeq())){
                        matchedChannels.add(liveChannelInfo);
                    }
                }
            }else {
                if (channelName.contains(searchWord) ){
                    if (!MyApplication.lockPasswords.containsKey(liveChannelInfo.getSeq())){
                        matchedChannels.add(liveChannelInfo);
                    }
                }
            }
        }
        if(matchedChannels.isEmpty()){
            emptyHint.setVisibility(VISIBLE);
            resultPanel.setVisibility(GONE);
            return;
        }
        resultPanel.setVisibility(VISIBLE);
        emptyHint.setVisibility(GONE);
        resultCountText.setText(getContext().getResources().getString(R.string.results_found)+matchedChannels.size());
        if(channelAdapter==null){
            channelAdapter = new SearchChannelAdapter(getContext(),matchedChannels);
            resultList.setAdapter(channelAdapter);
        }
        channelAdapter.setData(matchedChannels);
        // After 100 ms the first row is selected and the list takes focus. When there are no
        // results this step is never reached and focus stays on the numpad tab.
        resultList.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultList.setSelection(0);
                resultList.requestFocus();
            }
        },100);
    }

    /**
     * Constructor used for inflation from XML. It also calls initViews, so a view declared in a
     * layout is fully wired.
     */
    public SearchChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
}
