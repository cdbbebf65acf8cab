package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryRetryCallback2 implements InputCallback {
	final CategoryHolder owner;
	
	CategoryRetryCallback2(CategoryHolder owner){
		this.owner = owner;
	}
	
	@Override
	public boolean accept(String arg0) {
		owner.activity.nextPage = 2;
		owner.activity.app.setJumpPage(owner.activity.nextPage);
		owner.activity.startConnectionCheck();										
		return true;
	}
}
