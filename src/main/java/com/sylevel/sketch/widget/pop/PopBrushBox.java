/*
 * Builds a full-screen brush picker on top of PopupWindowHelper, using the inflater and context it
 * inherits, and leaves the brush actions to an abstract subclass. The radio group is animated by
 * hand: showBrushBox() slides it in and reports start(), and hideBrushBox() slides it out,
 * reporting hide() as the slide begins and dismissing the window when it ends. Picking a brush
 * reports the choice, plays a short bounce and then closes the box; tapping the background closes
 * it directly.
 */
package com.sylevel.sketch.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sylevel.sketch.R;
import com.sylevel.sketch.util.PopupWindowHelper;
import com.sylevel.sketch.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class PopBrushBox extends PopupWindowHelper implements
		View.OnClickListener {

	private FrameLayout mFrameLayoutBg;// 背景
	private RadioGroup mRGroupBrushBox;
	private RadioButton mBtnMarkPenBrush;// 马克笔
	private RadioButton mBtnSalixLeafBrush;// 柳叶
	private Button mBtnComingSoon;// 敬请期待

	private Animation translateBoxInAnim, scaleAnim;// 加载动画
	private Animation translateBoxOutAnim;// 动画关闭



	public PopBrushBox(Context context) {
		super(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected View onCreatePopupView() {

		View v = mInflater.inflate(R.layout.pop_brush_box, null);

		mFrameLayoutBg = (FrameLayout) v.findViewById(R.id.frame_layout_bg);
		mFrameLayoutBg.setOnClickListener(this);
		mRGroupBrushBox = (RadioGroup) v.findViewById(R.id.radio_group_box);
		mBtnMarkPenBrush = (RadioButton) v.findViewById(R.id.mark_pen_brush);
		mBtnMarkPenBrush.setOnClickListener(this);
		mBtnSalixLeafBrush = (RadioButton) v.findViewById(R.id.salix_leaf_brush);
		mBtnSalixLeafBrush.setOnClickListener(this);
		mBtnComingSoon = (Button) v.findViewById(R.id.coming_soon);
		mBtnComingSoon.setOnClickListener(this);

		translateBoxInAnim = AnimationUtils.loadAnimation(mContext,R.anim.translate_brush_box_in);
		translateBoxInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				start();
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		translateBoxOutAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.translate_pop_bottom_out);
		translateBoxOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				hide();
				// The background stops taking clicks while the box slides out, so a second tap
				// cannot restart the exit animation; clicks are turned back on once the window is
				// dismissed.
				mFrameLayoutBg.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
				mFrameLayoutBg.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		scaleAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_q_bounce);
		// CycleInterpolator(2) maps progress through two sine periods, so the scale swings out and
		// back twice and ends at its starting size, giving the bounce.
		scaleAnim.setInterpolator(new CycleInterpolator(2));//设置加速器循环次数.
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Closing when the bounce ends means a brush choice shuts the picker on its own,
				// after the user has seen the feedback.
				hideBrushBox();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		return v;
	}

	public void showBrushBox() {
		mRGroupBrushBox.startAnimation(translateBoxInAnim);
	}

	private void hideBrushBox() {
		mRGroupBrushBox.startAnimation(translateBoxOutAnim);
	}

	public abstract void start();

	public abstract void hide();

	public abstract void clickSalixLeafBrush();

	public abstract void clickMarkPenBrush();

	/**
	 * Both brush buttons get the same background colour.
	 */
	public void setBrushColor(int color) {
		mBtnMarkPenBrush.setBackgroundColor(color);
		mBtnSalixLeafBrush.setBackgroundColor(color);
	}

	@Override
	protected Animation initShowAnimation() {
		// No window-level animations are supplied here; the box animates its radio group itself
		// through showBrushBox() and hideBrushBox().
		return null;
	}

	@Override
	protected Animation initExitAnimation() {
		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.frame_layout_bg) {
			hideBrushBox();
		} else if (id == R.id.mark_pen_brush) {
			// The subclass hears of the choice before the bounce starts. Both buttons share one
			// scale animation instance, and its end always leads to hideBrushBox().
			clickMarkPenBrush();
			mBtnMarkPenBrush.startAnimation(scaleAnim);
		} else if (id == R.id.salix_leaf_brush) {
			clickSalixLeafBrush();
			mBtnSalixLeafBrush.startAnimation(scaleAnim);
		} else if (id == R.id.coming_soon) {
			ToastUtil.getInstance(mContext).show("敬请期待~~~!!!", Toast.LENGTH_SHORT);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
