/*
 * Shows saved drafts from the database in a two-column grid and lets the user reopen or delete
 * them. mList holds the drafts and mListSelected one selection flag per draft by index;
 * initSelected rebuilds the flags whenever the list changes, and both lists go to the adapter.
 * Tapping a draft opens SketchActivity with its save time. The edit text toggles an edit mode in
 * which the back icon becomes a delete button, enabled only while a draft is selected, and
 * confirming the popup deletes the chosen drafts. Results from SketchActivity either pass straight
 * back to the caller or reload the list.
 */
package com.sylevel.sketch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.sketch.R;
import com.sylevel.sketch.database.DraftDataBean;
import com.sylevel.sketch.database.DraftDataBeanManager;
import com.sylevel.sketch.ui.draft.DraftRcvAdapter;
import com.sylevel.sketch.ui.draft.DraftSelectedBean;
import com.sylevel.sketch.util.BitmapHelper;
import com.sylevel.sketch.util.SpacesItemDecoration;
import com.sylevel.sketch.util.StatusBarUtil;
import com.sylevel.sketch.widget.pop.PopBottomTip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述
 * 1 判断是点击item事件还是可选item选中事件
 * 1.1 若为item事件则打开绘画界面继续编辑该草稿
 * 1.2 若为可选状态item选中事件则根据是否选中状态调整删除按钮是否可用
 */
public class DraftActivity extends AppCompatActivity {

    public static final String RESPONSE_DRAFT_DATA_BUNDLE = "draft_data_bundle";//intent数据读写标记
    public static final String RESPONSE_DRAFT_DATA_BEAN = "draft_data_bean";//数据库数据读写标记
    /**
     * start() and the draft tap both use this code, so onActivityResult here sees the results of
     * the sketch screen opened from this list.
     */
    public static final int REQUEST_DRAFT_CODE = 0X00000004;//草稿requestCode
    public static final int RESULT_DRAFT_CODE = 0X00000005;//草稿resultCode

    private Context mContext = this;
    private TextView mTvDraftTitle, mTvDraftEdit;
    private RecyclerView mRecyclerView;
    private DraftRcvAdapter mAdapter;
    private boolean isEdit;//是否按编辑键
    private List<DraftDataBean> mList = new ArrayList<>();
    private List<DraftSelectedBean> mListSelected = new ArrayList<>();
    private ImageView mIvDraftBack;
    private RelativeLayout mRlDraftTitleContainer;
    private PopBottomTip mPopBottomTip;
    private RelativeLayout rlEmpty;
    private long key;
    private DraftDataBeanManager mDraftDataManager;

