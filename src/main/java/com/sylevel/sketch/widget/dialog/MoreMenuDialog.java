/*
 * Shows a menu dialog with two text items, clear and help, and routes each tap to the matching
 * OnMenuListener method. The dialog does not dismiss itself on an item tap, so the listener
 * decides what happens next. A touch outside the dialog cancels it.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 功能：管理的菜单更多的选项Dialog
 *
 */
public class MoreMenuDialog extends Dialog implements View.OnClickListener {
    private OnMenuListener mListener;
    private TextView mTvClear;
    private TextView mTvHelp;
    private Context mContext;


    public MoreMenuDialog(Context context, OnMenuListener listener) {
        super(context, R.style.customDialogStyle);
        mContext = context;
        mListener = listener;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_more_menu, null);
        mTvClear = (TextView) view.findViewById(R.id.tv_clear);
        mTvClear.setOnClickListener(this);
        mTvHelp = (TextView) view.findViewById(R.id.tv_help);
        mTvHelp.setOnClickListener(this);

        // Lets a tap outside the content cancel the dialog.
        setCanceledOnTouchOutside(true);
        setContentView(view);
    }


    @Override
    public void onClick(View v) {
        // With a null listener, item taps are only reported to the tracker.
        int id = v.getId();
        if (id == R.id.tv_clear) {
            if (mListener != null) {
                mListener.clear();
            }
        } else if (id == R.id.tv_help) {
            if (mListener != null) {
                mListener.help();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnMenuListener {
        void clear();

        void help();
    }
}
