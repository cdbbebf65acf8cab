/*
 * Click handler that, unless the activity is finishing, shows a warning dialog asking whether to
 * disconnect Wi-Fi and return to the camera list. Confirm runs a retry callback and Cancel
 * restores the back button; unlike the category screen, there is no busy check.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class LiveViewDisconnectClickListener  implements android.view.View.OnClickListener {
	final LiveViewActivity activity;
	
	LiveViewDisconnectClickListener(LiveViewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		if(!activity.isFinishing()) {
			app.support.InputCallback onClick1 = new LiveViewRetryCallback(this);

			LiveViewCancelListener onClick2 = new LiveViewCancelListener(this);
			
			app.support.CustomDialog dlg = new app.support.CustomDialog(activity.dialogContext, "Warning", "Disconnect WIFI and back to camera list?", false, 120);
			dlg.setPrimaryButton("Confirm", onClick1);
			dlg.setSecondaryButton("Cancel", onClick2);
	        dlg.show();
		}
	}
}
