/*
 * Sets the status bar colour and icon shade: white with dark icons, or a colour resource with
 * light icons.
 */
package com.sylevel.sketch.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar: white with dark icons, or a given colour with light icons.
 */
public class StatusBarUtil {

    public static void setStatusColor(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        // The light status bar flag exists only from API 23; below it the bar turns white but its
        // icons are not darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * colorRes is a resource id, resolved through ContextCompat, not a colour value.
     */
    public static void setStatusColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag, the light-status-bar
        // one included, which turns the icons light again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
