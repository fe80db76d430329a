/*
 * Shows one course's finished downloads for the current user, split into two sections by class
 * type, and lets the user select units and delete their videos. The flow is initData, then the
 * adapter. initData reads the download database and flattens it into mList: a header bean for each
 * section, followed by one UnitBean per unit. The anonymous adapter renders that list with two
 * view types. Selection lives on the beans and in three flags that the checkbox listeners keep
 * consistent. switchStatus toggles edit mode and slides the bottom bar, and the open and close
 * float fields decide whether re-bound rows replay their sideways slide.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.gyf.immersionbar.ImmersionBar;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.CourseTypeBean;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.UnitBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;
import com.zenvavik.teach.utils.SizeUtils;
import com.zenvavik.teach.views.MyAppBar;
import com.zenvavik.teach.views.MyConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadSecondaryActivity extends AppCompatActivity {

    /**
     * Analytics page path of this screen. onCreate sends it paired with PRE_PAGE_PATH, and
     * onDestroy sends the pair in reverse order.
     */
    private static final String PAGE_PATH = "/download_lv2";

    private static final String PRE_PAGE_PATH = "/download_all";

    private Context mContext = this;

    /**
     * View-type values returned by getItemViewType: TYPE_HEAD for CourseTypeBean entries,
     * TYPE_UNIT for everything else in mList.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_UNIT = 1;

    private MyAppBar my_appbar;
    private TextView tv_storage_space;
    private RecyclerView rv_list;
    private LinearLayout ll_bottom_bar;
    private TextView tv_delete;
    private TextView tv_select_all;
    private LinearLayout ll_empty;

    private String mTitle;
    /**
     * True while checkboxes are shown. Only switchStatus flips it, and it decides whether a row
     * tap toggles the checkbox or opens the unit screen.
     */
    private boolean isEditMode;
    /**
     * isAllSelected is kept equal to isGuideSelected && isTermSelected by both checkbox listeners.
     * The select-all button instead sets all three flags to the same value.
     */
    private boolean isAllSelected;
    private boolean isGuideSelected;
    private boolean isTermSelected;
    /**
     * Flat adapter data. Example: two class-type-2 units A and B plus one class-type-1 unit C give
     * [header type 2, A, B, header type 1, C]. A section with no units gets no header.
     */
    private List<Object> mList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;

    private String mCourseId;
    /**
     * Raw finished-download rows for this course and user. They are used only to collect unit ids
     * for guideList and termList.
     */
    private List<DownloadInfoBean> mDownloadedList = new ArrayList<>();

    /**
     * Unit ids per class type (2 in guideList, 1 in termList), in first-seen order with no
     * duplicates. The listeners test membership here to decide which section header a unit belongs
     * to.
     */
    private List<String> guideList = new ArrayList<>();
    private List<String> termList = new ArrayList<>();

    /**
     * translationX start and end values, in pixels, for the edit-mode slide-in and slide-out of
     * row content. resetAnim sets real ranges; the disable methods pin start and end equal so a
     * rebind does not move rows.
     */
    private float mOpenStartValue, mOpenEndValue;
    private float mCloseStartValue, mCloseEndValue;

    /**
     * Set while the bottom-bar animation runs, so switchStatus ignores taps that arrive meanwhile.
     */
    private boolean isSwitching;

    /**
     * Set on every pause. The first onResume after onCreate sees false, so the list is not built
     * twice on launch.
     */
    private boolean needRefresh;

    private MyDownloadDbHelper mHelper;

    /**
     * Extras are read before initView because initView puts mTitle on the app bar. initData runs
     * after initView because it touches ll_empty and my_appbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_secondary);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init();

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mCourseId = intent.getStringExtra("courseId");

        mHelper = MyDownloadDbHelper.getInstance(((MyApplication) getApplication()).getDaoSession());

        initView();

        initData();

        // 发送神策事件
        MyUtils.sensorsPageTrack(PRE_PAGE_PATH, PAGE_PATH);
    }

    /**
     * When coming back from another screen, the list is rebuilt from the database so rows changed
     * elsewhere are reflected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (needRefresh) {
            // Zeroes the close range first, so rows re-bound outside edit mode stay at 0 instead
            // of sliding from 34dp back to 0.
            disableCloseAnim();

            initData();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        // Runs on every resume, the first included, so the storage line is filled on launch and
        // refreshed on return.
        getLocalSdInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 发送神策事件
        MyUtils.sensorsPageTrack(PAGE_PATH, PRE_PAGE_PATH);
    }

    /**
     * Rebuilds mList from the database. Clearing all four lists first makes it safe to call again
     * from onResume and after a delete without duplicating rows.
     */
    private void initData() {
        mList.clear();
        mDownloadedList.clear();
        guideList.clear();
        termList.clear();

        // 将所有已下的数据获取出来
        mDownloadedList.addAll(mHelper.searchWhere(DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()), DownloadInfoBeanDao.Properties.Status.eq(1)));

        // With no rows, the empty view is shown and the edit subtitle is hidden, so edit mode
        // cannot be entered.
        if (mDownloadedList.size() == 0) {
            ll_empty.setVisibility(View.VISIBLE);
            my_appbar.setSubTitleVisible(View.GONE);
        }

        // 将其进行划分（classType 2: 课前预习，1: 主讲大课）
        boolean hasNewGuide = false;
        // Each section's new flag is taken only from the isNew of the first record met for each
        // unit, because it is set inside the block that first adds the unit id.
        boolean hasNewTerm = false;

        for (DownloadInfoBean bean : mDownloadedList) {
            // Clears any stored selection on the record objects before grouping.
            bean.setSelected(false);

            int classType = bean.getClassType();

            // The contains check keeps each unit id once, in the order its first record appears.
            if (classType == 2 && !guideList.contains(bean.getUniteId())) {
                guideList.add(bean.getUniteId());

                if (bean.getIsNew()) {
                    hasNewGuide = true;
                }
            }
            if (classType == 1 && !termList.contains(bean.getUniteId())) {
                termList.add(bean.getUniteId());

                if (bean.getIsNew()) {
                    hasNewTerm = true;
                }
            }
        }

        // The header is added only on the first iteration, so it exists exactly when the section
        // has at least one unit.
        for (int i = 0; i < guideList.size(); i++) {
            if (i == 0) {
                CourseTypeBean dataBean = new CourseTypeBean();
                dataBean.setNew(hasNewGuide);
                dataBean.setSelected(false);
                dataBean.setType(2);
                mList.add(dataBean);
            }

            String unitId = guideList.get(i);

            // Re-queries the unit's rows, adding CourseType 1 and ClassType 2 to the filters. The
            // size of this result is the video count shown on the row.
            List<DownloadInfoBean> unitSelectList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()),
                    DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                    DownloadInfoBeanDao.Properties.CourseType.eq(1),
                    DownloadInfoBeanDao.Properties.ClassType.eq(2),
                    DownloadInfoBeanDao.Properties.Status.eq(1),
                    DownloadInfoBeanDao.Properties.UniteId.eq(unitId));

            // The unit title is taken from the first row of the per-unit query.
            String uniteTitle = unitSelectList.get(0).getUniteTitle();
            int classNum = unitSelectList.size();
            // A unit shows the new badge if any of its rows is new.
            boolean hasNew = false;
            for (DownloadInfoBean b : unitSelectList) {
                if (b.getIsNew()) {
                    hasNew = true;
                    break;
                }
            }

            UnitBean dataBean = new UnitBean();
            dataBean.setUnitId(unitId);
            dataBean.setClassNum(classNum);
            dataBean.setSelected(false);
            dataBean.setTitle(uniteTitle);
            dataBean.setNew(hasNew);
            mList.add(dataBean);
        }

        // Same building steps for class type 1, placed after the type-2 section so it renders
        // below it.
        for (int i = 0; i < termList.size(); i++) {
            if (i == 0) {
                CourseTypeBean dataBean = new CourseTypeBean();
                dataBean.setNew(hasNewTerm);
                dataBean.setSelected(false);
                dataBean.setType(1);
                mList.add(dataBean);
            }

            String unitId = termList.get(i);

            List<DownloadInfoBean> unitSelectList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()),
                    DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                    DownloadInfoBeanDao.Properties.CourseType.eq(1),
                    DownloadInfoBeanDao.Properties.ClassType.eq(1),
                    DownloadInfoBeanDao.Properties.Status.eq(1),
                    DownloadInfoBeanDao.Properties.UniteId.eq(unitId));

            String uniteTitle = unitSelectList.get(0).getUniteTitle();
            int classNum = unitSelectList.size();
            boolean hasNew = false;
            for (DownloadInfoBean b : unitSelectList) {
                if (b.getIsNew()) {
                    hasNew = true;
                    break;
                }
            }

            UnitBean dataBean = new UnitBean();
            dataBean.setUnitId(unitId);
            dataBean.setClassNum(classNum);
            dataBean.setSelected(false);
            dataBean.setTitle(uniteTitle);
            dataBean.setNew(hasNew);
            mList.add(dataBean);
        }
    }

    /**
     * Binds views, wires the select-all, delete and edit buttons, and builds the adapter that
     * reads mList directly.
     */
    private void initView() {
        my_appbar = findViewById(R.id.my_appbar);
        tv_storage_space = findViewById(R.id.tv_storage_space);
        rv_list = findViewById(R.id.rv_list);
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        tv_delete = findViewById(R.id.tv_delete);
        tv_select_all = findViewById(R.id.tv_select_all);
        ll_empty = findViewById(R.id.ll_empty);

        my_appbar.setTitle(mTitle);

        // Select-all toggles rather than sets, so a second tap clears every header and unit.
        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAllSelected = !isAllSelected;
                isGuideSelected = isAllSelected;
                isTermSelected = isAllSelected;

                for (Object o : mList) {
                    if (o instanceof CourseTypeBean) {
                        CourseTypeBean bean = (CourseTypeBean) o;
                        bean.setSelected(isAllSelected);
                    } else if (o instanceof UnitBean) {
                        UnitBean bean = (UnitBean) o;
                        bean.setSelected(isAllSelected);
                    }
                }

                // Pins the open range at 34dp, so rows re-bound in edit mode stay shifted rather
                // than replaying the slide from 0.
                disableOpenAnim();

                mAdapter.notifyDataSetChanged();

                // 埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();

                // 埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Positions map one-to-one onto mList. After any selection change, the whole list is
        // re-bound through notifyDataSetChanged.
        mAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemViewType(int position) {
                return mList.get(position) instanceof CourseTypeBean ? TYPE_HEAD : TYPE_UNIT;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Header rows and unit rows inflate different layouts; getItemViewType keeps the
                // holder type matched to the bean type at each position.
                if (viewType == TYPE_HEAD) {
                    View v = getLayoutInflater().inflate(R.layout.my_head_item, parent, false);
                    return new MyHeadViewHolder(v);
                } else {
                    View v = getLayoutInflater().inflate(R.layout.my_unit_item, parent, false);
                    return new MyUnitViewHolder(v);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof MyHeadViewHolder) {
                    CourseTypeBean dataBean = (CourseTypeBean) mList.get(position);
                    int type = dataBean.getType();

                    MyHeadViewHolder headHolder = (MyHeadViewHolder) holder;
                    headHolder.tv_title.setText(type == 2 ? "课前预习" : "主讲大课");

                    // The old listener is detached before setChecked, so binding a recycled holder
                    // does not fire the previous bean's listener or start a nested
                    // notifyDataSetChanged.
                    headHolder.cb_edit.setOnCheckedChangeListener(null);
                    headHolder.cb_edit.setChecked(dataBean.isSelected());

                    headHolder.iv_is_new.setVisibility(dataBean.isNew() ? View.VISIBLE : View.GONE);

                    // Checking a header applies the same state to every unit whose id is in that
                    // section's list, then recomputes isAllSelected. Example: checking the type-2
                    // header while isTermSelected is false leaves isAllSelected false.
                    headHolder.cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            dataBean.setSelected(isChecked);

                            if (type == 2) {
                                isGuideSelected = isChecked;

                                for (Object o : mList) {
                                    if (o instanceof UnitBean) {
                                        UnitBean unitBean = (UnitBean) o;
                                        if (guideList.contains(unitBean.getUnitId())) {
                                            unitBean.setSelected(isChecked);
                                        }
                                    }
                                }
                            } else {
                                isTermSelected = isChecked;

                                for (Object o : mList) {
                                    if (o instanceof UnitBean) {
                                        UnitBean unitBean = (UnitBean) o;
                                        if (termList.contains(unitBean.getUnitId())) {
                                            unitBean.setSelected(isChecked);
                                        }
                                    }
                                }
                            }

                            isAllSelected = isGuideSelected && isTermSelected;

                            disableOpenAnim();

                            // Called on the adapter itself, so every row re-binds with the new
                            // checkbox states.
                            notifyDataSetChanged();

                            // 埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                        }
                    });

                    // In edit mode a row tap toggles the checkbox, which runs the listener above.
                    // Outside edit mode, tapping a header does nothing but report the click.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isEditMode) {
                                headHolder.cb_edit.setChecked(!headHolder.cb_edit.isChecked());
                            }

                            // 埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });

                    // Edit mode slides the content from mOpenStartValue to mOpenEndValue and fades
                    // the checkbox in, showing it at animation start. Otherwise the content slides
                    // along the close range and the checkbox fades out and is hidden at animation
                    // end.
                    if (isEditMode) {
                        ObjectAnimator translation = ObjectAnimator.ofFloat(headHolder.cl_content, "translationX", mOpenStartValue, mOpenEndValue);
                        // With a single value, the alpha animates from the checkbox's current
                        // alpha to that value.
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(headHolder.cb_edit, "alpha", 1.0f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(translation, alpha);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                headHolder.cb_edit.setVisibility(View.VISIBLE);
                            }
                        });
                        animatorSet.start();
                    } else {
                        ObjectAnimator translation = ObjectAnimator.ofFloat(headHolder.cl_content, "translationX", mCloseStartValue, mCloseEndValue);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(headHolder.cb_edit, "alpha", 0.0f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(translation, alpha);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                headHolder.cb_edit.setVisibility(View.GONE);
                            }
                        });
                        animatorSet.start();
                    }
                } else if (holder instanceof MyUnitViewHolder) {
                    UnitBean dataBean = (UnitBean) mList.get(position);

                    MyUnitViewHolder unitHolder = (MyUnitViewHolder) holder;
                    unitHolder.tv_title.setText(dataBean.getTitle());
                    unitHolder.tv_class_num.setText("共" + dataBean.getClassNum() + "个视频文件");

                    unitHolder.cb_edit.setOnCheckedChangeListener(null);
                    unitHolder.cb_edit.setChecked(dataBean.isSelected());

                    // INVISIBLE instead of GONE, so the badge keeps its space in the unit row.
                    unitHolder.iv_is_new.setVisibility(dataBean.isNew() ? View.VISIBLE : View.INVISIBLE);

                    // After a unit changes, the whole section is scanned. Its flag is true only if
                    // every unit of that section is selected, and the section header mirrors it.
                    // Example: guide units A and B with only A checked gives false and an
                    // unchecked header; checking B too gives true.
                    unitHolder.cb_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            dataBean.setSelected(isChecked);

                            // Any unit whose id is not in guideList is treated as part of the
                            // class-type-1 section.
                            if (guideList.contains(dataBean.getUnitId())) {
                                // Only the group flag is computed here. isAllSelected is written
                                // after the if/else.
                                boolean groupSelected = true;
                                for (Object o : mList) {
                                    if (o instanceof UnitBean) {
                                        UnitBean bean = (UnitBean) o;
                                        if (!bean.isSelected() && guideList.contains(bean.getUnitId())) {
                                            groupSelected = false;
                                        }
                                    }
                                }
                                isGuideSelected = groupSelected;

                                for (Object o : mList) {
                                    if (o instanceof CourseTypeBean) {
                                        CourseTypeBean bean = (CourseTypeBean) o;
                                        if (bean.getType() == 2) {
                                            bean.setSelected(isGuideSelected);
                                        }
                                    }
                                }
                            } else {
                                boolean groupSelected = true;
                                for (Object o : mList) {
                                    if (o instanceof UnitBean) {
                                        UnitBean bean = (UnitBean) o;
                                        if (!bean.isSelected() && termList.contains(bean.getUnitId())) {
                                            groupSelected = false;
                                        }
                                    }
                                }
                                isTermSelected = groupSelected;

                                for (Object o : mList) {
                                    if (o instanceof CourseTypeBean) {
                                        CourseTypeBean bean = (CourseTypeBean) o;
                                        if (bean.getType() == 1) {
                                            bean.setSelected(isTermSelected);
                                        }
                                    }
                                }
                            }

                            isAllSelected = isGuideSelected && isTermSelected;

                            disableOpenAnim();

                            notifyDataSetChanged();

                            // 埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                        }
                    });

                    // Outside edit mode, opens DownloadTertiaryActivity for this unit, passing
                    // title, course id, unit id, and this page path as prePage.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isEditMode) {
                                unitHolder.cb_edit.setChecked(!unitHolder.cb_edit.isChecked());
                            } else {
                                Intent intent = new Intent(mContext, DownloadTertiaryActivity.class);
                                intent.putExtra("title", dataBean.getTitle());
                                intent.putExtra("courseId", mCourseId);
                                intent.putExtra("unitId", dataBean.getUnitId());
                                intent.putExtra("prePage", PAGE_PATH);
                                startActivity(intent);
                            }

                            // 埋点
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });

                    if (isEditMode) {
                        ObjectAnimator translation = ObjectAnimator.ofFloat(unitHolder.cl_content, "translationX", mOpenStartValue, mOpenEndValue);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(unitHolder.cb_edit, "alpha", 1.0f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(translation, alpha);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                unitHolder.cb_edit.setVisibility(View.VISIBLE);
                            }
                        });
                        animatorSet.start();
                    } else {
                        ObjectAnimator translation = ObjectAnimator.ofFloat(unitHolder.cl_content, "translationX", mCloseStartValue, mCloseEndValue);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(unitHolder.cb_edit, "alpha", 0.0f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(translation, alpha);
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                unitHolder.cb_edit.setVisibility(View.GONE);
                            }
                        });
                        animatorSet.start();
                    }
                }
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };

        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(mAdapter);

        // The app-bar subtitle switches edit mode on and off.
        my_appbar.setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchStatus();

                // 埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Counts selected units, not videos, for the confirmation text. Example: two selected units
     * give a message naming 2 chapters whatever their video counts.
     */
    private void doDelete() {
        int size = 0;

        for (Object o : mList) {
            if (o instanceof UnitBean) {
                UnitBean bean = (UnitBean) o;
                if (bean.isSelected()) {
                    size++;
                }
            }
        }

        // With nothing selected, only a toast is shown and no dialog opens.
        if (size > 0) {
            MyConfirmDialog dialog = new MyConfirmDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("删除视频");
            dialog.setMsg("确定删除这" + size + "个章节下的全部视频吗？");
            // The dialog is dismissed first; the deletes then run synchronously in the click
            // handler.
            dialog.setConfirmClickListener("删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // The loop finishes over the current mList before initData clears and rebuilds
                    // it further down.
                    for (Object o : mList) {
                        if (o instanceof UnitBean) {
                            UnitBean bean = (UnitBean) o;
                            if (bean.isSelected()) {
                                String unitId = bean.getUnitId();
                                // Every finished download record of the unit for this user is
                                // removed. Each video file is deleted through the Polyv manager
                                // using its vid and bit rate, and then every database row of this
                                // user with that vid is removed.
                                List<DownloadInfoBean> downLoadList = mHelper.searchWhere(DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                                        DownloadInfoBeanDao.Properties.UniteId.eq(unitId),
                                        DownloadInfoBeanDao.Properties.Status.eq(1),
                                        DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                for (DownloadInfoBean downloadInfoBean : downLoadList) {
                                    PolyvDownloaderManager.clearPolyvDownload(downloadInfoBean.getVid(), downloadInfoBean.getBitRate()).delete();
                                    // 删除数据库记录
                                    mHelper.deleteWhere(DownloadInfoBeanDao.Properties.Vid.eq(downloadInfoBean.getVid()), DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                                }
                            }
                        }
                    }

                    // After deleting, switchStatus toggles edit mode and clears the selections,
                    // initData rebuilds the list from the remaining rows, and getLocalSdInfo
                    // refreshes the free-space text.
                    ToastUtils.showShort("已删除");

                    tv_delete.setText("删除");

                    // 切换退出编辑
                    switchStatus();

                    initData();

                    getLocalSdInfo();

                    // 埋点
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // A null label is passed for the cancel button; cancel only closes the dialog.
            dialog.setCancelClickListener(null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // 埋点
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            dialog.show();
        } else {
            ToastUtils.showShort("你未选择需删除的视频文件");
        }
    }

    /**
     * Toggles edit mode, clears every selection, re-binds the rows with the real slide ranges, and
     * slides the bottom bar in or out.
     */
    private void switchStatus() {
        // Taps during the bar animation are dropped, so the mode cannot flip while the bar is
        // moving.
        if (isSwitching) {
            return;
        }

        isEditMode = !isEditMode;

        // Every mode change, in either direction, starts with nothing selected.
        isAllSelected = false;
        isGuideSelected = false;
        isTermSelected = false;
        // Restores the real slide ranges, so this rebind animates each row once. Later checkbox
        // rebinds call disableOpenAnim to keep rows still.
        resetAnim();

        for (Object o : mList) {
            if (o instanceof CourseTypeBean) {
                CourseTypeBean bean = (CourseTypeBean) o;
                bean.setSelected(false);
            } else if (o instanceof UnitBean) {
                UnitBean bean = (UnitBean) o;
                bean.setSelected(false);
            }
        }

        my_appbar.setSubTitle(isEditMode ? "取消" : "编辑");

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Entering edit mode moves the bar from 49dp down to 0, sliding it up into view; leaving
        // moves it from 0 to 49dp, sliding it out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_bottom_bar, "translationY", SizeUtils.dip2px(mContext, isEditMode ? 49 : 0), SizeUtils.dip2px(mContext, isEditMode ? 0 : 49));
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isSwitching = true;
                ll_bottom_bar.setVisibility(View.VISIBLE);

                // Leaving edit mode drops the list's bottom margin when the bar starts moving.
                // Entering edit mode adds a 49dp margin only when the bar has finished moving, so
                // the bar does not cover the last rows.
                if (!isEditMode) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rv_list.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    rv_list.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSwitching = false;

                if (isEditMode) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rv_list.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, SizeUtils.dip2px(mContext, 49));
                    rv_list.setLayoutParams(layoutParams);
                }
            }
        });

        objectAnimator.start();
    }

    /**
     * Start and end are both 34dp, so the open animation holds rows in their shifted place.
     */
    private void disableOpenAnim() {
        mOpenStartValue = SizeUtils.dip2px(mContext, 34);
        mOpenEndValue = SizeUtils.dip2px(mContext, 34);
    }

    /**
     * Start and end are both 0, so the close animation leaves rows unshifted.
     */
    private void disableCloseAnim() {
        mCloseStartValue = SizeUtils.dip2px(mContext, 0);
        mCloseEndValue = SizeUtils.dip2px(mContext, 0);
    }

    /**
     * Real ranges: open slides content 0 to 34dp, and close slides it 34dp back to 0.
     */
    private void resetAnim() {
        mOpenStartValue = SizeUtils.dip2px(mContext, 0);
        mOpenEndValue = SizeUtils.dip2px(mContext, 34);
        mCloseStartValue = SizeUtils.dip2px(mContext, 34);
        mCloseEndValue = SizeUtils.dip2px(mContext, 0);
    }

    /**
     * Formats the storage card's free and total bytes into a single text of the form total space /
     * remaining space.
     */
    private void getLocalSdInfo() {
        SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.getSDCardInfo();
        String surplusStorage = MyUtils.byte2FitMemorySize(sdCardInfo.getFreeBytes());
        String totalStorage = MyUtils.byte2FitMemorySize(sdCardInfo.getTotalBytes());
        tv_storage_space.setText("总空间" + totalStorage + "/剩余" + surplusStorage);
    }

    /**
     * Caches a header row's views. cl_content is the part slid sideways, and cb_edit is the part
     * faded in and out.
     */
    private class MyHeadViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private ImageView iv_is_new;
        private CheckBox cb_edit;
        private ConstraintLayout cl_content;

        public MyHeadViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            iv_is_new = itemView.findViewById(R.id.iv_is_new);
            cb_edit = itemView.findViewById(R.id.cb_edit);
            cl_content = itemView.findViewById(R.id.cl_content);
        }
    }

    /**
     * Caches a unit row's views. It uses the same cl_content and cb_edit roles as the header
     * holder.
     */
    private class MyUnitViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_class_num;
        private CheckBox cb_edit;
        private ConstraintLayout cl_content;
        private ImageView iv_is_new;

        public MyUnitViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_class_num = itemView.findViewById(R.id.tv_class_num);
            cb_edit = itemView.findViewById(R.id.cb_edit);
            cl_content = itemView.findViewById(R.id.cl_content);
            iv_is_new = itemView.findViewById(R.id.iv_is_new);
        }
    }
}
