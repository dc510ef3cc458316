/*
 * Shows short messages in toasts that use the app's own layouts instead of the system look. Each
 * call inflates a fresh view from the application context, sets the text and places the toast
 * horizontally centered, offset by the toast_margin dimension.
 */
package com.lanvelor.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.view.PlainToast;

public class ToastUtil {
    /**
     * Same as showToast but takes a string resource id; sits near the bottom for a short time.
     */
    public static void showToastResId(int resId){
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
        View contentView = inflater.inflate(R.layout.toast_common, null);
        TextView tv_toast = contentView.findViewById(R.id.tv_toast);
        tv_toast.setText(resId);
        Toast toast = new Toast(MyApplication.getInstance());
        // The y offset is the toast_margin dimension, converted from a float to whole pixels.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)MyApplication.getInstance().getResources().getDimension(R.dimen.toast_margin));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
    }

    public static void showToast(String msg){
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
        View contentView = inflater.inflate(R.layout.toast_common, null);
        TextView tv_toast = contentView.findViewById(R.id.tv_toast);
        tv_toast.setText(msg);
        Toast toast = new Toast(MyApplication.getInstance());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int)MyApplication.getInstance().getResources().getDimension(R.dimen.toast_margin));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
    }

    /**
     * Despite the name, the toast is pinned to the top center, uses the framed layout and a
     * PlainToast, and stays for the long duration. It is returned so the caller can cancel it
     * early.
     */
    public static Toast showCenteredToast(String msg) {
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
        View contentView = inflater.inflate(R.layout.toast_framed, null);
        TextView tv_toast = contentView.findViewById(R.id.tv_toast);
        tv_toast.setText(msg);
        PlainToast toast = new PlainToast(MyApplication.getInstance());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)MyApplication.getInstance().getResources().getDimension(R.dimen.toast_margin));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(contentView);
        toast.show();
        return toast;
    }

}
