/*
 * Builds a TV search panel in which a text field can be filled from an on-screen key grid, tied to
 * a speech-language radio list, or typed with a chosen system input method, and three tabs pick
 * which panel is visible. Focusing a tab checks it, swaps the panels' visibility and switches,
 * through reflection, whether the soft keyboard may open when the field gains focus. Text leaves
 * the view only through performSearch, which posts a SearchVodEvent on the default EventBus with
 * type 0 for the delayed auto search and 1 for an explicit one. Every listener reads fields that
 * initView assigns, and initView fills the key list, language choice and input method rows last,
 * after the adapter exists.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.SearchVodAdapter;
import com.lanvelor.model.SearchVodEvent;
import com.lanvelor.util.SharedPrefs;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索页面
 * */
public class SearchVodView extends RelativeLayout implements View.OnClickListener {
    private EditText searchInput;
    private RecyclerView keyRecycler;
    private ScrollView languageScroll;
    private RadioGroup tabGroup;
    private RadioButton letterTab;
    private RadioButton numberTab;
    private RadioButton controlTab;
    private RadioButton languageRadio1;
    private RadioButton languageRadio2;
    private RadioButton languageRadio3;
    private RadioButton languageRadio4;
    private RadioButton languageRadio5;
    private RadioButton languageRadio6;
    private RadioButton languageRadio7;
    private RadioButton languageRadio8;
    private RadioButton languageRadio9;
    private RadioButton languageRadio10;
    private RadioButton languageRadio11;
    private RadioButton languageRadio12;
    private RadioButton languageRadio13;
    private LinearLayout controlLayout;
    private LinearLayout imeContainer;
    /**
     * Labels for the key grid. A label's index here equals its adapter position, which lets
     * onKeyItemClick index the list directly. initKeyList replaces the list and hands the same
     * instance to the adapter.
     */
    private List<String> keyList = new ArrayList<>();
    private SearchVodAdapter keyAdapter;

    public SearchVodView(Context context) {
        super(context);
        initView();
    }

    public SearchVodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Auto search task (type 0). It is posted on this view's message queue by scheduleSearch.
     */
    private Runnable searchDelayTask = new Runnable() {
        @Override
        public void run() {
            performSearch(0);
        }
    };

    /**
     * Debounce. Any pending task is removed before reposting, so only the last change within 1500
     * ms triggers a search. For example, three edits 500 ms apart give a single search 1500 ms
     * after the third.
     */
    private void scheduleSearch() {
        removeCallbacks(searchDelayTask);
        postDelayed(searchDelayTask, 1500);
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to this view, so lookups through
        // searchView find the children that this view displays.
        View searchView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_search, this);
        searchInput = searchView.findViewById(R.id.edit_search_input);
        keyRecycler = searchView.findViewById(R.id.result_list);
        languageScroll = searchView.findViewById(R.id.result_scroll);
        controlLayout = searchView.findViewById(R.id.control_layout);
        imeContainer = searchView.findViewById(R.id.container_ime);
        tabGroup = searchView.findViewById(R.id.search_tab_layout);
        letterTab = searchView.findViewById(R.id.letter_tab);
        numberTab = searchView.findViewById(R.id.number_tab);
        controlTab = searchView.findViewById(R.id.control_tab);
        // All thirteen speech radios share this view as click listener. onClick tells them apart
        // by id and stores the tag of the one clicked.
        languageRadio1 = searchView.findViewById(R.id.radio_speech_1);
        languageRadio1.setOnClickListener(this);
        languageRadio2 = searchView.findViewById(R.id.radio_speech_2);
        languageRadio2.setOnClickListener(this);
        languageRadio3 = searchView.findViewById(R.id.radio_speech_3);
        languageRadio3.setOnClickListener(this);
        languageRadio4 = searchView.findViewById(R.id.radio_speech_4);
        languageRadio4.setOnClickListener(this);
        languageRadio5 = searchView.findViewById(R.id.radio_speech_5);
        languageRadio5.setOnClickListener(this);
        languageRadio6 = searchView.findViewById(R.id.radio_speech_6);
        languageRadio6.setOnClickListener(this);
        languageRadio7 = searchView.findViewById(R.id.radio_speech_7);
        languageRadio7.setOnClickListener(this);
        languageRadio8 = searchView.findViewById(R.id.radio_speech_8);
        languageRadio8.setOnClickListener(this);
        languageRadio9 = searchView.findViewById(R.id.radio_speech_9);
        languageRadio9.setOnClickListener(this);
        languageRadio10 = searchView.findViewById(R.id.radio_speech_10);
        languageRadio10.setOnClickListener(this);
        languageRadio11 = searchView.findViewById(R.id.radio_speech_11);
        languageRadio11.setOnClickListener(this);
        languageRadio12 = searchView.findViewById(R.id.radio_speech_12);
        languageRadio12.setOnClickListener(this);
        languageRadio13 = searchView.findViewById(R.id.radio_speech_13);
        languageRadio13.setOnClickListener(this);
        searchView.findViewById(R.id.btn_back).setOnClickListener(this);
        searchView.findViewById(R.id.btn_delete).setOnClickListener(this);