    /**
     * The caller gets RESULT_DRAFT_CODE with the sketch screen's intent when a reopened draft
     * returns a "key" extra.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DraftActivity.class);
        activity.startActivityForResult(intent, REQUEST_DRAFT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        StatusBarUtil.setStatusColor(this);
        this.mDraftDataManager = DraftDataBeanManager.newInstance(this.mContext);
        initData();
        initView();
    }

    private void initData() {
        mList.addAll(mDraftDataManager.getAll());
        initSelected();
    }

    private void initSelected() {
        // Rebuilds one unselected flag per draft, by position, so the flags match mList in length
        // after every load or delete.
        if (mListSelected.size() > 0) {
            mListSelected.clear();
        }

        for (int i = 0; i < mList.size(); i++) {
            mListSelected.add(new DraftSelectedBean(i, false));
        }
    }

    private void initView() {
        mRlDraftTitleContainer = (RelativeLayout) findViewById(R.id.rl_draft_title_container);
        mIvDraftBack = (ImageView) findViewById(R.id.iv_draft_back);
        mTvDraftTitle = (TextView) findViewById(R.id.tv_draft_title);
        mTvDraftEdit = (TextView) findViewById(R.id.tv_draft_edit);

        // With no drafts the edit text is hidden, so edit mode cannot be entered on an empty list.
        if (mList.size() == 0) {
            mTvDraftEdit.setVisibility(View.INVISIBLE);
        }
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_draft_list);
        mRecyclerView.setHasFixedSize(true);
        // Eight density-independent pixels in pixels: at density 3.0 this is 24 px.
        final int ITEM_VERTICAL_SPACE = (int) (8 * getResources().getDisplayMetrics().density);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(ITEM_VERTICAL_SPACE));
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        if (mList.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            rlEmpty.setVisibility(View.GONE);
        }
        mAdapter = new DraftRcvAdapter(mContext, mList, mListSelected, new DraftRcvAdapter.OnDraftRcvListener() {
            @Override
            public void onClickItem(DraftDataBean dataBean) {
                Intent intent = new Intent(DraftActivity.this, SketchActivity.class);
                // SketchActivity learns which draft to open only from its save time under
                // RESPONSE_DRAFT_DATA_BUNDLE.
                intent.putExtra(RESPONSE_DRAFT_DATA_BUNDLE, dataBean.getSaveTime());
                startActivityForResult(intent, REQUEST_DRAFT_CODE);
            }

            @Override
            public void onEditClickItem(List<DraftSelectedBean> listSelected) {
                // Scans the flags in order: the first selected one enables the delete icon and
                // stops; with none selected the icon ends disabled. For [false, true] it is
                // disabled, then enabled. Outside edit mode or with an empty list nothing changes.
                if (null != listSelected && listSelected.size() > 0 && isEdit) {
                    for (int i = 0; i < listSelected.size(); i++) {
                        if (listSelected.get(i).isSelected()) {
                            mIvDraftBack.setImageResource(R.drawable.svg_rubbish);
                            mIvDraftBack.setEnabled(true);
                            return;
                        } else {
                            mIvDraftBack.setImageResource(R.drawable.svg_rubbish_disable);
                            mIvDraftBack.setEnabled(false);
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // confirm deletes and closes the popup; dismissPw closes it only if it is still showing.
        mPopBottomTip = new PopBottomTip(this.mContext) {
            @Override
            public void confirm() {
                delete();
                mPopBottomTip.dismiss();
            }

            @Override
            public void dismissPw() {
                if (mPopBottomTip.isShowing()) {
                    mPopBottomTip.dismiss();
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }

        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    /**
     * Handles the back or delete icon and the edit text by view id. In edit mode the icon opens
     * the delete popup with the selected count, such as "删除草稿(2)"; otherwise it finishes the
     * screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_draft_back:
                if (isEdit) {
                    mPopBottomTip.setConfirmText("删除草稿" + "(" + mAdapter.getDeleteBean().size() + ")");
                    mPopBottomTip.showAtLocation(view, Gravity.CENTER, 0, 0);
                    mPopBottomTip.show();
                } else {
                    finish();
                }
                break;
            case R.id.tv_draft_edit:
                // Leaving edit mode restores the white title bar, back icon, title and "编辑" text
                // and clears the adapter's selection; entering it tints the bar, disables the
                // delete icon until something is selected and shows "完成". The same reset runs in
                // delete and onKeyDown, so a change here belongs in all three.
                if (isEdit) {
                    mRlDraftTitleContainer.setBackgroundColor(Color.WHITE);
                    mIvDraftBack.setImageResource(R.drawable.svg_back);
                    mIvDraftBack.setEnabled(true);
                    mTvDraftTitle.setText("指绘草稿");
                    mTvDraftEdit.setText("编辑");
                    mTvDraftEdit.setTextColor(Color.parseColor("#5B6164"));
                    StatusBarUtil.setStatusColor(this);
                    mAdapter.completeDraft();
                } else {
                    mRlDraftTitleContainer.setBackgroundColor(Color.parseColor("#089FEE"));
                    mIvDraftBack.setImageResource(R.drawable.svg_rubbish_disable);
                    mIvDraftBack.setEnabled(false);
                    mTvDraftTitle.setText("");
                    mTvDraftEdit.setText("完成");
                    mTvDraftEdit.setTextColor(Color.WHITE);
                    StatusBarUtil.setStatusColor(this, R.color.a2);
                    mAdapter.editDraft();
                }
                isEdit = !isEdit;
                break;
        }
        if (mList.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            rlEmpty.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * For each selected draft, this removes both image files, rescans them so the media store
     * drops them, and deletes the database row and the list entry. It then resets the selection,
     * shows the empty view when no draft is left, and leaves edit mode. It does nothing if nothing
     * is selected.
     */
    private void delete() {
        if (mAdapter.getDeleteBean().size() > 0) {
            for (int i = 0; i < mAdapter.getDeleteBean().size(); i++) {
                DraftDataBean dataBean = mAdapter.getDeleteBean().get(i);
                //删除草图
                if (!TextUtils.isEmpty(dataBean.getDrawBitmapPath())) {
                    new File(dataBean.getDrawBitmapPath()).delete();//删除文件
                    BitmapHelper.scanMediaFile(mContext, new File(dataBean.getDrawBitmapPath()));
                }
                //删除底图
                if (!TextUtils.isEmpty(dataBean.getBackBitmapPath())) {
                    new File(dataBean.getBackBitmapPath()).delete();//删除文件
                    BitmapHelper.scanMediaFile(mContext, new File(dataBean.getBackBitmapPath()));
                }
                mDraftDataManager.delete(dataBean);
                // Removal is by object, so the shrinking mList does not affect which draft comes
                // next; the drafts come from the adapter's delete list.
                mList.remove(dataBean);
            }
            // The delete list is emptied and the flags rebuilt only after the loop, which reads
            // getDeleteBean on every pass.
            mAdapter.getDeleteBean().clear();
            initSelected();
            mAdapter.notifyDataSetChanged();
            if (mList.size() == 0) {
                mTvDraftEdit.setVisibility(View.INVISIBLE);
                rlEmpty.setVisibility(View.VISIBLE);
            }

            mRlDraftTitleContainer.setBackgroundColor(Color.WHITE);
            mIvDraftBack.setImageResource(R.drawable.svg_back);
            mIvDraftBack.setEnabled(true);
            mTvDraftTitle.setText("指绘草稿");
            mTvDraftEdit.setText("编辑");
            mTvDraftEdit.setTextColor(Color.parseColor("#5B6164"));
            StatusBarUtil.setStatusColor(this);
            mAdapter.completeDraft();
            // The confirm popup is only shown in edit mode, so this toggle turns edit mode off.
            isEdit = !isEdit;
        }
    }

