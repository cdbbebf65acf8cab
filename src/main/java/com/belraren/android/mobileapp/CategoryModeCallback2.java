/*
 * Dialog callback that hides the progress bar when it is shown, then sets nextPage to 2 and queues
 * UI code 8204 with no delay, always returning true.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class CategoryModeCallback2 implements InputCallback {
    final CategoryActivity activity;
    
    CategoryModeCallback2(CategoryActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {		
		if (activity.showProgress) activity.progressBar.setVisibility(View.GONE);
		
		// CategoryRefreshTask jumps to the camera list when nextPage is 2.
		activity.nextPage = 2;
		activity.sendUiCodeDelayed(8204, 0);
		
		return true;
	}
}
