/*
 * Replays a recorded sketch stroke by stroke on a square canvas, from JSON handed over directly or
 * from a zip that the presenter downloads. After the first layout pass, local JSON goes straight
 * to initCarrier. Otherwise the presenter fetches the zip while EventBus progress events drive the
 * loading bar, and UnZipFileTask extracts the JSON once both the body and a full progress reading
 * have arrived. initCarrier rescales every stroke into a Paint and Path, hands the list to
 * PathView and enables the play toggle and speed button; pausing or finishing the replay resets
 * the speed to x1.
 */
package com.sylevel.sketch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sylevel.sketch.R;
import com.sylevel.sketch.brush.drawing.EraserBrush;
import com.sylevel.sketch.brush.drawing.MarkPenBrush;
import com.sylevel.sketch.brush.drawing.SalixLeafBrush;
import com.sylevel.sketch.model.DrawingUpload;
import com.sylevel.sketch.model.download.Progress;
import com.sylevel.sketch.replay.PathPlayerCarrier;
import com.sylevel.sketch.replay.PathView;
import com.sylevel.sketch.ui.replay.DownloadSketchPresenter;
import com.sylevel.sketch.ui.replay.IDownloadSketchView;
import com.sylevel.sketch.util.SDCardUtils;
import com.sylevel.sketch.widget.TouchDelegateCheckBoxLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view callback and as a one-shot layout listener that triggers loading
 * once the replay canvas has been laid out.
 */
public class ReplayActivity extends AppCompatActivity implements IDownloadSketchView, ViewTreeObserver.OnGlobalLayoutListener{


    /**
     * Holds the activity itself, so that toasts shown from the inner task can reach it.
     */
    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvReplayRate;
    private ProgressBar mProgressBarReplay;

    private PathView mPathView;
    private TouchDelegateCheckBoxLayout mTouchDelegateLayout;
    private FrameLayout mFlLoadingDialog;
    private ProgressBar mProgressBar;
    private TextView mTvProgress;


    private DownloadSketchPresenter mPresenter;
    /**
     * Strokes built by initCarrier, in recorded order; PathView plays this list and the replay
     * progress bar's maximum is its size.
     */
    private List<PathPlayerCarrier> listCarrier;
    /**
     * unZipFile receives the raw downloaded zip and outFile receives extracted entry bytes; both
     * live in the temp folder and must exist before the unzip task runs.
     */
    private File outFile, unZipFile;
    /**
     * keyUrl is used only when localJson is empty, which makes startLocalData's JSON take priority
     * over a download.
     */
    private String keyUrl,name,localJson;

    /**
     * Next speed index handed to PathView.setRate; every reset puts it back to 1 alongside the
     * "x1" label.
     */
    private int rateIndex = 1;
    /**
     * initComplete blocks the play toggle and speed button until strokes exist; isPlay tracks
     * whether a replay is running so the speed button is ignored while paused.
     */
    private boolean initComplete,isPlay;

    /**
     * The two flags let download progress and the response body arrive in either order; whichever
     * comes second starts the unzip.
     */
    private boolean isUnFirstSetMax,isUnBody;
    /**
     * Response body from the presenter, kept until the progress events report the download as
     * complete.
     */
    private ResponseBody body;


    /**
     * Tasks are kept in fields so onDestroy can cancel them; a cancelled AsyncTask skips
     * onPostExecute and so leaves the views alone.
     */
    private AsyncTask<Void,Void,Boolean> dialogExecute;
    private AsyncTask<ResponseBody,Integer,String> progressUnZipExecute;
    private AsyncTask<ResponseBody,Integer,String> sketchZipExecute;


    public ReplayActivity() {
        mContext = this;
    }

    /**
     * Opens the replay in download mode, where keyUrl is passed to the presenter.
     */
    public static void start(Activity activity,String keyUrl,String name) {
        Intent intent = new Intent(activity, ReplayActivity.class);
        intent.putExtra("keyUrl", keyUrl);
        intent.putExtra("name",name);
        activity.startActivity(intent);
    }

