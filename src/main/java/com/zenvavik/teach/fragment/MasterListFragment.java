/*
 * Shows a single live-class video and hands it to the host activity as a play-history bean. It
 * parses one video object from the JSON. It sends the video with course type 2, class type 3 and
 * isClick false, then fills the header, video title and time range. The download row wraps that
 * same video in a one-element list and opens DownloadSelectActivity with it as the current vid.
 * onButtonPressed builds the same bean with isClick true. The host must implement the listener
 * interface, which onAttach checks.
 */
package com.zenvavik.teach.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavik.teach.R;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.MasterVideoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.TimeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 大师直播课
 */
public class MasterListFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_JSON_STR = "jsonStr";
    private static final String ARG_TITLE = "title";

    private String mJsonStr;
    private String mTitle;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Filled from the parsed video so onButtonPressed can set both course and unite id.
     */
    private String mCourseId;

    public MasterListFragment() {
        // Required empty public constructor
    }

    /**
     * jsonStr is the single video JSON and title the header title.
     */
    public static MasterListFragment newInstance(String jsonStr, String title) {
        MasterListFragment fragment = new MasterListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STR, jsonStr);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJsonStr = getArguments().getString(ARG_JSON_STR);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_master_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson=new Gson();
        Type type=new TypeToken<MasterVideoBean>(){}.getType();
        final MasterVideoBean dataBean=gson.fromJson(mJsonStr,type);
        // Final so the download click listener can pass it as the current vid.
        final String vid=dataBean.getVid();
        String title=dataBean.getTitle();
        mCourseId=dataBean.getCourseId();
        // There is no section level here, so the course id fills both CourseId and UniteId. Types
        // 2 and 3 differ from the 1 and 2 used by the course guide screen.
        PlayHistoryBean historyBean=new PlayHistoryBean();
        historyBean.setVid(vid);
        historyBean.setTitle(title);
        historyBean.setUserId(MyUtils.getUserId());
        historyBean.setCourseId(mCourseId);
        historyBean.setUniteId(mCourseId);
        historyBean.setCourseType(2);
        historyBean.setClassType(3);
        mListener.onFragmentInteraction(historyBean,false);
        LinearLayout linearLayout=view.findViewById(R.id.ll_download);
        TextView tvTitle=view.findViewById(R.id.tv_title);
        TextView tvMasterTitle=view.findViewById(R.id.tv_master_title);
        TextView tvTime=view.findViewById(R.id.tv_time);
        tvTitle.setText(mTitle);
        tvMasterTitle.setText(dataBean.getTitle());
        // Start and end are seconds, multiplied by the long 1000L so the product is computed as
        // long. With an int field, 3,000,000 × 1000 would overflow int. The end shows only hours
        // and minutes, giving text shaped like "MM.dd HH:mm-HH:mm".
        tvTime.setText(TimeUtils.millis2String(dataBean.getStartTime()*1000L,"MM.dd HH:mm")+"-"+TimeUtils.millis2String(dataBean.getEndTime()*1000L,"HH:mm"));

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single entry reuses mTitle as both course and unite title and takes its
                // cover from the video JSON.
                List<DownloadInfoBean> list=new ArrayList<>();
                DownloadInfoBean bean=new DownloadInfoBean();
                bean.setUserId(MyUtils.getUserId());
                bean.setVid(dataBean.getVid());
                bean.setTitle(dataBean.getTitle());
                bean.setCourseType(2);
                bean.setClassType(3);
                bean.setCourseTitle(mTitle);
                bean.setCourseId(dataBean.getCourseId());
                bean.setUniteId(dataBean.getCourseId());
                bean.setUniteTitle(mTitle);
                bean.setCover(dataBean.getCover());
                list.add(bean);
                if (list.size()==0){
                    ToastUtils.showShort("无可下载视频");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Bundle bundle= ActivityOptions.makeCustomAnimation(mContext,R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top).toBundle();
                Intent intent=new Intent(mContext,DownloadSelectActivity.class);
                intent.putExtra("listBean",(Serializable) list);
                // The lone video is also the one marked current on the selection screen.
                intent.putExtra("vid",vid);
                startActivity(intent,bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    /**
     * Sends the given video with this screen's fixed type codes and stored course id as a user
     * tap. It does nothing once the listener is cleared on detach.
     */
    public void onButtonPressed(String vid, String title) {
        if (mListener != null) {
            PlayHistoryBean bean=new PlayHistoryBean();
            bean.setVid(vid);
            bean.setTitle(title);
            bean.setUserId(MyUtils.getUserId());
            bean.setCourseId(mCourseId);
            bean.setUniteId(mCourseId);
            bean.setCourseType(2);
            bean.setClassType(3);
            mListener.onFragmentInteraction(bean,true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        // The host must implement the listener, since onViewCreated calls it without a null check.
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
         * isClick is false for the automatic report when the view is created and true for a
         * user-triggered one.
         */
        void onFragmentInteraction(PlayHistoryBean historyBean,boolean isClick);
    }
}
