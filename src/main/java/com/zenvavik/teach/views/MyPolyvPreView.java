/*
 * Start and back clicks go to one callback, which may be unset. Back leaves the cover as it is;
 * onlyPlayBtn toggles the back button and title together, and show sets the title and makes the
 * cover visible.
 */
package com.zenvavik.teach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvavik.teach.R;

/**
 * Covers the inline player before a video starts: a start button and, unless only the play button
 * is wanted, a back button and the video's title. Start hides the preview.
 */
public class MyPolyvPreView extends FrameLayout {

    private TextView tvBack;
    private TextView tvTitle;
    private Callback mCallback;

    public MyPolyvPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_polyv_pre_view, this);
        tvBack = findViewById(R.id.my_polyv_pre_back);
        tvTitle = findViewById(R.id.my_polyv_pre_title);
        findViewById(R.id.my_polyv_pre_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before the callback keeps the cover gone even with no callback, and lets
                // onClickStart show it again if needed.
                hide();
                if (mCallback != null)
                    mCallback.onClickStart();
            }
        });
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not hide the cover; what back does is left wholly to the callback.
                if (mCallback != null)
                    mCallback.onClickBack();
            }
        });
    }

    public void onlyPlayBtn(boolean onlyPlayBtn) {
        tvBack.setVisibility(onlyPlayBtn ? GONE : VISIBLE);
        tvTitle.setVisibility(onlyPlayBtn ? GONE : VISIBLE);
    }

    public void show(String vid, String title) {
        // The title is set even while onlyPlayBtn hides it, so turning it back on shows the
        // current one.
        tvTitle.setText(title);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onClickStart();

        void onClickBack();
    }
}
