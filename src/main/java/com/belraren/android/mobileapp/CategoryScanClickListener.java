/*
 * Click handler that jumps to the live view page and ignores the click while the app is busy.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class CategoryScanClickListener implements android.view.View.OnClickListener {
	
	final CategoryActivity activity;

	CategoryScanClickListener(CategoryActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		
		if(!activity.app.isBusy())
            activity.jumpToLiveView();
	}
}