    /**
     * Opens the replay from JSON already in memory, so nothing is downloaded and the loading
     * dialog is never shown.
     */
    public static void startLocalData(Activity activity,String json,String name) {
        Intent intent = new Intent(activity, ReplayActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("name",name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake and hides the status bar for the length of a replay, which may
        // run for a long time.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered before any download starts so that no Progress.ProgressEvent is missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_replay);
        mPresenter = new DownloadSketchPresenter(this);

        // initData has to run first, because initView reads name for the title.
        initData();
        initView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and clears the toggle and speed, so the user resumes
        // at x1 by hand.
        isPlay = false;
        mPathView.pausePathDrawing();
        mTvReplayRate.setText("x1");
        rateIndex = 1;
        mTouchDelegateLayout.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (listCarrier != null){
            listCarrier.clear();
            listCarrier = null;
        }
        // Cancelling sets the flag that the unzip loops check between entries and between buffer
        // reads.
        if (progressUnZipExecute != null){
            progressUnZipExecute.cancel(true);
        }
        if (sketchZipExecute != null){
            sketchZipExecute.cancel(true);
        }
        if (dialogExecute != null){
            dialogExecute.cancel(true);
        }
    }

    public void initView() {
        mTvTitle = findViewById(R.id.tv_replay_title);
        if (!TextUtils.isEmpty(name)){
            mTvTitle.setText(name);
        }
        mTvReplayRate = findViewById(R.id.tv_replay_rate);
        mProgressBarReplay = findViewById(R.id.progress_bar_replay);

        mPathView = findViewById(R.id.pathView_replay);
        ViewGroup.LayoutParams layoutParams = mPathView.getLayoutParams();
        // Height is set to the screen width, giving a square canvas that matches the
        // horizontal-only scaling in initCarrier.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels;
        mPathView.setLayoutParams(layoutParams);
        mPathView.setOnPathViewListener(new PathView.PathViewListener() {
            @Override
            public void onProgressChange(int progress) {
                mProgressBarReplay.setProgress(progress);
            }

            @Override
            public void onComplete() {
                mTouchDelegateLayout.setChecked(false);
                mTvReplayRate.setText("x1");
                rateIndex = 1;
                mProgressBarReplay.setProgress(0);
            }
        });

        mTouchDelegateLayout = findViewById(R.id.td_replay_play);
        mTouchDelegateLayout.setAgencyListener(new TouchDelegateCheckBoxLayout.AgencyListener() {
            @Override
            public void OnCheckedChange(boolean isChecked) {
                // Touches before the strokes are ready are ignored; after a failed or empty load
                // this never becomes true.
                if (!initComplete) {
                    return;
                }
                if (isChecked && listCarrier.size() > 0) {
                    isPlay = true;
                    mPathView.resumePathDrawing(listCarrier);
                } else {
                    isPlay = false;
                    mPathView.pausePathDrawing();
                }

                mTvReplayRate.setText("x1");
                rateIndex = 1;
            }
        });
            mFlLoadingDialog = findViewById(R.id.fl_replay_loading_dialog);
            mProgressBar = findViewById(R.id.progress_bar_loading);
            mTvProgress = findViewById(R.id.text_view_loading);


            // Loading is deferred until the canvas's first layout; onGlobalLayout then removes
            // this listener so loading runs only once.
            mPathView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Both files are prepared here, before onGlobalLayout can start a download that ends up
        // writing to them.
        outFile = new File(createTempFolder(), "unZipBoard.txt");
        unZipFile = new File(createTempFolder(), "unZipBoard.zip");
    }

    public void initData() {
        listCarrier = new ArrayList<>();
        if (getIntent() != null) {
            keyUrl = getIntent().getStringExtra("keyUrl");
            name = getIntent().getStringExtra("name");
            localJson = getIntent().getStringExtra("json");
        }
    }
    public void onBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.iBtn_replay_close) {
            finish();
        } else if (id == R.id.tv_replay_rate) {
            // Speed changes only while a replay is running.
            if (!initComplete||!isPlay) {
                return;
            }
            // Indices cycle 1, 2, 3, 4, 0, 1 and so on: with rateIndex at 4, setRate(4) is applied
            // and the index becomes 5, so the next press wraps to 0.
            if (rateIndex > 4) {
                rateIndex = 0;
            }
            // PathView maps the index to the multiplier shown on the label.
            int rate = mPathView.setRate(rateIndex);
            rateIndex++;
            mTvReplayRate.setText("x" + rate);
        }

    }

