/*
 * Keeps the page and the position sign from the latest ViewPager transform callback. The pager
 * calls it once per attached page, so the stored values reflect whichever call came last.
 */
package com.sylevel.sketch.widget.dialog;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 功能：记录引导页的滑动方向
 *
 */
public class GuidePageTransformer implements ViewPager.PageTransformer {
    private static final String TAG = "GuidePageTransformer ";
    private View page;
    /**
     * 移动方向
     * <p>
     * 向右移动　--> true；向左移动 --> false
     */
    private boolean isLeftToRight;

    @Override
    public void transformPage(View page, float position) {
        this.page = page;

        // Only positions in [-1, 1] change the flag. For example, -0.3 gives false and 0.7 gives
        // true; positions outside that range leave it unchanged.
        if (position < -1) {
            //对于屏幕外左边
        } else if (position <= 1) {
            //对于已经显示出来的
            if (position <= 0) {
                //向左移动
                isLeftToRight = false;
            } else if (position <= 1) {
                //向右移动
                isLeftToRight = true;
            }
        } else {
            //右边的屏幕外
        }
    }

    /**
     * 获取移动的方向
     *
     * @return true --> 向右移动；
     * false --> 向左移动
     */
    public boolean getMovingDirection() {
        return isLeftToRight;
    }

    public View getPage(){
        return page;
    }
}
