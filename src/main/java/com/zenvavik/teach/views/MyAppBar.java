/*
 * Builds its children once in the constructor and keeps the two text views for the setters; the
 * subtitle keeps the layout's initial state until a setter changes it.
 */
package com.zenvavik.teach.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavik.teach.R;

/**
 * The cache screens' title bar: a back arrow that finishes the activity, the title (attribute
 * appBarTitle or setTitle) and a clickable subtitle on the right.
 */
public class MyAppBar extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvSubTitle;

    public MyAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_app_bar, this, true);
        tvTitle = findViewById(R.id.tv_app_bar_title);
        tvSubTitle = findViewById(R.id.tv_app_bar_subtitle);
        // A missing appBarTitle attribute reads as null and leaves the title empty; recycle
        // returns the array to the pool, so it must follow the read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyAppBar);
        tvTitle.setText(a.getString(R.styleable.MyAppBar_appBarTitle));
        a.recycle();
        findViewById(R.id.iv_app_bar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // A view's context may be a ContextWrapper such as a ContextThemeWrapper around
                // the activity, so base contexts are unwrapped until an Activity or a non-wrapper
                // is reached.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                // With no activity found, as with an application context, the click does nothing.
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        tvSubTitle.setText(subTitle);
    }

    public void setSubTitleClickListener(OnClickListener listener) {
        tvSubTitle.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.GONE, not a boolean.
     */
    public void setSubTitleVisible(int visibility) {
        tvSubTitle.setVisibility(visibility);
    }
}
