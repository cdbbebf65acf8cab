/*
 * Receives remote replies for the category screen. For a fixed set of message codes it stores the
 * reply's result field in resultCode, and it forwards every message, listed or not, to the
 * activity's UI command path.
 */
package com.belraren.android.mobileapp;

import app.remote.MessageCallback;
import app.remote.RemoteMessage;

class CategoryResponseListener implements MessageCallback {
	final CategoryActivity activity;

	CategoryResponseListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(RemoteMessage res) {
		int what = res.getWhat();
		
		switch (what) {
		case 16896:
		case 16897:
		case 16899:
		case 16992:
		case 17028:
		case 17152:
		case 17440:
		case 17444:
		case 17669:
		case 17671:
		case 18178:
		case 17408:
		case 17409:
		case 18180:
		case 18181:
			activity.resultCode = res.getInt("result");
			break;
		case 16640:
		case 16641:
		case 16642:
		case 16643:
			activity.resultCode = res.getInt("result");
			break;
		}
		
		// For codes not listed above, resultCode keeps its previous value when the message is
		// forwarded.
		activity.sendUiCommand(res);
	}
}
