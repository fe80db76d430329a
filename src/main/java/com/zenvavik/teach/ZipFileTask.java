/*
 * Looks up a stored draft by key on a worker thread, writes its string to board.txt in the temp
 * folder, then copies that file into board.zip. doInBackground returns the zip path, or null after
 * saving the IOException in error. onPostExecute reads that field on the main thread to choose
 * between onFinished and onError. Both files keep fixed names, so each run overwrites the previous
 * run's output.
 */
package com.zenvavik.teach;

import android.content.Context;
import android.os.AsyncTask;

import com.sylevel.sketch.database.DraftDataBeanManager;
import com.sylevel.sketch.util.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a draft's string into zenvavik_temp/board.txt, then packs that file as the single entry of
 * board.zip; the zip path is delivered on the main thread.
 */
class ZipFileTask extends AsyncTask<Void, Integer, String> {

    /**
     * May be null, in which case onPostExecute drops the result.
     */
    private OnZipListener listener;
    /** The I/O error that stopped the task, reported once from onPostExecute. */
    private IOException error;

    private DraftDataBeanManager dataBeanManager;
    private long key;

    public ZipFileTask(Context context, long key, OnZipListener listener) {
        // Created once from the caller's context and queried later on the worker thread in
        // doInBackground.
        this.dataBeanManager = DraftDataBeanManager.newInstance(context);
        this.key = key;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        File textFile = new File(createTempFolder(), "board.txt");
        File zipFile = new File(createTempFolder(), "board.zip");

        String dataJson = dataBeanManager.find(key).getDrawBitmapDataListPath();

        BufferedOutputStream textOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ZipOutputStream zipOutputStream = null;

        try {
            textOutputStream = new BufferedOutputStream(new FileOutputStream(textFile));
            // getBytes() encodes the string in the platform default charset, which is UTF-8 on
            // Android.
            textOutputStream.write(dataJson.getBytes());
            // Flushed so that board.txt holds every byte before it is reopened for reading below;
            // this writer is closed only in finally.
            textOutputStream.flush();

            bufferedInputStream = new BufferedInputStream(new FileInputStream(textFile));
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(zipOutputStream);
            // The entry must be opened before any data is written; setComment sets the archive
            // comment that is written when the stream closes.
            zipOutputStream.putNextEntry(new ZipEntry("board.txt"));
            zipOutputStream.setComment("zip by android");

            int size = 0;
            byte[] buf = new byte[8192];
            while ((size = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, size);
                // The buffered wrapper is never closed itself, so this flush pushes its held bytes
                // into zipOutputStream before that stream is closed directly; without it the last
                // partial chunk could be lost.
                bufferedOutputStream.flush();
            }
            // Closing writes the archive's end; a failure there is an error, not a path.
            zipOutputStream.close();
            return zipFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        } finally {
            // Each stream is closed in its own try, so a failing close does not skip the ones
            // after it.
            if (textOutputStream != null) {
                try {
                    textOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null means failure; onPostExecute turns it into onError, with the I/O error when there
        // is one.
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if (listener != null) {
            if (path != null) {
                listener.onFinished(path);
            } else {
                // error is set in the catch, so the generic exception only covers a null path with
                // no recorded error.
                listener.onError(error != null ? error : new Exception("压缩失败"));
            }
        }
    }

    /**
     * Static, so it can be called without a task instance. The mkdirs result is not checked: a
     * folder that cannot be created fails later when the file streams open, and that failure
     * reaches onError.
     */
    public static File createTempFolder() {
        File tempFolder = new File(SDCardUtils.getSDCardRootDir() + File.separator + "zenvavik_temp");
        if (!tempFolder.exists()) tempFolder.mkdirs();
        return tempFolder;
    }


    /**
     * onPostExecute calls one of these on the main thread for each completed run, and only when a
     * listener was given.
     */
    public interface OnZipListener {
        void onFinished(String path);

        void onError(Exception e);
    }
}
