package com.belraren.android.mobileapp;

import android.content.Intent;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CateEditorExitListener implements View.OnClickListener {
	final CateEditor2Activity activity;

	CateEditorExitListener(CateEditor2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.subItemTitle.setVisibility(View.GONE);
		// Coming from live view restarts LiveViewActivity with a slide; otherwise the activity
		// just finishes. The screen receiver is unregistered on both paths.
		if (activity.app.isLiveViewEnabled()) {
			activity.nextScreen = 5;
			activity.unregisterReceiver(activity.screenReceiver);
			Intent intent = new Intent(activity, LiveViewActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(
					R.transition.pull_in_left,
					R.transition.push_out_right);
		} else {
			activity.nextScreen = 6;
			activity.unregisterReceiver(activity.screenReceiver);
			activity.finish();
		}
	}
}
