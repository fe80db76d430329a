package com.zenvavik.teach.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times as text.
 */
public class TimeUtils {

    /** Formats epoch milliseconds with the pattern, in the default time zone. */
    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
