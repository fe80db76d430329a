/*
 * Lists a course's recorded videos grouped by term (期), built from a JSON string passed in the
 * fragment arguments, and reports the chosen video to the host activity through
 * OnFragmentInteractionListener. On view creation it parses the JSON, marks watched videos using
 * the play history database, picks a starting video and reports it with isCallBack false. A video
 * list and a term grid share the parsed dataBean, its is_selected flags, mCurTermIndex, mUnitId
 * and mCurVid. Tapping a playable video reports it with isCallBack true, while a live item logs
 * into the live SDK and opens the live room. The term panel is shown and hidden by switchStatus,
 * and the download row opens DownloadSelectActivity with the current term's videos.
 */
package com.zenvavik.teach.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity;
import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller;
import com.easefun.polyv.livecommon.module.config.PLVLiveScene;
import com.easefun.polyv.livecommon.module.utils.result.PLVLaunchResult;
import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;
import com.easefun.polyv.livescenes.feature.login.IPLVSceneLoginManager;
import com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager;
import com.easefun.polyv.livescenes.feature.login.PolyvLiveLoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.beans.ProStreamListBean;
import com.zenvavik.teach.db.PlayHistoryBeanDao;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.utils.TimeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 录播视频 fragment
 *
 */
public class ProStreamFragment extends Fragment{
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants or the values come back null or false.
     */
    private static final String ARG_JSON_STR = "jsonStr";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CHANNEL_ID = "channelId";
    private static final String ARG_COVER = "cover";
    private static final String ARG_CAN_SWITCH = "canSwitch";
    /**
     * Host activity, set in onAttach and cleared in onDetach; onViewCreated and the term click
     * call it directly.
     */
    private OnFragmentInteractionListener mListener;
    private String mJsonStr;
    private MyHistoryDbHelper mHelper;
    /**
     * Course id comes from the first class in onViewCreated and does not change afterwards; unit
     * id starts from the first class and is replaced when a term is picked. Both are written into
     * every reported history record.
     */
    private String mCourseId;
    private String mUnitId;
    /**
     * Id of the currently chosen video, set by the initial choice, a video tap or a term switch,
     * and passed to DownloadSelectActivity as "vid"; it stays null if the initial choice throws.
     */
    private String mCurVid;
    private RecyclerView rvVideos;
    private RecyclerView rvTerms;
    private ImageView ivMask;
    private ImageView ivArrow;
    private LinearLayout llSwitchTerm;
    private TextView tvSwitchTerm;
    private ImageView ivSwitchArrow;
    private LinearLayout llSwitchLayout;
    private Context mContext;
    private String mTitle;
    private String mCover;
    /**
     * Parity counter for switchStatus: an odd value means the panel is hidden and the next call
     * shows it. Starting at 1, the first call sees 1 % 2 = 1, shows the panel and moves to 2; the
     * next call sees 0 and hides it.
     */
    private int times = 1;
    /**
     * Index into dataBean.getClasses() of the term whose schedules the video list shows; both
     * adapters and the download click read it.
     */
    private int mCurTermIndex = 0;
    private String mChannelId;
    /**
     * Set only after the live room launched successfully, and consumed once in onResume to record
     * the page change back from the live screen.
     */
    private boolean isBackFromStream = false;
    /**
     * Defaults to true only when arguments exist but lack the key; with no arguments at all it
     * stays false.
     */
    private boolean mCanSwitch;

