/*
 * Shows the current user's finished video downloads as one row per course, plus a bottom bar for
 * the unfinished download queue and the device's total and free storage. initData rebuilds the
 * course list from DB records with status 1. getLatestDownloader asks the Polyv manager whether
 * each unfinished record is downloading, waiting or paused, then fills the queue bar. getLocalInfo
 * updates the storage line, the cached count and the empty view, and it reads the taskNum that
 * getLatestDownloader sets, so onResume and a finished download run the three in that order. Edit
 * mode, toggled by switchStatus, reveals checkboxes whose selections setDelete gathers into
 * mDeleteList for the delete dialog.
 */
package com.zenvavik.teach.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.gyf.immersionbar.ImmersionBar;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.FolderBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.polyv.util.PolyvErrorMessageUtils;
import com.zenvavik.teach.polyv.util.PolyvNetworkUtils;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;
import com.zenvavik.teach.utils.SizeUtils;
import com.zenvavik.teach.views.MyConfirmDialog;
import com.zenvavik.teach.views.RoundLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的课程-离线缓存主页
 */
public class DownloadAllActivity extends AppCompatActivity {

    /**
     * The activity itself serves as context for dialogs, intents and dp conversion; downloads are
     * started with its application context instead.
     */
    private Context mContext = DownloadAllActivity.this;
    private ImageView out_btn;
    private TextView edittab,tv_storage_space,tv_list_num;
    private LinearLayout rl_empty,ll_download;
    private RecyclerView myRecycler;

