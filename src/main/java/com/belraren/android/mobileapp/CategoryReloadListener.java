package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryReloadListener implements InputCallback {
	final CategoryActivity activity;

	CategoryReloadListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(String value) {
		// Resets the retry counter and rebinds the network, keeping the remote listener that gets
		// the replies of the retry. Then posts 8207 in connect mode 1, otherwise 8226.
		activity.retryCount = 0;
		activity.app.bindNetwork(false);
		activity.app.bindNetwork(true);
		activity.pendingWifiRetry = true;
		activity.sendUiCodeDelayed(mobileapp.apMode == 1 ? 8207 : 8226, 0L);
		return true;
	}
}
