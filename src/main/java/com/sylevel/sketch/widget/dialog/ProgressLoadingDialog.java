/*
 * Shows the loading layout with its loading_progress view made visible. show and hide start and
 * stop mAnimLoading, but only when it is non-null.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sylevel.sketch.R;

public class ProgressLoadingDialog extends Dialog {
    private ImageView mIvLoading;
    private AnimationDrawable mAnimLoading;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.widget_dialog_loading);
        findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        if (null != mAnimLoading)
            mAnimLoading.start();
    }

    @Override
    public void hide() {
        // Only hide stops the animation; dismiss is not overridden here.
        super.hide();
        if (null != mAnimLoading)
            mAnimLoading.stop();
    }

}
