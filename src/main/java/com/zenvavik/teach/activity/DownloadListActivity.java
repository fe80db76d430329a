/*
 * Lists the signed-in user's unfinished video downloads. Tapping a row pauses or resumes it, and
 * in edit mode the user can check rows and delete them together with their files and database
 * rows. Rows are loaded through mHelper into mList. Each bind attaches start and progress
 * listeners to that video's downloader, which write status and percent back to the database and
 * the row. The edit toggle slides the row content, the checkboxes and a bottom bar with select-all
 * and delete, using four shared animation values that other methods set before each rebind so rows
 * either slide or stay still. onResume refreshes the storage line and the empty view, and when
 * finishing the listeners are removed from this user's downloaders.
 */
package com.zenvavik.teach.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.gyf.immersionbar.ImmersionBar;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.polyv.util.PolyvErrorMessageUtils;
import com.zenvavik.teach.polyv.util.PolyvNetworkUtils;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;
import com.zenvavik.teach.utils.SizeUtils;
import com.zenvavik.teach.views.MyAppBar;
import com.zenvavik.teach.views.MyConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The inner adapter reads the mList field on every call, so replacing the list in initData and
 * then notifying is enough for the rows to follow it.
 */
public class DownloadListActivity extends AppCompatActivity {
    private Context mContext = this;

    /**
     * Decides which animation each bind plays and what a row tap does: toggle its checkbox, or
     * pause or resume the download.
     */
    private boolean isEditMode = false;
    /**
     * True only from the start callback to the end callback of the 200 ms bottom-bar animation;
     * switchStatus returns at once while it is set, so toggle taps during that time are ignored.
     */
    private boolean isSwitching = false;
    /**
     * Flipped by select-all and recomputed whenever a checkbox changes, so the next select-all
     * click always sets the opposite of the current overall state.
     */
    private boolean isAllSelected = false;
    /**
     * Pixel start and end of translationX for the open and close slides in onBindViewHolder;
     * resetAnim sets 0 to 50 dp and 50 to 0 dp, while disableOpenAnim and disableCloseAnim make
     * start equal end so a rebind leaves rows where they are.
     */
    private float mOpenStartValue;
    private float mOpenEndValue;
    private float mCloseStartValue;
    private float mCloseEndValue;

    private MyAppBar my_appbar;
    private TextView tv_storage_space;
    private RecyclerView rv_download_list;
    private LinearLayout ll_bottom_bar;
    private TextView tv_delete;
    private TextView tv_select_all;
    private LinearLayout ll_empty;

    private RecyclerView.Adapter<MyViewHolder> mAdapter;
    /**
     * Rows shown by the adapter; initData replaces it with a fresh query result, which also drops
     * any selection flags set on the old beans.
     */
    private List<DownloadInfoBean> mList = new ArrayList<>();
    /**
     * This user's status-3 rows, in the reverse of the query order.
     */
    private List<DownloadInfoBean> mWaitList = new ArrayList<>();
    /**
     * Set in onCreate before initData, whose queries need it.
     */
    private MyDownloadDbHelper mHelper;

