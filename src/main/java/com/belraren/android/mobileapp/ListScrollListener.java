/*
 * Scroll listener for the server settings fragment whose two callbacks are empty, so scroll state
 * changes and positions are ignored.
 */
package com.belraren.android.mobileapp;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final ServerSettingsFragment fragment;
    
    ListScrollListener(ServerSettingsFragment fragment2) {
        this.fragment = fragment2;
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
