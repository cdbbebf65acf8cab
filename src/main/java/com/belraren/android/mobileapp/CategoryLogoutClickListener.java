/*
 * Click handler that, when the app is not busy, switches the logout icon and text to their
 * highlighted look, sets the next page to 1 and starts the connection check. A busy app leaves the
 * view unchanged.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.view.View;

import com.belraren.android.mobileappBWC.R;

class CategoryLogoutClickListener implements android.view.View.OnClickListener {

	final CategoryActivity activity;

	CategoryLogoutClickListener(CategoryActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View view)
    {
		if(!activity.app.isBusy()) {
			activity.logoutIcon.setImageResource(R.drawable.logout_click);
			activity.logoutText.setTextColor(Color.parseColor("#db5120"));
			activity.nextPage = 1;
			activity.startConnectionCheck();
		}
    }
}
