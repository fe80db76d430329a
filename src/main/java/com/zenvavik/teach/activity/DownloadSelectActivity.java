/*
 * Shows the videos of one course that can be cached, in a list, together with storage usage and a
 * badge counting download tasks. onCreate asks for the all-files storage permission. initData then
 * fills mList, either from a serialized list extra or by parsing a JSON extra chosen by page type,
 * and gets the download database helper. initView hands the list, the helper and the current video
 * id to the adapter. The storage line is rebuilt in onResume and whenever the adapter calls
 * refresh through the callback interface. If the permission is refused, the page shows a toast and
 * closes.
 */
package com.zenvavik.teach.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.PlayerActivity;
import com.zenvavik.teach.R;
import com.zenvavik.teach.adapter.DownloadSelectAdapter;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.MasterVideoBean;
import com.zenvavik.teach.beans.VideoCourseListBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SDCardUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DownloadSelectActivity extends AppCompatActivity implements DownloadSelectAdapter.RefreshDataCallback {

    private RecyclerView rv_selected_list;
    private ImageView iv_close, iv_bottom_bar;
    private Context mContext = this;

    private DownloadSelectAdapter mAdapter;
    private String mCourseId, mCurVid, mJsonStr, mTitle, mCover;
    private List<DownloadInfoBean> mList = new ArrayList<>();
    private TextView tv_num, tv_storage_space;
    private int mPageType;

    private MyDownloadDbHelper mDbHelper;

    private static final String PAGE_PATH = "/download_select";
    private static final String PRE_PAGE_PATH = "/video_play";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_select);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();

        // The request does not block, and onGranted does nothing, so the setup below runs at once
        // whatever the user answers; only a denial changes the flow.
        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShort("获取权限失败, 无法缓存");
                        finish();
                    }
                });

        // initData must run before initView, because the adapter constructor takes mList,
        // mDbHelper and mCurVid, which initData sets; in the other order the adapter would get a
        // null helper.
        initData();
        initView();
        // Records entry from the player path; onDestroy records the reverse move with the two
        // paths swapped.
        MyUtils.sensorsPageTrack(PRE_PAGE_PATH, PAGE_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so downloads added or removed on a page opened from here show up
        // on return; the views exist by now because onCreate has run.
        getStorageInfo();

        if (null != mAdapter) {
            // Redraws every row so each item's status is reread after coming back.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUtils.sensorsPageTrack(PAGE_PATH, PRE_PAGE_PATH);
    }


    private void initView() {
        rv_selected_list = findViewById(R.id.rv_selected_list);
        iv_close = findViewById(R.id.iv_close);
        iv_bottom_bar = findViewById(R.id.iv_bottom_bar);
        tv_storage_space = findViewById(R.id.tv_storage_space);
        tv_num = findViewById(R.id.tv_num);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        // The adapter gets the same list instance built in initData, and this activity as its
        // RefreshDataCallback, so it can trigger refresh.
        mAdapter = new DownloadSelectAdapter(mContext, mList, mDbHelper, mCurVid, this);
        rv_selected_list.setLayoutManager(manager);
        rv_selected_list.setAdapter(mAdapter);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DownloadAllActivity.class);
                // Passes this page's path as the previous path for the next page.
                intent.putExtra("prePath", PAGE_PATH);
                startActivity(intent);
            }
        });
    }

    private void getStorageInfo() {
        SDCardUtils.SDCardInfo sdCardInfo = SDCardUtils.getSDCardInfo();   //sdcard 总大小,剩余空间:
        String free = MyUtils.byte2FitMemorySize(sdCardInfo.getFreeBytes());
        String total = MyUtils.byte2FitMemorySize(sdCardInfo.getTotalBytes());

        // Loads this user's records for the current course whose status is 1 to 4, copied into a
        // new list.
        List<DownloadInfoBean> selectList = new ArrayList<>(mDbHelper.searchWhere(
                DownloadInfoBeanDao.Properties.CourseId.eq(mCourseId),
                DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()),
                DownloadInfoBeanDao.Properties.Status.in(1, 2, 3, 4)));
        int size = selectList.size();
        // Adds up the stored file sizes; for example, records of 100 MB and 50 MB give 150 MB,
        // which byte2FitMemorySize formats for the text.
        long totalSize = 0L;
        for (int i=0; i<selectList.size(); i++) {
            long fileSize = selectList.get(i).getFileSize();
            totalSize += fileSize;
        }
        String completedSize = MyUtils.byte2FitMemorySize(totalSize);
        tv_storage_space.setText("已添加" + size + "个视频, 共" + completedSize + ", 总空间" + total + "/剩余" + free);

        // The task count from the helper sets the badge: 0 hides it, 5 shows "5", and 120 shows
        // "99+".
        int taskNum = mDbHelper.getTaskNum();
        if (taskNum > 0) {
            tv_num.setVisibility(View.VISIBLE);
            if (taskNum > 99) {
                tv_num.setText("99+");
            } else {
                tv_num.setText(taskNum + "");
            }
        } else {
            tv_num.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mCurVid = intent.getStringExtra("vid");
        mJsonStr = intent.getStringExtra("jsonStr");

        // With no JSON extra, the caller must pass a non-empty serialized list under "listBean";
        // the course id comes from its first item, so a missing or empty list fails here.
        if (null == mJsonStr) {
            mList = (List<DownloadInfoBean>)intent.getSerializableExtra("listBean");
            mCourseId = mList.get(0).getCourseId();
        } else {
            // pageType defaults to 0; a value matching neither player type leaves mList empty.
            mPageType = intent.getIntExtra("pageType", 0);
            mTitle = intent.getStringExtra("title");
            mCover = intent.getStringExtra("cover");
            mCourseId = intent.getStringExtra("courseId");
            // Master page: exactly one record, built from the parsed bean, with course type 2 and
            // class type 3; both course id and unite id come from the bean's course id.
            if (mPageType == PlayerActivity.PAGE_TYPE_MASTER) {
                Gson gson = new Gson();
                Type type = new TypeToken<MasterVideoBean>(){}.getType();
                MasterVideoBean bean = gson.fromJson(mJsonStr, type);

                DownloadInfoBean infoBean = new DownloadInfoBean();
                infoBean.setUserId(MyUtils.getUserId());
                infoBean.setVid(bean.getVid());
                infoBean.setTitle(bean.getTitle());
                infoBean.setCourseType(2);
                infoBean.setClassType(3);
                infoBean.setCourseTitle(mTitle);
                infoBean.setCourseId(bean.getCourseId());
                infoBean.setUniteId(bean.getCourseId());
                infoBean.setUniteTitle(mTitle);
                infoBean.setCover(bean.getCover());
                mList.add(infoBean);
            } else if (mPageType == PlayerActivity.PAGE_TYPE_VIDEO) {
                Gson gson = new Gson();
                Type type = new TypeToken<VideoCourseListBean>(){}.getType();
                VideoCourseListBean listBean = gson.fromJson(mJsonStr, type);
                List<VideoCourseListBean.DataBean> data = listBean.getData();

                // Video page: one record per entry that has a non-empty video id, with course type
                // 3 and class type 4; course id, title and cover come from the intent extras
                // rather than from each entry.
                for (int i=0; i<data.size(); i++) {
                    String vid = data.get(i).getVideo_id();
                    String title = data.get(i).getTitle();

                    if (!TextUtils.isEmpty(vid)) {
                        DownloadInfoBean infoBean = new DownloadInfoBean();
                        infoBean.setUserId(MyUtils.getUserId());
                        infoBean.setVid(vid);
                        infoBean.setTitle(title);
                        infoBean.setCourseType(3);
                        infoBean.setClassType(4);
                        infoBean.setCourseTitle(mTitle);
                        infoBean.setCourseId(mCourseId);
                        infoBean.setUniteId(mCourseId);
                        infoBean.setUniteTitle(mTitle);
                        infoBean.setCover(mCover);
                        mList.add(infoBean);
                    }
                }
            }
        }

        // The helper comes from the application's DAO session and is shared with the adapter and
        // getStorageInfo.
        mDbHelper = MyDownloadDbHelper.getInstance(((MyApplication) getApplication()).getDaoSession());
    }

    @Override
    public void finish() {
        // The close button and both permission-denial branches all go through this override, so
        // they all leave with the same transition.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom); // 动画从上到下滑出实现方法
    }

    @Override
    public void refresh() {
        // Called by the adapter after it changes download records, so the count, size and badge
        // stay current without waiting for a resume.
        getStorageInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the screen the permission library opens; if the permission is
        // still not granted, the page closes just as it does in onDenied.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            if (!XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
                ToastUtils.showShort("获取权限失败, 无法缓存");
                finish();
            }
        }
    }
}
