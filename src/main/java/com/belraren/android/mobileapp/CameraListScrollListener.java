/*
 * Watches the camera list's scrolling and enables the pull-to-refresh layout again once the first
 * row sits fully at the top and the list is ready. It never disables the layout.
 */
package com.belraren.android.mobileapp;

import android.widget.AbsListView;

class CameraListScrollListener implements AbsListView.OnScrollListener {
	final CameraListActivity activity;

	CameraListScrollListener(CameraListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With no list or no child rows the offset counts as 0, so an empty list still counts as
		// being at the top.
		int topRowVerticalPosition = (activity.deviceListView == null || activity.deviceListView
				.getChildCount() == 0) ? 0 : activity.deviceListView.getChildAt(0).getTop();
		// pull-to-refresh is only re-enabled at the top of the list
		if (firstVisibleItem == 0
				&& topRowVerticalPosition >= 0 && activity.listReady) {
			activity.swipeLayout.setEnabled(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int newState) {
	}
}
