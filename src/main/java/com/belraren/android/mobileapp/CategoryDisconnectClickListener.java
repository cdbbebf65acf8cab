/*
 * Click handler that asks, in a warning dialog, whether to disconnect Wi-Fi and return to the
 * camera list. Confirm is wired to a retry callback and Cancel to CategoryCancelListener, and both
 * receive this listener so they can reach the activity.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class CategoryDisconnectClickListener implements android.view.View.OnClickListener {
	final CategoryActivity activity;
	
	CategoryDisconnectClickListener(CategoryActivity activity) {
		this.activity = activity;
	}
		
	public void onClick(View view)
	{
		// The dialog is skipped while the app is busy or the activity is closing.
		if(!activity.app.isBusy() && !activity.isFinishing()) {
			app.support.InputCallback onClick1 = new CategoryRetryCallback2(this);

			CategoryCancelListener onClick2 = new CategoryCancelListener(this);
			
			app.support.CustomDialog dlg = new app.support.CustomDialog(activity.context, "Warning", "Disconnect WIFI and back to camera list?", false, 120);
			dlg.setPrimaryButton("Confirm", onClick1);
			dlg.setSecondaryButton("Cancel", onClick2);
	        dlg.show();
		}
	}
}
