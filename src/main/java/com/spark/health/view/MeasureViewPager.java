/*
 * Sizes a ViewPager to the height of its current page. onMeasure finds the page through
 * currentPage, measures it at the pager's inner width with unbounded height and fixes the pager's
 * height to that plus padding; a page change, or a mismatch found after layout, triggers another
 * layout pass.
 */
package com.spark.health.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容变化的 ViewPager
 */
public class MeasureViewPager extends ViewPager {

    private View measuredPage;

    public MeasureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        measuredPage = currentPage(pageWidth);
        // With no page found, the pager keeps its incoming height spec.
        if (measuredPage != null) {
            measuredPage.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredPage.getMeasuredHeight()
                    + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //首次布局前页面位置未知, 布局后按当前页重新测量
        if (currentPage(getWidth() - getPaddingLeft() - getPaddingRight()) != measuredPage) {
            // Posted rather than requested directly, so the new layout runs after the current pass
            // ends.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    //当前页: 布局位置最接近 getCurrentItem() 所在位置的子 View
    private View currentPage(int pageWidth) {
        // Example: inner width 1000, margin 20, no padding and current item 2 give left 2040; the
        // non-decor child whose left is nearest is chosen, so decor views never count.
        int left = getPaddingLeft() + getCurrentItem() * (pageWidth + getPageMargin());
        View page = null;
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            int d = Math.abs(child.getLeft() - left);
            if (d < distance) {
                distance = d;
                page = child;
            }
        }
        return page;
    }
}
