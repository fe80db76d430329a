/*
 * Shows the current user's downloaded videos for one course and unit: rows whose Status equals 1.
 * Tapping a row plays it from local storage and records play history. In edit mode, rows are
 * selected and deleted together. The app bar subtitle toggles edit mode through switchStatus,
 * which slides the bottom bar and tells the adapter to rebind. onBindViewHolder then slides each
 * row's content and fades its checkbox, using the four translation fields that resetAnim and
 * disableOpenAnim set beforehand. mList is shared by the adapter, the select-all and delete
 * handlers and initData, and selection state lives on each DownloadInfoBean.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.gyf.immersionbar.ImmersionBar;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.db.PlayHistoryBeanDao;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;
import com.zenvavik.teach.utils.SizeUtils;
import com.zenvavik.teach.views.MyAppBar;
import com.zenvavik.teach.views.MyConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadTertiaryActivity extends AppCompatActivity {

    /**
     * The activity itself serves as the Context for inflating dialogs, converting dp values and
     * building intents.
     */
    private Context mContext = this;
    private MyAppBar my_appbar;
    private TextView tv_storage_space;
    private RecyclerView rv_list;
    private RecyclerView.Adapter<MyViewHolder> mAdapter;
    private LinearLayout ll_bottom_bar;
    private TextView tv_delete;
    private TextView tv_select_all;
    private LinearLayout ll_empty;
    private String mTitle;
    /**
     * isEditMode decides what a row tap does and which animation each bind runs. isSwitching is
     * true only while the bottom bar animation runs. isAllSelected is the state the select-all
     * button toggles.
     */
    private boolean isEditMode;
    private boolean isSwitching;
    private boolean isAllSelected;
    /**
     * These are the start and end translationX values, in pixels, that onBindViewHolder uses for
     * the row content. They stay 0 until resetAnim or disableOpenAnim sets them, so binds before
     * the first switch do not move rows.
     */
    private float mOpenStartValue;
    private float mOpenEndValue;
    private float mCloseStartValue;
    private float mCloseEndValue;

    private String mCourseId;
    private String mUnitId;
    /**
     * initData replaces this list rather than filling it, and the adapter reads the field on every
     * call, so it always works on the latest list.
     */
    private List<DownloadInfoBean> mList = new ArrayList<>();
    private MyDownloadDbHelper mHelper;
    private MyHistoryDbHelper mHistoryHelper;

    /**
     * Sent to the analytics page tracker and passed on as prePath to the player, which identifies
     * this page as the source.
     */
    private static final String PAGE_PATH = "/download_lv3";
    private String prePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tertiary);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init();
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mCourseId = intent.getStringExtra("courseId");
        mUnitId = intent.getStringExtra("unitId");
        mUnitId = intent.getStringExtra("unitId");
        prePage = intent.getStringExtra("prePage");
        MyApplication application = (MyApplication) getApplication();
        mHelper = MyDownloadDbHelper.getInstance(application.getDaoSession());
        mHistoryHelper = MyHistoryDbHelper.getInstance(application.getDaoSession());
        // initView must run before initData, because initData touches ll_empty and my_appbar. The
        // adapter reads mList only when layout happens, so the list loaded next is what it shows
        // first.
        initView();
        initData();

        // Tracking records arriving here from prePage; onDestroy records the reverse move.
        MyUtils.sensorsPageTrack(prePage, PAGE_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The storage text is refreshed on every resume, so space freed or used while another
        // screen was open is shown on return.
        getLocalSdInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUtils.sensorsPageTrack(PAGE_PATH, prePage);
    }

    private void initData(){
        // Only downloads matching all four conditions are listed: this course, the current user,
        // Status 1 and this unit.
        mList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()),
                DownloadInfoBeanDao.Properties.Status.eq(1),
                DownloadInfoBeanDao.Properties.UniteId.eq(mUnitId));
        // Every loaded row starts unselected, so selection never carries over from earlier edits.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelected(false);
        }
        // With no rows, the empty view appears and the subtitle (the edit toggle) is hidden, so
        // edit mode cannot be entered on an empty list.
        if(mList.size() == 0){
            ll_empty.setVisibility(View.VISIBLE);
            my_appbar.setSubTitleVisible(View.GONE);
        }
    }

    private void initView() {
        my_appbar = (MyAppBar) findViewById(R.id.my_appbar);
        tv_storage_space = (TextView) findViewById(R.id.tv_storage_space);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        my_appbar.setTitle(mTitle);

        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and writes it to every row. Two taps therefore select
                // all rows and then clear them.
                isAllSelected = !isAllSelected;
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSelected(isAllSelected);
                }
                // Both open values become 34dp, so rows rebound in edit mode stay shifted instead
                // of sliding in again. For example, start=34dp and end=34dp gives no motion.
                disableOpenAnim();
                mAdapter.notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mAdapter = new RecyclerView.Adapter<MyViewHolder>() {
            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.my_tertiary_item,parent,false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {
                final DownloadInfoBean dataBean = mList.get(position);
                holder.tv_title.setText(dataBean.getTitle());
                // The old listener is removed before setChecked. Otherwise a recycled holder would
                // fire the listener of the bean it showed before and change that bean's selection.
                holder.cb_edit.setOnCheckedChangeListener(null);
                holder.cb_edit.setChecked(dataBean.isSelected());
                holder.cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataBean.setSelected(isChecked);
                        // isAllSelected is recomputed after every change. With three rows all
                        // checked, unchecking one makes it false, so the next select-all tap
                        // selects all rows again rather than clearing them.
                        boolean isAll = true;
                        for (int i = 0; i < mList.size(); i++) {
                            if(!mList.get(i).isSelected()){
                                isAll = false;
                                break;
                            }
                        }
                        isAllSelected = isAll;
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap toggles the checkbox, which runs the checked listener
                        // above and updates the bean's selection.
                        if(isEditMode){
                            holder.cb_edit.setChecked(!holder.cb_edit.isChecked());
                        }else {
                            // The database is checked again for this vid and user before playing.
                            // If no row is found, the tap does nothing beyond tracking.
                            List<DownloadInfoBean> list = mHelper.searchWhere(DownloadInfoBeanDao.Properties.Vid.eq(dataBean.getVid()), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                            if(list != null && list.size() > 0){
                                // The new flag is cleared and saved first, so the badge stays
                                // hidden on later loads too.
                                dataBean.setIsNew(false);
                                mHelper.insertOrReplace(dataBean);

                                // Class type 1 is keyed by unit id, others by course id
                                List<PlayHistoryBean> history;
                                if(dataBean.getClassType() == 1) {
                                    history = mHistoryHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseType.eq(dataBean.getCourseType())
                                            , PlayHistoryBeanDao.Properties.ClassType.eq(dataBean.getClassType())
                                            , PlayHistoryBeanDao.Properties.CourseId.eq(dataBean.getCourseId())
                                            , PlayHistoryBeanDao.Properties.UniteId.eq(dataBean.getUniteId())
                                            , PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                }else {
                                    history = mHistoryHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseType.eq(dataBean.getCourseType())
                                            , PlayHistoryBeanDao.Properties.ClassType.eq(dataBean.getClassType())
                                            , PlayHistoryBeanDao.Properties.CourseId.eq(dataBean.getCourseId())
                                            , PlayHistoryBeanDao.Properties.UniteId.eq(dataBean.getCourseId())
                                            , PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                }
                                // An existing history row for the same key gets this vid and
                                // title. Otherwise a new row is inserted with the same key fields,
                                // so each key ends up with one entry pointing at the last played
                                // video.
                                if(history.size() > 0){
                                    if(dataBean.getClassType() == 1) {
                                        mHistoryHelper.update(dataBean.getVid(), dataBean.getTitle(), true
                                                , PlayHistoryBeanDao.Properties.CourseType.eq(dataBean.getCourseType())
                                                , PlayHistoryBeanDao.Properties.ClassType.eq(dataBean.getClassType())
                                                , PlayHistoryBeanDao.Properties.CourseId.eq(dataBean.getCourseId())
                                                , PlayHistoryBeanDao.Properties.UniteId.eq(dataBean.getUniteId())
                                                , PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                    }else {
                                        mHistoryHelper.update(dataBean.getVid(), dataBean.getTitle(), true
                                                , PlayHistoryBeanDao.Properties.CourseType.eq(dataBean.getCourseType())
                                                , PlayHistoryBeanDao.Properties.ClassType.eq(dataBean.getClassType())
                                                , PlayHistoryBeanDao.Properties.CourseId.eq(dataBean.getCourseId())
                                                , PlayHistoryBeanDao.Properties.UniteId.eq(dataBean.getCourseId())
                                                , PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                    }
                                }else {
                                    PlayHistoryBean bean = new PlayHistoryBean();
                                    bean.setVid(dataBean.getVid());
                                    bean.setTitle(dataBean.getTitle());
                                    bean.setUserId(MyUtils.getUserId());
                                    bean.setCourseId(dataBean.getCourseId());
                                    bean.setCourseType(dataBean.getCourseType());
                                    bean.setClassType(dataBean.getClassType());
                                    // The unit id field follows the same keying as the lookup
                                    // above, so a later search finds this row.
                                    if(dataBean.getClassType() == 1) {
                                        bean.setUniteId(dataBean.getUniteId());
                                    }else {
                                        bean.setUniteId(dataBean.getCourseId());
                                    }
                                    mHistoryHelper.insertOrReplace(bean);
                                }

                                // Here notifyDataSetChanged belongs to the adapter itself, and
                                // rebinding hides the new badge for this row.
                                notifyDataSetChanged();
                                // The player is told the video is local, and the page path is
                                // passed along for its tracking.
                                Intent intent = new Intent(mContext, FullscreenPlayActivity.class);
                                intent.putExtra("vid",dataBean.getVid());
                                intent.putExtra("title",dataBean.getTitle());
                                intent.putExtra("isLocal",true);
                                intent.putExtra("prePath",PAGE_PATH);
                                startActivity(intent);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // Animations run on every bind, not only when the mode changes. After resetAnim,
                // entering edit mode slides the content from 0 to 34dp and fades the checkbox to
                // alpha 1. The checkbox is made visible at the start so the fade is seen.
                if(isEditMode){
                    ObjectAnimator translation = ObjectAnimator.ofFloat(holder.cl_content, "translationX", mOpenStartValue, mOpenEndValue);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.cb_edit, "alpha", 1);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(translation, alpha);
                    set.setDuration(200);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            holder.cb_edit.setVisibility(View.VISIBLE);
                        }
                    });
                    set.start();
                }else {
                    // Leaving edit mode slides the content from 34dp back to 0 and fades the
                    // checkbox to 0. The checkbox is set GONE only at the end so the fade finishes
                    // first.
                    ObjectAnimator translation = ObjectAnimator.ofFloat(holder.cl_content, "translationX", mCloseStartValue, mCloseEndValue);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.cb_edit, "alpha", 0);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(translation, alpha);
                    set.setDuration(200);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.cb_edit.setVisibility(View.GONE);
                        }
                    });
                    set.start();
                }

                // The badge follows the bean's isNew flag, which a row tap clears.
                holder.iv_is_new.setVisibility(dataBean.getIsNew() ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(mAdapter);

        my_appbar.setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each subtitle tap toggles edit mode, but switchStatus ignores taps while its bar
                // animation is still running.
                switchStatus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Selected rows are counted first. With none, only a toast is shown. Otherwise a confirm
     * dialog shows the count, for example "确定删除这2个视频吗？" for two rows.
     */
    private void doDelete() {
        int count = 0;
        for (DownloadInfoBean bean : mList) {
            if(bean.isSelected()){
                count++;
            }
        }
        if(count > 0){
            final MyConfirmDialog dialog = new MyConfirmDialog(mContext);
            // The dialog can only be closed with its buttons, so a stray tap outside cannot skip
            // the choice.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("删除视频");
            dialog.setMsg("确定删除这" + count + "个视频吗？");
            dialog.setConfirmClickListener("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // For each selected row, the Polyv download for that vid and bit rate is
                    // removed first. Then this user's database rows with that vid are deleted.
                    for (DownloadInfoBean bean : mList) {
                        if(bean.isSelected()){
                            PolyvDownloaderManager.clearPolyvDownload(bean.getVid(), bean.getBitRate()).delete();
                            mHelper.deleteWhere(DownloadInfoBeanDao.Properties.Vid.eq(bean.getVid()), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                        }
                    }
                    ToastUtils.showShort("已删除");
                    // The delete label is reset to its default text before the screen refreshes.
                    tv_delete.setText("删除");
                    // switchStatus toggles the mode and clears all selections. initData then
                    // reloads the rows from the database, and getLocalSdInfo updates the space
                    // shown, since files were removed.
                    switchStatus();
                    initData();
                    getLocalSdInfo();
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

        }else {
            ToastUtils.showShort("你未选择需删除的视频文件");
        }
    }

    private void switchStatus() {
        // Returning early stops a second toggle from starting while the bar is still animating,
        // which would leave isEditMode out of step with the bar.
        if(isSwitching){
            return;
        }
        isEditMode = !isEditMode;
        // Each switch clears every selection and the select-all state, so the next edit session
        // starts empty.
        isAllSelected = false;
        // Open and close ranges go back to 0→34dp and 34dp→0, so the rebind below slides every row
        // into the new mode.
        resetAnim();
        for (DownloadInfoBean bean : mList) {
            bean.setSelected(false);
        }

        my_appbar.setSubTitle(isEditMode ? "取消" : "编辑");
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // Entering edit mode moves the bar from 49dp below its place up to 0. Leaving moves it
        // from 0 down to 49dp, its own height out of view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_bottom_bar, "translationY"
                , SizeUtils.dip2px(mContext, isEditMode ? 49 : 0)
                , SizeUtils.dip2px(mContext, isEditMode ? 0 : 49));
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // isSwitching is set when the animation starts and cleared when it ends, which is
                // the window in which switchStatus returns early.
                isSwitching = true;
                ll_bottom_bar.setVisibility(View.VISIBLE);
                // On leaving, the bottom margin is removed at the start so the list fills the
                // space as the bar slides away.
                if(!isEditMode){
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rv_list.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    rv_list.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSwitching = false;
                // On entering, the 49dp bottom margin is added only once the bar is in place, so
                // the last rows are not hidden under it.
                if(isEditMode){
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rv_list.getLayoutParams();
                    params.setMargins(0, 0, 0, SizeUtils.dip2px(mContext, 49));
                    rv_list.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }

    /**
     * Start and end are both 34dp, so edit-mode binds keep rows shifted with no slide. resetAnim
     * on the next switch restores motion.
     */
    private void disableOpenAnim(){
        mOpenStartValue = SizeUtils.dip2px(mContext,34);
        mOpenEndValue = SizeUtils.dip2px(mContext,34);
    }

    private void disableCloseAnim(){
        mCloseStartValue = SizeUtils.dip2px(mContext,0);
        mCloseEndValue = SizeUtils.dip2px(mContext,0);
    }

    /**
     * All four values are set at once in pixels. On a 3x density screen this gives open 0→102 and
     * close 102→0.
     */
    private void resetAnim(){
        mOpenStartValue = SizeUtils.dip2px(mContext,0);
        mOpenEndValue = SizeUtils.dip2px(mContext,34);
        mCloseStartValue = SizeUtils.dip2px(mContext,34);
        mCloseEndValue = SizeUtils.dip2px(mContext,0);
    }


    /**
     * Total and free bytes are turned into readable sizes and shown as a single line, total first
     * and free second.
     */
    private void getLocalSdInfo(){
        SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.getSDCardInfo();
        String freeInfo = MyUtils.byte2FitMemorySize(sdCardInfo.getFreeBytes());
        String totalInfo = MyUtils.byte2FitMemorySize(sdCardInfo.getTotalBytes());
        tv_storage_space.setText("总空间" + totalInfo + "/剩余" + freeInfo);
    }

    /**
     * Holds one row's views. cl_content is the part that slides sideways, and cb_edit is the
     * checkbox shown only in edit mode.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private ImageView iv_is_new;
        private CheckBox cb_edit;
        private ConstraintLayout cl_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_is_new = (ImageView) itemView.findViewById(R.id.iv_is_new);
            cb_edit = (CheckBox) itemView.findViewById(R.id.cb_edit);
            cl_content = itemView.findViewById(R.id.cl_content);
        }
    }
}
