/*
 * Feeds an expandable list with course sections as groups and their lessons as children. Each
 * group row shows its title and an arrow that follows its expansion state. Each child row shows a
 * 1-based index and the lesson title. The lesson whose video id equals the vid given to setVid is
 * drawn in blue and every other lesson in dark grey, and setVid calls notifyDataSetChanged so
 * visible rows redraw. Child padding depends on where the lesson sits within its section.
 */
package com.zenvavik.teach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.GuideListBean;
import com.zenvavik.teach.utils.SizeUtils;

import java.util.List;

public class MyGuideAdapter extends BaseExpandableListAdapter {
    private List<GuideListBean.SectionsBean> mListData;
    private Context mContext;
    private String vid;//需要高亮显示的视频vid

    public void setVid(String vid) {
        this.vid = vid;
        notifyDataSetChanged();
    }

    public MyGuideAdapter(List<GuideListBean.SectionsBean> listData, Context context) {
        this.mListData = listData;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mListData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mListData.get(groupPosition).getLessons().size();
    }

    @Override
    public GuideListBean.SectionsBean getGroup(int groupPosition) {
        return mListData.get(groupPosition);
    }

    @Override
    public GuideListBean.SectionsBean.LessonsBean getChild(int groupPosition, int childPosition) {
        return mListData.get(groupPosition).getLessons().get(childPosition);
    }

    /**
     * Ids are the positions themselves: the group index for groups and the index within the group
     * for children. hasStableIds reports these ids as stable.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolderGroup viewHolderGroup = null;
        // A row is inflated and its holder stored as the view tag only when no view is offered for
        // reuse; a reused view returns its holder through getTag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.my_guide_group_layout, viewGroup, false);
            viewHolderGroup = new ViewHolderGroup();
            viewHolderGroup.tv_group_name = view.findViewById(R.id.tv_group_name);
            viewHolderGroup.iv_group_arrow = view.findViewById(R.id.iv_group_arrow);
            view.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup) view.getTag();
        }
        // Rotation is set on every call, 180 degrees when expanded and 0 when collapsed, because a
        // reused view keeps the rotation it was last given.
        if (isExpanded) {//是否展开
            viewHolderGroup.iv_group_arrow.setRotation(180);
        } else {
            viewHolderGroup.iv_group_arrow.setRotation(0);
        }
        viewHolderGroup.tv_group_name.setText(mListData.get(groupPosition).getTitle());

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {
        ViewHolderItem viewHolderItem = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.my_guide_child_layout, viewGroup, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.tv_name = view.findViewById(R.id.tv_child_name);
            viewHolderItem.tv_index = view.findViewById(R.id.tv_child_index);
            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }
        // The shown index is childPosition + 1, so the first lesson reads "1".
        viewHolderItem.tv_index.setText((childPosition + 1) + "");
        viewHolderItem.tv_name.setText(mListData.get(groupPosition).getLessons().get(childPosition).getTitle());

        // equals is called with vid as its argument, so no lesson is highlighted until setVid has
        // been given a non-null value.
        if (mListData.get(groupPosition).getLessons().get(childPosition).getVideo_id().equals(vid)) {
            viewHolderItem.tv_name.setTextColor(Color.parseColor("#3D9DFA"));
        } else {
            viewHolderItem.tv_name.setTextColor(Color.parseColor("#3F4345"));
        }
        // The first child gets 28 dp top padding, the last child gets 28 dp bottom padding, and
        // other edges get 14 dp, with 16 dp on the sides. A single-lesson section takes this first
        // branch, and bottomDp gives it 28 dp at the bottom as well. With three lessons, the top
        // and bottom paddings are 28/14, 14/14 and 14/28.
        if (childPosition == 0) {
            int bottomDp = mListData.get(groupPosition).getLessons().size() == 1 ? 28 : 14;
            view.setPadding(SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 28), SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, bottomDp));
        } else if (childPosition == mListData.get(groupPosition).getLessons().size() - 1) {
            view.setPadding(SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 28));
        } else {
            view.setPadding(SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 14), SizeUtils.dip2px(mContext, 16), SizeUtils.dip2px(mContext, 14));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views found once when a row is inflated, so reused rows skip findViewById.
     */
    private static class ViewHolderGroup {
        private TextView tv_group_name;
        private ImageView iv_group_arrow;
    }

    private static class ViewHolderItem {
        private TextView tv_index;
        private TextView tv_name;
    }
}