    /**
     * Packs all values into the arguments Bundle, so the system can rebuild the fragment with the
     * same values after recreation.
     */
    public static ProStreamFragment newInstance(String jsonStr , String title , String channelId , String cover, boolean canSwitch) {
        ProStreamFragment fragment = new ProStreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_STR, jsonStr);
        args.putString(ARG_TITLE , title);
        args.putString(ARG_CHANNEL_ID , channelId);
        args.putString(ARG_COVER , cover);
        args.putBoolean(ARG_CAN_SWITCH , canSwitch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: the strings stay null and mCanSwitch
        // stays false.
        if (getArguments() != null) {
            mJsonStr = getArguments().getString(ARG_JSON_STR);
            mTitle = getArguments().getString(ARG_TITLE);
            mChannelId = getArguments().getString(ARG_CHANNEL_ID);
            mCover = getArguments().getString(ARG_COVER);
            mCanSwitch = getArguments().getBoolean(ARG_CAN_SWITCH, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before tracking, so later resumes (for example after rotating or
        // returning from another screen) do not record the live-page exit again.
        if(isBackFromStream){
            isBackFromStream = false;
            MyUtils.sensorsPageTrack("/stream_play", "/video_play");
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(ProStreamFragment.this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pro_stream , container , false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView titleView = view.findViewById(R.id.tv_title);
        LinearLayout downloadLayout = view.findViewById(R.id.ll_download);
        rvVideos = view.findViewById(R.id.rv_videos);
        rvTerms = view.findViewById(R.id.rv_terms);
        ivMask = view.findViewById(R.id.iv_mask);
        ivArrow = view.findViewById(R.id.iv_arrow);
        ivSwitchArrow = view.findViewById(R.id.iv_switch_arrow);
        llSwitchLayout = view.findViewById(R.id.ll_switch_layout);
        llSwitchTerm = view.findViewById(R.id.ll_switch_term);
        tvSwitchTerm = view.findViewById(R.id.tv_switch_term);
        Gson gson = new Gson();
        Type type = new TypeToken<ProStreamListBean>(){}.getType();
        // Everything below relies on getClasses() being non-empty, because index 0 and
        // mCurTermIndex (initially 0) are read without checks.
        final ProStreamListBean dataBean = gson.fromJson(mJsonStr , type);
        // Numeric ids are turned into strings with + "" because the history queries and records
        // compare them as text.
        mCourseId = dataBean.getClasses().get(0).getCourse_id() + "";
        mUnitId = dataBean.getClasses().get(0).getClass_id() + "";
        titleView.setText(mTitle);
        // The switch row is hidden entirely when switching is disabled, and its label shows the
        // current term, for example term 3 gives "第3期".
        llSwitchTerm.setVisibility(mCanSwitch ? View.VISIBLE : View.GONE);
        tvSwitchTerm.setText("第" + dataBean.getClasses().get(mCurTermIndex).getTerm() + "期");

        // The DAO session is read from the application object, so the hosting activity's
        // application must be MyApplication or this cast throws.
        mHelper = MyHistoryDbHelper.getInstance(((MyApplication) getActivity().getApplication()).getDaoSession());

        //先把当前历史变化中其他数据恢复原来的白色状态
        final List<String> videoIdList = new ArrayList<>();
        //初始化历史变量集合
        List<PlayHistoryBean> tempList = mHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseType.eq(1)
                ,PlayHistoryBeanDao.Properties.ClassType.eq(1)
                ,PlayHistoryBeanDao.Properties.CourseId.eq(mCourseId)
                ,PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
        //遍历变成一个videoId集合
        for(PlayHistoryBean bean : tempList){
            videoIdList.add(bean.getVid());
        }
        // For every term, each schedule whose video id appears in the history is selected, and the
        // rest are cleared. Example: vids [a, b, c] with history containing b selects only b; with
        // no match, only a is selected. Several rows can end up selected when several were
        // watched.
        for (int i = 0 ; i < dataBean.getClasses().size() ; i++){
            List<ProStreamListBean.ClassesBean.SchedulesBean> list = dataBean.getClasses().get(i).getSchedules();
            boolean hasSelected = false;
            //设置他的选择状态
            for(int k = 0 ; k < list.size() ; k++){//对他的每一期进行遍历，然后取出vid和videoId匹配
                if(videoIdList.contains(list.get(k).getVideo_id())){
                    list.get(k).setIs_selected(true);
                    hasSelected = true;
                }else{
                    list.get(k).setIs_selected(false);
                }
            }

            //默认选中第一个
            if(!hasSelected && list.size() > 0){
                list.get(0).setIs_selected(true);
            }
        }

        //默认选择看过的视频，没有则选择当前期第一个视频
        try {
            // This query also filters by unit, so only history of the first class counts. The
            // first matching row wins; with no history, the first schedule of term 0 is used, and
            // an empty schedule list throws here and lands in the toast below.
            List<PlayHistoryBean> tempHistoryList = mHelper.searchWhere(PlayHistoryBeanDao.Properties.CourseId.eq(mCourseId)
                    , PlayHistoryBeanDao.Properties.UniteId.eq(mUnitId)
                    , PlayHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
            String tempVid;
            String tempTitle;
            if (tempHistoryList.size() > 0) {
                tempVid = tempHistoryList.get(0).getVid();
                tempTitle = tempHistoryList.get(0).getTitle();
            } else {
                tempVid = dataBean.getClasses().get(mCurTermIndex).getSchedules().get(0).getVideo_id();
                tempTitle = dataBean.getClasses().get(mCurTermIndex).getSchedules().get(0).getTitle();
            }
            mCurVid = tempVid;
            PlayHistoryBean playHistoryBean = new PlayHistoryBean();
            playHistoryBean.setVid(tempVid);
            playHistoryBean.setTitle(tempTitle);
            playHistoryBean.setUserId(MyUtils.getUserId());
            playHistoryBean.setCourseId(mCourseId);
            playHistoryBean.setUniteId(mUnitId);
            playHistoryBean.setCourseType(1);
            playHistoryBean.setClassType(1);
            // The starting choice is reported with isCallBack false, which separates it from a
            // user tap reported by onButtonPressed with true.
            mListener.onFragmentInteraction(playHistoryBean , false);
        }catch (Exception e){
            Toast.makeText(mContext , "当前期还没有视频" ,  Toast.LENGTH_SHORT).show();
        }

        //videos
        final RecyclerView.Adapter videoAdapter = new RecyclerView.Adapter<MyViewHolder>() {

            @NonNull
            @Override
            public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.my_stream_item_layout , parent , false);
                MyViewHolder holder = new MyViewHolder(view);
                // The holder is not returned to the pool for reuse, so each row keeps only what
                // its own bind set.
                holder.setIsRecyclable(false);
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
                try {
                    //视频item回显
                    final ProStreamListBean.ClassesBean.SchedulesBean bean = dataBean.getClasses().get(mCurTermIndex).getSchedules().get(position);
                    boolean isSelected = bean.isIs_selected();
                    boolean isLive = bean.isIs_curr();
                    boolean isPast = bean.isIs_past();
                    final String vid = bean.getVideo_id();
                    final String title = bean.getTitle();
                    // Selected rows get blue title and time, others dark title and gray time; the
                    // not-started branch below overrides both with light gray, so a selected
                    // future item shows gray.
                    if(isSelected){//如果他已经选中
                        holder.tvTitle.setTextColor(Color.parseColor("#FF3D9DFA"));
                        holder.tvTime.setTextColor(Color.parseColor("#FF3D9DFA"));
                    }else{
                        holder.tvTitle.setTextColor(Color.parseColor("#FF3F4345"));
                        holder.tvTime.setTextColor(Color.parseColor("#FF8C8C8C"));
                    }
                    holder.tvIndex.setText((position + 1) + "");
                    holder.tvTitle.setText(bean.getTitle());
                    // begin_at and finish_at are in seconds; multiplying by 1000L gives
                    // milliseconds in long arithmetic, since a current epoch second count times
                    // 1000 exceeds the int range. The start shows month, day and time, the end
                    // only the time.
                    holder.tvTime.setText(TimeUtils.millis2String(bean.getBegin_at() * 1000L, "MM.dd HH:mm") + "-" + TimeUtils.millis2String(bean.getFinish_at() * 1000L, "HH:mm"));
                    // Cases are checked in order: is_curr wins over is_past; a past item with a
                    // video id is playable; a past item without one is still uploading; anything
                    // else has not started.
                    if (isLive) {//如果是直播
                        holder.ivStreaming.setVisibility(View.VISIBLE);
                        holder.tvStatus.setVisibility(View.VISIBLE);
                        holder.tvStatus.setText("今日直播");
                        holder.tvStatus.setTextColor(Color.WHITE);
                        holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.my_video_status_bg_red));
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no channel id passed in, no login is attempted and only a
                                // toast appears.
                                if (TextUtils.isEmpty(mChannelId)) {
                                    ToastUtils.showShort("未找到直播间");
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                                // Login runs first with the app credentials; the account is filled
                                // in and the room launched only from the success callback.
                                IPLVSceneLoginManager sceneLoginManager = new PLVSceneLoginManager();
                                sceneLoginManager.loginLive(MainActivity.POLYV_APP_ID, MainActivity.POLYV_APP_SECRET, MainActivity.POLYV_USER_ID, mChannelId, new IPLVSceneLoginManager.OnLoginListener<PolyvLiveLoginResult>() {
                                    @Override
                                    public void onLoginSuccess(PolyvLiveLoginResult result) {
                                        //这里填充保利威账号信息
                                        // The account is filled in only after a successful login,
                                        // right before the cloud class is launched.
                                        PLVLiveChannelConfigFiller.setupAccount(MainActivity.POLYV_USER_ID, MainActivity.POLYV_APP_ID, MainActivity.POLYV_APP_SECRET);
                                        PolyvLiveChannelType channelType = result.getChannelType();
                                        // Only channel types the cloud class scene supports are
                                        // launched; any other type shows the unsupported toast.
                                        if (PLVLiveScene.isCloudClassSceneSupportType(channelType)) {
                                            PLVLaunchResult launchResult = PLVLCCloudClassActivity.launchLive(getActivity(), mTitle, mChannelId,
                                                    channelType, MyUtils.getUserId(), MyUtils.getString("flutter.user_name"), "");
                                            if (!launchResult.isSuccess()) {
                                                ToastUtils.showShort(launchResult.getErrorMessage());
                                            } else {
                                                // Only a room that opened is tracked and marked for the return.
                                                isBackFromStream = true;
                                                MyUtils.sensorsPageTrack("/video_play" , "/stream_play");
                                            }
                                        } else {
                                            ToastUtils.showShort(R.string.plv_scene_login_toast_cloudclass_no_support_type);
                                        }
                                    }

                                    @Override
                                    public void onLoginFailed(String message, Throwable t) {
                                        ToastUtils.showShort(message);
                                    }
                                });

                                // The click is tracked right after the login request is started,
                                // before its result arrives.
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {//如果不是直播
                        holder.ivStreaming.setVisibility(View.GONE);
                        if (isPast) {//如果是点播本来就有视频
                            // A past item with an empty video id has nothing to play yet, so it
                            // shows the gray uploading tag and its tap only shows a toast.
                            if (TextUtils.isEmpty(vid)) {//如果是空，就是正在上传视频
                                holder.tvStatus.setVisibility(View.VISIBLE);
                                holder.tvStatus.setText("视频上传中");
                                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.my_video_status_bg_gray));
                                holder.tvStatus.setTextColor(Color.parseColor("#FF8C8C8C"));
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(mContext, "视频上传中", Toast.LENGTH_SHORT).show();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            } else {
                                holder.tvStatus.setVisibility(View.GONE);
                                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //先全部设置为false,再将当前的设置true
                                        for (int i = 0; i < dataBean.getClasses().get(mCurTermIndex).getSchedules().size(); i++) {
                                            dataBean.getClasses().get(mCurTermIndex).getSchedules().get(i).setIs_selected(false);
                                        }
                                        bean.setIs_selected(true);
                                        mCurVid = vid;
                                        // The full rebind repaints the colors of every row; the
                                        // tap is then reported to the host with isCallBack true
                                        // through onButtonPressed.
                                        notifyDataSetChanged();
                                        onButtonPressed(vid, title);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            }
                        } else{//还未开始
                            // Not-started rows are grayed out whatever their selection state, and
                            // their tap only shows a toast.
                            holder.tvTitle.setTextColor(Color.parseColor("#FFB3B3B3"));
                            holder.tvTime.setTextColor(Color.parseColor("#FFB3B3B3"));
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(mContext, "直播还未开始哦~", Toast.LENGTH_SHORT).show();
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                // The count follows mCurTermIndex, so after a term switch videoAdapter must be
                // notified for the list to show the new term's rows.
                return dataBean.getClasses().get(mCurTermIndex).getSchedules().size();
            }
        };
        //terms
        RecyclerView.Adapter termAdapter = new RecyclerView.Adapter<MyTermViewHolder>() {

            @NonNull
            @Override
            public MyTermViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.my_term_item_layout , parent , false);
                return new MyTermViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull MyTermViewHolder holder, final int position) {
                // Only the cell at mCurTermIndex gets the highlighted background and white text;
                // the others get a transparent background.
                if(position != mCurTermIndex){
                    holder.tvTerm.setBackgroundColor(0);
                    holder.tvTerm.setTextColor(Color.parseColor("#FF5B6164"));
                }else{
                    holder.tvTerm.setBackground(getResources().getDrawable(R.drawable.my_btn_bg_term_g));
                    holder.tvTerm.setTextColor(Color.WHITE);
                }
                holder.tvTerm.setText("第" + dataBean.getClasses().get(position).getTerm() + "期");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Picks the new term, updates unit id and label, then reports each
                            // selected schedule of that term with isCallBack false. When several
                            // are selected, each is reported and mCurVid ends at the last one.
                            mCurTermIndex = position;//标记当前选中的期
                            ProStreamListBean.ClassesBean classesBean = dataBean.getClasses().get(mCurTermIndex);
                            mUnitId = classesBean.getClass_id() + "";//当前期的单元id
                            tvSwitchTerm.setText("第" + classesBean.getTerm() + "期");
                            List<ProStreamListBean.ClassesBean.SchedulesBean> schedules = classesBean.getSchedules();
                            for(int i = 0 ; i < schedules.size() ; i++){//找到他的选择状态为true的那条视频
                                ProStreamListBean.ClassesBean.SchedulesBean bean = schedules.get(i);
                                if(bean.isIs_selected()){
                                    String vid = bean.getVideo_id();//当前选中的视频id
                                    String title = bean.getTitle();
                                    mCurVid = vid;
                                    PlayHistoryBean playHistoryBean = new PlayHistoryBean();
                                    playHistoryBean.setVid(vid);
                                    playHistoryBean.setTitle(title);
                                    playHistoryBean.setUserId(MyUtils.getUserId());
                                    playHistoryBean.setCourseId(mCourseId);
                                    playHistoryBean.setUniteId(mUnitId);
                                    playHistoryBean.setCourseType(1);
                                    playHistoryBean.setClassType(1);
                                    mListener.onFragmentInteraction(playHistoryBean , false);
                                }
                            }
                            notifyDataSetChanged();
                            videoAdapter.notifyDataSetChanged();
                            // Rebinds both lists, closes the panel through the times parity toggle
                            // and scrolls the video list back to the top.
                            switchStatus();
                            rvVideos.smoothScrollToPosition(0);
                        }catch (Exception e){
                            // Any exception in the steps above shows this toast and skips the
                            // remaining steps, so the lists may not be refreshed.
                            Toast.makeText(mContext , "当前期还没有视频" ,  Toast.LENGTH_SHORT).show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataBean.getClasses().size();
            }
        };

        rvTerms.setAdapter(termAdapter);
        // Terms are laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext , 5);
        rvTerms.setLayoutManager(layoutManager);
        rvVideos.setAdapter(videoAdapter);
        rvVideos.setLayoutManager(new LinearLayoutManager(mContext));

        // The switch row, the mask and the arrow all call the same toggle, and each tap flips the
        // times parity.
        llSwitchTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ivMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拿到当前期的所有视频
                List<DownloadInfoBean> downloadInfoList = new ArrayList<>();
                // Course and unit ids here come from the current term bean rather than from
                // mCourseId and mUnitId, while course title and cover come from the arguments.
                ProStreamListBean.ClassesBean bean = dataBean.getClasses().get(mCurTermIndex);
                String termTitle = bean.getName();
                String termCourseId = bean.getCourse_id() + "";
                String termUnitId = bean.getClass_id() + "";
                List<ProStreamListBean.ClassesBean.SchedulesBean> list = dataBean.getClasses().get(mCurTermIndex).getSchedules();
                for(int i = 0 ; i < list.size() ; i++){//遍历这个单元里面的集合
                    String vid = list.get(i).getVideo_id();
                    String title = list.get(i).getTitle();
                    // Schedules without a video id cannot be downloaded and are skipped; for
                    // example 4 schedules with one empty id give 3 entries.
                    if(TextUtils.isEmpty(vid))continue;//vid为空跳过
                    DownloadInfoBean downloadBean = new DownloadInfoBean();
                    downloadBean.setUserId(MyUtils.getUserId());
                    downloadBean.setVid(vid);
                    downloadBean.setTitle(title);
                    downloadBean.setCourseType(1);//点播输1
                    downloadBean.setClassType(1);//点播输1
                    downloadBean.setCourseTitle(mTitle);
                    downloadBean.setCourseId(termCourseId);
                    downloadBean.setUniteId(termUnitId);
                    downloadBean.setUniteTitle(termTitle);
                    downloadBean.setCover(mCover);
                    downloadInfoList.add(downloadBean);
                }
                // With nothing to download the next screen is not opened.
                if(downloadInfoList.size() == 0){//长度为零，当前期无可下载视频
                    ToastUtils.showShort("当前期无可下载视频");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                //上滑动画
                Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.slide_in_from_bottom
                        , R.anim.slide_out_to_top).toBundle();

                Intent intent = new Intent(mContext , DownloadSelectActivity.class);
                // The list goes through the Intent as Serializable, which works only while
                // ArrayList and every DownloadInfoBean inside can be serialized.
                intent.putExtra("listBean" , (Serializable)downloadInfoList);
                // mCurVid tells the download screen which video is current; it may be null if the
                // starting choice failed.
                intent.putExtra("vid" , mCurVid);
                startActivity(intent , bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Reports a video the user tapped with isCallBack true, and does nothing while no listener is
     * attached.
     */
    public void onButtonPressed(String vid , String title) {
        if (mListener != null) {
            PlayHistoryBean playHistoryBean = new PlayHistoryBean();
            playHistoryBean.setVid(vid);
            playHistoryBean.setTitle(title);
            playHistoryBean.setUserId(MyUtils.getUserId());
            playHistoryBean.setCourseId(mCourseId);
            playHistoryBean.setUniteId(mUnitId);
            playHistoryBean.setCourseType(1);
            playHistoryBean.setClassType(1);
            mListener.onFragmentInteraction(playHistoryBean , true);
        }
    }

    /**
     * 切换期视图的显示与隐藏
     */
    private void switchStatus(){
        // Hide branch: mask and panel fade out while the panel slides up by 80 from its current
        // offset over 200 ms. Views become invisible or gone only in onAnimationEnd, so the fade
        // stays visible, and the switch arrow returns after it.
        if(times % 2 == 0){//隐藏
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivMask , "alpha" , 0.5f , 0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(llSwitchLayout , "alpha" , 1f , 0f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(llSwitchLayout , "translationY" , -80f);
            set.playTogether(animator1 , animator2 , animator3);
            set.setDuration(200L);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivMask.setVisibility(View.INVISIBLE);
                    llSwitchLayout.setVisibility(View.GONE);
                    ivSwitchArrow.setVisibility(View.VISIBLE);
                }
            });
            set.start();
        }else{//展示
            // Show branch: views are made visible before animating so the fade-in can be seen, and
            // the arrow hides at once; the slide from -80 to 0 decelerates near the end.
            ivSwitchArrow.setVisibility(View.GONE);
            ivMask.setVisibility(View.VISIBLE);
            llSwitchLayout.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivMask , "alpha" , 0f , 0.5f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(llSwitchLayout , "alpha" , 0f , 1f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(llSwitchLayout , "translationY" , -80f , 0f);
            animator3.setInterpolator(new DecelerateInterpolator());
            set.setDuration(200L);
            set.playTogether(animator1 , animator2 , animator3);
            set.start();
        }
        // The counter advances on every call even while an animation is still running, so quick
        // taps keep alternating between show and hide.
        times++;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the listener fails at attach time, so mListener is
        // non-null from attach until detach.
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
        // Cleared so the fragment drops the activity after detaching; onButtonPressed checks for
        // null.
        mListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not run onResume, so the visibility change is
        // forwarded to the analytics helper here.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards the pager visibility hint to the analytics helper, alongside the resume
        // tracking above.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public interface OnFragmentInteractionListener {
        /**
         * isCallBack is false for automatic choices (the starting video and a term switch) and
         * true for a tap on a playable video.
         */
        void onFragmentInteraction(PlayHistoryBean bean, boolean isCallBack);
    }

    /**
     * Holder for one video row; its fields are bound in the video adapter's onBindViewHolder.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvIndex;
        private TextView tvStatus;
        private ImageView ivStreaming;//标题的直播标
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivStreaming = itemView.findViewById(R.id.iv_streaming);
        }
    }

    /**
     * Holder for one term cell in the five-column term grid.
     */
    private class MyTermViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTerm;

        public MyTermViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTerm = itemView.findViewById(R.id.tv_term);
        }
    }
}
