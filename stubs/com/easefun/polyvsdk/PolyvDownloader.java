// Stand-in for the Polyv VOD SDK (working): downloads one video's file for a bit rate from the
// server stand-in into the download folder, in chunks of 8 KB at a pace of one chunk per 50 ms
// (160 KB/s): each chunk's progress is told on the main thread 50 ms after the last one, and the
// next chunk is read once it has been told. The file gets its final name only when complete, with
// the video's info written beside it first. stop() pauses (a later start() downloads again from the
// beginning), delete() removes the file and the info.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;

public class PolyvDownloader {
    private static final int CHUNK = 8192;
    private static final long PACE_MS = 50;

    private final String vid;
    private final int bitRate;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IPolyvDownloaderStartListener2 startListener;
    private IPolyvDownloaderProgressListener2 progressListener;
    private Thread task;

    PolyvDownloader(String vid, int bitRate) {
        this.vid = vid;
        this.bitRate = bitRate;
    }

    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener) {
        startListener = listener;
    }

    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener) {
        progressListener = listener;
    }

    /** Queues the download; it starts when no other download runs. */
    public void start(Context context) {
        PolyvDownloaderManager.enqueue(this);
    }

    public synchronized boolean isDownloading() {
        return task != null;
    }

    public void stop() {
        synchronized (this) {
            if (task != null) {
                task.interrupt();
                task = null;
            }
        }
        PolyvDownloaderManager.ended(this);
    }

    /** Stops and removes the file, finished or not. */
    public boolean delete() {
        stop();
        File file = PolyvDownloaderManager.getDownloadFile(vid, bitRate);
        new File(file.getPath() + ".part").delete();
        PolyvDownloaderManager.getInfoFile(file).delete();
        return file.delete();
    }

    /** Called by the manager when this download's turn comes. */
    synchronized void run() {
        task = new Thread(this::download, "polyv-download-" + vid);
        task.setDaemon(true);
        task.start();
        if (startListener != null) {
            startListener.onStart();
        }
    }

    private void download() {
        Thread self = Thread.currentThread();
        File file = PolyvDownloaderManager.getDownloadFile(vid, bitRate);
        File part = new File(file.getPath() + ".part");
        Semaphore delivered = new Semaphore(0);
        HttpURLConnection connection = null;
        try {
            Video video = PolyvSDKUtil.loadVideoJSON2Video(vid);
            String url = video.getFileUrl(bitRate);
            if (url == null) {
                fail(self, PolyvDownloaderErrorReason.ErrorType.BITRATE_NOT_FOUND);
                return;
            }
            connection = PolyvSDKUtil.open(url);
            long total = connection.getContentLengthLong();
            if (total <= 0) {
                total = video.getFileSizeMatchVideoType(bitRate);
            }
            file.getParentFile().mkdirs();
            if (!file.getParentFile().canWrite()) {
                fail(self, PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_ERROR);
                return;
            }
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    final long now = current, all = total;
                    if (!post(self, PACE_MS, () -> {
                        if (progressListener != null) progressListener.onDownload(now, all);
                        delivered.release();
                    })) {
                        return;
                    }
                    delivered.acquire();
                }
            }
            try (OutputStream out = new FileOutputStream(PolyvDownloaderManager.getInfoFile(file))) {
                out.write(video.json.toString().getBytes("UTF-8"));
            }
            if (!part.renameTo(file)) {
                throw new IOException("rename " + part);
            }
            post(self, 0, () -> {
                end();
                if (progressListener != null) progressListener.onDownloadSuccess(bitRate);
            });
        } catch (InterruptedException e) {
            // stopped
        } catch (FileNotFoundException e) {
            fail(self, PolyvDownloaderErrorReason.ErrorType.VIDEO_NOT_FOUND);
        } catch (Exception e) {
            fail(self, PolyvDownloaderErrorReason.ErrorType.NETWORK_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Thread self, PolyvDownloaderErrorReason.ErrorType type) {
        post(self, 0, () -> {
            end();
            if (progressListener != null) progressListener.onDownloadFail(new PolyvDownloaderErrorReason(type));
        });
    }

    /** Runs the action on the main thread after the delay, unless this download was stopped meanwhile. */
    private boolean post(Thread self, long delayMs, Runnable action) {
        if (self.isInterrupted()) {
            return false;
        }
        main.postDelayed(() -> {
            synchronized (PolyvDownloader.this) {
                if (task != self) {
                    return;
                }
            }
            action.run();
        }, delayMs);
        return true;
    }

    private void end() {
        synchronized (this) {
            task = null;
        }
        PolyvDownloaderManager.ended(this);
    }
}