    /**
     * 完成草图选择后
     * 1 有值则获取草图的数据传回到绘画界面继续绘画
     * 2 setResult 结束当前页面
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks run: a result with "key" is forwarded unchanged as RESULT_DRAFT_CODE and
        // this screen finishes; a true "result" extra reloads drafts from the database and
        // rebuilds the flags, even after the key branch called finish.
        if (requestCode == REQUEST_DRAFT_CODE) {
            if (data != null) {
                Log.e("onActivityResult", "not null");
                if (data.hasExtra("key")) {
                    Log.e("onActivityResult", "has key");
                    key = data.getLongExtra("key", -1);
                    Log.e("onActivityResult", String.valueOf(key));
                    setResult(RESULT_DRAFT_CODE, data);
                    finish();
                }
                if (data.getBooleanExtra("result", false)) {
                    mList.clear();
                    mList.addAll(mDraftDataManager.getAll());
                    initSelected();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the first back key-down counts, so repeats while the key is held are ignored. In
        // edit mode back leaves edit mode instead of closing; the key is consumed either way.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            if (isEdit) {
                mRlDraftTitleContainer.setBackgroundColor(Color.WHITE);
                mIvDraftBack.setImageResource(R.drawable.svg_back);
                mIvDraftBack.setEnabled(true);
                mTvDraftTitle.setText("指绘草稿");
                mTvDraftEdit.setText("编辑");
                mTvDraftEdit.setTextColor(Color.parseColor("#5B6164"));
                StatusBarUtil.setStatusColor(this);
                mAdapter.completeDraft();
                isEdit = !isEdit;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
