/*
 * Loads images from URLs into ImageViews through Glide with one of several option sets. Each load
 * method first calls canLoad, which refuses a null context and an Activity that is finishing or
 * destroyed, since Glide rejects loads for a destroyed Activity.
 */
package com.lanvelor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanvelor.R;

public class ImageLoader {
    public static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }

        // Contexts that are not an Activity, such as the application context, pass.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public static void loadImage(Context context, ImageView view, String url) {
        if (canLoad(context)) {
            // Caches both source and transformed images on disk, shows the placeholder color while
            // loading and on failure, and center-crops.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.image_placeholder)
                    .centerCrop()
                    .error(R.color.image_placeholder);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        }
    }

    public static void loadImageWithError(Context context, ImageView view, String url, final int error) {
        if (canLoad(context)) {
            // Only an error drawable: no placeholder and no crop.
            RequestOptions options = new RequestOptions()
                    .error(error);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        }
    }


    public static void loadImageWithPlaceholder(Context context, ImageView view, String url,  final int placeholder, final int error) {
        if (canLoad(context)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholder)
                    .error(error);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        }
    }

    public static void loadImageRgb(Context context, ImageView view, String url, final int error) {
        // Also requires a view; RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory
        // at the cost of alpha and color depth.
        if (canLoad(context) && view != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.image_placeholder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .centerCrop()
                    .error(error);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        }
    }
    /**
     * These skip canLoad, so the context must be non-null and, for an Activity, not destroyed.
     */
    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
