/*
 * Uses the same grid-and-text layout as the error report dialog, but with eleven reasons and no
 * network call. A choice is delivered by posting a FeedbackInfo on the default EventBus and then
 * dismissing. Clicking a grid item posts that item. When the last item (id 11) is selected, the
 * input and submit button appear, and submit posts a new FeedbackInfo with the typed text.
 * showFeedback must run before the grid is used, because it creates the adapter that the focus
 * listener, handler and selection listener call into.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.actiontv.tv.R;
import com.lanvelor.adapter.FeedbackAdapter;
import com.lanvelor.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedbackDialog extends BaseDialog {
    private TextView titleView;
    private GridView gridView;
    private EditText inputView;
    private TextView submitView;
    private int selectedPosition;
    private FeedbackInfo selectedInfo = null;
    /**
     * Follows grid order: populateItems appends ids 1 to 11 at positions 0 to 10.
     */
    private List<FeedbackInfo> feedbackList = new ArrayList<>();
    private FeedbackAdapter adapter;

    public FeedbackDialog(Context context, int dialogType){
        super(context, R.style.CustomDialogTheme, dialogType);
        setContentView(R.layout.dialog_feedback);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.feedback);
        gridView = findViewById(R.id.gridView);
        inputView = findViewById(R.id.editText);
        submitView = findViewById(R.id.btnSubmit);
        // The grid's selector is hidden; the adapter draws the highlight through setSelectedIndex.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new FeedbackItemClickListener());
        gridView.setOnItemSelectedListener(new FeedbackItemSelectedListener());
        gridView.setOnFocusChangeListener(gridFocusListener);
        gridView.setFocusable(true);

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor after any existing text and requests the soft keyboard when
                    // the field gains focus.
                    inputView.setSelection(inputView.getText().length());
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
                // Whitespace-only input is ignored: nothing is posted and the dialog stays open.
                if (!(inputView.getText().toString().trim().length() > 0))
                    return;
                selectedInfo = new FeedbackInfo();
                selectedInfo.setText(inputView.getText().toString());
                // Free text is always posted with id 11 ("report other"), whichever item was
                // highlighted.
                selectedInfo.setId(11);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                // Subscribers get the new object before the dialog closes.
                EventBus.getDefault().post(selectedInfo);
                dismiss();
            }
        });
    }


    private View.OnFocusChangeListener gridFocusListener=new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            int selectItem=gridView.getSelectedItemPosition();
            // Losing focus redraws the current position as unfocused; gaining focus defers the
            // refresh by 200 ms through message 1001.
            if(!hasFocus)
            {
                adapter.setSelectedIndex(selectItem, hasFocus, -1);
            }else {

                handler.sendEmptyMessageDelayed(1001,200);
            }
        }
    };

    /**
     * Handles only 1001; there is no delayed dismiss here, since every posting path calls dismiss
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                // Re-marks the current index as focused; with eleven items, the input shows only
                // at index 10.
                adapter.setSelectedIndex(adapter.getSelectedIndex(), true, -1);
                // the input field is only shown for the last item
                if (adapter.getSelectedIndex() == adapter.getCount() - 1) {
                    inputView.setVisibility(View.VISIBLE);
                    submitView.setVisibility(View.VISIBLE);
                } else {
                    inputView.setVisibility(View.INVISIBLE);
                    submitView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    private void refreshItems() {
        // Only delegates to populateItems.
        populateItems();
    }

    /**
     * Each call appends eleven new items and binds a new adapter to the grid.
     */
    private void populateItems() {
        FeedbackInfo feedback1 = new FeedbackInfo();
        FeedbackInfo feedback2 = new FeedbackInfo();
        FeedbackInfo feedback3 = new FeedbackInfo();
        FeedbackInfo feedback4 = new FeedbackInfo();
        FeedbackInfo feedback5 = new FeedbackInfo();
        FeedbackInfo feedback6 = new FeedbackInfo();
        FeedbackInfo feedback7 = new FeedbackInfo();
        FeedbackInfo feedback8 = new FeedbackInfo();
        FeedbackInfo feedback9 = new FeedbackInfo();
        FeedbackInfo feedback10 = new FeedbackInfo();
        FeedbackInfo feedback11 = new FeedbackInfo();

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
        feedback6.setName(context.getResources().getString(R.string.to_open_settings));
        feedback7.setId(7);
        feedback7.setName(context.getResources().getString(R.string.op_the_app));
        feedback8.setId(8);
        feedback8.setName(context.getResources().getString(R.string.op_the_buffer));
        feedback9.setId(9);
        feedback9.setName(context.getResources().getString(R.string.to_open_xml));
        feedback10.setId(10);
        feedback10.setName(context.getResources().getString(R.string.to_open_channels));
        feedback11.setId(11);
        feedback11.setName(context.getResources().getString(R.string.report_other));

        feedbackList.add(feedback1);
        feedbackList.add(feedback2);
        feedbackList.add(feedback3);
        feedbackList.add(feedback4);
        feedbackList.add(feedback5);
        feedbackList.add(feedback6);
        feedbackList.add(feedback7);
        feedbackList.add(feedback8);
        feedbackList.add(feedback9);
        feedbackList.add(feedback10);
        feedbackList.add(feedback11);

        adapter = new FeedbackAdapter(context, feedbackList);
        gridView.setAdapter(adapter);
    }

    public void showFeedback(int position) {
        // Builds the reasons and adapter, then shows the dialog.
        refreshItems();
        show();
    }

    private class FeedbackItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // A click posts the item as it is, with no typed text, even for the last item.
            selectedInfo = feedbackList.get(position);
            // notify the current feedback selection
            EventBus.getDefault().post(selectedInfo);
            dismiss();
        }
    }

    private class FeedbackItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Drops a pending 1001 refresh so it cannot undo this newer selection.
            handler.removeMessages(1001);
            adapter.setSelectedIndex(i, gridView.isFocused(), gridView.getFirstVisiblePosition());
            selectedInfo = feedbackList.get(i);
            Log.e("11111", "handleMessage: mProgramGridAdapter.getSelectPosition()=" + adapter.getSelectedIndex());
            Log.e("11111", "handleMessage: mGridVodShow.getSelectedItemPosition()=" + gridView.getSelectedItemPosition());
            // Selecting the last item shows the input and submit button and moves focus into the
            // input.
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
