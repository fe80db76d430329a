/*
 * Zips the file at sourceFilePath into board_pro.zip in the temp folder off the main thread, using
 * the utilcode ZipUtils helper, and reports through its own listener. A false return and an
 * IOException both become a null path, which onPostExecute turns into onError with a generic
 * message.
 */
package com.zenvavik.teach;

import android.os.AsyncTask;

import com.blankj.utilcode.util.ZipUtils;
import com.sylevel.sketch.util.SDCardUtils;

import java.io.File;
import java.io.IOException;

/**
 * Zips sourceFilePath into zenvavik_temp/board_pro.zip and reports the path, or an error, on the main
 * thread.
 */
class ZipTask extends AsyncTask<Void, Void, String> {

    private final String sourceFilePath;
    private final OnZipListener listener;

    public ZipTask(String sourceFilePath, OnZipListener listener) {
        this.listener = listener;
        this.sourceFilePath = sourceFilePath;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String targetZipPath = new File(createTempFolder(), "board_pro.zip").getAbsolutePath();
        boolean result = false;
        try {
            result = ZipUtils.zipFile(sourceFilePath, targetZipPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The IOException is only printed, so callers never see its detail, only the generic
        // exception.
        return result ? targetZipPath : null;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if (listener != null) {
            if (path != null) {
                listener.onFinished(path);
            } else {
                listener.onError(new Exception("压缩失败"));
            }
        }
    }

    /**
     * Same folder as ZipFileTask.createTempFolder; the distinct name board_pro.zip keeps the two
     * tasks' archives from overwriting each other.
     */
    private File createTempFolder() {
        File tempFolder = new File(SDCardUtils.getSDCardRootDir() + File.separator + "zenvavik_temp");
        if (!tempFolder.exists()) tempFolder.mkdirs();
        return tempFolder;
    }


    public interface OnZipListener {
        void onFinished(String path);

        void onError(Exception e);
    }
}
