package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryPlayCallback implements InputCallback {
    final CategoryActivity activity;
    
    CategoryPlayCallback(CategoryActivity activity2) {
        this.activity= activity2;
    }
    
	@Override
	public boolean accept(String text) {
		// nextPage 2 makes a later CategoryRefreshTask run jump to playback.
		activity.nextPage = 2;
		activity.app.setJumpPage(2);
		activity.startConnectionCheck();
		
		return true;
	}
}