        // Five columns. The 40 labels from initKeyList (26 letters, 10 digits, 4 commands) fill
        // eight rows.
        keyRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        keyAdapter = new SearchVodAdapter();
        keyAdapter.setOnItemClickListener((adapter, view, position) -> onKeyItemClick(adapter, view, position));
        // Up on the back button moves focus to whichever tab is checked. The key is consumed even
        // when no tab is checked, so Up never leaves this button for another view.
        searchView.findViewById(R.id.btn_back).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (letterTab.isChecked()) {
                            letterTab.requestFocus();
                        } else if (numberTab.isChecked()) {
                            numberTab.requestFocus();
                        } else if (controlTab.isChecked()) {
                            controlTab.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Same Up routing as the back button, so Up from the delete button returns to the checked
        // tab.
        searchView.findViewById(R.id.btn_delete).setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (letterTab.isChecked()) {
                            letterTab.requestFocus();
                        } else if (numberTab.isChecked()) {
                            numberTab.requestFocus();
                        } else if (controlTab.isChecked()) {
                            controlTab.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Auto search runs only when the input method manager reports no view accepting
                // text. When it does, the trimmed text must be longer than one character. For
                // example, "ab" schedules a search while " a " does not, because it trims to one
                // character.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isAcceptingText()) {
                    if(searchInput.getText().toString().trim().length() > 1){
                        scheduleSearch();
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Each of the listed IME actions, or a raw Enter key-down with an unspecified
                // action, hides the keyboard and runs an explicit search (type 1). The null check
                // is needed because IME actions arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        && event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // 执行搜索操作
                    performSearch(1);
                    return true;
                }
                return false;
            }
        });
        // Up from the field also returns to the checked tab and is consumed, matching the two
        // buttons.
        searchInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        if (letterTab.isChecked()) {
                            letterTab.requestFocus();
                        } else if (numberTab.isChecked()) {
                            numberTab.requestFocus();
                        } else if (controlTab.isChecked()) {
                            controlTab.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        keyRecycler.setAdapter(keyAdapter);
        // Focusing the letter tab shows the key grid and hides the other two panels. The field is
        // re-enabled in every tab handler.
        letterTab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    letterTab.setChecked(true);
                    keyRecycler.setVisibility(View.VISIBLE);
                    languageScroll.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    searchInput.setEnabled(true);
                    // Invoking setShowSoftInputOnFocus(false) reflectively lets the field take
                    // focus without opening the soft keyboard, so the grid is the input. A failure
                    // is only printed and the previous setting stays.
                    try {
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(searchInput, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Up is consumed for both down and up actions, so focus cannot move above the tab row.
        letterTab.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
                return false;
            }
        });
        // Focusing this tab shows languageScroll and hides the key grid and controlLayout. It also
        // disables keyboard-on-focus in the same way as the letter tab.
        numberTab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    numberTab.setChecked(true);
                    keyRecycler.setVisibility(View.GONE);
                    languageScroll.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    searchInput.setEnabled(true);
                    try {
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(searchInput, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        numberTab.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
                return false;
            }
        });
        // The control tab shows controlLayout and is the only tab that turns keyboard-on-focus
        // back on. Because of that, the field's focus handler below will ask for the soft
        // keyboard.
        controlTab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    controlTab.setChecked(true);
                    keyRecycler.setVisibility(View.GONE);
                    languageScroll.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    searchInput.setEnabled(true);
                    try {
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(searchInput, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        controlTab.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return true;
                }
                return false;
            }
        });
        // When the field gains focus, the cursor always moves to the end. The soft keyboard is
        // requested only if the control tab is checked and hidden otherwise, and losing focus
        // always hides it.
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(controlTab.isChecked()){
                        // 输入框获取到焦点
                        // 设置光标移动到最后一个字符
                        searchInput.setSelection(searchInput.getText().length());
                        // 显示输入法
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        searchInput.setSelection(searchInput.getText().length());
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }

                } else {
                    // 输入框失去焦点
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }
        });
        initKeyList();
        initSpeechLanguage();
        initInputMethods();
    }

    /**
     * Adds one row to imeContainer for every installed input method except three excluded
     * packages. The row whose id equals the secure DEFAULT_INPUT_METHOD setting starts marked.
     */
    private void initInputMethods() {
        InputMethodManager imeManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeList = imeManager.getInputMethodList();
        String currentImeId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        // Logging only; this loop does not affect the rows.
        for(InputMethodInfo info : imeList) {
            Log.e("1111", "----initInputMethod: " + info.getPackageName());
        }

        for(InputMethodInfo info : imeList) {
            if(!info.getPackageName().equals("com.google.android.googlequicksearchbox")
                    && !info.getPackageName().equals("com.google.android.tv.remote.service")
                    && !info.getPackageName().equals("com.google.android.authservices")) {
                View imeView = LayoutInflater.from(getContext()).inflate(R.layout.item_ime, imeContainer, false);
                TextView imeName = imeView.findViewById(R.id.name_tv);
                ImageView imeLogo = imeView.findViewById(R.id.logo_img);
                ImageView imeSelected = imeView.findViewById(R.id.select_img);
                if(info.getId().equals(currentImeId)) {
                    imeSelected.setImageResource(R.mipmap.radio_checked);
                } else {
                    imeSelected.setImageResource(R.mipmap.radio_uncheck);
                }
                // The input method id is kept in the row's tag for the click handler, which puts
                // it into the settings command.
                imeView.setTag(info.getId());
                imeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row is unmarked first. If exec throws, the handler returns with no
                        // row marked; otherwise only the clicked row is marked.
                        int count = imeContainer.getChildCount();
                        for(int i=0;i<count;i++) {
                            ImageView childSelected = imeContainer.getChildAt(i).findViewById(R.id.select_img);
                            childSelected.setImageResource(R.mipmap.radio_uncheck);
                        }
                        try {
                            // Runs the settings command under su as a separate process. The code
                            // does not wait for the process or read its exit value, so the mark
                            // reflects only that the process started.
                            Runtime.getRuntime().exec(
                                    "su root settings put secure default_input_method " + imeView.getTag());
                        } catch (IOException e) {
                            // The process could not be started, so the click ends here with no
                            // row marked.
                            return;
                        }
                        ImageView iv = imeView.findViewById(R.id.select_img);
                        iv.setImageResource(R.mipmap.radio_checked);
                        // Focus returns to the field after 100 ms, which runs its focus handler
                        // again and, with the control tab checked, requests the keyboard.
                        searchInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchInput.requestFocus();
                            }
                        }, 100);
                    }
                });
                // The label and icon come from the input method's application. If that package is
                // not found, the row keeps its layout defaults but is still added.
                PackageManager pm = getContext().getPackageManager();
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(info.getPackageName(), 0);
                    imeName.setText(ai.loadLabel(pm));
                    imeLogo.setImageDrawable(ai.loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                }
                imeContainer.addView(imeView);
            }
        }
    }

    /**
     * 初始化语音识别语言选项
     * */
    private void initSpeechLanguage() {
        // Assumes a non-null stored value. "zh" is mapped to "zh-CN" so it matches a child's tag.
        // If no speech radio carries the tag, nothing is checked.
        String language = new SharedPrefs(getContext()).getSpeechRecognitionLanguage();
        if(language.equals("zh")){
            language = "zh-CN";
        }
        // The group is reached through the first radio's parent. Only children of that parent are
        // searched, and the first child whose tag equals the language is checked.
        RadioGroup speechGroup = (RadioGroup) languageRadio1.getParent();
        for (int i = 0; i < speechGroup.getChildCount(); i++) {
            if(language.equals(speechGroup.getChildAt(i).getTag())){
                ((RadioButton) speechGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }
    }

    /**
     * 初始化字母、符号列表
     * */
    private void initKeyList() {
        // Codes 65 to 90 are 'A' to 'Z'. The digits 0 to 9 follow, then the four commands at
        // positions 36 to 39.
        keyList = new ArrayList<>();
        for (int i = 65; i <= 90; i++) {//26个字母
            char letter = (char) i;
            keyList.add(String.valueOf(letter));
        }
        for (int i = 0; i <= 9; i++) {//10个数字
            keyList.add(String.valueOf(i));
        }
        keyList.add("space");//空格
        keyList.add("clear");//清空
        keyList.add("delete");//删除
        keyList.add("search");//搜索
        keyAdapter.setNewData(keyList);
    }

    /**
     * 按键列表点击事件
     * */
    private void onKeyItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The label is lowercased before matching, so letters are appended in lowercase. For
        // example, position 0 ("A") appends "a", and digits are appended unchanged.
        String item = keyList.get(position).toLowerCase();
        switch (item){
            case "space"://空格
                searchInput.append(" ");
                break;
            case "search"://搜索
                performSearch(1);
                break;
            case "delete"://删除
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    // Removing the last character replaces the whole text, which fires the
                    // TextWatcher and may schedule an auto search. Clear does the same with empty
                    // text, which is too short to schedule one.
                    searchInput.setText(searchInput.getText().subSequence(
                            0,
                            searchInput.getText().toString().length() - 1
                    ));
                }
                break;
            case "clear"://清空文本
                searchInput.setText("");
                break;
            default:
                searchInput.append(keyList.get(position).toLowerCase());
                break;
        }
    }

    /**
     * 执行搜索
     * searchType：0 为输入后延迟自动搜索，1 为主动搜索
     * */
    private void performSearch(int searchType){
        // Empty text shows a toast instead of posting. Whitespace-only text is not empty to
        // TextUtils.isEmpty and is posted as is.
        if(searchInput == null){
            return;
        }
        if (TextUtils.isEmpty(searchInput.getText())) {
            Toast.makeText(getContext(), R.string.tips_input_search_key, Toast.LENGTH_SHORT).show();
        } else {
            EventBus.getDefault().post(new SearchVodEvent(searchInput.getText().toString(), searchType));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Choosing a speech language clears the field and stores the radio's tag under
        // "speech_recognition_language".
        if(id == R.id.radio_speech_1
                || id == R.id.radio_speech_2
                || id == R.id.radio_speech_3
                || id == R.id.radio_speech_4
                || id == R.id.radio_speech_5
                || id == R.id.radio_speech_6
                || id == R.id.radio_speech_7
                || id == R.id.radio_speech_8
                || id == R.id.radio_speech_9
                || id == R.id.radio_speech_10
                || id == R.id.radio_speech_11
                || id == R.id.radio_speech_12
                || id == R.id.radio_speech_13){
            searchInput.setText("");
            new SharedPrefs(getContext()).putString("speech_recognition_language",v.getTag().toString());

        } else if(id == R.id.btn_back){
            // The back button removes the last character and the delete button clears the field,
            // mirroring the grid's delete and clear keys.
            StringBuilder text = new StringBuilder(searchInput.getText().toString());
            // 检查文本是否为空
            if (!TextUtils.isEmpty(text)) {
                // 删除文本中的最后一个字符
                text.deleteCharAt(text.length() - 1);
                // 将剩余的文本设置回编辑框
                searchInput.setText(text);
            }

        } else if(id == R.id.btn_delete) {
            searchInput.setText("");

        }
    }

    /**
     * 填充搜索词
     * */
    public void setQuery(String query){
        // Focusing numberTab first shows languageScroll and disables keyboard-on-focus. Setting
        // the text afterwards fires the TextWatcher, which may schedule an auto search for queries
        // of two or more trimmed characters.
        numberTab.requestFocus();
        searchInput.setText(query);
    }
}
