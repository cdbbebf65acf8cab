/*
 * Input callback whose delayed codes depend on mobileapp.stationMode. Afterwards it shows the
 * progress bar only when the activity's showProgress flag is set, and it always returns true.
 */
package com.belraren.android.mobileapp;

import android.view.View;

import app.support.InputCallback;

class CategoryCallback implements InputCallback {
	final CategoryActivity categoryActivity;

	CategoryCallback(CategoryActivity categoryActivity) {
		this.categoryActivity = categoryActivity;
	}

	@Override
	public boolean accept(String anotherPin) {

		if (mobileapp.stationMode == 0) {
			// With stationMode 0, retryCount alternates. A call at count 0 sends code 40960 and
			// raises the count to 1. The next call sets pendingWifiRetry, sends UI code 8207 and
			// resets the count to 0.
			if (this.categoryActivity.retryCount < 1) {
				this.categoryActivity
						.sendCodeDelayed(40960, 0);
				this.categoryActivity.retryCount++;
			} else {
				this.categoryActivity.pendingWifiRetry = true;
				this.categoryActivity.sendUiCodeDelayed(
						8207, 0);
				this.categoryActivity.retryCount = 0;
			}
			if (!this.categoryActivity.showProgress) {
				return true;
			}
		} else {
			this.categoryActivity.sendUiCodeDelayed(
					8206, 0);
			if (!this.categoryActivity.showProgress) {
				return true;
			}

		}

		this.categoryActivity.progressBar.setVisibility(View.VISIBLE);
		return true;
	}

}
