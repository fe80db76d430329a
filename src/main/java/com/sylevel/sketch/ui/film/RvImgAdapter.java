/*
 * Shows a list of images, each loaded by Glide from its path into one ImageView, and reports a tap
 * on an image to the listener with the bean's path and Uri. Entries with an empty path show
 * nothing and cannot be tapped.
 */
package com.sylevel.sketch.ui.film;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylevel.sketch.R;
import com.sylevel.sketch.util.RecyclerViewAdapterHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class RvImgAdapter extends RecyclerViewAdapterHelper<ImageInfoBean> {

    private OnRcvClickListener mListener;

    public RvImgAdapter(Context context, List<ImageInfoBean> beanList, OnRcvClickListener listener) {
        super(context, beanList);
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recyclerview_showimg, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindMyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mList and mContext come from RecyclerViewAdapterHelper, which this adapter extends.
        final ImageInfoBean imageInfoBean = mList.get(position);

        // For an empty path nothing is loaded and the holder drops the image and the tap it may
        // still have from an earlier bean.
        if (holder instanceof ImageViewHolder) {
            /* 防止为空字符串时的异常显示 */
            if (TextUtils.isEmpty(imageInfoBean.getImgPath())) {
                Glide.with(mContext).clear(((ImageViewHolder) holder).imageView_item_showing);
                ((ImageViewHolder) holder).imageView_item_showing.setOnClickListener(null);
                return;
            }

            // Each bind decodes the image again instead of reusing Glide's memory cache.
            Glide
                    .with(mContext)
                    .load(imageInfoBean.getImgPath())
                    .skipMemoryCache(true)
                    .into(((ImageViewHolder) holder).imageView_item_showing);

            ((ImageViewHolder) holder).imageView_item_showing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Uri is null for beans built with the two-argument constructor.
                    mListener.onImgClick(imageInfoBean.getImgPath(), imageInfoBean.getImgUri());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView_item_showing;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView_item_showing = (ImageView) itemView.findViewById(R.id.imageView_item_showing);
        }
    }

    /**
     * Called on the UI thread with the tapped bean's path and Uri.
     */
    public interface OnRcvClickListener {
        void onImgClick(String imgPath, Uri imgUri);
    }
}
