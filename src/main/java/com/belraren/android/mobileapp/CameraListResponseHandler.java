/*
 * Handles remote command responses for the camera list screen. For each listed response code it
 * stores the message's "result" value in the activity's lastResult. It then routes the message:
 * code 18181 goes to the BLE scan handler, and everything else goes to the activity's UI command
 * path. The whole routine runs under the activity's lock.
 */
package com.belraren.android.mobileapp;

import android.os.Message;

import app.remote.MessageCallback;
import app.remote.RemoteMessage;

class CameraListResponseHandler implements MessageCallback {
	final CameraListActivity cameraListActivity;

	CameraListResponseHandler(CameraListActivity cameraListActivity) {
		this.cameraListActivity = cameraListActivity;
	}

	@Override
	public void onMessage(RemoteMessage msg) {
		// Holding cameraListActivity.lock makes the lastResult write and the scanStopped read one
		// step with respect to any other block synchronized on that lock.
		synchronized (cameraListActivity.lock) {
			// Remember the result code of every command response
			switch (msg.getWhat()) {
			case 16640:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16641:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16642:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16643:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16896:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16897:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16899:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 16992:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17028:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17152:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17408:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17409:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17440:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17444:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17669:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 17671:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 18178:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 18180:
				cameraListActivity.lastResult = msg.getInt("result");
				break;
			case 18181:
				cameraListActivity.lastResult = msg.getInt("result");
				break;

			// Unlisted codes leave lastResult as the previous response set it.
			default:
				break;
			}
			
			// An 18181 response is passed on only when its own result is 0 and scanning has not
			// been stopped; otherwise it is dropped. It never reaches sendUiCommand.
			if(msg.getWhat() == 18181){
				if (cameraListActivity.lastResult == 0
						&& !cameraListActivity.scanStopped) {
					// The scan handler takes an android.os.Message, so the remote message's code
					// and data bundle are copied into a new one.
					Message m = new Message();
					m.what = msg.getWhat();
					m.setData(msg.getData());
					cameraListActivity.bleScanHandler.sendMessage(m);
				}
			}else{
				cameraListActivity.sendUiCommand(msg);
			}
			return;
		}
	}

}
