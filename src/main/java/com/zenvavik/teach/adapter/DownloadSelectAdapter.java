/*
 * Shows download candidates as rows, with each row's status icon taken from the local download
 * record for that vid and user. Tapping a row checks the network type and whether the video is
 * already recorded, may ask before downloading on mobile data, and then runs LoadVideoJsonTask.
 * That task loads video metadata through the Polyv SDK in the background, compares the
 * default-bitrate file size with free storage, and then either saves the record and starts a Polyv
 * downloader or offers storage settings. The adapter and the task share one MyDownloadDbHelper and
 * mutate the listed bean, refreshing rows after each saved change.
 */
package com.zenvavik.teach.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.polyv.util.PolyvNetworkUtils;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;
import com.zenvavik.teach.views.MyConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class DownloadSelectAdapter extends RecyclerView.Adapter<DownloadSelectAdapter.DownloadSelectViewHolder> {
    /**
     * Vid whose row title is drawn in blue; every other row's title is black.
     */
    private String mVid;
    private List<DownloadInfoBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private MyDownloadDbHelper mDbHelper;
    /**
     * Called through refreshData after a record is inserted and after a download succeeds;
     * refreshData calls it without a null check, so it must be supplied.
     */
    private RefreshDataCallback mCallback;

    public DownloadSelectAdapter(Context context, List<DownloadInfoBean> list, MyDownloadDbHelper dbHelper, String vid, RefreshDataCallback callback) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        mDbHelper = dbHelper;
        mVid = vid;
        mCallback = callback;
    }

    /**
     * Lets the host reload its own data after this adapter or its background task has changed the
     * download database.
     */
    public interface RefreshDataCallback {
        void refresh();
    }

    public void refreshData() {
        mCallback.refresh();
    }

    @NonNull
    @Override
    public DownloadSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.my_download_select_item, parent, false);
        DownloadSelectViewHolder holder = new DownloadSelectViewHolder(view);
        // Holders are marked non-recyclable, so RecyclerView does not rebind one holder to another
        // position; each row keeps the click listener and query conditions captured when it was
        // bound.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadSelectViewHolder holder, int position) {
        DownloadInfoBean downloadInfoBean = mList.get(position);
        holder.tv_download_title.setText(downloadInfoBean.getTitle());
        // The vid and user id conditions identify this row's download record; the click listener
        // reuses both to check for duplicates.
        WhereCondition vidCondition = DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid());
        WhereCondition userCondition = DownloadInfoBeanDao.Properties.UserId.eq(downloadInfoBean.getUserId());
        // Status stays 0 when no record exists; otherwise the first matching record's status
        // decides the icon.
        int status = 0;
        if (mVid.equals(downloadInfoBean.getVid())) {
            holder.tv_download_title.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            holder.tv_download_title.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        if (mDbHelper.isAdded(vidCondition, userCondition)) {
            List<DownloadInfoBean> downloadList = mDbHelper.searchWhere(vidCondition, userCondition);
            DownloadInfoBean bean = downloadList.get(0);
            status = bean.getStatus();
        }

        // Statuses -1, 2, 3 and 4 all show the in-progress icon, 1 shows the finished icon, and 0
        // sets a plain white image; any other value leaves the image as inflated.
        switch (status) {
            case -1:
            case 2:
            case 3:
            case 4:
                holder.iv_download_status.setImageResource(R.drawable.icon_downloading);
                break;
            case 0:
                holder.iv_download_status.setImageResource(R.color.white);
                break;
            case 1:
                holder.iv_download_status.setImageResource(R.drawable.icon_downloaded);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 starts the task at once, types 2 to 5 go through the mobile data check,
                // -1 shows a toast asking the user to check the connection, and any other type
                // only records the click.
                int netWorkType = PolyvNetworkUtils.getNetWorkType(mContext);
                switch (netWorkType) {
                    case 1:

                        // An existing record for this vid and user means the video is already
                        // queued or downloaded, so only the "already in queue" toast is shown and
                        // no task starts.
                        if (mDbHelper.isAdded(vidCondition, userCondition)) {
                            ToastUtils.showShort("该视频已在队列中");
                        } else {
                            // The bean is marked 2 here, and the task overwrites that with 3
                            // before it first saves the record.
                            downloadInfoBean.setStatus(2);
                            LoadVideoJsonTask task = new LoadVideoJsonTask(mContext, downloadInfoBean, mDbHelper, DownloadSelectAdapter.this);
                            task.execute();
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        //增加是否允许流量下载，风险弹框提示设置项

                        if (MyUtils.getBool("flutter.switch_data")) {
                            if (mDbHelper.isAdded(vidCondition, userCondition)) {
                                ToastUtils.showShort("该视频已在队列中");
                            } else {
                                downloadInfoBean.setStatus(2);
                                LoadVideoJsonTask task = new LoadVideoJsonTask(mContext, downloadInfoBean, mDbHelper, DownloadSelectAdapter.this);
                                task.execute();
                            }
                        } else {
                            if (mDbHelper.isAdded(vidCondition, userCondition)) {
                                ToastUtils.showShort("该视频已在队列中");
                            } else {
                                MyConfirmDialog dialog = new MyConfirmDialog(mContext);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.showTitle(false);
                                dialog.setMsg("是否使用流量继续下载?");
                                // Accepting repeats the type 1 path; the duplicate check already
                                // ran before the dialog was shown and is not repeated on confirm.
                                dialog.setConfirmClickListener("继续", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        downloadInfoBean.setStatus(2);
                                        LoadVideoJsonTask task = new LoadVideoJsonTask(mContext, downloadInfoBean, mDbHelper, DownloadSelectAdapter.this);
                                        task.execute();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                                dialog.setCancelClickListener(null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                                dialog.show();
                            }
                        }
                        break;
                    case -1:
                        ToastUtils.showShort("请检查网络连接");
                }
                // Every tap is reported to Sensors Data, whichever branch ran.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class DownloadSelectViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_download_title;
        private ImageView iv_download_status;

        public DownloadSelectViewHolder(View itemView) {
            super(itemView);
            tv_download_title = itemView.findViewById(R.id.tv_download_title);
            iv_download_status = itemView.findViewById(R.id.iv_download_status);
        }
    }

    /**
     * Loads metadata on a background thread, then does all database, dialog and downloader work in
     * onPostExecute on the main thread; execute is called with no arguments.
     */
    private static class LoadVideoJsonTask extends AsyncTask<String, Void, PolyvVideoVO> {

        private Context mContext;
        private DownloadInfoBean mInfo;
        private MyDownloadDbHelper mHelper;
        private DownloadSelectAdapter mAdapter;

        LoadVideoJsonTask(Context context, DownloadInfoBean infoBean, MyDownloadDbHelper helper, DownloadSelectAdapter adapter) {
            mContext = context;
            mInfo = infoBean;
            mHelper = helper;
            mAdapter = adapter;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... strings) {
            // Any exception from the SDK call is printed and leaves video null, and onPostExecute
            // reports a null result as a failed request.
            Video video = null;
            try {
                // 获取videoJson数据，并初步解析，设置信息
                video = PolyvSDKUtil.loadVideoJSON2Video(mInfo.getVid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return video;
        }

        @Override
        protected void onPostExecute(final PolyvVideoVO videoVO) {
            super.onPostExecute(videoVO);
            if (videoVO == null) {
                ToastUtils.showShort("请求视频数据失败");
                return;
            }

            // 按默认清晰度下载，获取该清晰度的下载大小
            int currentBitRate = videoVO.getDfNum();
            // The size is read for the video's default bitrate, and the same bitrate is stored on
            // the record and passed to the downloader, so the space check applies to the file that
            // is downloaded.
            final long fileSize = videoVO.getFileSizeMatchVideoType(currentBitRate);
            // 检查本地存储空间, 是否小于文件大小
            long freeBytes = SDCardUtils.getSDCardInfo().getFreeBytes();//获取手机剩余空间
            // The comparison is strict: with 500 MB free and a 500 MB file, the storage dialog
            // opens and no download starts.
            if (freeBytes > fileSize) {
                ToastUtils.showShort("添加成功");
                mInfo.setBitRate(currentBitRate);
                //刚进来默认是正在下载中...
                mInfo.setStatus(3);
                mInfo.setFileSize(fileSize);
                mInfo.setIsNew(true);
                // The record is saved with status 3 before notifyDataSetChanged, so the rebound
                // row finds it in the database and shows the in-progress icon.
                mHelper.insertOrReplace(mInfo);
                mAdapter.notifyDataSetChanged();
                mAdapter.refreshData();

                // 获取下载器
                final PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(mInfo.getVid(), currentBitRate);
                downloader.setPolyvDownloadStartListener2(new IPolyvDownloaderStartListener2() {
                    @Override
                    public void onStart() {
                        // When the download starts, the status moves from 3 to 2 and the whole
                        // bean is saved again with insertOrReplace.
                        mInfo.setStatus(2);
                        mHelper.insertOrReplace(mInfo);
                    }
                });
                downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
                    @Override
                    public void onDownload(long current, long total) {
                    }

                    @Override
                    public void onDownloadSuccess(int bitrate) {
                        // On success, progress 100 and status 1 are written to records that match
                        // the course id, vid and user id; the list and the host are then refreshed
                        // so the row shows the finished icon.
                        mHelper.updateProgress(100,
                                DownloadInfoBeanDao.Properties.CourseId.eq(mInfo.getCourseId()),
                                DownloadInfoBeanDao.Properties.Vid.eq(mInfo.getVid()),
                                DownloadInfoBeanDao.Properties.UserId.eq(mInfo.getUserId()));
                        mHelper.updateStatus(1,
                                DownloadInfoBeanDao.Properties.CourseId.eq(mInfo.getCourseId()),
                                DownloadInfoBeanDao.Properties.Vid.eq(mInfo.getVid()),
                                DownloadInfoBeanDao.Properties.UserId.eq(mInfo.getUserId()));
                        mAdapter.notifyDataSetChanged();
                        mAdapter.refreshData();
                    }

                    // Progress and failure callbacks write nothing, so the stored status stays at
                    // 2 or 3.
                    @Override
                    public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
                    }
                });
                // start is passed the application context obtained from Utils, not the adapter's
                // context.
                downloader.start(Utils.getApp().getApplicationContext());
            } else {
                final MyConfirmDialog dialog = new MyConfirmDialog(mContext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.showTitle(false);
                dialog.setMsg("手机空间已满，请前往设置");
                dialog.setConfirmClickListener("前往设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If external storage is available, the memory card settings screen opens;
                        // otherwise the internal storage settings screen opens.
                        if (SDCardUtils.isSDCardEnable()) {//外部存储是否可用
                            Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                            ActivityUtils.startActivity(intent);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                            ActivityUtils.startActivity(intent);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.setCancelClickListener(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.show();

            }
        }

    }
}
