/*
 * Page-change listener that slides AwesomePagerActivity's blackPoint indicator along with the
 * pager, using the point spacing in pageIndex; selected and scrolled positions are also logged.
 */
package com.belraren.android.mobileapp;

import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

// OnPageChangeListener -this listener detects position upon page change
// for moving points
class PagerPageListener implements ViewPager.OnPageChangeListener {
    final AwesomePagerActivity activity;

    PagerPageListener(AwesomePagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int arg0) {
        activity.logLimited("position1:" + arg0, 3);
    }


    ///小黑点移动
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        //arg0当前位置
        //第几个位置+偏移百分比
        int position = arg0 % activity.pages.size();
        // Page position plus scroll fraction, e.g. page 1 half scrolled gives 1.5; with pageIndex
        // 40 the left margin becomes 60 pixels.
        float trueOffset = position + arg1;
        float leftMargin = trueOffset * activity.pageIndex;
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) activity.blackPoint.getLayoutParams();
        params2.leftMargin = Math.round(leftMargin);//四舍五入取整
        activity.blackPoint.setLayoutParams(params2);
        activity.logLimited("position:" + position, 3);
    }
}