    private RecyclerView.Adapter<ListViewHolder> mAdapter;
    /**
     * Holds one FolderBean per distinct cached course id and is rebuilt in place by initData; the
     * adapter reads it directly, so each change must be followed by notifyDataSetChanged.
     */
    private List<FolderBean> mFolderList = new ArrayList<>();//文件夹列表
    /**
     * onBindViewHolder reads this on every bind to choose the slide-in or slide-out animation;
     * switchStatus flips it and rebinds all rows.
     */
    private boolean isEditMode;//编辑状态开关
    private LinearLayout ll_bottom_bar;
    private TextView tv_select_all, tv_delete;
    /**
     * The select-all button flips this, and the row checkbox listener recomputes it, so after
     * every row is checked by hand the next select-all tap deselects everything.
     */
    private boolean isAllSelected;//全选状态开关
    /**
     * Distinct course ids of cached records, kept in order of first appearance; used only while
     * initData builds the folder list.
     */
    private List<String> mCourseIdList = new ArrayList<>();//所有课程id
    private ProgressBar pb_download;//下载进度条
    private TextView tv_download_status,tv_download_title, tv_progress;
    /**
     * Total of downloading, waiting and paused records for this user; set by getLatestDownloader
     * and lowered by one on each success, and read by getLocalInfo to decide the empty view.
     */
    private int taskNum;//任务数量
    private MyDownloadDbHelper mDbHelper;//DB
    /**
     * True while the edit-mode bar animation runs; switchStatus ignores taps during that time so a
     * second flip cannot start from a half-moved bar.
     */
    private boolean isSwitching;//动画运行中
    /**
     * Course ids checked for deletion, kept without duplicates by setDelete; initData and
     * switchStatus clear it, so any list rebuild drops the current selection.
     */
    private List<String> mDeleteList = new ArrayList<>();//删除列表
    /**
     * Page id passed to sensorsPageTrack: on creation the move from prePath to this page is
     * reported, and onDestroy reports the reverse move.
     */
    private static final String PAGE_PATH = "/download_all";
    private String prePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);
        prePath = getIntent().getStringExtra("prePath");
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // The DB helper must exist before initData runs, because initData queries it straight
        // away.
        mDbHelper = MyDownloadDbHelper.getInstance(((MyApplication) getApplication()).getDaoSession());
        // initData runs before initView, so mAdapter is still null and initData skips its notify;
        // initView then attaches the adapter to the list that is already filled.
        initData();
        initView();
        MyUtils.sensorsPageTrack(prePath, PAGE_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs right after onCreate, so the list is built twice; repeating it
        // on every resume picks up DB changes made while another screen was in front.
        initData();
        getLatestDownloader();
        // Must follow getLatestDownloader, because getLocalInfo reads the taskNum that call has
        // just set.
        getLocalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports leaving this page back toward prePath, the mirror image of the call in onCreate.
        MyUtils.sensorsPageTrack(PAGE_PATH, prePath);
    }

    //底部下载栏
    private void getLatestDownloader() {
        //从DB中取出任务列表
        List<DownloadInfoBean> downloadingTask = new ArrayList<>();//正在下载的任务列表
        List<DownloadInfoBean> waitingListTask = new ArrayList<>();//等待队列的任务列表
        List<DownloadInfoBean> notDownloadingTask = new ArrayList<>();//暂停中的任务列表

        // Loads every record of this user whatever its status; only records below 100 percent are
        // sorted into the three buckets, so finished downloads are skipped.
        List<DownloadInfoBean> downloadInfoBeanList = mDbHelper.searchWhere(DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));//取出全部
        for (DownloadInfoBean downloadInfoBean : downloadInfoBeanList){
            if (downloadInfoBean.getPercent() < 100) {
                // Each unfinished record is looked up by vid and bit rate; a record that is
                // neither downloading nor queued in the manager counts as paused.
                PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfoBean.getVid(), downloadInfoBean.getBitRate());//获取每个
                if (downloader.isDownloading()){
                    downloadingTask.add(downloadInfoBean);
                }else if (PolyvDownloaderManager.isWaitingDownload(downloadInfoBean.getVid(), downloadInfoBean.getBitRate())) {//等待中
                    waitingListTask.add(downloadInfoBean);
                }else {//暂停
                    notDownloadingTask.add(downloadInfoBean);
                }
            }
        }

        //任务总数
        taskNum = downloadingTask.size()+waitingListTask.size()+notDownloadingTask.size();

        // Only shows the empty view; hiding it again is left to getLocalInfo, which runs after
        // this.
        if (taskNum==0&&mFolderList.size()==0){
            rl_empty.setVisibility(View.VISIBLE);
        }

        // The edit button is offered only while at least one cached course row exists.
        edittab.setVisibility(mFolderList.size()>0?View.VISIBLE:View.GONE);

        //显示底部栏
        if (downloadingTask.size() > 0) {
            ll_download.setVisibility(View.VISIBLE);

            //获取正在下载的列表
            Collections.reverse(downloadingTask);
            // After the reversal the last downloading record in query order fills the bar; with
            // active tasks A then B, B is shown.
            DownloadInfoBean infoBean = downloadingTask.get(0);

            // The count shown is taskNum, so paused and waiting tasks are included, not just the
            // one downloading.
            tv_download_status.setText("缓存中（"+taskNum+"）");
            tv_download_title.setText(infoBean.getTitle());//标题
            pb_download.setProgress(infoBean.getPercent());//百分比
            // Downloaded bytes are estimated from the stored percent; for a fileSize of 1000 at 40
            // percent, 1000 * 40 / 100 gives 400 shown against 1000.
            tv_progress.setText(MyUtils.byte2FitMemorySize(infoBean.getFileSize() * infoBean.getPercent() / 100) + "/" + MyUtils.byte2FitMemorySize(infoBean.getFileSize()));
            // vid and courseId are captured here so the listener's DB updates target this record
            // even after later refreshes.
            String vid = infoBean.getVid();
            String courseId = infoBean.getCourseId();

            //开始下载
            PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, infoBean.getBitRate());

           // A download is started only when this downloader is not already running; the network
           // type then decides how.
           if (!polyvDownloader.isDownloading()) {
                // Per the branches below, -1 means no network, 1 Wi-Fi, and 2 to 5 mobile
                // networks; any other value starts nothing.
                int netWorkType = PolyvNetworkUtils.getNetWorkType(mContext);
                if (netWorkType != -1) {
                    switch (netWorkType) {
                        case 1://WIFI
                            polyvDownloader.start(mContext.getApplicationContext());
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5://移动网络
                            // When the stored switch_data flag is true the download starts on
                            // mobile data without asking; otherwise a dialog asks first.
                            boolean allowMobileData = MyUtils.getBool("flutter.switch_data");
                            if (allowMobileData) {
                                polyvDownloader.start(mContext.getApplicationContext());
                            } else {
                                MyConfirmDialog dialog = new MyConfirmDialog(mContext);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.showTitle(false);
                                dialog.setMsg("是否使用流量继续下载?");
                                // Continue starts the download on mobile data; the choice is not
                                // stored, so the same question comes back on the next refresh.
                                dialog.setConfirmClickListener("继续", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        polyvDownloader.start(mContext.getApplicationContext());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                                // Cancel only changes the status text; the downloader stays
                                // stopped.
                                dialog.setCancelClickListener(null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        tv_download_status.setText("暂停中（"+taskNum+"）");
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                                dialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                } else {//无网络
                    // With no network nothing is started, and the bar reads paused with the full
                    // task count.
                    ToastUtils.showShort("请检查网络连接");
                    tv_download_status.setText("暂停中（"+taskNum+"）");
                }
            }

            // The listener is attached on every call, so each refresh binds it to the task now
            // shown in the bar and to the vid and courseId captured above.
            polyvDownloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
                @Override
                public void onDownload(long current, long total) {//已经下载大小、总大小
                    // Percent is computed as a double, then truncated; 3 MB of 8 MB gives 37.5,
                    // shown and stored as 37. The DB is written on every callback.
                    int per = (int) (((double) current / total) * 100);
                    pb_download.setProgress(per);
                    tv_progress.setText(MyUtils.byte2FitMemorySize(current) + "/" + MyUtils.byte2FitMemorySize(total));
                    mDbHelper.updateProgress(per,DownloadInfoBeanDao.Properties.Vid.eq(vid),DownloadInfoBeanDao.Properties.CourseId.eq(courseId),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                }

                @Override
                public void onDownloadSuccess(int bitrate) {
                    //下载完成
                    taskNum--;
                    // Success writes percent 100 and status 1, which is what moves the record into
                    // initData's cached list.
                    pb_download.setProgress(100);
                    mDbHelper.updateProgress(100,DownloadInfoBeanDao.Properties.Vid.eq(vid),DownloadInfoBeanDao.Properties.CourseId.eq(courseId),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                    mDbHelper.updateStatus(1,DownloadInfoBeanDao.Properties.Vid.eq(vid),DownloadInfoBeanDao.Properties.CourseId.eq(courseId),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));

                    //等待队列状态修改
                    if (waitingListTask.size() > 0){
                        // The first waiting record found in this pass is given status 2 and
                        // written back before the refresh.
                        DownloadInfoBean firstWaiting = waitingListTask.get(0);//取第一个
                        firstWaiting.setStatus(2);
                        mDbHelper.insertOrReplace(firstWaiting);
                    }

                    // The same three-step refresh as onResume; getLatestDownloader then picks the
                    // next active task and attaches a fresh listener to it.
                    initData();//刷新列表
                    getLatestDownloader();
                    getLocalInfo();

                }

                @Override
                public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
                    //全部停止下载
                    PolyvDownloaderManager.stopAll();
                    ToastUtils.showShort(PolyvErrorMessageUtils.getDownloaderErrorMessage(errorReason.getType()));
                    tv_download_status.setText("暂停中（"+taskNum+"）");
                }
            });
        }else if(notDownloadingTask.size()>0){//暂停中
            // With nothing downloading, the first paused record is shown; no listener is attached,
            // so the bar stays still until the next refresh.
            ll_download.setVisibility(View.VISIBLE);

            DownloadInfoBean infoBean = notDownloadingTask.get(0);
            tv_download_status.setText("暂停中（"+taskNum+"）");
            tv_download_title.setText(infoBean.getTitle());//标题
            pb_download.setProgress(infoBean.getPercent());//百分比
            // Here the size is divided before multiplying; for a fileSize of 2000 at 25 percent,
            // 2000 / 100 * 25 gives 500 shown against 2000.
            tv_progress.setText(MyUtils.byte2FitMemorySize(infoBean.getFileSize() / 100 * infoBean.getPercent()) + "/" + MyUtils.byte2FitMemorySize(infoBean.getFileSize()));

        }else if (waitingListTask.size() > 0){//等待中
            // Reached only when nothing is downloading or paused; the status text is the same one
            // used for paused tasks.
            ll_download.setVisibility(View.VISIBLE);

            DownloadInfoBean infoBean = waitingListTask.get(0);
            tv_download_status.setText("暂停中（"+taskNum+"）");
            tv_download_title.setText(infoBean.getTitle());//标题
            pb_download.setProgress(infoBean.getPercent());//百分比
            tv_progress.setText(MyUtils.byte2FitMemorySize(infoBean.getFileSize() / 100 * infoBean.getPercent()) + "/" + MyUtils.byte2FitMemorySize(infoBean.getFileSize()));

        }else{
            // No unfinished task for this user, so the queue bar is hidden.
            ll_download.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mCourseIdList.clear();
        mFolderList.clear();
        // Clearing the selection here means any rebuild, including one after a finished download,
        // starts with nothing marked for deletion.
        mDeleteList.clear();

        //获取缓存课程列表
        List<DownloadInfoBean> infoBeanList = mDbHelper.searchWhere(DownloadInfoBeanDao.Properties.Status.eq(1),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));

        // Reversing the query result puts later records first, so each course's position follows
        // its last cached record in query order.
        Collections.reverse(infoBeanList);

        //获取所有courseID
        for (int i = 0; i < infoBeanList.size(); i++) {
            String courseId = infoBeanList.get(i).getCourseId();
            // The list keeps only the first appearance of each course id, so one folder is built
            // per course.
            if (!mCourseIdList.contains(courseId)) {
                mCourseIdList.add(courseId);
            }
        }

        //将数据源分类为文件夹列表
        for (int i = 0; i < mCourseIdList.size(); i++) {
            FolderBean bean = new FolderBean();
            // A second query per course gathers its cached videos; it uses the same status and
            // user filters as above, so it matches at least the record that produced the id, and
            // index 0 supplies the folder's fields.
            List<DownloadInfoBean> downloadInfoBeans = mDbHelper.searchWhere(
                    DownloadInfoBeanDao.Properties.CourseId.eq(mCourseIdList.get(i)),
                    DownloadInfoBeanDao.Properties.Status.eq(1),
                    DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));

            boolean isNew = false;
            // A folder shows the new badge when any one of its videos is flagged new.
            for (int j=0;j<downloadInfoBeans.size();j++){
                if (downloadInfoBeans.get(j).getIsNew()){//有new的
                    isNew = true;
                    break;
                }
            }

            bean.setCourseId(downloadInfoBeans.get(0).getCourseId());
            bean.setUnitId(downloadInfoBeans.get(0).getUniteId());
            // The folder's count is the number of cached videos in that course.
            bean.setCourseNum(downloadInfoBeans.size());
            bean.setCover(downloadInfoBeans.get(0).getCover());
            bean.setTitle(downloadInfoBeans.get(0).getCourseTitle());
            bean.setNew(isNew);
            bean.setCourseType(downloadInfoBeans.get(0).getCourseType());
            bean.setSelected(false);
            mFolderList.add(bean);
        }

        // Null only on the first call from onCreate, before initView has made the adapter.
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }

    }


    private void initView() {
        out_btn = (ImageView) findViewById(R.id.iv_back);
        edittab = (TextView) findViewById(R.id.tv_edit);
        rl_empty = (LinearLayout) findViewById(R.id.ll_empty);
        myRecycler = (RecyclerView) findViewById(R.id.rv_list);
        tv_storage_space = findViewById(R.id.tv_storage_space);
        tv_list_num = findViewById(R.id.tv_list_num);
        pb_download = findViewById(R.id.pb_download);
        tv_download_status = findViewById(R.id.tv_download_status);
        tv_download_title = findViewById(R.id.tv_download_title);
        tv_progress = findViewById(R.id.tv_progress);
        ll_download = findViewById(R.id.ll_download);
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        tv_select_all = findViewById(R.id.tv_select_all);
        tv_delete = findViewById(R.id.tv_delete);

        //适配器
        mAdapter = new RecyclerView.Adapter<ListViewHolder>() {
            @Override
            public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate = getLayoutInflater().inflate(R.layout.my_downloaded_item, parent, false);
                return new ListViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(ListViewHolder holder, int position) {
                // The bean is captured per bind so the listeners below act on this row's data, not
                // on the holder's earlier position.
                final FolderBean dataBean = mFolderList.get(position);//数据
                ImageLoader.getInstance().displayImage(dataBean.getCover(), holder.iv_cover);
                holder.tv_title.setText(dataBean.getTitle());

                // The old listener is removed before setChecked; otherwise a recycled holder would
                // fire its previous row's listener and change mDeleteList.
                holder.cb_edit.setOnCheckedChangeListener(null);
                holder.cb_edit.setChecked(dataBean.isSelected());

                // The first row has no divider above it.
                if (position == 0) {
                    holder.iv_divider.setVisibility(View.GONE);
                } else {
                    holder.iv_divider.setVisibility(View.VISIBLE);
                }
                if (dataBean.isNew()) {
                    holder.iv_is_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_is_new.setVisibility(View.GONE);
                }
                holder.cb_edit.setSelected(dataBean.isSelected());


                //课程类型 1专业课 2大咖直播
                switch (dataBean.getCourseType()){
                    case 1:
                        holder.tv_course_type.setText("专业课");
                        holder.tv_course_type.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.tv_course_type.setText("大咖直播");
                        holder.tv_course_type.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.tv_course_type.setVisibility(View.GONE);
                        break;
                }

                holder.tv_video_num.setText("共" + dataBean.getCourseNum() + "个视频文件");

                //编辑状态
                if (isEditMode) {
                    // Each bind runs a 200 ms animation: in edit mode the content slides 34 dp
                    // right and the checkbox fades in after being made visible at start, so a
                    // notifyDataSetChanged from switchStatus animates every visible row.
                    ObjectAnimator shiftRight = ObjectAnimator.ofFloat(holder.cl_content, "translationX", SizeUtils.dip2px(mContext, 34));
                    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(holder.cb_edit, "alpha", 1);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(shiftRight, animatorAlpha);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            holder.cb_edit.setVisibility(View.VISIBLE);
                        }
                    });
                    animatorSet.start();
                } else {
                    // Leaving edit mode slides the content back to 0 and fades the checkbox out,
                    // hiding it only when the fade ends.
                    ObjectAnimator shiftLeft = ObjectAnimator.ofFloat(holder.cl_content, "translationX", 0);
                    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(holder.cb_edit, "alpha", 0);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(shiftLeft, animatorAlpha);
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.cb_edit.setVisibility(View.GONE);
                        }
                    });
                    animatorSet.start();
                }
                //勾选操作
                holder.cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only this row's course id is passed, so setDelete adds or removes just
                        // that course according to the new checked state.
                        List<String> courseIds = new ArrayList<>();
                        dataBean.setSelected(holder.cb_edit.isChecked());
                        courseIds.add(dataBean.getCourseId());
                        boolean allSelected = true;//判断是否全选

                        // Any unchecked folder makes isAllSelected false, which keeps the next
                        // select-all tap a select and not a clear.
                        for (int i = 0; i < mFolderList.size(); i++) {
                            if (!mFolderList.get(i).isSelected()) {
                                allSelected = false;
                                break;
                            }
                        }

                        isAllSelected = allSelected;
                        setDelete(courseIds, holder.cb_edit.isChecked());
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    }
                });
                //item点击操作
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a row tap toggles the checkbox, which fires the listener
                        // above instead of opening the course.
                        if (isEditMode) {
                            holder.cb_edit.setChecked(!holder.cb_edit.isChecked());
                        } else {
                            // Type 1 courses open DownloadSecondaryActivity with the title and
                            // course id; every other type opens DownloadTertiaryActivity, which
                            // also receives the unit id and this page's path.
                            if (dataBean.getCourseType()==1){//专业课
                                Intent intent = new Intent(mContext, DownloadSecondaryActivity.class);
                                intent.putExtra("title", dataBean.getTitle());
                                intent.putExtra("courseId", dataBean.getCourseId());//其他页面打开传递courseId进去
                                startActivity(intent);
                            }else {//其他课程类型
                                Intent intent = new Intent(mContext, DownloadTertiaryActivity.class);
                                intent.putExtra("title", dataBean.getTitle());
                                intent.putExtra("courseId", dataBean.getCourseId());//其他页面打开传递courseId进去
                                intent.putExtra("unitId", dataBean.getUnitId());
                                intent.putExtra("prePage", PAGE_PATH);
                                startActivity(intent);
                            }

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }

            @Override
            public int getItemCount() {
                return mFolderList.size();
            }
        };


        myRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        myRecycler.setAdapter(mAdapter);
        out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //编辑
        edittab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //删除
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setDelete first runs and replaces this listener, a tap here only shows the
                // nothing-selected toast.
                ToastUtils.showShort("你未选择需删除的视频文件");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //全选
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every course id is passed, so setDelete adds all of them when selecting and
                // removes all of them when clearing.
                isAllSelected = !isAllSelected;
                List<String> courseIds = new ArrayList<>();
                for (int i = 0; i < mFolderList.size(); i++) {
                    mFolderList.get(i).setSelected(isAllSelected);
                    courseIds.add(mFolderList.get(i).getCourseId());
                }
                // Rebinding applies the new checks without firing row listeners, because each bind
                // detaches the listener before setChecked.
                mAdapter.notifyDataSetChanged();
                setDelete(courseIds, isAllSelected);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //下载队列详情
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The queue bar opens the full list of downloading tasks.
                Intent intent = new Intent(mContext, DownloadListActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    //切换操作状态
    private void switchStatus() {
        if (isSwitching) {
            return;
        }
        // 清除列表
        mDeleteList.clear();
        tv_delete.setText("删除");
        for (FolderBean bean : mFolderList) {
            bean.setSelected(false);
        }
        // The selection is reset before flipping, so both entering and leaving edit mode start
        // with nothing checked.
        isEditMode = !isEditMode;
        edittab.setText(isEditMode ? "取消" : "编辑");
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Entering animates translationY from 49 dp down to 0, sliding the bar up into view;
        // leaving animates from 0 to 49 dp, sliding it away.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_bottom_bar, "translationY", SizeUtils.dip2px(mContext, isEditMode ? 49 : 0), SizeUtils.dip2px(mContext, isEditMode ? 0 : 49));
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isSwitching = true;
                // The bar is made visible at each start; when leaving it ends pushed 49 dp down
                // rather than hidden.
                ll_bottom_bar.setVisibility(View.VISIBLE);
                // When leaving, the list's bottom margin is removed at the start, so the list
                // grows as the bar slides away.
                if (!isEditMode) {
                    LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) myRecycler.getLayoutParams();
                    myParams.setMargins(0, 0, 0, 0);
                    myRecycler.setLayoutParams(myParams);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isSwitching = false;
                super.onAnimationEnd(animation);
                // When entering, the 49 dp bottom margin is added only at the end, so the list is
                // not shortened before the bar arrives.
                if (isEditMode) {
                    LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) myRecycler.getLayoutParams();
                    myParams.setMargins(0, 0, 0, SizeUtils.dip2px(mContext, 49));
                    myRecycler.setLayoutParams(myParams);
                }
            }
        });
        animator.start();
    }

    //传进的courseId取消勾选或者勾选时对删除按钮处理
    private void setDelete(List<String> courseIdList, boolean isSelect) {
        // Selecting adds each id once, and clearing removes it by value; ids not in the list are
        // ignored.
        for (int i = 0; i < courseIdList.size(); i++) {
            String courseId = courseIdList.get(i);
            if (isSelect) {
                if (!mDeleteList.contains(courseId)) {
                    mDeleteList.add(courseId);
                }
            } else {
                mDeleteList.remove(courseId);
            }
        }
        // The label carries the count, so three selected courses show 删除(3), and none shows plain
        // 删除.
        tv_delete.setText(mDeleteList.size() > 0 ? "删除(" + mDeleteList.size() + ")" : "删除");
        // The listener is replaced on every call and reads mDeleteList at tap time, so the dialog
        // always uses the current selection.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteList.size() > 0) {
                    MyConfirmDialog dialog = new MyConfirmDialog(mContext);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle("删除视频");
                    dialog.setMsg("确定删除这" + mDeleteList.size() + "个课程下的全部视频吗？");
                    dialog.setConfirmClickListener("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // For each selected course, every cached video's file is removed
                            // through the downloader, and this user's status-1 records are deleted.
                            for (int i = 0; i < mDeleteList.size(); i++) {
                                List<DownloadInfoBean> downloadInfoBeans = mDbHelper.searchWhere(
                                        DownloadInfoBeanDao.Properties.CourseId.eq(mDeleteList.get(i)),
                                        DownloadInfoBeanDao.Properties.Status.eq(1),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                for (int j = 0; j < downloadInfoBeans.size(); j++) {
                                    DownloadInfoBean infoBean = downloadInfoBeans.get(j);
                                    PolyvDownloaderManager.clearPolyvDownload(infoBean.getVid(), infoBean.getBitRate()).delete();
                                    mDbHelper.deleteWhere(DownloadInfoBeanDao.Properties.CourseId.eq(infoBean.getCourseId()), DownloadInfoBeanDao.Properties.Status.eq(1),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                }
                            }
                            // Reaching this point requires edit mode, so switchStatus flips back
                            // to normal mode; the list and storage line are then refreshed, but
                            // the queue bar is not.
                            ToastUtils.showShort("已删除");
                            tv_delete.setText("删除");
                            mDeleteList.clear();//删除列表清空
                            switchStatus();
                            initData();
                            getLocalInfo();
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

                } else {
                    // The dialog is never shown for an empty selection.
                    ToastUtils.showShort("你未选择需删除的视频文件");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    //剩余内存大小
    private void getLocalInfo(){

        // Total and free space come from SD card info and are formatted as readable sizes.
        SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.getSDCardInfo();
        String availSize = MyUtils.byte2FitMemorySize(sdCardInfo.getFreeBytes());
        String totalSize = MyUtils.byte2FitMemorySize(sdCardInfo.getTotalBytes());
        tv_storage_space.setText("总空间"+totalSize+"/剩余"+availSize);

        // The cached count is the number of status-1 videos for this user, not the number of
        // courses.
        List<DownloadInfoBean> downloadInfoBeans = mDbHelper.searchWhere(DownloadInfoBeanDao.Properties.Status.eq(1),DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));//已缓存数量
        int num = downloadInfoBeans.size();

        if (num==0){
            tv_list_num.setVisibility(View.GONE);
        }else {
            tv_list_num.setVisibility(View.VISIBLE);
        }

        tv_list_num.setText("已缓存（"+ num+"）");


        // Runs last on every refresh, so the empty view hides again once a course or task shows.
        if (taskNum==0&&mFolderList.size()==0){
            rl_empty.setVisibility(View.VISIBLE);
        }else {
            rl_empty.setVisibility(View.GONE);
        }

        // Repeated here because the delete path calls getLocalInfo without getLatestDownloader.
        edittab.setVisibility(mFolderList.size()>0?View.VISIBLE:View.GONE);

    }

    /**
     * Holds the row views found once per inflated my_downloaded_item; cl_content is the part slid
     * in edit mode and cb_edit the selection box.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_divider, iv_is_new;
        private TextView tv_title, tv_video_num,tv_course_type;
        private RoundLayout rl_cover;
        private ConstraintLayout cl_content;
        private CheckBox cb_edit;
        private ImageView iv_cover;

        public ListViewHolder(View itemView) {
            super(itemView);
            iv_divider = (ImageView) itemView.findViewById(R.id.iv_divider);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tv_course_type = (TextView) itemView.findViewById(R.id.tv_course_type);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_video_num = (TextView) itemView.findViewById(R.id.tv_video_num);
            iv_is_new = (ImageView) itemView.findViewById(R.id.iv_is_new);
            rl_cover = (RoundLayout) itemView.findViewById(R.id.rl_cover);
            cl_content = (ConstraintLayout) itemView.findViewById(R.id.cl_content);
            cb_edit = (CheckBox) itemView.findViewById(R.id.cb_edit);
        }
    }
}
