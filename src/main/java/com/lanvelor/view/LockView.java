/*
 * Shows a password gate in front of a list of lockable channel categories. Each time the view is
 * made visible, setVisibility reads the stored password from SharedPrefs under
 * "adult_category_pwd" and picks the hint text. On the first showing it also builds the category
 * list and its adapter. Pressing the confirm button runs verifyPassword. It compares the typed
 * text with that stored value, or saves the text as the password when none is stored. On success
 * the lock panel hides and the list takes focus. Clicking a list row toggles that category through
 * CategoryLockStore, and hiding the view returns it to the locked state.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.callback.KeyInterceptListener;

import com.lanvelor.adapter.LockClassifyAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.CategoryLockStore;
import com.lanvelor.util.SharedPrefs;
import com.auditv.ai.aitv.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockView extends RelativeLayout {
    private TextView hintText;
    private EditText passwordInput;
    private Button confirmButton;
    private LinearLayout lockLayout;
    private LinearLayout contentLayout;
    private TvEpgRecyclerView classifyRecyclerView;
    private LinearLayoutManager layoutManager;
    private LockClassifyAdapter classifyAdapter;
    /**
     * Categories shown in the unlocked list. It stays null until the first showing, and it is the
     * same list object handed to the adapter, so a click position indexes straight into it.
     */
    private List<LiveCateInfo> cateInfoList;
    public LockView(Context context) {
        super(context);
        initView(context);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 1 means the password panel is showing and 2 means the password was accepted. setVisibility
     * puts it back to 1 whenever the view is hidden, so every new showing asks for the password
     * again.
     */
    private int lockState = 1;
    private Context context;

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_lock, this);
        this.context = context;

        hintText = view.findViewById(R.id.content_hint_tv);
        passwordInput = view.findViewById(R.id.pwd_input_et);
        confirmButton = view.findViewById(R.id.confirm_btn);
        lockLayout = view.findViewById(R.id.lock_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        classifyRecyclerView = view.findViewById(R.id.content_recyclerview);
        // Only a left D-pad key whose action is ACTION_UP is consumed here, by posting a bus event
        // for the main menu to take focus. Every other key returns false and is handled normally
        // by the list.
        classifyRecyclerView.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean handleKeyUp(KeyEvent event) {
                return false;
            }

            @Override
            public boolean handleKeyDown(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        EventBus.getDefault().post(new EventBusEvent("action_show_main_menu_focus_lock_view"));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScrolled(int dy) {

            }
        });
        // Kept in a field because verifyPassword uses it to find the first row to focus after
        // unlocking.
        layoutManager = new LinearLayoutManager(this.context);
        classifyRecyclerView.setLayoutManager(layoutManager);

        confirmButton.setOnClickListener(v -> {
            verifyPassword(v);

        });

    }

    /**
     * Decides whether the typed text unlocks the list. Empty input always fails, with a toast and
     * focus back on the input. With no stored password, any non-empty text is saved and accepted.
     * Otherwise the text must equal the stored password exactly.
     */
    private void verifyPassword(View v) {
        boolean correct = true;
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
            correct = false;
        } else {
            // correctPwd holds the value read during the last setVisibility(VISIBLE), so this
            // branch depends on what was stored at that moment.
            if (TextUtils.isEmpty(correctPwd)) {
                // no password stored yet: the first entry becomes the password
                new SharedPrefs(context).putString("adult_category_pwd", passwordInput.getText().toString());
                correct = true;
            } else {
                // String.equals is exact and case-sensitive, so with "1234" stored, an input of "
                // 1234" is rejected.
                if (!passwordInput.getText().toString().equals(correctPwd)) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                    passwordInput.requestFocus();
                    correct = false;
                } else {
                    correct = true;
                }
            }
        }
        // The unlock sequence makes the list visible and focusable before requesting focus,
        // because a view that is not focusable cannot take focus. Only after that is the lock
        // panel hidden.
        if (correct) {
            lockState = 2;
            contentLayout.setVisibility(VISIBLE);
            classifyRecyclerView.setFocusable(true);
            classifyRecyclerView.setFocusableInTouchMode(true);
            classifyRecyclerView.requestFocus();
            lockLayout.setVisibility(INVISIBLE);
            // findViewByPosition returns null when row 0 is not attached, for example before the
            // list's first layout pass. In that case focus stays on the recycler view itself.
            View focusView = layoutManager.findViewByPosition(0);
            if (focusView != null) {
                AppLogger.getInstance().info("focusView != null");
                focusView.requestFocus();
            }
        }

    }

    /**
     * Stored password, refreshed from SharedPrefs each time the view becomes visible. An empty
     * value means no password has been set yet.
     */
    private String correctPwd;

    /**
     * The super call runs first, so the view is already visible when the panels and focus are
     * arranged. A VISIBLE call made while the state is still 2 keeps the unlocked list on screen
     * instead of showing the lock panel again.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            correctPwd = new SharedPrefs(context).getString("adult_category_pwd");
            AppLogger.getInstance().info("correctPwd empty =" + TextUtils.isEmpty(correctPwd));
            if (TextUtils.isEmpty(correctPwd)) {
                hintText.setText(context.getResources().getString(R.string.content_hint1));
            } else {
                hintText.setText(context.getResources().getString(R.string.content_hint));
            }
            // The adapter and its click listener are created only once, on the first showing, and
            // reused on later showings.
            if (classifyAdapter == null) {
                classifyAdapter = new LockClassifyAdapter(getContext());
                classifyRecyclerView.setAdapter(classifyAdapter);
                classifyAdapter.setOnItemClickListener((adapter, view, position) -> {
                    onCateItemClick(adapter, view, position);
                });
            }
            // The filtered list is built once, keeping categories whose channels are keys in
            // MyApplication.lockPasswords (by channel seq); later changes to either source are not
            // picked up.
            if (cateInfoList == null) {
                cateInfoList = new ArrayList<>();
                for (LiveCateInfo cate : MyApplication.liveCategories) {
                    List<LiveChannelInfo> channels = MyApplication.channelsByCate.get(cate.getCateid());
                    if (channels != null && !channels.isEmpty() && MyApplication.lockPasswords.containsKey(channels.get(0).getSeq())) {
                        cateInfoList.add(cate);
                    }
                }
                AppLogger.getInstance().info("cateInfoList size =" + cateInfoList.size());
                classifyAdapter.setNewData(cateInfoList);
            }
            // Only in the locked state are the panel shown and the input cleared, so old text
            // never carries over from an earlier attempt.
            if (lockState == 1) {
                lockLayout.setVisibility(VISIBLE);
                passwordInput.setText("");
                contentLayout.setVisibility(INVISIBLE);
            }

        } else {
            // Any non-VISIBLE value, whether INVISIBLE or GONE, relocks the view.
            lockState = 1;
        }
    }

    /**
     * Returns early on a null or empty list. Otherwise it toggles the clicked category through
     * CategoryLockStore and redraws only that row so the adapter can show the new state.
     */
    private void onCateItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (cateInfoList == null || cateInfoList.isEmpty()) {
            return;
        }
        LiveCateInfo liveCateInfo = cateInfoList.get(position);
        CategoryLockStore.toggleLock(liveCateInfo);
        adapter.notifyItemChanged(position);
    }
}
