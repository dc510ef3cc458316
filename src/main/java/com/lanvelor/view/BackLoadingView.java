/*
 * Inflates the back_loading layout into this LinearLayout and changes its visibility from any
 * thread by posting work to the view's message queue. showMessage schedules a delayed task that
 * shows both this view and its msg text and sets the text. hide removes the latest such task
 * before hiding, while show only changes visibility.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;

public class BackLoadingView extends LinearLayout {

    private TextView messageView;
    /**
     * Only the latest showMessage task is kept here, and that is the one hide() removes.
     */
    private Runnable messageTask;

    public BackLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BackLoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this layout and returns the
        // layout itself, so msg is looked up among those children.
        View view = LayoutInflater.from(context).inflate(R.layout.back_loading, this);
        messageView = view.findViewById(R.id.msg);
    }

    public void hide(){
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after earlier posted work, so it removes messageTask if
                // that task is still waiting for its delay.
                removeCallbacks(messageTask);
                setVisibility(GONE);
            }
        });

    }

    public void show(){
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The update lands about 1000 ms later; a hide() in the meantime cancels it, so the view
     * stays hidden.
     */
    public void showMessage(String message) {
        postDelayed(messageTask = new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {
                    setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(message);
                }
            }
        }, 1000);
    }
}
