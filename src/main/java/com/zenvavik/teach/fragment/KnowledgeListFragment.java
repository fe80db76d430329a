/*
 * Shows a flat list of knowledge-system videos and reports the chosen one to the host activity. It
 * parses the JSON into a list of videos, each carrying an is_selected flag. The first flagged
 * video is sent to the host with isClick false, or empty strings if none is flagged. The
 * RecyclerView numbers each row and colours the flagged one. A tap moves the flag to the tapped
 * item, redraws every row and sends that vid with isClick true. Those flags inside the parsed bean
 * are the only record of the selection, shared by the adapter and the click handlers.
 */
package com.zenvavik.teach.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.KnowledgeListBean;
import com.zenvavik.teach.utils.SizeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Type;

/**
 * 知识体系课程
 */
public class KnowledgeListFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_JSON_STR = "jsonStr";
    private static final String ARG_TITLE = "title";

    private String mJsonStr;
    private String mTitle;
    private OnFragmentInteractionListener mListener;
    private Context mContext;

    public KnowledgeListFragment() {
        // Required empty public constructor
    }

    /**
     * jsonStr is the knowledge list JSON and title the header title.
     */
    public static KnowledgeListFragment newInstance(String jsonStr, String title) {
        KnowledgeListFragment fragment = new KnowledgeListFragment();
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
        return inflater.inflate(R.layout.fragment_knowledge_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson=new Gson();
        Type type=new TypeToken<KnowledgeListBean>(){}.getType();
        // The is_selected flags of this parsed object drive the initial report, the row colours
        // and later taps alike.
        final KnowledgeListBean dataBean=gson.fromJson(mJsonStr,type);
        //默认播放的vid
        String vid="";
        String title="";
        // The first flagged item wins. For example, flags false, true, true report index 1.
        for (int i=0;i<dataBean.getVid().size();i++){
           if (dataBean.getVid().get(i).isIs_selected()){
               vid=dataBean.getVid().get(i).getVid();
               title=dataBean.getVid().get(i).getTitle();
               break;
           }
        }
        // Sent even when no item is flagged, in which case vid and title are both empty.
        mListener.onFragmentInteraction(vid,title,false);
        LinearLayout linearLayout=view.findViewById(R.id.ll_download);
        RecyclerView listView=view.findViewById(R.id.rv_videos);
        TextView tvTitle=view.findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        // This screen offers no download, so the row is hidden.
        linearLayout.setVisibility(View.GONE);
        listView.setAdapter(new RecyclerView.Adapter<MyViewHolder>() {
            @NonNull
            @Override
            public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated against parent without attaching; the RecyclerView adds the row itself.
                View view=getLayoutInflater().inflate(R.layout.my_video_item_layout,parent,false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
               final KnowledgeListBean.VidBean bean=dataBean.getVid().get(position);
               // Row 0 gets 24dp top padding and the others 16dp. Both branches set padding
               // because holders are recycled, so a row once bound at position 0 would otherwise
               // keep the larger top.
               if (position==0){
                   holder.itemView.setPadding(SizeUtils.dip2px(mContext,16),SizeUtils.dip2px(mContext,24),
                           SizeUtils.dip2px(mContext,16), SizeUtils.dip2px(mContext,16));
               }else {
                   holder.itemView.setPadding(SizeUtils.dip2px(mContext,16),SizeUtils.dip2px(mContext,16),
                           SizeUtils.dip2px(mContext,16), SizeUtils.dip2px(mContext,16));

               }
                // Colour is set in both branches for the same recycling reason: selected rows use
                // the highlight colour and others the default text colour.
                if (bean.isIs_selected()) {
                    holder.tvTitle.setTextColor(Color.parseColor("#FF3D9DFA"));
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#FF3F4345"));
                }
                // The shown index is 1-based, so position 0 displays "1".
                holder.tvIndex.setText((position + 1) + "");
                holder.tvTitle.setText(bean.getTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing every flag first keeps at most one item selected.
                        // notifyDataSetChanged then rebinds all rows so the old highlight is
                        // repainted too.
                        for (int j=0;j<dataBean.getVid().size();j++){
                            dataBean.getVid().get(j).setIs_selected(false);
                        }
                        bean.setIs_selected(true);
                        notifyDataSetChanged();
                        onButtonPressed(bean.getVid(),bean.getTitle());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataBean.getVid().size();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    /**
     * Passes a tapped video to the host with isClick true; skipped once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(String vid,String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(vid,title,true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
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
        // Cleared so later taps no longer reach a detached activity.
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
     * Looks up the index and title views once per holder, so binding does not search the row
     * again.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tvIndex;
        private TextView tvTitle;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvIndex=itemView.findViewById(R.id.tv_index);
            tvTitle=itemView.findViewById(R.id.tv_title);
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * isClick is false for the preselected video and true when the user tapped a row.
         */
        void onFragmentInteraction(String vid, String title,boolean isClick);
    }
}
