/*
 * Shows a course's video list, picks the video to start on, reports it to the host activity, and
 * opens a download selection screen. onCreate reads the arguments, and onAttach binds the host as
 * listener. onViewCreated then parses the JSON and looks up this user's play history for the
 * course. It marks the starting entry selected and reports it with canPlay false. An item click
 * moves the selection, updates mCurVid and reports through onButtonPressed with canPlay true. The
 * download button sends every entry that has a video id, together with mCurVid.
 */
package com.zenvavik.teach.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.beans.VideoCourseListBean;
import com.zenvavik.teach.db.PlayHistoryBeanDao;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.SizeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoCourseListFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_JSON_STR = "jsonStr";
    private static final String ARG_TITLE = "title";
    private static final String ARG_COVER = "cover";
    private static final String ARG_COURSE_ID ="courseId";

    private String mJsonStr;
    private String mTitle;
    private String mCover;
    private String mCourseId;
    /**
     * Video id of the currently selected entry: set in onViewCreated and on each item click, and
     * read when the download screen is opened.
     */
    private String mCurVid;

    /**
     * Bound to the host in onAttach and cleared in onDetach. onViewCreated calls it directly,
     * while onButtonPressed checks for null first.
     */
    private OnFragmentInteractionListener mListener;
    public VideoCourseListFragment() {
        // Required empty public constructor
    }

    /**
     * jsonStr must parse to a VideoCourseListBean whose data list has at least one entry;
     * onViewCreated reads entry 0 when no history exists. courseId is used as both course id and
     * unite id everywhere.
     */
    public static VideoCourseListFragment newInstance(String jsonStr,String title,String cover,String courseId) {
        VideoCourseListFragment fragment = new VideoCourseListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STR, jsonStr);
        args.putString(ARG_TITLE,title);
        args.putString(ARG_COVER,cover);
        args.putString(ARG_COURSE_ID,courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance; the fields
        // then stay null.
        if (getArguments() != null) {
            mJsonStr = getArguments().getString(ARG_JSON_STR);
            mTitle = getArguments().getString(ARG_TITLE);
            mCover = getArguments().getString(ARG_COVER);
            mCourseId = getArguments().getString(ARG_COURSE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_course_list, container, false);
    }

    /**
     * Assigned in onAttach and used for dp conversion, the layout manager and launching the
     * download screen.
     */
    private Context mContext;
    private MyHistoryDbHelper mHelper;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson = new Gson();
        Type type = new TypeToken<VideoCourseListBean>() {
        }.getType();
        // The adapter and both click listeners capture this bean, so the is_selected flags set on
        // its entries are the list's selection state.
        VideoCourseListBean bean = gson.fromJson(mJsonStr, type);
        //遍历在本地浏览记录中找到视频项目 用于播放时设置
        mHelper = MyHistoryDbHelper.getInstance(((MyApplication) getActivity().getApplication()).getDaoSession());

        // Matches course type 3 and class type 4, with mCourseId as both course and unite id, for
        // the current user. These are the same key values written into every PlayHistoryBean this
        // fragment builds.
        List<PlayHistoryBean> list = mHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseType.eq(3),
                PlayHistoryBeanDao.Properties.ClassType.eq(4),
                PlayHistoryBeanDao.Properties.CourseId.eq(mCourseId),
                PlayHistoryBeanDao.Properties.UniteId.eq(mCourseId),
                PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
        String vid, title;
        vid = "";
        title = "";
        if (list.size() > 0) {
            //点击过记录
            PlayHistoryBean historyBean = list.get(0);
            for (VideoCourseListBean.DataBean b : bean.getData()) {
                if (b.getVideo_id().equals(historyBean.getVid())) {
                    b.setIs_selected(true);
                    vid = historyBean.getVid();
                    title = historyBean.getTitle();
                }
            }
        } else {
            //没有点击过记录
            VideoCourseListBean.DataBean b = bean.getData().get(0);
            b.setIs_selected(true);
            vid = b.getVideo_id();
            title = b.getTitle();
        }

        mCurVid = vid;

        PlayHistoryBean playHistoryBean = new PlayHistoryBean();
        playHistoryBean.setVid(vid);
        playHistoryBean.setTitle(title);
        playHistoryBean.setUserId(MyUtils.getUserId());
        playHistoryBean.setCourseId(mCourseId);
        playHistoryBean.setUniteId(mCourseId);
        playHistoryBean.setCourseType(3);
        playHistoryBean.setClassType(4);
        // canPlay false tells the host which video is current without a user click. mListener is
        // already set because onAttach runs before onViewCreated.
        mListener.onFragmentInteraction(playHistoryBean, false);


        RecyclerView recyclerView = view.findViewById(R.id.rv_videos);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        LinearLayout llDownload = view.findViewById(R.id.ll_download);

        tvTitle.setText(mTitle);

        // One row per entry of bean.getData(); the selected entry's title is drawn in the
        // highlight color.
        recyclerView.setAdapter(new RecyclerView.Adapter<MyViewHolder>() {
            @NonNull
            @Override
            public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.my_video_item_layout, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
                final VideoCourseListBean.DataBean b = bean.getData().get(position);
                // The first row gets a 24dp top padding instead of 16dp. Padding is set on every
                // bind because holders are recycled across positions.
                if (position == 0) {
                    holder.itemView.setPadding(SizeUtils.dip2px(mContext, 16),
                            SizeUtils.dip2px(mContext, 24), SizeUtils.dip2px(mContext, 16),
                            SizeUtils.dip2px(mContext, 16));
                } else {
                    holder.itemView.setPadding(SizeUtils.dip2px(mContext, 16),
                            SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 16),
                            SizeUtils.dip2px(mContext, 16));
                }

                // Both branches set a color so a recycled holder never keeps the previous row's
                // highlight.
                if (b.isIs_selected()) {
                    holder.tvTitle.setTextColor(Color.parseColor("#FF3D9DFA"));
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#FF3F4345"));
                }
                // Shows a 1-based index; position 0 displays "1".
                holder.tvIndex.setText("" + (position + 1));
                holder.tvTitle.setText(b.getTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing every flag before setting the clicked one leaves exactly that
                        // entry selected. notifyDataSetChanged then rebinds all rows so the colors
                        // follow.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            VideoCourseListBean.DataBean item = bean.getData().get(i);
                            item.setIs_selected(false);
                        }
                        b.setIs_selected(true);
                        mCurVid = b.getVideo_id();
                        notifyDataSetChanged();
                        // Reports the clicked video with canPlay true.
                        onButtonPressed(b.getVideo_id(), b.getTitle());
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return bean.getData().size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<DownloadInfoBean> downloadList = new ArrayList<>();
                List<VideoCourseListBean.DataBean> data = bean.getData();
                // Entries with a null or empty video id are skipped. Each remaining entry gets the
                // same course metadata, with mTitle as both course and unite title.
                for (int i = 0; i < data.size(); i++) {
                    String vid = data.get(i).getVideo_id();
                    String title = data.get(i).getTitle();
                    if (TextUtils.isEmpty(vid)) {
                        continue;
                    }

                    DownloadInfoBean downloadInfoBean = new DownloadInfoBean();
                    downloadInfoBean.setUserId(MyUtils.getUserId());
                    downloadInfoBean.setVid(vid);
                    downloadInfoBean.setTitle(title);
                    downloadInfoBean.setCourseType(3);
                    downloadInfoBean.setClassType(4);
                    downloadInfoBean.setCourseTitle(mTitle);
                    downloadInfoBean.setCourseId(mCourseId);
                    downloadInfoBean.setUniteId(mCourseId);
                    downloadInfoBean.setUniteTitle(mTitle);
                    downloadInfoBean.setCover(mCover);
                    downloadList.add(downloadInfoBean);
                }
                // When nothing is downloadable, a short toast is shown and the click is still
                // tracked before returning.
                if (downloadList.size()==0) {
                    ToastUtils.showShort("无可下载视频");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Slide-in-from-bottom and slide-out-to-top transition for the download screen.
                Bundle bundle = ActivityOptions.makeCustomAnimation(mContext,R.anim.slide_in_from_bottom,R.anim.slide_out_to_top).toBundle();
                Intent intent = new Intent(mContext, DownloadSelectActivity.class);
                // The ArrayList is serializable, so the whole list travels as one extra. mCurVid
                // lets the next screen know which video is current.
                intent.putExtra("listBean", (Serializable) downloadList);
                intent.putExtra("vid",mCurVid);
                startActivity(intent,bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Builds the same key fields as the initial report in onViewCreated. It does nothing while the
     * fragment is detached.
     */
    public void onButtonPressed(String vid,String title) {
        if (mListener != null) {
            PlayHistoryBean playHistoryBean = new PlayHistoryBean();
            playHistoryBean.setVid(vid);
            playHistoryBean.setTitle(title);
            playHistoryBean.setUserId(MyUtils.getUserId());
            playHistoryBean.setCourseId(mCourseId);
            playHistoryBean.setUniteId(mCourseId);
            playHistoryBean.setCourseType(3);
            playHistoryBean.setClassType(4);
            mListener.onFragmentInteraction(playHistoryBean, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Fails fast if the host activity cannot receive selection reports.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * canPlay is false for the automatic initial selection and true for a user click.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(PlayHistoryBean bean,boolean canPlay);
    }

    /**
     * Caches the index and title views of a list row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvIndex;
        private TextView tvTitle;
        public MyViewHolder(@NonNull View view) {
            super(view);
            tvIndex = view.findViewById(R.id.tv_index);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * These lifecycle overrides only forward visibility changes to the SensorsData tracker.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
