/*
 * Lets the user report a playback problem for one channel. showReport fills a grid with six fixed
 * reasons and shows the dialog. Clicking a reason, or typing text while the last reason is
 * selected and pressing submit, sets selectedInfo and calls sendReport. sendReport builds a JSON
 * payload about the channel, device and current path position, encrypts it into one form
 * parameter, posts it, shows a toast and schedules message 2008 to dismiss. Message 1001 refreshes
 * the grid highlight and input visibility shortly after the grid gains focus; the listeners,
 * handler and adapter share the adapter's selected index.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actiontv.tv.R;
import com.lanvelor.adapter.FeedbackAdapter;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.CipherUtil;
import com.lanvelor.util.HttpHelper;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.PlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ErrorReportDialog extends BaseDialog {
    /**
     * Given in the constructor; sendReport reads its seq, dname and id.
     */
    private LiveChannelInfo channel;
    private TextView titleView;
    private GridView gridView;
    private EditText inputView;
    private TextView submitView;
    private int selectedPosition;
    /**
     * The reason that sendReport sends; set by grid selection, grid click or the submit button.
     */
    private FeedbackInfo selectedInfo = null;
    /**
     * Filled by populateItems in grid order, so grid position i maps to feedbackList.get(i).
     */
    private List<FeedbackInfo> feedbackList = new ArrayList<>();
    private FeedbackAdapter adapter;

    public ErrorReportDialog(Context context, LiveChannelInfo channel, int dialogType) {
        super(context, R.style.CustomDialogTheme, dialogType);
        setContentView(R.layout.dialog_feedback);
        this.channel = channel;
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.feedback);
        gridView = findViewById(R.id.gridView);
        inputView = findViewById(R.id.editText);
        submitView = findViewById(R.id.btnSubmit);
        // The grid's own selector is hidden; highlighting is driven through
        // adapter.setSelectedIndex instead.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new ErrorReportItemClickListener());
        gridView.setOnItemSelectedListener(new ErrorReportItemSelectedListener());
        gridView.setOnFocusChangeListener(gridFocusListener);
        gridView.setFocusable(true);

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, moves the cursor after any existing text and asks for the soft
                    // keyboard.
                    inputView.setSelection(inputView.getText().length());
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad up moves the grid selection back to the first reason and consumes the key;
                // other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    gridView.setSelection(0);
                    return true;
                }
                return false;
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is ignored: nothing is sent and the dialog stays
                // open.
                if (!(inputView.getText().toString().trim().length() > 0))
                    return;
                // A new FeedbackInfo is built here, so typed text is always sent with id 6, the
                // last reason, and keeps its surrounding spaces.
                selectedInfo = new FeedbackInfo();
                selectedInfo.setText(inputView.getText().toString());
                selectedInfo.setId(6);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                sendReport();
            }
        });
    }

    /**
     * Builds and posts the report for selectedInfo and channel. If building or encrypting the
     * payload throws, the exception is only printed and the post still goes out with an empty
     * params map.
     */
    private void sendReport() {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", "" + selectedInfo.getId());
            jsonObject.put("programId", channel.getSeq());
            jsonObject.put("programType", "1");
            jsonObject.put("programName", channel.getDname());
            jsonObject.put("appName", context.getResources().getString(R.string.app_name));
            jsonObject.put("appPackage", "com.actiontv.tv");
            jsonObject.put("appVersion", "20260414V101");
            jsonObject.put("boxModel", android.os.Build.MODEL);
            jsonObject.put("mac", DeviceInfo.getEthMac());
            jsonObject.put("text", selectedInfo.getText());
            // The player's current source index, which ChannelOptionsDialog sets from the source
            // dialog.
            jsonObject.put("pathPos", String.valueOf(PlayerManager.getInstance().getPathPos()));
            // The encrypted JSON string is sent as the only form parameter, named JSONObject.
            String postContent = CipherUtil.getInstance().encrypt(jsonObject.toString(), "REPLACE_WITH_KEY");
            params.put("JSONObject", postContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // close the dialog shortly after the report is sent
        handler.sendEmptyMessageDelayed(2008, 1500);
        // Example: channel id 12 named "News" gives "(12)News" followed by the localized feedback
        // message.
        showToast("(" + channel.getId() + ")" + channel.getDname() +
                (getContext().getResources().getString(R.string.str_errorfeedback_toast)));
        // The callback overrides nothing, so the response is not handled; the 2008 message closes
        // the dialog either way.
        new HttpHelper().post(AppConstants.feedbackUrl, params, new HttpHelper.HttpCallback() {
        });
    }


    /**
     * On focus loss, the adapter redraws the grid's current position as unfocused. On focus gain,
     * the refresh waits 200 ms through message 1001.
     */
    private View.OnFocusChangeListener gridFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int selectItem = gridView.getSelectedItemPosition();
            if (!hasFocus) {
                adapter.setSelectedIndex(selectItem, hasFocus, -1);
            } else {
                handler.sendEmptyMessageDelayed(1001, 200);
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("111", "++handleMessage: " + msg.arg1);
            // Marks the adapter's current index as focused again and syncs input visibility; with
            // six reasons, the last index is 5.
            if (msg.what == 1001) {
                adapter.setSelectedIndex(adapter.getSelectedIndex(), true, -1);
                // the input field is only shown for the last item
                if (adapter.getSelectedIndex() == adapter.getCount() - 1) {
                    inputView.setVisibility(View.VISIBLE);
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    inputView.setVisibility(View.INVISIBLE);
                    submitView.setVisibility(View.INVISIBLE);
                }
            } else if (msg.what == 2008) {
                dismiss();
            }
        }
    };

    private void loadItems() {
        populateItems();
    }

    /**
     * Each call appends six new items (ids 1 to 6 at positions 0 to 5), then binds a new adapter
     * to the grid.
     */
    private void populateItems() {
        FeedbackInfo feedback1 = new FeedbackInfo();
        FeedbackInfo feedback2 = new FeedbackInfo();
        FeedbackInfo feedback3 = new FeedbackInfo();
        FeedbackInfo feedback4 = new FeedbackInfo();
        FeedbackInfo feedback5 = new FeedbackInfo();
        FeedbackInfo feedback6 = new FeedbackInfo();

        feedback1.setId(1);
        feedback1.setName(context.getResources().getString(R.string.report_video_error));
        feedback2.setId(2);
        feedback2.setName(context.getResources().getString(R.string.report_video_showing));
        feedback3.setId(3);
        feedback3.setName(context.getResources().getString(R.string.report_video_content));
        feedback4.setId(4);
        feedback4.setName(context.getResources().getString(R.string.report_video_time));
        feedback5.setId(5);
        feedback5.setName(context.getResources().getString(R.string.report_ui));
        feedback6.setId(6);
        feedback6.setName(context.getResources().getString(R.string.report_other));

        feedbackList.add(feedback1);
        feedbackList.add(feedback2);
        feedbackList.add(feedback3);
        feedbackList.add(feedback4);
        feedbackList.add(feedback5);
        feedbackList.add(feedback6);

        adapter = new FeedbackAdapter(context, feedbackList);
        gridView.setAdapter(adapter);
    }

    private void showToast(String msg) {
        // Toast with a custom view, placed at the right edge with pixel offsets 50 across and 500
        // down.
        Toast mToast = new Toast(getContext());
        View view = View.inflate(getContext(), R.layout.layout_toast_newmsg, null);
        TextView textView = view.findViewById(R.id.tv_toast);
        textView.setText(msg);
        mToast.setView(view);
        mToast.setGravity(Gravity.RIGHT, 50, 500);
        mToast.show();
    }


    public void showReport(int position) {
        // Loads the reasons and binds the adapter, then shows the dialog.
        loadItems();
        show();
    }

    private class ErrorReportItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // A click sends the reason at once, with no text input.
            selectedInfo = feedbackList.get(position);
            sendReport();
        }
    }

    private class ErrorReportItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Cancels any pending 1001 refresh so it cannot override this newer selection.
            handler.removeMessages(1001);
            adapter.setSelectedIndex(i, gridView.isFocused(), gridView.getFirstVisiblePosition());
            selectedInfo = feedbackList.get(i);
            Log.e("11111", "handleMessage: mProgramGridAdapter.getSelectPosition()=" + adapter.getSelectedIndex());
            Log.e("11111", "handleMessage: mGridVodShow.getSelectedItemPosition()=" + gridView.getSelectedItemPosition());
            // Reaching the last reason shows the input and submit button and moves focus into the
            // input, whose focus listener opens the keyboard.
            if (adapter.getSelectedIndex() == adapter.getCount() - 1) {
                inputView.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.VISIBLE);
                inputView.requestFocus();
            } else {
                inputView.setVisibility(View.INVISIBLE);
                submitView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
