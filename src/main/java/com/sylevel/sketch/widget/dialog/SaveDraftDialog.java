/*
 * Abstract dialog that asks for a draft name. Confirm passes the trimmed text to saveDraft, clears
 * the field and dismisses. Cancel only calls cancelSaveDraft. Subclasses supply both actions.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 功能：保存草稿的Dialog
 *
 */
public abstract class SaveDraftDialog extends Dialog implements View.OnClickListener {
	private EditText mEdtDraftName;
	private Button mBtnConfirm;
	private Button mBtnCancel;

	private Context mContext;

	public SaveDraftDialog(Context context) {
		super(context, R.style.customDialogStyle);
		mContext = context;
		// The views must exist before setEdtHint or setEdtName is called, because both use
		// mEdtDraftName directly.
		init();
	}

	/**
	 * 初始化视图
	 */
	public void init(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_save_draft, null);

		mBtnConfirm = (Button) view.findViewById(R.id.btn_save_draft_confirm);
		mBtnConfirm.setOnClickListener(this);

		mBtnCancel = (Button) view.findViewById(R.id.btn_save_draft_cancel);
		mBtnCancel.setOnClickListener(this);

		mEdtDraftName = (EditText) view.findViewById(R.id.edt_save_draft_name);

		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_save_draft_confirm) {
			// The name is trimmed and may be empty: input made only of spaces arrives as "".
			// Clearing the field afterwards makes the next showing start blank.
			saveDraft(mEdtDraftName.getEditableText().toString().trim());
			mEdtDraftName.setText("");
			dismiss();
		} else if (id == R.id.btn_save_draft_cancel) {
			// The cancel path does not dismiss, so the subclass must do it if needed.
			cancelSaveDraft();
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public abstract void saveDraft(String draftName);

	public abstract void cancelSaveDraft();


	/**
	 * 设置提示
	 */
	public void setEdtHint(String hintTime) {
		// A null or empty hint leaves the current hint in place.
		if (!TextUtils.isEmpty(hintTime))
			mEdtDraftName.setHint(hintTime);
	}

	/**
	 * 设置输入框的默认值
	 */
	public void setEdtName(String draftName) {
		// A null or empty name leaves the field's current text in place.
		if (!TextUtils.isEmpty(draftName))
			mEdtDraftName.setText(draftName);
	}



}
