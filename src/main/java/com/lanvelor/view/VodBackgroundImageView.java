/*
 * Image view that crops the film backdrop to fill itself and leaves fetching the URL to
 * ImageLoader.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvelor.util.ImageLoader;

/**
 * Backdrop image of the film detail screen.
 */
public class VodBackgroundImageView extends AppCompatImageView {
    public VodBackgroundImageView(Context context) {
        super(context);
    }

    public VodBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBackground(String url) {
        // The scale type is set before loading, so the loaded image is centre-cropped whatever
        // scale type the view had before.
        setScaleType(ScaleType.CENTER_CROP);
        ImageLoader.loadImage(getContext(), this, url);
    }
}
