/*
 * Wraps a CheckBox, created in code, inside a FrameLayout, centres it, and widens its touch area
 * to the whole frame. Each checked-state change goes first to the optional AgencyListener and then
 * to the analytics click tracker. When the TouchDelegateCheckBoxLayout_button attribute is given,
 * its drawable replaces the CheckBox's default button.
 */
package com.sylevel.sketch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 扩展CheckBox的响应区域
 */
public class TouchDelegateCheckBoxLayout extends FrameLayout {

    /**
     * CheckBox
     */
    private CheckBox mCheckBox;
    /**
     * CheckBox 按钮的背景样式
     */
    private int mButtonRes = 0;
    /**
     * Agency Listener : Call back
     */
    private AgencyListener mListener;

    /**
     * The Agency Listener of CheckBox
     */
    public interface AgencyListener {
        /**
         * on Checked Change
         *
         * @param checked The Checked
         */
        void OnCheckedChange(boolean checked);
    }

    public TouchDelegateCheckBoxLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TouchDelegateCheckBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TouchDelegateCheckBoxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * All three constructors end here, so the CheckBox and its listener exist before any attribute
     * or size callback touches mCheckBox.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mCheckBox = new CheckBox(context);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is optional; until setAgencyListener is called, changes are only
                // tracked.
                if (null != mListener) {
                    mListener.OnCheckedChange(isChecked);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        // Set attrs
        if (attrs != null) {
            TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.TouchDelegateCheckBoxLayout);
            // The drawable and transparent background are applied only when the attribute is
            // present; otherwise the CheckBox keeps its default look.
            if (typedArray.hasValue(R.styleable.TouchDelegateCheckBoxLayout_button)) {
                mButtonRes = typedArray.getResourceId(R.styleable.TouchDelegateCheckBoxLayout_button, mButtonRes);
                mCheckBox.setButtonDrawable(mButtonRes);
                mCheckBox.setBackgroundColor(Color.TRANSPARENT);
            }
            typedArray.recycle();
        }

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // :Add view into this layout
        addView(mCheckBox, layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The delegate is rebuilt on each real size change, so its bounds (0,0,w,h) always cover
        // the current frame; a touch anywhere inside is forwarded to the CheckBox.
        if (w != oldw || h != oldh) {
            // 增加CheckBox视图的矩形区域（默认可能比较小）
            Rect bounds = new Rect(0, 0, w, h);
            TouchDelegate touchDelegate = new TouchDelegate(bounds, mCheckBox);
            setTouchDelegate(touchDelegate);
        }
    }

    public void setAgencyListener(AgencyListener listener) {
        this.mListener = listener;
    }

    /**
     * A real state change made here also fires the OnCheckedChangeListener, so the AgencyListener
     * and the tracker run for programmatic changes as well.
     */
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}
