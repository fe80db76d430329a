/*
 * Shows a course's sections and lessons, picks the video to start with, and sends it to the host
 * activity as a play-history bean. It first parses the guide JSON. The start video is the user's
 * most recent stored history row for this course if there is one, otherwise the first lesson of
 * the first section. That choice goes to the host with isClick false. Tapping a lesson moves the
 * highlight in the adapter and sends the lesson through onButtonPressed with isClick true. The
 * download row gathers every lesson that has a video id and opens DownloadSelectActivity with the
 * current vid. onAttach must have stored the listener before onViewCreated runs.
 */
package com.zenvavik.teach.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.adapter.MyGuideAdapter;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.GuideListBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.db.PlayHistoryBeanDao;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程视频目录
 */
public class CourseGuideFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate, so each pair must stay
     * identical.
     */
    private static final String ARG_JSON_STR = "jsonStr";
    private static final String ARG_TITLE = "title";
    private static final String ARG_COVER = "cover";

    private String mJsonStr;
    private String mTitle;
    private String mCover;
    private OnFragmentInteractionListener mListener;
    /**
     * Stored in onAttach and used for the adapter, the download Intent and the activity animation.
     */
    private Context mContext;
    private MyHistoryDbHelper mHelper;
    /**
     * Taken from the first section's course_id and written as both CourseId and UniteId in every
     * history bean this fragment sends.
     */
    private String mCourseId;
    //当前播放视频的vid
    private String mCurVid;

    public CourseGuideFragment() {
        // Required empty public constructor
    }

    /**
     * jsonStr is the guide list JSON and title the course title shown in the header. The cover is
     * copied into every download entry. Values go through the arguments Bundle so the framework
     * can recreate the fragment with the empty constructor.
     */
    public static CourseGuideFragment newInstance(String jsonStr, String title, String cover) {
        CourseGuideFragment fragment = new CourseGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STR, jsonStr);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_COVER, cover);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and onViewCreated then has no JSON to
        // parse.
        if (getArguments() != null) {
            mJsonStr = getArguments().getString(ARG_JSON_STR);
            mTitle = getArguments().getString(ARG_TITLE);
            mCover = getArguments().getString(ARG_COVER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson=new Gson();
        Type type=new TypeToken<GuideListBean>(){}.getType();
        // Declared final so the two anonymous listeners below can read the parsed sections
        // directly.
        final GuideListBean dataBean=gson.fromJson(mJsonStr,type);
        // Only the first section's course id is used, so sections must contain at least one entry;
        // appending "" turns the id into a String.
        mCourseId = dataBean.getSections().get(0).getCourse_id() + "";

        // The cast requires the application object to be MyApplication, which supplies the
        // DaoSession the helper queries.
        mHelper = MyHistoryDbHelper.getInstance(((MyApplication) getActivity().getApplication()).getDaoSession());
        // The filter values match those written into the beans here: course type 1, class type 2,
        // and the course id as both course and unite id. That lets history saved from this screen
        // be found again; only the first returned row is used.
        List<PlayHistoryBean> result = mHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseType.eq(1),
                PlayHistoryBeanDao.Properties.ClassType.eq(2), PlayHistoryBeanDao.Properties.CourseId.eq(mCourseId),
                PlayHistoryBeanDao.Properties.UniteId.eq(mCourseId),
                PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
        //默认选中的视频
        String vid = "";
        String title = "";
        // Priority is stored history, then the first lesson of section 0, then empty strings. For
        // example, with no history and a first section holding lessons A and B, A's video id and
        // title are chosen.
        if (result.size() > 0) {
            vid = result.get(0).getVid();
            title = result.get(0).getTitle();
        } else if (dataBean.getSections().get(0).getLessons().size() > 0) {
            vid = dataBean.getSections().get(0).getLessons().get(0).getVideo_id();
            title = dataBean.getSections().get(0).getLessons().get(0).getTitle();
        }
        // Kept in step with the adapter highlight and passed to the download screen as the current
        // vid.
        mCurVid = vid;

        // Same fields as onButtonPressed builds, but sent with isClick false so the host can tell
        // this default pick from a user tap.
        PlayHistoryBean historyBean = new PlayHistoryBean();
        historyBean.setVid(vid);
        historyBean.setTitle(title);
        historyBean.setUserId(MyUtils.getUserId());
        historyBean.setCourseId(mCourseId);
        historyBean.setUniteId(mCourseId);
        historyBean.setCourseType(1);
        historyBean.setClassType(2);
        mListener.onFragmentInteraction(historyBean, false);



        TextView tvTitle=view.findViewById(R.id.tv_title);
        ExpandableListView listView=view.findViewById(R.id.ex_list_view);
        LinearLayout linearLayout=view.findViewById(R.id.ll_download);
        final MyGuideAdapter adapter=new MyGuideAdapter(dataBean.getSections(),mContext);
        listView.setAdapter(adapter);
        // Opens only the first section; the default lesson from the fallback lives there.
        listView.expandGroup(0);
        // Marks the start vid in the adapter so that row is drawn as current.
        adapter.setVid(mCurVid);
        tvTitle.setText(mTitle);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
                // Group and child positions index dataBean directly, so the adapter must list
                // sections and lessons in the same order as getSections().
                String vid=dataBean.getSections().get(groupPosition).getLessons().get(childPosition).getVideo_id();
                String title=dataBean.getSections().get(groupPosition).getLessons().get(childPosition).getTitle();
                mCurVid = vid;
                adapter.setVid(vid);
                onButtonPressed(vid, title);
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one flat list across all sections. Each bean takes its own section's
                // course id, section id and title, while mTitle and mCover are shared by all.
                // Lessons whose video id is empty are skipped.
                List<DownloadInfoBean> list = new ArrayList<>();
                for (int i = 0; i < dataBean.getSections().size(); i++) {
                    String uniteTitle = dataBean.getSections().get(i).getTitle();
                    String courseId = dataBean.getSections().get(i).getCourse_id() + "";
                    String uniteId = dataBean.getSections().get(i).getSection_id() + "";
                    List<GuideListBean.SectionsBean.LessonsBean> lessonsBeanList = dataBean.getSections().get(i).getLessons();
                    for (int j = 0; j < lessonsBeanList.size(); j++) {
                        String vid = lessonsBeanList.get(j).getVideo_id();
                        String title = lessonsBeanList.get(j).getTitle();
                        if (!TextUtils.isEmpty(vid)) {
                            DownloadInfoBean bean = new DownloadInfoBean();
                            bean.setUserId(MyUtils.getUserId());
                            bean.setVid(vid);
                            bean.setTitle(title);
                            bean.setCourseType(1);
                            bean.setClassType(2);
                            bean.setCourseTitle(mTitle);
                            bean.setCourseId(courseId);
                            bean.setUniteId(uniteId);
                            bean.setUniteTitle(uniteTitle);
                            bean.setCover(mCover);
                            list.add(bean);

                        }
                    }
                }
                // Empty when no lesson in any section has a video id. The tap is still tracked
                // before returning.
                if (list.size() == 0) {
                    ToastUtils.showShort("无可下载视频");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Slide-in-from-bottom and slide-out-to-top animations for the activity switch.
                Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top).toBundle();
                Intent intent = new Intent(mContext, DownloadSelectActivity.class);
                intent.putExtra("listBean", (Serializable) list);
                // mCurVid reflects the last tapped lesson, or the start vid if none was tapped.
                intent.putExtra("vid", mCurVid);
                startActivity(intent, bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    /**
     * Sends a user-chosen lesson to the host with the same fixed type codes and course id as the
     * start bean. It does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(String vid, String title) {
        if (mListener != null) {
            PlayHistoryBean historyBean = new PlayHistoryBean();
            historyBean.setVid(vid);
            historyBean.setTitle(title);
            historyBean.setUserId(MyUtils.getUserId());
            historyBean.setCourseId(mCourseId);
            historyBean.setUniteId(mCourseId);
            historyBean.setCourseType(1);
            historyBean.setClassType(2);
            mListener.onFragmentInteraction(historyBean, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement the listener; failing fast here lets onViewCreated call
        // mListener without checking it.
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
        // Cleared so onButtonPressed skips the callback after the fragment leaves its activity.
        mListener = null;
    }

    /**
     * This and the next two overrides only forward visibility and resume changes to the analytics
     * tracker.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * isClick is false for the pick made when the view is created and true for a lesson the
         * user tapped.
         */
        void onFragmentInteraction(PlayHistoryBean historyBean, boolean isClick);
    }
}
