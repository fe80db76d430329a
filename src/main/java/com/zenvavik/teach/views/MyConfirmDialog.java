/*
 * Sets its content from a layout in the constructor and keeps the four text views, so every setter
 * works before or after show. Neither button setter dismisses the dialog; a listener that wants it
 * closed calls dismiss itself.
 */
package com.zenvavik.teach.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvavik.teach.R;

/**
 * A confirm dialog: optional title, a message, and cancel and confirm buttons whose texts and
 * clicks the caller sets (a null text keeps the default).
 */
public class MyConfirmDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMsg;
    private final TextView tvCancel;
    private final TextView tvConfirm;

    public MyConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.my_confirm_dialog);
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvMsg = findViewById(R.id.tv_dialog_msg);
        tvCancel = findViewById(R.id.tv_dialog_cancel);
        tvConfirm = findViewById(R.id.tv_dialog_confirm);
    }

    public void showTitle(boolean show) {
        tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view rather than the
     * window title; showTitle decides whether it is seen.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    public void setConfirmClickListener(String text, View.OnClickListener listener) {
        if (text != null) {
            tvConfirm.setText(text);
        }
        // A null listener replaces any earlier one, leaving the click with no action.
        tvConfirm.setOnClickListener(listener);
    }

    public void setCancelClickListener(String text, View.OnClickListener listener) {
        if (text != null) {
            tvCancel.setText(text);
        }
        tvCancel.setOnClickListener(listener);
    }
}
