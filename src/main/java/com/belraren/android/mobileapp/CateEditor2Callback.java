package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CateEditor2Callback implements InputCallback {
	final CateEditor2Activity cateEditor2Activity;

	CateEditor2Callback(CateEditor2Activity cateEditor2Activity) {
		this.cateEditor2Activity = cateEditor2Activity;
	}

	@Override
	public boolean accept(String unused) {
		AppLog.log("Result : CateEditor2");
		this.cateEditor2Activity.app
				.setEditingCategory(false);
		this.cateEditor2Activity.nextScreen = 2;
		this.cateEditor2Activity.app
				.setJumpPage(this.cateEditor2Activity.nextScreen);
		this.cateEditor2Activity.startLiveViewCheck();
		return true;
	}
}
