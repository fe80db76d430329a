/*
 * Shows saved drafts as square cards, each with the drawing over a background image at the draft's
 * stored opacity and a title that falls back to the update time. The adapter keeps each bound
 * holder in a list indexed by position, so editDraft and completeDraft can start or stop a small
 * rotating wiggle on the recorded cards. An attach listener handles cards that scroll in or out
 * while edit mode is on. In edit mode a tap toggles the card's mark, adds or removes its draft in
 * the delete list and sends the selection list to the listener; otherwise a tap sends the tapped
 * draft.
 */
package com.sylevel.sketch.ui.draft;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.sylevel.sketch.R;
import com.sylevel.sketch.database.DraftDataBean;
import com.sylevel.sketch.util.AppHelper;
import com.sylevel.sketch.util.RecyclerViewAdapterHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DraftRcvAdapter extends RecyclerViewAdapterHelper<DraftDataBean> {

    private static final String TAG = DraftRcvAdapter.class.getSimpleName();

    private OnDraftRcvListener mListener;

    /**
     * Edit mode flag, read by the click and attach listeners when their events fire, so toggling
     * it changes the behaviour of cards already bound.
     */
    private boolean isEdit;
    /**
     * Holder last bound at each position; a recycled holder can sit at several indices at once.
     */
    private List<ViewHolder> mListVH;
    /**
     * Drafts the user marked in edit mode, in tap order; emptied by completeDraft.
     */
    private List<DraftDataBean> mListDelete;
    /**
     * Shared with the caller, not copied, and indexed like the draft list; the click handler flips
     * its flags in place.
     */
    private List<DraftSelectedBean> mListSelected;

    public DraftRcvAdapter(Context context, List<DraftDataBean> list, List<DraftSelectedBean> beanList, OnDraftRcvListener listener) {
        super(context, list);
        mListVH = new ArrayList<>();
        mListDelete = new ArrayList<>();
        this.mListSelected = beanList;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateMyViewHolder(ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.item_rcv_draft, parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mList.size() > 0) {
            /* 单条显示的数据 */
            final DraftDataBean dataBean = mList.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Replace the holder stored for this position, or append it when the list is not yet
            // that long; positions skipped before it hold this holder until they are bound.
            if (mListVH.size() > position) {
                mListVH.remove(position);
                mListVH.add(position, viewHolder);
            } else {
                // Example: with two stored holders and position 4, the loop adds this holder at
                // indices 2 and 3, and the add below puts it at 4.
                while (mListVH.size() < position) {
                    mListVH.add(viewHolder);
                }
                mListVH.add(viewHolder);
            }

            /* 加载图片内容 */
            Glide.with(mContext).load(dataBean.getDrawBitmapPath())
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .skipMemoryCache(true)
                    .into(viewHolder.ivShowDraft);

            /* 加载背景内容 */
            if (!TextUtils.isEmpty(dataBean.getBackBitmapPath())) {
                // Unlike the drawing above, which gets a new time-based signature on every bind so
                // Glide never reuses a cached copy and rereads the file, the background keeps its
                // normal cache key and only skips the memory cache.
                Glide.with(mContext).load(dataBean.getBackBitmapPath())
                        .skipMemoryCache(true)
                        .into(viewHolder.ivBgDraft);
            } else {
                Glide.with(mContext).load(R.drawable.shape_palce_holder_draft)
                        .skipMemoryCache(true)
                        .into(viewHolder.ivBgDraft);
            }

            // The stored alpha is treated as a 0 to 255 value: 255 gives full opacity and 128
            // about 0.50.
            viewHolder.ivBgDraft.setAlpha(dataBean.getBackBitmapAlpha() / 255.f);

            if (!TextUtils.isEmpty(dataBean.getDraftName())) {
                viewHolder.tvDraftName.setText(dataBean.getDraftName());
            } else {
                // Unnamed drafts are titled with their update time as formatted by AppHelper.
                viewHolder.tvDraftName.setText(AppHelper.systemStampToDate(dataBean.getUpdateTime()));
            }

            // The mark is restored from the selection list, not from the holder's own fields, so a
            // recycled holder shows the state of its new position.
            if (mListSelected.get(position).isSelected()) {
                viewHolder.ivDraftSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDraftSelected.setVisibility(View.INVISIBLE);
            }

            // position is captured at bind time and used to index the selection list when the tap
            // happens.
            viewHolder.cvDraftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit) {
                        if (viewHolder.onClickCvIsDelete()) {
                            mListDelete.add(dataBean);
                            mListSelected.get(position).setSelected(true);
                        } else {
                            mListDelete.remove(dataBean);
                            mListSelected.get(position).setSelected(false);
                        }
                        // The listener receives the whole shared selection list, not just the
                        // tapped entry.
                        mListener.onEditClickItem(mListSelected);
                    } else {
                        mListener.onClickItem(dataBean);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // A card scrolled back into the window restarts its wiggle, and one leaving stops it,
            // as long as edit mode is on. The listener of the holder's previous bind is removed.
            viewHolder.cvDraftItem.removeOnAttachStateChangeListener(viewHolder.attachListener);
            viewHolder.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (isEdit) {
                        viewHolder.edit();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (isEdit) {
                        viewHolder.complete();
                    }
                }
            };
            viewHolder.cvDraftItem.addOnAttachStateChangeListener(viewHolder.attachListener);
        }
    }

    /**
     * Sets the flag first so cards attached later wiggle too, then restarts the wiggle on every
     * recorded holder; a holder stored at several indices restarts once per index.
     */
    public void editDraft() {
        isEdit = true;
        for (int i = 0; i < mListVH.size(); i++) {
            mListVH.get(i).edit();
        }
    }

    /**
     * Stops each recorded holder's animation and hides its mark, then empties the delete list;
     * later attach events no longer start the wiggle.
     */
    public void completeDraft() {
        isEdit = false;
        for (int i = 0; i < mListVH.size(); i++) {
            mListVH.get(i).complete();
            mListVH.get(i).ivDraftSelected.setVisibility(View.INVISIBLE);
        }
        if (mListDelete.size() > 0) {
            mListDelete.clear();
        }
    }

    /**
     * Returns the live list, so a caller that keeps it sees it emptied by completeDraft.
     */
    public List<DraftDataBean> getDeleteBean() {
        return mListDelete;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        CardView cvDraftItem;
        ImageView ivShowDraft;
        ImageView ivBgDraft;
        ImageView ivDraftSelected;
        TextView tvDraftName;

        /**
         * visible and isSelected mirror the mark as set by onClickCvIsDelete; binding sets the
         * mark directly and does not update them.
         */
        int visible = View.INVISIBLE;
        boolean isSelected = false;
        View.OnAttachStateChangeListener attachListener; // added at the last bind

        private int shakeDegrees = 2; // 摇摆角度上下浮动多少度
        private int duration = 95; // 单个动画时间
        private Animation wigglingAnimation; // 摇摆动画
        private Animation scaleAnim; // 缩放动画

        public ViewHolder(View itemView, Context context) {
            super(itemView);

            cvDraftItem = (CardView) itemView.findViewById(R.id.card_view_show_draft_img);
            // The card is square at half the display width, for example 540 by 540 px on a display
            // 1080 px wide.
            cvDraftItem.setLayoutParams(new RelativeLayout.LayoutParams(AppHelper.getDisplayWidth(context) / 2,
                    AppHelper.getDisplayWidth(context) / 2));
            ivShowDraft = (ImageView) itemView.findViewById(R.id.iv_draft_img);
            ivBgDraft = (ImageView) itemView.findViewById(R.id.iv_draft_img_bg);
            ivDraftSelected = (ImageView) itemView.findViewById(R.id.iv_draft_selected);
            tvDraftName = (TextView) itemView.findViewById(R.id.tv_draft_description);

            // The pivot is the card's centre. The card swings between -2 and +2 degrees, 95 ms per
            // swing, reversing forever.
            wigglingAnimation = new RotateAnimation(-shakeDegrees, shakeDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            wigglingAnimation.setDuration(duration);
            wigglingAnimation.setRepeatMode(Animation.REVERSE);
            wigglingAnimation.setRepeatCount(Animation.INFINITE);

            // CycleInterpolator(2) runs the bounce as two sine cycles within the animation's
            // duration, and the end listener then hands over to the endless wiggle.
            scaleAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_q_bounce);
            scaleAnim.setInterpolator(new CycleInterpolator(2));
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cvDraftItem.clearAnimation();
                    cvDraftItem.startAnimation(wigglingAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        public void edit() {
            cvDraftItem.clearAnimation();
            cvDraftItem.startAnimation(wigglingAnimation);
        }

        public void complete() {
            cvDraftItem.clearAnimation();
        }

        /**
         * Bounces the card once; scaleAnim's end listener then starts the wiggle.
         */
        public void onClickAnimation() {
            cvDraftItem.clearAnimation();
            cvDraftItem.startAnimation(scaleAnim);
        }

        /**
         * Toggles the mark from its current visibility and returns true when it has just become
         * visible.
         */
        public boolean onClickCvIsDelete() {
            if (ivDraftSelected.getVisibility() == View.VISIBLE) {
                ivDraftSelected.setVisibility(View.INVISIBLE);
                visible = View.INVISIBLE;
                isSelected = false;
                return false;
            } else {
                ivDraftSelected.setVisibility(View.VISIBLE);
                visible = View.VISIBLE;
                isSelected = true;
                return true;
            }
        }


    }

    /**
     * onEditClickItem fires for taps in edit mode, onClickItem for taps outside it.
     */
    public interface OnDraftRcvListener {
        void onEditClickItem(List<DraftSelectedBean> listSelected);

        void onClickItem(DraftDataBean selectedBean);
    }

}
