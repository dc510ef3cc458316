package com.lanvelor.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EpisodeNumTextView extends AppCompatTextView {
    public EpisodeNumTextView(Context context) {
        super(context);
    }

    /**
     * Showing new text restarts the 10 s timer that hides the view.
     */
    public void setText(String text){
        super.setText(text);

        setVisibility(VISIBLE);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        Handler handler = getHandler();
        if(handler != null){
            // The handler is shared with the window's other views, so only this view's hide timer
            // (posted with this view as its token) is cleared.
            handler.removeCallbacksAndMessages(this);
            if(visibility == VISIBLE){
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                }, this, SystemClock.uptimeMillis() + 1000 * 10);
            }
        }

    }

    public EpisodeNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
