package com.zenvavik.teach.polyv.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * Screen helpers of the player screens: the 16:9 player height, the orientation and the status bar.
 */
public class PolyvScreenUtils {

    /**
     * Returns the height of a 16:9 player as wide as the screen's shorter side.
     */
    public static int generateHeight16_9(Activity activity) {
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        return width * 9 / 16;
    }

    /**
     * The orientation the activity asked for, else the one its configuration has.
     */
    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    public static boolean isLandscape(Context context) {
        if (context instanceof Activity) {
            int requested = ((Activity) context).getRequestedOrientation();
            if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                return true;
            } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return false;
            }
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
