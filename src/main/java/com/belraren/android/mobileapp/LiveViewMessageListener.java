package com.belraren.android.mobileapp;

import android.os.Message;
import app.remote.MessageCallback;
import app.remote.RemoteMessage;

class LiveViewMessageListener implements MessageCallback {
	final LiveViewActivity activity;

	LiveViewMessageListener(LiveViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(RemoteMessage msg) {
		int what = msg.getWhat();
		// replies that carry a result code
		if (what == 16640
				|| what == 16641
				|| what == 16642
				|| what == 16643
				|| what == 16896
				|| what == 16897
				|| what == 16899
				|| what == 16992
				|| what == 17028
				|| what == 17152
				|| what == 17440
				|| what == 17444
				|| what == 17669
				|| what == 17671
				|| what == 18178
				|| what == 17408
				|| what == 17409
				|| what == 18180
				|| what == 18181) {
			activity.resultCode = msg.getInt("result");
		}
		// Frame updates skip sendUiCommand and go straight to frameHandler as a new Message with the same
		// what and data.
		if (msg.getWhat() == 18176) {// live view frame update
			AppLog.log("Liveview : ui_RemoteMsgDef.MSG_REMOTE_UPDATE_LIVEVIEW_FRAME");
			Message uiMsg = new Message();
			uiMsg.what = msg.getWhat();
			uiMsg.setData(msg.getData());
			activity.frameHandler.sendMessage(uiMsg);
		} else
			activity.sendUiCommand(msg);
	}
}
