/*
 * Static helpers that read values from the shared preferences file named
 * "FlutterSharedPreferences", whose keys carry a "flutter." prefix, turn byte counts into short
 * size strings, and send page-view events to analytics.
 */
package com.zenvavik.teach.utils;

import android.text.TextUtils;

import com.blankj.utilcode.constant.MemoryConstants;
import com.blankj.utilcode.util.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {

    private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";

    public static SPUtils spUtils = SPUtils.getInstance(SHARED_PREFERENCES_NAME);
    /**
     * Picks the largest unit the value reaches and keeps one decimal: 1536 bytes is at least KB
     * (1024) but below MB, so 1536/1024 gives "1.5K". A negative count returns a message string,
     * not a size.
     */
    public static String byte2FitMemorySize(long byteNum) {
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < MemoryConstants.KB) {
            return String.format("%.1fB", (double) byteNum);
        } else if (byteNum < MemoryConstants.MB) {
            return String.format("%.1fK", (double) byteNum / MemoryConstants.KB);
        } else if (byteNum < MemoryConstants.GB) {
            return String.format("%.1fM", (double) byteNum / MemoryConstants.MB);
        } else {
            return String.format("%.1fG", (double) byteNum / MemoryConstants.GB);
        }
    }

    public static void sensorsPageTrack(String preUrl, String curUrl) {
        // Nothing is tracked unless both the previous and the current path are non-empty.
        if (TextUtils.isEmpty(preUrl) || TextUtils.isEmpty(curUrl)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("app_url_path", curUrl);
            properties.put("app_referrer", preUrl);

            SensorsDataAPI.sharedInstance()
                    .track("app_pageview", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getUserId() {
        return getString("flutter.user_id");
    }


    public static int getUserIdInt() {
        String userId = getString("flutter.user_id");
        // A missing or non-numeric id makes parseInt throw, and the method returns 0.
        try {
            return Integer.parseInt(userId);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean getBool(String key) {
        return getSpUtils().getBoolean(key);
    }

    public static String getString(String key) {
        return getSpUtils().getString(key);
    }

    public static String getString(String key, String defaultValue) {
        return getSpUtils().getString(key, defaultValue);
    }

    public static SPUtils getSpUtils() {
        // Falls back to a fresh SPUtils lookup of the same file if the static field is null.
        return  spUtils == null ? SPUtils.getInstance(SHARED_PREFERENCES_NAME) : spUtils;
    }
}
