/*
 * Shows a full-screen, transparent, non-focusable popup whose bottom panel carries confirm and
 * cancel actions for an abstract subclass to handle. The window itself has no animation; show()
 * and the private hide() slide the inner panel in and out, and the end of the slide-out hands
 * closing to dismissPw(). onClick routes clicks by view id: the background closes the window at
 * once, confirm goes to confirm(), and cancel starts the slide-out.
 */
package com.sylevel.sketch.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class PopBottomTip extends PopupWindow implements
		View.OnClickListener {

	private RelativeLayout mRelativeLayoutBg;// 背景
	private LinearLayout mLinearLayoutPop;// 确定或取消
	private TextView mTvConfirm;// 确定
	private TextView mTvCancel;// 取消

	private LayoutInflater mInflater = null;
	private View rootView;
	private Animation slideInAnimation,slideOutAnimation;

	public PopBottomTip(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置布局文件
		rootView = mInflater
				.inflate(R.layout.pop_bottom_tip, null);
		setContentView(rootView);
		setFocusable(false);
		setOutsideTouchable(true);
		// 设置弹出窗体的宽和高
		setWidth(LayoutParams.MATCH_PARENT);
		// Filling the screen in both directions lets the transparent background layout cover
		// everything around the panel, so a tap anywhere off the panel reaches onClick.
		setHeight(LayoutParams.MATCH_PARENT);
		// 设置一个透明的背景
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置动画效果: none for the window; show and hide slide the panel themselves
		setAnimationStyle(0);
		mRelativeLayoutBg = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_bg);
		mRelativeLayoutBg.setOnClickListener(this);
		mLinearLayoutPop = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_pop);
		mTvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
		mTvConfirm.setOnClickListener(this);
		mTvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
		slideInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.translate_anim_bottomtoup);
		// Both slides are forced to 300 ms here, whatever the animation resources declare, so
		// showing and hiding take the same time.
		slideInAnimation.setDuration(300);
		slideOutAnimation=AnimationUtils.loadAnimation(context,R.anim.translate_anim_toptobottom);
		slideOutAnimation.setDuration(300);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Closing is left to the subclass and happens only after the panel has finished
				// sliding away, so the slide-out stays visible.
				dismissPw();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Only starts the slide-in on the panel and does not display the window, so the popup must
	 * already be showing for the animation to be seen.
	 */
	public void show() {
		mLinearLayoutPop.startAnimation(slideInAnimation);
	}

	private void hide() {
		mLinearLayoutPop.startAnimation(slideOutAnimation);
	}

	public void setConfirmText(String confirmText) {
		// A null or empty string is ignored, which keeps the current confirm text.
		if(!TextUtils.isEmpty(confirmText)){
			mTvConfirm.setText(confirmText);
		}
	}

	/**
	 * 关闭
	 */
	public abstract void dismissPw();

	/**
	 * 点击确定
	 */
	public abstract void confirm();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.relativeLayout_bg) {
			// Background taps call dismiss() directly, so the window closes with no slide-out and
			// dismissPw() is not called.
			dismiss();
		} else if (id == R.id.tv_confirm) {
			confirm();
		} else if (id == R.id.tv_cancel) {
			hide();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
