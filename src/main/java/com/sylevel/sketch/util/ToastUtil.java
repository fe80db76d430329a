/*
 * A lazily created single instance holding at most one toast; show cancels any current toast
 * before making and showing the new one.
 */
package com.sylevel.sketch.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the app: a new message replaces the one showing.
 */
public class ToastUtil {

    private static ToastUtil sInstance;
    private final Context mContext;
    private Toast mToast;

    private ToastUtil(Context context) {
        // Only the application context is kept, so the instance holds no activity.
        mContext = context.getApplicationContext();
    }

    public static ToastUtil getInstance(Context context) {
        if (sInstance == null) {
            // Created by the first caller; later contexts are ignored.
            sInstance = new ToastUtil(context);
        }
        return sInstance;
    }

    public void show(String text, int duration) {
        if (mToast != null) {
            // Cancelling first makes a new message replace the one showing instead of queueing
            // after it.
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, text, duration);
        mToast.show();
    }
}
