package com.belraren.android.mobileapp;

import app.support.InputCallback;

/**
 * Back callback for the category editor. It handles a pending disconnect first, otherwise it
 * resumes the connection check.
 */
class CateEditor2BackListener implements InputCallback {
    final CateEditor2Activity activity;

    CateEditor2BackListener(CateEditor2Activity cateEditor2Activity) {
        this.activity = cateEditor2Activity;
    }

    @Override // app.support.InputCallback
    public boolean accept(String str) {
        // The flag is cleared before navigating, so a repeated callback takes the normal branch.
        // The device is marked disconnected and not ready before leaving for the camera list.
        if (this.activity.disconnectHandled) {
            this.activity.disconnectHandled = false;
            this.activity.app.setDeviceConnected(false);
            this.activity.app.setDeviceReady(false);
            AppLog.log("Result :CateEditor2 jump to camera list page ");
            this.activity.goToCameraList();
        } else {
            AppLog.log("Result : CateEditor2");
            this.activity.app.setLoadingFileNow(false);
            // The screen code is stored on the activity and mirrored into the app so both agree.
            this.activity.nextScreen = 2;
            this.activity.app.setJumpPage(this.activity.nextScreen);
            this.activity.startLiveViewCheck();
        }
        return true;
    }
}
