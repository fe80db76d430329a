/*
 * Base popup that sets up a focusable popup which closes on outside touch, with the content view
 * supplied by the subclass. The subclass also supplies a show animation, which showAtLocation
 * starts on the content view once the popup is up; returning null shows it without one.
 */
package com.sylevel.sketch.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * Base of the board's popups: the subclass builds the content view, and may give animations
 * that run on it when the popup is shown.
 */
public abstract class PopupWindowHelper extends PopupWindow {

    protected Context mContext;
    protected LayoutInflater mInflater;

    public PopupWindowHelper(Context context, int width, int height) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // onCreatePopupView runs inside this superclass constructor, before the subclass's field
        // initializers and constructor body, so it must not rely on subclass fields; mContext and
        // mInflater are already set for it.
        setContentView(onCreatePopupView());
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background so only the content view is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract View onCreatePopupView();

    protected abstract Animation initShowAnimation();

    protected abstract Animation initExitAnimation();

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Started after super.showAtLocation so the content view is already attached when it
        // animates.
        Animation showAnimation = initShowAnimation();
        if (showAnimation != null) {
            getContentView().startAnimation(showAnimation);
        }
    }
}
