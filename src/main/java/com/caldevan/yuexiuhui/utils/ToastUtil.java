/*
 * Shows messages through one reused Toast built from layout_toast and centered on screen. The
 * first call inflates the view with the application context and keeps the Toast and its message
 * TextView in static fields. Later calls only replace the text, set the duration and show again.
 * reset drops the Toast so the next call builds a new one.
 */
package com.caldevan.yuexiuhui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.caldevan.yuexiuhui.MainApplication;
import com.caldevan.yuexiuhui.R;

/**
 * Toast统一管理类
 */
public class ToastUtil {

    /**
     * Throwing here stops even reflective construction; every member is static.
     */
    private ToastUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static void reset() {
        mToast = null;
    }

    private static Toast mToast;

    private static TextView mTvMessage;

    /**
     * 短时间显示ToastUtil
     */
    public static void s(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void s(@StringRes int resId) {
        // The resource is resolved through the application context, so that context's
        // configuration applies rather than any activity's.
        s(MainApplication.getInstance().getApplicationContext().getResources().getString(resId));
    }

    /**
     * 长时间显示Toast
     */
    public static void l(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void l(@StringRes int resId) {
        l(MainApplication.getInstance().getApplicationContext().getResources().getString(resId));
    }

    /**
     * 自定义显示Toast
     */
    public static void show(CharSequence message, int duration) {
        // Null or empty messages return early and show nothing.
        if (TextUtils.isEmpty(message)) return;
        try {
            if(mToast == null) {
                Context context = MainApplication.getInstance().getApplicationContext();

                mToast = new Toast(context);

                LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflate.inflate(R.layout.layout_toast,null);
                mTvMessage = view.findViewById(R.id.message);
                mTvMessage.setText(message);

                mToast.setView(view);

            } else {
                if (mTvMessage != null)
                    mTvMessage.setText(message);
                else {
                    mToast = null;
                    show(message, duration);
                }
            }
            mToast.setGravity(Gravity.CENTER,0,0);
            mToast.setDuration(duration);
            mToast.show();
        }catch (Exception e){

        }
    }

    public static void debugToast(String message) {
    }
}
