/*
 * Scroll listener that loads more category data when scrolling stops at the bottom of the list.
 * pendingIndex remembers the last visible position after the previous load; a value of 0 is seeded
 * from the current view before comparing. For example, with 20 rows and pendingIndex 19, stopping
 * with row 19 last visible and the app idle calls loadMoreData and stores the new last visible
 * position.
 */
package com.belraren.android.mobileapp;

import android.widget.AbsListView;

class CategoryScrollListener implements android.widget.AbsListView.OnScrollListener {
    final CategoryActivity activity;

    CategoryScrollListener(CategoryActivity categoryactivity) {
        this.activity = categoryactivity;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        // State 0 is SCROLL_STATE_IDLE, so nothing is checked while the list is still moving.
        if (i != 0)
            return;
        if (activity.pendingIndex == 0)
            activity.pendingIndex = activity.fileListView.getLastVisiblePosition();
        AppLog.log("Result : onScrollStateChanged");
        AppLog.log("Result : mCateFilelistView.getLastVisiblePosition() = " + activity.fileListView.getLastVisiblePosition()
                + ",BeforeScroolBarLocation=" + activity.pendingIndex);
        AppLog.log("Result : mCateFilelistView.getCount():" + activity.fileListView.getCount()
                + ",mLongVideoList.mBackupAggreationNum=" + activity.longVideoList.categoryCount);
        if (activity.fileListView.getLastVisiblePosition() < activity.pendingIndex)
            return;
        // Load the next part of the list once it is scrolled past the last remembered position.
        if (!activity.app.isBusy()) {
            if (activity.fileListView.getLastVisiblePosition() == activity.fileListView.getCount() - 1) {
                activity.loadMoreData();
                activity.pendingIndex = activity.fileListView.getLastVisiblePosition();
            }
        } else if (activity.showProgress) {
            activity.progressBar.setVisibility(8);
        }
    }
}
