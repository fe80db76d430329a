/*
 * Shows a progress bar with a percentage label. When the progress reaches the bar's maximum, it
 * starts an AsyncTask that waits 200 ms off the main thread and then dismisses the dialog. dismiss
 * cancels any such pending task.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylevel.sketch.R;

/**
 * A Sample Progress Dialog
 */
public class LoadingDialog extends Dialog {

    public static final String PROGRESS_PROPERTY = "progress";

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private Context mContext;
    private AsyncTask<Void, Void, Boolean> dismissTask;

    public LoadingDialog(final Context context) {
        super(context, R.style.customDialogStyle);
        mContext = context;
        setContentView(R.layout.widget_loading_dialog);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        mTvProgress = (TextView) findViewById(R.id.text_view_loading);
    }

    /**
     * Each call pauses the calling thread for 100 ms after updating the bar and label.
     */
    public void setProgress(int i) {
        mProgressBar.setProgress(i);
        mTvProgress.setText("进度 " + i + "%");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 进度满后延时关闭
        if (i == mProgressBar.getMax()) {
            dismissTask = new DismissTask() {
                @Override
                void doInBack() {
                    // Cancellation is checked only once, before the sleep. A later cancel(true)
                    // interrupts the sleep instead.
                    if (isCancelled()) {
                        return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                void complete() {
                    // This runs on the main thread from onPostExecute.
                    dismiss();
                }
            }.execute();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != dismissTask) {
            // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so complete, and
            // with it the second dismiss, does not run.
            dismissTask.cancel(true);
        }
    }

    /**
     * doInBack runs on the worker thread. doInBackground always returns true, so complete runs
     * whenever the task was not cancelled.
     */
    abstract static class DismissTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            doInBack();
            return true;
        }

        abstract void doInBack();

        @Override
        protected void onPostExecute(Boolean complete) {
            super.onPostExecute(complete);
            if (complete) {
                complete();
            }
        }

        abstract void complete();
    }

}