    /**
     * Analytics path of the screen this one is entered from, while PAGE_PATH is this screen;
     * onCreate tracks the step from the first to the second, and onDestroy tracks the step back.
     */
    private static final String PRE_PAGE_PATH = "/download_all";
    private static final String PAGE_PATH = "/download_lv1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        ImmersionBar
                .with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true,0.2f)
                .init();
        // The helper must exist before initData runs its queries.
        mHelper = MyDownloadDbHelper.getInstance(((MyApplication) getApplication()).getDaoSession());
        // At this first call mAdapter is still null, so initData only loads the rows; initView
        // then builds the adapter over the loaded list.
        initData();
        initView();
        //神策埋点 页面访问 从我的下载全部页面进入的路径 标识页面 进入时刻
        MyUtils.sensorsPageTrack(PRE_PAGE_PATH, PAGE_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and refreshes free and total storage. It also shows
        // either the edit action or the empty view, depending on mList's size.
        getLocalInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On leaving, the downloaders of this user's videos drop the listeners this screen set on
        // them; the cache home page below sets its own when it resumes, which is after this.
        if (isFinishing()) {
            for (DownloadInfoBean downloadInfoBean : mHelper.searchWhere(DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()))) {
                PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfoBean.getVid(), downloadInfoBean.getBitRate());
                downloader.setPolyvDownloadStartListener2(null);
                downloader.setPolyvDownloadProressListener2(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //神策埋点 页面访问 回退到我的下载全部页面
        MyUtils.sensorsPageTrack(PAGE_PATH, PRE_PAGE_PATH);
    }

    /**
     * Loads this user's rows with status 2, 3, 4 or -1. Rows set to status 1 by onDownloadSuccess
     * are not matched, so a finished video leaves the list at the next load.
     */
    private void initData() {
        mList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.Status.in(2, 3, 4, -1), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
        Collections.reverse(mWaitList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.Status.eq(3), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId())));
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the views and listeners and builds the adapter; getLocalInfo, first called from
     * onResume, relies on tv_storage_space being bound here.
     */
    private void initView() {
        my_appbar = (MyAppBar) findViewById(R.id.my_appbar);
        tv_storage_space = (TextView) findViewById(R.id.tv_storage_space);
        rv_download_list = (RecyclerView) findViewById(R.id.rv_download_list);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row gets the same flag; for example, with 3 rows of which 2 are checked,
                // isAllSelected is false, so one click checks all 3.
                isAllSelected = !isAllSelected;
                for (DownloadInfoBean downloadInfoBean : mList) {
                    downloadInfoBean.setSelected(isAllSelected);
                }
                // Makes the open slide's start equal its end, so the rebind keeps rows at 50 dp
                // instead of sliding them again from 0.
                disableOpenAnim();
                mAdapter.notifyDataSetChanged();
                //神策埋点 点击事件
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
                //神策埋点 点击事件
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Edit toggle in the app bar; switchStatus switches its text between edit and cancel.
        my_appbar.setSubTitle("编辑");
        my_appbar.setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatus();
                //神策埋点 点击事件
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mAdapter = new RecyclerView.Adapter<MyViewHolder>() {
            @Override
            public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View inflate = getLayoutInflater().inflate(R.layout.my_download_list_item, parent, false);
                return new MyViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
                // Binding sets text and progress from the bean, plays the open or close animation
                // chosen by isEditMode with the current shared values, and attaches listeners to
                // this video's downloader.
                final DownloadInfoBean downloadInfoBean = mList.get(position);
                //布局复用，利用Tag判断position，仅更新当前位置的数据
                holder.pb_download_item.setTag(position);
                holder.tv_download_percent_item.setTag(position);

                int percent = downloadInfoBean.getPercent();
                holder.pb_download_item.setProgress(percent);
                holder.tv_download_title_item.setText(downloadInfoBean.getTitle());
                // Downloaded size is derived from the stored percent: a 200 MB file at percent 40
                // shows 80 MB/200 MB.
                holder.tv_download_percent_item.setText(MyUtils.byte2FitMemorySize((long) (downloadInfoBean.getFileSize() * (percent / 100.0))) + "/" + MyUtils.byte2FitMemorySize(downloadInfoBean.getFileSize()));
                if (isEditMode) {
                    // The content slides by the open values while the checkbox fades in; the
                    // checkbox is made visible at the start so the fade can be seen.
                    ObjectAnimator translation = ObjectAnimator.ofFloat(holder.cl_content_item, "translationX", mOpenStartValue, mOpenEndValue);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.cb_edit_item, "alpha", 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translation, alpha);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            holder.cb_edit_item.setVisibility(View.VISIBLE);
                        }
                    });
                    animatorSet.start();
                } else {
                    // On close the content slides back and the checkbox fades out, then it is set
                    // to GONE at the end so it takes no space.
                    ObjectAnimator translation = ObjectAnimator.ofFloat(holder.cl_content_item, "translationX", mCloseStartValue, mCloseEndValue);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.cb_edit_item, "alpha", 0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translation, alpha);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.cb_edit_item.setVisibility(View.GONE);
                        }
                    });
                    animatorSet.start();
                }
                // Downloader is taken from the manager by vid and bit rate. Its state picks the
                // bar drawable and status text, checked in order: downloading, then waiting, else
                // paused.
                final PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfoBean.getVid(), downloadInfoBean.getBitRate());
                if (downloader.isDownloading()) {
                    holder.pb_download_item.setProgressDrawable(getResources().getDrawable(R.drawable.my_downloadding_progress_bg));
                    holder.tv_download_status_item.setText("缓存中");
                } else if (PolyvDownloaderManager.isWaitingDownload(downloadInfoBean.getVid(), downloadInfoBean.getBitRate())) {
                    holder.pb_download_item.setProgressDrawable(getResources().getDrawable(R.drawable.my_waitting_progress_bg));
                    holder.tv_download_status_item.setText("等待缓存");
                } else {
                    holder.pb_download_item.setProgressDrawable(getResources().getDrawable(R.drawable.my_paused_progress_bg));
                    holder.tv_download_status_item.setText("已暂停");
                }

                // When the download starts, the bean and the rows with this course and vid are
                // marked status 2, then all rows rebind so the status text changes.
                downloader.setPolyvDownloadStartListener2(new IPolyvDownloaderStartListener2() {
                    @Override
                    public void onStart() {
                        downloadInfoBean.setStatus(2);
                        mHelper.updateStatus(2, DownloadInfoBeanDao.Properties.CourseId.eq(downloadInfoBean.getCourseId()), DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()));
                        notifyDataSetChanged();
                    }
                });

                downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
                    @Override
                    public void onDownload(long current, long total) {
                        // A callback with zero bytes done is skipped, so no percent 0 is written.
                        if (current == 0) {
                            return;
                        }
                        // Percent from bytes: 30 MB of 120 MB gives 30 * 100 / 120 = 25.
                        int newPercent = (int) (current * 100 / total);
                        // The holder may since have been rebound to another row; its tag then
                        // differs from the captured position and its views are left alone, while
                        // the database still gets the new percent.
                        if (holder.pb_download_item.getTag().equals(position)) {
                            holder.pb_download_item.setProgress(newPercent);
                        }
                        if (holder.tv_download_percent_item.getTag().equals(position)) {
                            holder.tv_download_percent_item.setText(MyUtils.byte2FitMemorySize((long) (newPercent / 100.0 * total)) + "/" + MyUtils.byte2FitMemorySize(total));
                        }
                        mHelper.updateProgress(newPercent, DownloadInfoBeanDao.Properties.CourseId.eq(downloadInfoBean.getCourseId()), DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()));
                    }

                    @Override
                    public void onDownloadSuccess(int bitrate) {
                        // On success, progress 100 and status 1 are written, then the list is
                        // reloaded and the storage line refreshed.
                        mHelper.updateProgress(100, DownloadInfoBeanDao.Properties.CourseId.eq(downloadInfoBean.getCourseId()), DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()));
                        mHelper.updateStatus(1, DownloadInfoBeanDao.Properties.CourseId.eq(downloadInfoBean.getCourseId()), DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()));
                        initData();
                        getLocalInfo();
                    }

                    @Override
                    public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
                        // A failure stops every download in the manager, not only this one, shows
                        // the error text mapped from the failure type, and rebinds rows so each
                        // shows its new state.
                        PolyvDownloaderManager.stopAll();
                        ToastUtils.showShort(PolyvErrorMessageUtils.getDownloaderErrorMessage(errorReason.getType()));
                        notifyDataSetChanged();
                    }
                });

                // The listener is removed before setChecked, so restoring the bean's flag on a
                // recycled holder does not fire the previous row's listener onto the wrong bean.
                holder.cb_edit_item.setOnCheckedChangeListener(null);
                holder.cb_edit_item.setChecked(downloadInfoBean.isSelected());
                holder.cb_edit_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        downloadInfoBean.setSelected(isChecked);
                        // Scans until the first unchecked row; one unchecked row makes the result
                        // false.
                        boolean allSelected = true;
                        for (DownloadInfoBean bean : mList) {
                            if (!bean.isSelected()) {
                                allSelected = false;
                                break;
                            }
                        }
                        isAllSelected = allSelected;
                        //神策埋点 点击事件
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap toggles the checkbox, which runs the checked-change
                        // listener above.
                        if (isEditMode) {
                            holder.cb_edit_item.setChecked(!holder.cb_edit_item.isChecked());
                        } else {
                            //禁用掉关闭动画
                            disableCloseAnim();
                            // A running or queued download is stopped and every row with that vid
                            // is set to status 4; otherwise a start is tried according to the
                            // network type.
                            if (downloader.isDownloading() || PolyvDownloaderManager.isWaitingDownload(downloadInfoBean.getVid(), downloadInfoBean.getBitRate())) {
                                downloader.stop();
                                mHelper.updateStatus(4, DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()));
                                notifyDataSetChanged();
                            } else {
                                // Type -1 only shows a toast; type 1 starts at once; types 2 to 5
                                // start at once when the stored flag is true and otherwise ask in
                                // a dialog first; other values do nothing.
                                switch (PolyvNetworkUtils.getNetWorkType(mContext)) {
                                    case -1:
                                        ToastUtils.showShort("请检查网络连接");
                                        break;
                                    case 1:
                                        downloader.start(mContext.getApplicationContext());
                                        notifyDataSetChanged();
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        if (MyUtils.getBool("flutter.switch_data")) {
                                            downloader.start(mContext.getApplicationContext());
                                            notifyDataSetChanged();
                                        } else {
                                            // The download starts only on confirm; cancel just
                                            // closes the dialog, and touches outside do not
                                            // dismiss it.
                                            final MyConfirmDialog dialog = new MyConfirmDialog(mContext);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.showTitle(false);
                                            dialog.setMsg("是否使用流量继续下载?");
                                            dialog.setConfirmClickListener("继续", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    downloader.start(mContext.getApplicationContext());
                                                    notifyDataSetChanged();
                                                    //神策埋点 点击事件
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                }
                                            });
                                            dialog.setCancelClickListener(null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    //神策埋点 点击事件
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                }
                                            });
                                            dialog.show();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        //神策埋点 点击事件
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };
        rv_download_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_download_list.setAdapter(mAdapter);
    }

    //禁用掉开启动画，默认结束位置
    private void disableOpenAnim() {
        // Start equals end at 50 dp, so an edit-mode rebind plays a zero-length slide and rows
        // stay open.
        mOpenStartValue = SizeUtils.dip2px(mContext, 50);
        mOpenEndValue = SizeUtils.dip2px(mContext, 50);
    }

    //禁用掉关闭动画，默认结束位置
    private void disableCloseAnim() {
        // Both values are 0, so a rebind outside edit mode keeps rows closed; this is used before
        // the rebind after a row tap, and once the closing slide has finished.
        mCloseStartValue = SizeUtils.dip2px(mContext, 0);
        mCloseEndValue = SizeUtils.dip2px(mContext, 0);
    }

    //重置动画起始位置
    private void resetAnim() {
        // Restores real slides, open 0 to 50 dp and close 50 to 0 dp; switchStatus calls it before
        // the rebind that starts each switch.
        mOpenStartValue = SizeUtils.dip2px(mContext, 0);
        mOpenEndValue = SizeUtils.dip2px(mContext, 50);
        mCloseStartValue = SizeUtils.dip2px(mContext, 50);
        mCloseEndValue = SizeUtils.dip2px(mContext, 0);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated and reused on every rebind.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cl_content_item;
        private CheckBox cb_edit_item;
        private ProgressBar pb_download_item;
        private TextView tv_download_title_item;
        private TextView tv_download_status_item;
        private TextView tv_download_percent_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            cb_edit_item = (CheckBox) itemView.findViewById(R.id.cb_edit_item);
            cl_content_item = (ConstraintLayout) itemView.findViewById(R.id.cl_content_item);
            pb_download_item = (ProgressBar) itemView.findViewById(R.id.pb_download_item);
            tv_download_title_item = (TextView) itemView.findViewById(R.id.tv_download_title_item);
            tv_download_status_item = (TextView) itemView.findViewById(R.id.tv_download_status_item);
            tv_download_percent_item = (TextView) itemView.findViewById(R.id.tv_download_percent_item);
        }
    }

    private void doDelete() {
        // Counts the checked rows; with none, only a toast is shown and nothing is deleted.
        int selected = 0;
        for (DownloadInfoBean downloadInfoBean : mList) {
            if (downloadInfoBean.isSelected()) {
                selected++;
            }
        }
        if (selected > 0) {
            final MyConfirmDialog dialog = new MyConfirmDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("删除视频");
            // For example, 2 checked rows give a message asking to delete these 2 videos.
            dialog.setMsg("确定删除这" + selected + "个视频吗？");
            dialog.setConfirmClickListener("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    for (DownloadInfoBean downloadInfoBean : mList) {
                        if (downloadInfoBean.isSelected()) {
                            // The downloader is taken out of the manager before its files are
                            // deleted, and this user's database rows with that vid are then removed.
                            PolyvDownloader polyvDownloader = PolyvDownloaderManager.clearPolyvDownload(downloadInfoBean.getVid(), downloadInfoBean.getBitRate());
                            polyvDownloader.delete();
                            mHelper.deleteWhere(DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                        }
                    }
                    // After deleting, switchStatus leaves edit mode and clears the flags, then the
                    // list is reloaded and the storage line and empty view are refreshed.
                    ToastUtils.showShort("已删除");
                    tv_delete.setText("删除");
                    switchStatus();
                    initData();
                    getLocalInfo();
                    //神策埋点 点击事件
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.setCancelClickListener(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //神策埋点 点击事件
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        } else {
            ToastUtils.showShort("你未选择需删除的视频文件");
        }
    }

    private void getLocalInfo() {
        // Free and total bytes of the storage are formatted for the header line.
        SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.getSDCardInfo();
        String freeSpace_fit = MyUtils.byte2FitMemorySize(sdCardInfo.getFreeBytes());
        String totalSpace_fit = MyUtils.byte2FitMemorySize(sdCardInfo.getTotalBytes());
        tv_storage_space.setText("总空间" + totalSpace_fit + "/剩余" + freeSpace_fit);
        // With rows, the edit action is shown and the empty view hidden; with none, the reverse.
        // Both are skipped while the app bar is not yet bound.
        if (mList.size() > 0) {
            if (null != my_appbar) {
                my_appbar.setSubTitleVisible(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);
            }
        } else {
            if (null != my_appbar) {
                my_appbar.setSubTitleVisible(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Toggles edit mode. It clears selection, resets the slide values so every rebound row slides,
     * flips the mode and its label, and then slides the bottom bar.
     */
    private void switchStatus() {
        if (isSwitching) {
            return;
        }
        tv_delete.setText("删除");
        resetAnim();
        for (DownloadInfoBean downloadInfoBean : mList) {
            downloadInfoBean.setSelected(false);
        }
        isEditMode = !isEditMode;
        my_appbar.setSubTitle(isEditMode ? "取消" : "编辑");
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
        // Entering edit mode, the bar moves from 49 dp down to 0; leaving, it moves from 0 down to
        // 49 dp.
        ObjectAnimator translation = ObjectAnimator
                .ofFloat(ll_bottom_bar, "translationY", SizeUtils.dip2px(mContext, isEditMode ? 49 : 0), SizeUtils.dip2px(mContext, isEditMode ? 0 : 49));
        translation.setDuration(200);
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isSwitching = true;
                // The bar is made visible at the start so it can slide in; after leaving it stays
                // visible, translated 49 dp down.
                ll_bottom_bar.setVisibility(View.VISIBLE);
                //退出编辑时立即去掉列表底部边距
                if (!isEditMode) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rv_download_list.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    rv_download_list.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSwitching = false;
                //进入编辑后给列表留出底部栏的边距
                if (isEditMode) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rv_download_list.getLayoutParams();
                    // The bottom margin equals the 49 dp the bar slides by, so the list's last row
                    // stays above the bar.
                    layoutParams.setMargins(0, 0, 0, SizeUtils.dip2px(mContext, 49));
                    rv_download_list.setLayoutParams(layoutParams);
                } else {
                    // The rows have slid back; later rebinds keep them still.
                    disableCloseAnim();
                }
            }
        });
        translation.start();
    }
}
