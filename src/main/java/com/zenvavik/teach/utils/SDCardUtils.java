/*
 * Reads the external storage state, and the sizes through StatFs on the primary external storage
 * directory, returning them as an immutable pair of byte counts.
 */
package com.zenvavik.teach.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free and total space of the external storage.
 */
public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static SDCardInfo getSDCardInfo() {
        // StatFs on an unusable path throws, so check isSDCardEnable first; getAvailableBytes
        // counts only space usable by apps, not blocks reserved for the system.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return new SDCardInfo(statFs.getAvailableBytes(), statFs.getTotalBytes());
    }

    public static class SDCardInfo {
        private final long freeBytes;
        private final long totalBytes;

        SDCardInfo(long freeBytes, long totalBytes) {
            this.freeBytes = freeBytes;
            this.totalBytes = totalBytes;
        }

        public long getFreeBytes() {
            return freeBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }
    }
}
