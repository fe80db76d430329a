/*
 * Shows a full-width dialog whose ViewPager pages through a fixed set of eight guide images. The
 * dialog closes when the close button is pressed or when the last image is tapped, and each of
 * these clicks is reported to analytics. The constructor order matters: initData builds the
 * ImageViews, initView gives them to the pager adapter and wires the close actions, and
 * setWindowLayout then sizes the window.
 */
package com.sylevel.sketch.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sylevel.sketch.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：新手引导Dialog
 *
 */
public class GuideDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "GuideDialog ";

    private Context mContext;

    /**
     * 要展示的图片(资源id)
     */
    private int[] mArrImageResource = new int[]{R.drawable.one, R.drawable.two, R.drawable.three,
            R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight};
    /**
     * 要展示的图片(视图)
     */
    private List<ImageView> mListIvs;
    /**
     * 动画
     */
    private AlphaAnimation alphaAnimation;
    /**
     * 新手引导的ViewPager
     */
    private ViewPager mVpGuideDisplay;
    /**
     * 退出引导的按钮
     */
    private ImageButton mIBtnGuideClose;

    public GuideDialog(Context context) {
        super(context, R.style.customDialogStyle);

        // The ImageViews and the inflated layout are created from the application context, not
        // from the context passed in.
        mContext = context.getApplicationContext();

        // initData must run first, because initView reads mListIvs and takes its last element.
        initData();
        initView();
        setWindowLayout();
    }

    private void initData() {
        mListIvs = new ArrayList<>();
        // One ImageView is made per resource, so the page order follows the array order.
        for (int i = 0; i < mArrImageResource.length; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(mArrImageResource[i]);
            mListIvs.add(iv);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sketch_guide, null);
        // 设置动画
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(4000);
        alphaAnimation.setFillAfter(true);

        mVpGuideDisplay = (ViewPager) view.findViewById(R.id.vp_guide_display);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(mListIvs);
        mVpGuideDisplay.setAdapter(guidePagerAdapter);

        // Tapping the final page dismisses the dialog. This depends on the list being non-empty,
        // since an empty list would make size() - 1 equal -1.
        ImageView ivLastOne = mListIvs.get(mListIvs.size() - 1);
        ivLastOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                GuideDialog.this.dismiss();

                SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
            }
        });

        mIBtnGuideClose = (ImageButton) view.findViewById(R.id.i_btn_guide_close);
        mIBtnGuideClose.setOnClickListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Only the close button dismisses. Any other view sent here is still reported to the
        // tracker.
        switch (v.getId()) {
            case R.id.i_btn_guide_close:
                GuideDialog.this.dismiss();
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置整个窗口布局
     */
    private void setWindowLayout() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Removing the decor padding and using MATCH_PARENT width lets the content span the
            // full window width, while the height wraps the content.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }
}
