package com.belraren.android.mobileapp;

import app.support.InputCallback;

class LiveViewBackListener implements InputCallback {
    final LiveViewActivity activity;

    LiveViewBackListener(LiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(String value) {
        // returnToCameraList is cleared first, so it affects one press only. Live view is closed
        // and the remote listener removed before jumping to the camera list.
        if (activity.returnToCameraList) {
            activity.returnToCameraList = false;
            activity.app.setLiveViewOpen(false);
            activity.app.setMessageCallback(null);
            activity.app.setLiveViewBusy(false);
            AppLog.writeLog(activity.resultView, "Result :liveview1 jump to camera list page ");
            activity.jumpToCameraList();
        } else {
            activity.stopLiveView();
            activity.nextPage = 2;
            activity.exitPage();
        }
        return true;
    }
}
