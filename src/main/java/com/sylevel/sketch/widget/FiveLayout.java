package com.sylevel.sketch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sylevel.sketch.util.AppHelper;

/**
 * <h1>{@link ViewGroup}的不规则布局</h1>
 * <p>
 * 尽管画笔工具栏这块的布局简单而且定制化十分强，但是以往的定制化程度不是很高，
 * 为了更好的便于修改和优雅的布局，现在使用{@code ViewGroup}实现自定义布局，在此只进行5列2行布局，想要继续扩展7列3行？
 * </p>
 */
public class FiveLayout extends ViewGroup {

    /**
     * 每一个item之间的横向间隔
     */
    public static int HorizontalSpan;

    /**
     * 每一个item之间的纵向间隔
     */
    public static int VerticalSpan;

    /**
     * 最小宽度（其他高度都是通过此得到的）
     */
    public static final int MIN_WIDTH = 262;

    /**
     * 横向计数
     */
    public static final int HorizontalCount = 5;

    /**
     * 纵向计数
     */
    public static final int VerticalCount = 2;

    private int childWidth;
    private int childHeight;

    public FiveLayout(Context context) {
        this(context, null);
    }

    /**
     * Spans are static, so each construction overwrites them for every instance. Both scale a
     * fixed 18 and 12 by AppHelper.getDisplayMetrics(context).
     */
    public FiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalSpan = (int) (AppHelper.getDisplayMetrics(context) * 18);
        VerticalSpan = (int) (AppHelper.getDisplayMetrics(context) * 12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under AT_MOST the width becomes MIN_WIDTH whatever the limit; otherwise the given size
        // is used. Each child is measured to the square cell computed below, which onLayout gives
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取建议宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 当宽度只有上限限制的时候
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // 用最小宽度填充
            width = MIN_WIDTH;
        }

        // 得到子View的宽高
        childWidth = childHeight = (width - (HorizontalSpan * (HorizontalCount - 1))) / HorizontalCount;
        int cellSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // 视图的总高度
        int totalHeight = 0;
        // Example: width 262, spans 18 and 12, 7 children: cell (262 - 4*18)/5 = 38, rows 2,
        // height 38*2 + 12 = 88.
        int childCount = getChildCount();
        // A partial last row still counts as a full row; with no children the height stays 0.
        int extra = childCount % HorizontalCount;
        int groups = childCount / HorizontalCount;
        if (extra != 0) {
            groups += 1;
        }
        if (groups > 0) {
            totalHeight = childHeight * groups + VerticalSpan * (groups - 1);
        }

        /*
         * 设置宽度和高度
         */
        setMeasuredDimension(width, totalHeight);

    }


    /**
     * 将所有的子View依次按行列摆放（计算位置后调用子控件的layout方法）
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on onMeasure having set the cell size. Positions start at this view's own origin
        // and ignore padding.
        int width = childWidth;
        int height = childHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // 当前的行
            int row = i / HorizontalCount;
            // 当前的列
            int col = i % HorizontalCount;

            //摆放的位置
            int left = col * (width + HorizontalSpan);
            int top = row * (height + VerticalSpan);
            int right = left + width;
            int bottom = top + height;

            childView.layout(left, top, right, bottom);
        }
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
