/*
 * Backs a ViewPager with a fixed list of ImageViews, one page each: the pager asks for the count,
 * adds a page's view when it is instantiated, removes it when it is destroyed, and matches pages
 * by identity.
 */
package com.sylevel.sketch.widget.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 功能：新手引导的页面，每页一张图片
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<ImageView> mListIvs;

    public GuidePagerAdapter(List<ImageView> listIvs) {
        mListIvs = listIvs;
    }

    @Override
    public int getCount() {
        return mListIvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list's own view is added and returned as the page key, so the identity check in
        // isViewFromObject matches it; views are reused, never recreated.
        container.addView(mListIvs.get(position));
        return mListIvs.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
