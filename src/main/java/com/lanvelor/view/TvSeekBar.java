package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar used only to show a position on TV bars. It never takes focus, so the D-pad keys stay
 * with the activity that moves the position.
 */
public class TvSeekBar extends SeekBar {

    public TvSeekBar(Context context) {
        super(context);
        // Both constructors clear focusability; a bar inflated from a layout goes through the
        // second one.
        setFocusable(false);
    }

    public TvSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
