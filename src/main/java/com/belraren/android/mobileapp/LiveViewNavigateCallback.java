/*
 * Input callback that leaves the live view: it releases the activity's decoders, sets nextPage to
 * 2 and calls exitLiveView, ignoring the text it receives.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

final class LiveViewNavigateCallback implements InputCallback {

    final LiveViewActivity activity;

    LiveViewNavigateCallback(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String cat) {
        // Same as LiveViewModeCallback: release decoders, set nextPage to 2, then exitLiveView.
        activity.releaseDecoders();
        activity.nextPage = 2;
        activity.exitLiveView();
        return true;
    }
}
