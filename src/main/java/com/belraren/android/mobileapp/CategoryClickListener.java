/*
 * Click handler that, unless the app is busy, sets the activity's next page to 1 and starts its
 * connection check.
 */
package com.belraren.android.mobileapp;

import android.view.View;

class CategoryClickListener implements android.view.View.OnClickListener {
	
	final CategoryActivity activity;

	CategoryClickListener(CategoryActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View view)
    {
		if(!activity.app.isBusy()) {
			activity.nextPage = 1;
			activity.startConnectionCheck();
		}
    }

}
