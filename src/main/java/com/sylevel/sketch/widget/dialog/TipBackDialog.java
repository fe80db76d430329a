/*
 * Three-choice prompt with texts set by the constructor. The cancel button dismisses the dialog,
 * while confirm and un-confirm call the abstract methods and leave dismissing to the subclass.
 * Every button tap is reported to analytics.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Description ：提示是否需要放弃当前操作
 *
 */
public abstract class TipBackDialog extends Dialog {

	private TextView tvTitle;

	public TipBackDialog(Context context, String title, String confirmTxt, String unConfirmTxt) {
		super(context, R.style.customDialogStyle);
		setContentView(R.layout.dialog_close_tip);

		// Cancel only closes the dialog and calls neither abstract method.
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				TipBackDialog.this.dismiss();

				SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
			}
		});

		TextView tvConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The dialog stays open after confirm unless the subclass dismisses it. The same
				// holds for unConfirm.
				confirm();

				SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
			}
		});
		tvConfirm.setText(confirmTxt);

		TextView tvUnConfirm = (TextView) findViewById(R.id.tv_dialog_un_confirm);
		tvUnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				unConfirm();

				SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
			}
		});
		tvUnConfirm.setText(unConfirmTxt);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * This overloads Dialog.setTitle(CharSequence), and String arguments resolve here. A null or
	 * empty title is ignored, whereas the constructor sets whatever it is given.
	 */
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
	}

	public abstract void confirm();

	public abstract void unConfirm();
}
