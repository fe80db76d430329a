package com.zenvavik.teach.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density.
 */
public class SizeUtils {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
