/*
 * Returns the app-specific external files directories as a list, one per storage volume the
 * platform reports.
 */
package com.zenvavik.teach.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PolyvStorageUtils {
    private static final String MOUNTED = "mounted";

    // 获取SD卡目录
    public static ArrayList<File> getExternalFilesDirs(Context context) {
        File[] files = context.getExternalFilesDirs(null);
        ArrayList<File> extDirs = new ArrayList<File>();
        // From Lollipop on, null entries and volumes whose state is not "mounted" are dropped; on
        // older versions every entry is kept as returned, nulls included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File file : files) {
                if (file != null && MOUNTED.equals(Environment.getExternalStorageState(file))) {
                    extDirs.add(file);
                }
            }
        } else {
            extDirs.addAll(Arrays.asList(files));
        }
        return extDirs;
    }
}
