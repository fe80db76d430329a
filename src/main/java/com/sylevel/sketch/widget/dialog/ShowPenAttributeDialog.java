/*
 * Previews a pen's size and opacity. Text labels show the values, and an image is scaled and faded
 * to match. A value of -1 means none is given and is shown as "-".
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylevel.sketch.R;

/**
 * 功能：显示画笔属性
 *
 */
public class ShowPenAttributeDialog extends Dialog{

	private float density;

	private TextView mTvAlpha;

	private TextView mTvWidth;

	private ImageView mIvShow;

	private ImageView mIvBg;

	private Context mContext;

	public ShowPenAttributeDialog(Context context) {
		super(context, R.style.customDialogNoBgStyle);
		mContext = context;
		init();
	}

	public static ShowPenAttributeDialog newInstance(Context context){
		return new ShowPenAttributeDialog(context);
	}

	/**
	 * 初始化视图
	 */
	public void init() {
		View holderView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_pen_attribute, null);
		holderView.setLayoutParams(new RelativeLayout.LayoutParams(180, 180));

		// density turns the size into on-screen pixels for the preview image.
		density = mContext.getResources().getDisplayMetrics().density;

		mTvAlpha = (TextView) holderView.findViewById(R.id.tv_alpha);

		mTvWidth = (TextView) holderView.findViewById(R.id.tv_size);

		mIvShow = (ImageView) holderView.findViewById(R.id.iv_show);

		mIvBg = (ImageView) holderView.findViewById(R.id.iv_bg);

		setContentView(holderView);
	}


	/**
	 * 设置画笔大小
	 */
	public void setSize(int sizePx) {
		// -1 shows "-" and collapses the preview to 0. Otherwise the label is sizePx * 0.6,
		// truncated with a floor of 1: sizePx 1 gives 0.6, shown as "1", and 25 gives "15".
		if (sizePx == -1) {
			mTvWidth.setText("-");
			sizePx = 0;
		} else {
			double v = sizePx * 0.6;
			if (v < 1) {
				mTvWidth.setText("1");
			} else {
				mTvWidth.setText(((int) v) + "");
			}
		}
		ViewGroup.LayoutParams params = mIvShow.getLayoutParams();
		// Preview edge = sizePx * density * 0.6; for example, sizePx 25 at density 2 gives 30 px
		// square.
		params.width = (int) (sizePx * density * 0.6);
		params.height = (int) (sizePx * density * 0.6);
		mIvShow.setLayoutParams(params);
	}

	/**
	 * 设置画笔透明度
	 */
	public void setAlpha(int alpha) {
		// alpha is a percentage. -1 shows "-" and leaves the preview fully opaque (100 becomes
		// 1.0), while 40 gives 0.4.
		if (alpha == -1) {
			mTvAlpha.setText("-");
			alpha = 100;
		} else {
			mTvAlpha.setText(alpha + "%");
		}
		mIvShow.setAlpha(alpha / 100f);
	}

}
