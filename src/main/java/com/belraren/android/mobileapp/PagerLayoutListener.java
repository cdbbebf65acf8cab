/*
 * Layout listener for AwesomePagerActivity that stores in pageIndex the pixel gap between the left
 * edges of the first two indicator points, e.g. 60 - 20 = 40; pointsLayout needs at least two
 * children.
 */
package com.belraren.android.mobileapp;

import android.view.ViewTreeObserver;

//onlayoutChangesListener to calculate distance of points
class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AwesomePagerActivity activity;

    PagerLayoutListener(AwesomePagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        //这个方法， 获取的是实际的距离
        activity.pageIndex = activity.pointsLayout.getChildAt(1).getLeft() - activity.pointsLayout.getChildAt(0).getLeft();
        activity.logLimited("diatance:" + activity.pageIndex, 3);
    }
}