    @Override
    public void onGlobalLayout() {
        mPathView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // A non-empty local JSON wins; otherwise the download starts and the loading dialog is
        // shown at 0.
        if(!TextUtils.isEmpty(localJson)){
            initCarrier(localJson);
        }else{
            mPresenter.getSketchZip(keyUrl);
            mFlLoadingDialog.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        }
    }


    /**
     * Updates the loading bar and its percentage label; reaching the bar's maximum triggers the
     * delayed dismissal of the dialog.
     */
    public void setDialogProgress(int progress) {
        mProgressBar.setProgress(progress);
        mTvProgress.setText("进度 " + progress + "%");
        // During a download the value is capped at 99, so the dialog is hidden only by the call in
        // initCarrier that passes the maximum, and then only if strokes were built.
        if(progress == mProgressBar.getMax()){
            // Waits 300 ms in the background before hiding, so the full bar stays visible briefly.
            dialogExecute = new DismissTask() {
                @Override
                void doInBack() {
                    if(isCancelled()){
                        return;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                void complete() {
                    mProgressBar.setProgress(0);
                    mFlLoadingDialog.setVisibility(View.GONE);
                }
            }.execute();
        }else{
            // Other values pause the calling thread for 100 ms before returning.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getSketchZip(ResponseBody body) {
        if(body != null){
            this.body = body;
            if(isUnBody){
                sketchZipExecute = new UnZipFileTask().execute(body);
            }
        }

    }

    @Override
    public void onFailure() {
        Toast.makeText(mContext,"这个指绘播放不了哇",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Progress.ProgressEvent event){
        // Once a full reading has been handled, later events are ignored.
        if(!isUnFirstSetMax){
            // Example: 512 of 1024 bytes gives a rate of 0.5, so the bar shows 49 (99 × 0.5 =
            // 49.5, truncated), and 100 × 0.5 = 50 does not count as complete.
            float rate = (float) event.getBytesRead() / event.getContentLength();
            setDialogProgress( (int)(99 * rate) );
            // Completion is measured on the 0–100 scale against the bar's maximum, even though the
            // bar itself was only moved to at most 99.
            if( (int) (100 * rate)== mProgressBar.getMax()){
                isUnFirstSetMax = true;
                // If the body is already here, unzipping starts now; if not, isUnBody tells
                // getSketchZip to start it.
                if(body != null){
                    isUnBody = false;
                    progressUnZipExecute = new UnZipFileTask().execute(body);
                }else{
                    isUnBody = true;
                }
            }
        }
    }


    /**
     * Turns the sketch JSON into playable strokes, scales them to this screen, then starts the
     * replay and hides the loading dialog.
     */
    private void initCarrier(String json){
        if(!TextUtils.isEmpty(json)){
            DrawingUpload drawingUpload = new Gson().fromJson(json, DrawingUpload.class);
            // Scale factor from the recorded board to this screen: a 1080 board on a 720-pixel
            // screen gives 1.5, so point (300, 600) becomes (200, 400) and width 6 becomes 4.
            Float rate = Float.valueOf(drawingUpload.getBoardSize())/getResources().getDisplayMetrics().widthPixels;

            List<DrawingUpload.BoardPathBean> boardBeanList = drawingUpload.getBoardPath();
            for (int i = 0; i < boardBeanList.size(); i++) {
                // Entries without points or colour are skipped, so the number of carriers can be
                // smaller than the number of recorded paths.
                if (boardBeanList.get(i) == null || boardBeanList.get(i).getLinePoints() == null
                        || boardBeanList.get(i).getLineColor() == null) {
                    continue;
                }
                DrawingUpload.BoardPathBean boardBean = boardBeanList.get(i);
                PathPlayerCarrier drawCarrier = new PathPlayerCarrier();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeCap(Cap.ROUND);
                paint.setStrokeJoin(Join.ROUND);
                paint.setStrokeMiter(0);
                paint.setStrokeWidth(Float.valueOf(boardBean.getLineWidth())/rate);
                List<Integer> lineColor = boardBean.getLineColor();
                // lineColor is read as alpha, red, green, blue, in that order.
                paint.setColor(Color.argb(lineColor.get(0), lineColor.get(1),
                        lineColor.get(2), lineColor.get(3)));
                // The eraser paints white strokes, the mark pen plain strokes, and the salix leaf
                // filled shapes with a hairline outline; any other tool keeps Paint's default
                // style.
                switch (Integer.valueOf(boardBean.getToolType())) {
                    case EraserBrush.TOOL_TYPE:
                        paint.setStyle(Style.STROKE);
                        paint.setColor(Color.WHITE);
                        break;
                    case MarkPenBrush.TOOL_TYPE:
                        paint.setStyle(Style.STROKE);
                        break;
                    case SalixLeafBrush.TOOL_TYPE:
                        paint.setStyle(Style.FILL_AND_STROKE);
                        paint.setStrokeWidth(0.1f);
                        break;
                }
                drawCarrier.setPaint(paint);
                // Values of getDate() above 3600 are clamped to 1.0 before being used as the
                // stroke's duration.
                if(Float.valueOf(boardBean.getDate()) > 3600){
                    drawCarrier.setDuration(1.0f);
                }else{
                    drawCarrier.setDuration(Float.valueOf(boardBean.getDate()));
                }

                // The board size is set to the unscaled recorded line width, not the scaled one.
                drawCarrier.setBoardSize(Float.valueOf(boardBean.getLineWidth()));
                List<List<Float>> linePoints = boardBean.getLinePoints();
                Path path = new Path();
                float lastX = 0, lastY = 0;

                // A point stroke becomes a filled circle at its first point with radius lineWidth
                // / 2 / rate; any later points are ignored.
                if (boardBean.getIsPoint() != null && !boardBean.getIsPoint().equals("0")) {
                    paint.setStyle(Style.FILL);
                    path.addCircle(linePoints.get(0).get(0)/rate,
                            linePoints.get(0).get(1)/rate,
                            Float.valueOf(boardBean.getLineWidth()) / 2/rate,
                            Direction.CW);
                    drawCarrier.setPaint(paint);
                } else {
                    // Points are smoothed by using the last kept point as the control and the
                    // midpoint as the end of each quadratic segment.
                    for (int j = 0; j < linePoints.size(); j++) {
                                if (j == 0) {
                                    lastX = linePoints.get(j).get(0)/rate;
                                    lastY = linePoints.get(j).get(1)/rate;
                                    path.moveTo(linePoints.get(j).get(0)/rate,
                                            linePoints.get(j).get(1)/rate);
                                } else {
                                    float x1 = linePoints.get(j).get(0)/rate;
                                    float y1 = linePoints.get(j).get(1)/rate;
                                    double distance = Math.sqrt(Math.pow(x1 - lastX, 2)
                                            + Math.pow(y1 - lastY, 2));
                                    // Example: last kept point (10, 10), next point (14, 10),
                                    // distance 4, gives a curve ending at (12, 10), and (14, 10)
                                    // becomes the last kept point.
                                    if (distance >= 2) {
                                        path.quadTo(lastX, lastY,
                                                (x1 + lastX) / 2, (y1 + lastY) / 2);
                                        lastX = x1;
                                        lastY = y1;
                                    } else {
                                        // Moves under 2 pixels draw a straight segment without
                                        // updating the last kept point, so small steps add up
                                        // until they are 2 pixels from that point.
                                        path.lineTo(x1, y1);

                            }
                        }
                    }
                }
                drawCarrier.setPath(path);
                listCarrier.add(drawCarrier);
            }
        }

        // With no usable strokes the dialog stays visible and the controls stay locked.
        if (listCarrier.size() > 0) {
            // Passing the maximum is what triggers DismissTask to hide the loading dialog.
            setDialogProgress(mProgressBar.getMax());
            // The toggle is checked before initComplete is set, so this call does not start a
            // second replay through the listener; setPathListAndStart starts playback.
            mTouchDelegateLayout.setChecked(true);
            mProgressBarReplay.setMax(listCarrier.size());
            mPathView.setPathListAndStart(listCarrier);
            initComplete = true;
            isPlay = true;
        }
    }
    /**
     * Saves the downloaded zip, extracts every entry into both outFile and an in-memory buffer,
     * and returns the buffer as UTF-8 text, or null on an I/O error.
     */
    private class UnZipFileTask extends AsyncTask<ResponseBody, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ResponseBody... params) {

            ResponseBody responseBody = params[0];
            InputStream is = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bufferedOutputStream = null;
            BufferedOutputStream entryOutputStream = null;
            ZipInputStream zipInputStream = null;
            ZipEntry zipEntry = null;
            BufferedInputStream bufferedInputStream = null;
            ZipFile zipFile = null;
            // Bytes are kept and decoded once, so a character split between two reads stays whole.
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            try {
                is = responseBody.byteStream();
                bis = new BufferedInputStream(is);
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(unZipFile));
                // The whole body is read into memory here and written out as the zip file.
                bufferedOutputStream.write(responseBody.bytes());
                bufferedOutputStream.flush();
                //解压ZIP文件
                zipFile = new ZipFile(unZipFile);
                zipInputStream = new ZipInputStream(new FileInputStream(unZipFile));
                // Each entry opens outFile again and truncates it, so the file ends up holding the
                // last entry while the buffer holds every entry in sequence.
                while ((zipEntry = zipInputStream.getNextEntry()) != null && !isCancelled()) {
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdir();
                    }
                    if (!outFile.exists()) {
                        outFile.createNewFile();
                    }
                    bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    entryOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                    byte[] data = new byte[8192];
                    int byteCount;
                    while ((byteCount = bufferedInputStream.read(data)) != -1) {
                        // Cancellation stops the copy between buffer reads, and the text gathered
                        // so far is still returned.
                        if(isCancelled()){
                            break;
                        }
                        json.write(data, 0, byteCount);
                        entryOutputStream.write(data, 0, byteCount);
                        entryOutputStream.flush();
                    }
                    bufferedInputStream.close();
                    entryOutputStream.close();
                }
                // Decoding once at the end keeps multi-byte characters intact.
                return json.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                // Returning null on an I/O error makes onPostExecute show the load-failure toast.
                return null;
            } finally {
                //关闭流
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedOutputStream != null) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (entryOutputStream != null) {
                    try {
                        entryOutputStream.close();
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
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Empty or null text, from an error or an archive with no content, shows a failure
            // toast and leaves the loading dialog open.
            if(!TextUtils.isEmpty(s)){
                initCarrier(s);
            }else{
                Toast.makeText(mContext,"数据加载失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the temp folder under the SD card root and creates it if it is missing; mkdir
     * creates only that last level and its result is not checked.
     */
    public static File createTempFolder() {
        File filePath = new File(SDCardUtils.getSDCardRootDir() + File.separator + "zenvavik_temp");
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        return filePath;
    }

    /**
     * Runs doInBack off the main thread, then complete on the main thread; cancellation skips
     * complete.
     */
    abstract static class DismissTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            doInBack();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // doInBackground always returns true, so complete runs unless the task was cancelled.
            if(aBoolean){
                complete();
            }
        }

        abstract void doInBack();

        abstract void complete();

    }

}
