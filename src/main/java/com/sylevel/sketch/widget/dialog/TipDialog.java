/*
 * Two-button confirmation dialog. The cancel button calls no() and the confirm button calls
 * confirm(); neither dismisses, so subclasses must. Title and confirm text come from the
 * constructor.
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
 * Description ：确认提示Dialog
 *
 */
public abstract class TipDialog extends Dialog {

    private TextView tvTitle;

    public TipDialog(Context context, String title, String confirm) {
        super(context, R.style.customDialogStyle);
        setContentView(R.layout.dialog_tip);

        // The cancel-id view calls no() instead of dismissing directly.
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                no();

                SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
            }
        });
        TextView tvConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                confirm();

                SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
            }
        });
        // Only the confirm label is set here; the cancel label keeps the layout's text.
        tvConfirm.setText(confirm);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);


    }

    /**
     * This overloads Dialog.setTitle(CharSequence) for String arguments. A null or empty title
     * keeps the existing one.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public abstract void confirm();

    public abstract void no();
}
