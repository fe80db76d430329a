package com.sylevel.sketch.util;

import android.os.Environment;

/**
 * External storage of the board's files.
 */
public class SDCardUtils {

    public static String getSDCardRootDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
