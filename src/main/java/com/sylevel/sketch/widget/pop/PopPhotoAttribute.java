/*
 * Builds a full-screen panel for an imported photo on top of PopupWindowHelper, with a button to
 * pick the photo and a seek bar for its alpha. showPhotoAttr() slides the panel in. A tap on the
 * background slides it out, and when that ends the subclass's hide() runs before the window is
 * dismissed. Seek bar changes and the pick button are forwarded to abstract methods.
 */
package com.sylevel.sketch.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sylevel.sketch.R;
import com.sylevel.sketch.util.PopupWindowHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class PopPhotoAttribute extends PopupWindowHelper implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private RelativeLayout mRelativeLayoutBg;
	private FrameLayout mFrameLayoutBg;
	private ImageButton mImgBtnImportPhoto;
	private SeekBar mSeekBarImportPhotoAlpha;
	private Animation translateInAnim, translateOutAnim;

	public PopPhotoAttribute(Context context) {
		super(context, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected View onCreatePopupView() {
		View view = mInflater.inflate(R.layout.pop_photo_attribute, null);
		mRelativeLayoutBg = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_bg);
		mRelativeLayoutBg.setOnClickListener(this);
		mFrameLayoutBg = (FrameLayout) view.findViewById(R.id.fl_import_photo);
		mImgBtnImportPhoto = (ImageButton) view.findViewById(R.id.iBtn_import_photo);
		mImgBtnImportPhoto.setOnClickListener(this);
		mSeekBarImportPhotoAlpha = (SeekBar) view.findViewById(R.id.seekBar_import_photo_alpha);
		mSeekBarImportPhotoAlpha.setOnSeekBarChangeListener(this);
		translateInAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.translate_pop_bottom_in);
		translateInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		translateOutAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.translate_pop_bottom_out);
		translateOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Background clicks are off during the slide-out so a repeated tap cannot start it
				// again; they are turned back on when it ends, before the window closes.
				mRelativeLayoutBg.setClickable(false);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRelativeLayoutBg.setClickable(true);
				// hide() runs before dismiss(), so the subclass is notified while the window is
				// still showing.
				hide();
				dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		return view;
	}

	public abstract void hide();

	public void showPhotoAttr() {
		mFrameLayoutBg.startAnimation(translateInAnim);
	}

	private void hidePhotoAttr() {
		mFrameLayoutBg.startAnimation(translateOutAnim);
	}

	public abstract void start();

	public abstract void choiceBg();

	public void setProgress(int progress) {
		// Values outside 0 to 100 are dropped; for example, 150 leaves the bar unchanged. An
		// accepted value that differs from the current one also reaches onSeekBarChanged through
		// onProgressChanged.
		if (progress >= 0 && progress <= 100) {
			mSeekBarImportPhotoAlpha.setProgress(progress);
		}
	}
    public void setImportPhoto(int res){
		mImgBtnImportPhoto.setImageResource(res);
	}

	@Override
	protected Animation initShowAnimation() {
		// No window-level animations are supplied; the panel is slid in and out by showPhotoAttr()
		// and hidePhotoAttr().
		return null;
	}

	@Override
	protected Animation initExitAnimation() {
		return null;
	}

	public abstract void onSeekBarChanged(int progress);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so drags and setProgress calls are forwarded alike.
		onSeekBarChanged(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Tracking is recorded once when a drag ends, not for each progress change.
		SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iBtn_import_photo) {
			choiceBg();
		} else if (id == R.id.relativeLayout_bg) {
			hidePhotoAttr();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
