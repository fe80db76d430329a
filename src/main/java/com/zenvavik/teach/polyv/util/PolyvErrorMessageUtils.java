/*
 * Picks the user-facing text for a failed video download from the downloader's error type.
 */
package com.zenvavik.teach.polyv.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * The message shown for each reason a video download fails.
 */
public class PolyvErrorMessageUtils {

    public static String getDownloaderErrorMessage(PolyvDownloaderErrorReason.ErrorType errorType) {
        switch (errorType) {
            case VIDEO_NOT_FOUND:
                return "下载失败，视频不存在";
            case BITRATE_NOT_FOUND:
                return "下载失败，没有该清晰度的视频";
            case WRITE_FILE_ERROR:
                return "下载失败，无法写入文件，请检查存储空间";
            // Network errors share the default branch, so any error type without its own case gets
            // this text; a null type throws at the switch instead.
            case NETWORK_ERROR:
            default:
                return "下载失败，请检查网络后重试";
        }
    }
}
