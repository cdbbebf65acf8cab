package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CateEditor2ConfirmListener implements InputCallback {
    final CateEditor2Activity activity;

    CateEditor2ConfirmListener(CateEditor2Activity cateeditor2activity) {
        this.activity = cateeditor2activity;
    }

    @Override
    public boolean accept(String s) {
        AppLog.log("Result : CateEditor2");
        // Ends category editing and records screen 2 as next before the live view check starts.
        activity.app.setEditingCategory(false);
        activity.nextScreen = 2;
        activity.app.setJumpPage(activity.nextScreen);
        activity.startLiveViewCheck();
        return true;
    }
}
