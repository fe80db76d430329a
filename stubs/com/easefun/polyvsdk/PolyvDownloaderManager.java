// Stand-in for the Polyv VOD SDK (working): keeps one downloader per vid and bit rate and runs one
// download at a time; the others wait in order. Files go to the download folder (a setting) as
// <vid>_<bitRate>.mp4, so a player finds a downloaded video with getDownloadFile, and the video's
// info beside it as <vid>_<bitRate>.mp4.json (readVideoInfo).
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolyvDownloaderManager {
    private static File downloadDir;
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();
    private static final List<PolyvDownloader> waiting = new ArrayList<>();
    private static PolyvDownloader running;

    public static void setDownloadDir(File dir) {
        downloadDir = dir;
    }

    public static File getDownloadDir() {
        return downloadDir;
    }

    /** Where the finished file of a video is (it exists only once the download has succeeded). */
    public static File getDownloadFile(String vid, int bitRate) {
        return new File(downloadDir, vid + "_" + bitRate + ".mp4");
    }

    static File getInfoFile(File file) {
        return new File(file.getPath() + ".json");
    }

    /** The info of the video of a downloaded file. */
    public static Video readVideoInfo(File file) throws Exception {
        try (InputStream in = new FileInputStream(getInfoFile(file))) {
            return PolyvSDKUtil.read(in);
        }
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
        PolyvDownloader downloader = downloaders.get(vid + "_" + bitRate);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitRate);
            downloaders.put(vid + "_" + bitRate, downloader);
        }
        return downloader;
    }

    public static synchronized boolean isWaitingDownload(String vid, int bitRate) {
        PolyvDownloader downloader = downloaders.get(vid + "_" + bitRate);
        return downloader != null && waiting.contains(downloader);
    }

    public static synchronized void stopAll() {
        waiting.clear();
        if (running != null) {
            running.stop();
        }
    }

    /** Stops the video's downloader and forgets it; the one returned can still delete the file. */
    public static synchronized PolyvDownloader clearPolyvDownload(String vid, int bitRate) {
        PolyvDownloader downloader = getPolyvDownloader(vid, bitRate);
        downloader.stop();
        downloaders.remove(vid + "_" + bitRate);
        return downloader;
    }

    static synchronized void enqueue(PolyvDownloader downloader) {
        if (running == downloader || waiting.contains(downloader)) {
            return;
        }
        waiting.add(downloader);
        next();
    }

    /** Called when a downloader stops, succeeds or fails. */
    static synchronized void ended(PolyvDownloader downloader) {
        waiting.remove(downloader);
        if (running == downloader) {
            running = null;
            next();
        }
    }

    private static void next() {
        if (running == null && !waiting.isEmpty()) {
            running = waiting.remove(0);
            running.run();
        }
    }
}
