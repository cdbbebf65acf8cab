/*
 * Click handler for PlaybackActivity that loads more items into the list, then refreshes the list
 * adapter after the load call.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class PlaybackBackClickListener implements android.view.View.OnClickListener {

    final PlaybackActivity activity;

    PlaybackBackClickListener(PlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadMoreItems();
        activity.listAdapter.refresh();
    }
}
