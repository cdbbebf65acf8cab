/*
 * Bridges an app-facing message API to a camera that is reached over BLE, Wi-Fi CGI sockets, Wi-Fi
 * Direct and UPnP. Callers post RemoteMessage requests through sendMessage. dispatchMessage sends
 * two status ids to an interrupt handler thread and every other id to a remote handler thread, and
 * the handle methods below each switch on the message id. Most BLE and Wi-Fi cases send one CGI
 * command, then block in waitForBleReply or waitForWifiReply on state.eventQueue or
 * state.requestQueue until a listed reply id arrives, and finally give the MessageCallback a reply
 * with the request id and a result code. The shared MessageQueues object holds those queues and
 * three link flags: timeout is 1 while BLE is connected, maxRetries is 1 while Wi-Fi is connected,
 * and running is true while Wi-Fi Direct is set up. buildCgiReply turns CGI frames and
 * notifications passed to it into callback messages, and start2 must run first because it creates
 * state and both threads.
 */
package app.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import app.Logger;
import app.ble.BleManager;
import app.ble.ScanResultListener;
import app.cgi.CgiEventListener;
import app.cgi.CgiManager;
import app.cgi.CgiResultListener;
import app.cgi.CgiResponse;
import app.cgi.CgiSession;
import app.cgi.DeviceInfo;
import app.cgi.DatabaseHeader;
import app.cgi.FrameMessage;
import app.network.WifiController;
import app.pool.Buffer2;
import app.upnp.UpnpManager;
import app.wifidirect.DeviceListCallback;
import app.wifidirect.DisconnectListener;
import app.wifidirect.WifiDirectReceiver;
import app.wifidirect.WifiP2pService;
import ability.socket.SessionEntry;
import ability.socket.SocketController;
import ability.socket.SocketServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 远程控制接口.<br/>
 * 远程拍摄控制功能类.<br/>
 * Wi-Fi Direct，Upnp设备搜索，Wi-Fi通信，BLE通信.
 */
public class RemoteController {

	/**
	 * Fixed tag that log() attaches to every entry this class writes through Logger.
	 */
	private static final String TAG = "UI_RemoteControl";
	/**
	 * Application context handed to every manager this class builds (CgiManager, BleManager,
	 * UpnpManager, WifiP2pService) and used for the runtime permission checks.
	 */
	private Context context = null;
	
	/**
	 * Wi-Fi CGI session. 16896 assigns a fresh manager, and it is destroyed and set back to null
	 * on a failed connect, on 16897/16927, and when 17444 turns the camera access point off while
	 * Wi-Fi is connected. The other Wi-Fi cases call it without a null check, so they depend on
	 * the maxRetries gate in handleWifiMessage to reject requests while no session is open.
	 */
	private CgiManager wifiCgi = null;
	/**
	 * BLE CGI session. 17408 builds it only when it is null, so a repeated connect reuses the
	 * existing manager, and a failed connect or a 17409/17439 disconnect destroys it and nulls it
	 * again. queryStatus also reads its socket sessions for 17414.
	 */
	private CgiManager bleCgi = null;
	/**
	 * Set by 16640 from BleManager.getInstance. 16643 connects through it, and 16644 in
	 * queryStatus cancels through it, falling back to -1 while it is null.
	 */
	private BleManager bleMain = null;
	/**
	 * Wi-Fi Direct service, assigned by 16388. 16392 unregisters its receiver but keeps the
	 * reference, and the next 16388 replaces it with a new instance.
	 */
	private WifiP2pService wifiDirect = null;
	/**
	 * UPnP discovery manager created by 16384. 16385 and 16386 dereference it, so 16384 has to run
	 * before them.
	 */
	private UpnpManager upnpManager = null;
	
	/**
	 * Thread whose looper backs remoteHandler. start2 creates and starts it, and every message
	 * that isInterruptMessage rejects is sent to its handler.
	 */
	private HandlerThread remoteThread = null;
	private Handler remoteHandler = null;
	/**
	 * Second thread, for the two ids that isInterruptMessage accepts, so those status queries go
	 * into a different looper queue from all other requests.
	 */
	private HandlerThread interruptThread = null;
	private Handler interruptHandler = null;
	
	/**
	 * Shared link flags and reply queues. It is null until start2 runs, so sendMessage and the
	 * is...Connected queries need start2 to have been called first; the handle methods read and
	 * write its flags.
	 */
	MessageQueues state = null;
	
	/**
	 * Receives every outgoing RemoteMessage through sendReply: direct replies, which reuse the
	 * request id, and announcements such as 18179, 18180 and the ids that buildCgiReply produces.
	 */
	private MessageCallback callback = null;

	/**
	 * Result listener attached to each new Wi-Fi CgiManager in 16896.
	 */
	private CgiResultListener wifiListener = new ResponseEnqueuer(this);
	/**
	 * Result listener attached to the BLE CgiManager when 17408 creates one.
	 */
	private CgiResultListener bleListener = new EventEnqueuer(this);
	/**
	 * Peer-list callback handed to the Wi-Fi Direct service by 16390 and removed again by 16391.
	 */
	private DeviceListCallback wifiDirectListener = new DeviceListForwarder(this);
	/**
	 * Scan listener that 16640 installs on the BleManager singleton, but only if no scan listener
	 * is already set there.
	 */
	private ScanResultListener bleCallback = new DeviceFilterListener(this);
	/**
	 * Event listener set only on the BLE CgiManager; the Wi-Fi manager in 16896 gets a result
	 * listener alone.
	 */
	private CgiEventListener cgiListener = new ErrorForwarder(this);
	
	/**
	 * Only stores its arguments; no thread, queue or manager exists until start2 is called.
	 */
	public RemoteController(Context context, MessageCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * True only for 16644 and 17414, exactly the two ids queryStatus handles. dispatchMessage
	 * sends these to interruptHandler and leaves them out of pendingCount.
	 */
	private boolean isInterruptMessage(Message msg) {
		boolean ret = false;
		
		if ((msg.what == 16644) || (msg.what == 17414)) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Every log line of this class goes through here with TAG, and the level is passed straight to
	 * Logger.
	 */
	final void log(String msg, int level) {
		Logger.log(TAG, msg, level);
	}
	
	/**
	 * Returns true only when the context already holds the permission. The outcome is logged
	 * either way, and no request for the permission is made here.
	 */
	private boolean hasPermission(String permission) {
		if (ContextCompat.checkSelfPermission(context, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			log("Permission Not Granted : " + permission, 2);
			return false;
		}
		log("Permission Granted : " + permission, 4);
		return true;
	}
	
	/**
	 * HandlerThread.getLooper waits until the started thread has prepared its looper, so the
	 * thread must be started before this is called, as start2 does. The returned handler then
	 * processes its messages on that thread.
	 */
	private Handler createInterruptHandler(HandlerThread thread) {
		return new InterruptHandler(this, thread.getLooper());
	}
	
	/**
	 * Same construction for the request thread: the returned handler delivers on remoteThread's
	 * looper.
	 */
	private Handler createRemoteHandler(HandlerThread thread) {
		return new RemoteHandler(this, thread.getLooper());
	}
	
	/**
	 * Classifies a message id. Any id with both 0x9000 bits set is not a command, and neither are
	 * the eight listed ids; every other id is. For example, 36865 is 0x9001, masks to 0x9000 and
	 * gives false. 4097 is 0x1001, masks to 0x1000, falls into the list and gives false. 8196 is
	 * 0x2004, masks to 0 and gives true.
	 */
	final boolean isCommandCode(int msgId) {
		boolean ret = false;
		
		if ((msgId & 0x9000) == 0x9000) {
			ret = false;
		} else {
			switch (msgId) {
			case 4097:
			case 4099:
			case 8198:
			case 8218:
			case 8200:
			case 8201:
			case 8202:
			case 8203:
				ret = false;
				break;
			default:
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Single exit to the caller's callback, invoked synchronously on whichever thread is running
	 * the handle method.
	 */
	final void sendReply(RemoteMessage msg) {
		callback.onMessage(msg);
	}
	
	/**
	 * Serves BLE CGI requests. Each case issues one command on bleCgi, names the reply ids it
	 * accepts in lsMsgId, and blocks in waitForBleReply until one of them arrives. The reply keeps
	 * the request id, carries the CgiResponse result code plus any extracted fields, and is sent
	 * once at the end. The method returns false with nothing sent for an id it does not know, and
	 * false with result -1 when BLE is not connected.
	 */
	final boolean handleBleMessage(Message msg) {
		RemoteMessage remoteMsg = new RemoteMessage(msg);
		ArrayList<Integer> lsMsgId = new ArrayList<Integer>();
		RemoteMessage reply = new RemoteMessage(msg.what);
		
		// Gate: while state.timeout is not 1, only connect (17408) and the two disconnects (17409,
		// 17439) get through. Every other id is refused with -1 before bleCgi, which may be null
		// here, is touched.
		if (state.timeout != 1) {
			int what = msg.what;
			if (what != 17408 && what != 17409 && what != 17439) {
				log("Ble already close! no handle msgId:" + Integer.toHexString(msg.what), 1);
				reply.putInt("result", -1);
				sendReply(reply);
				return false;
			}
		}
		
		// remoteReply and cgiResponse stay null in the branches that await nothing, and that later
		// skips both the result copy and the lost-link check.
		boolean bMsgSuccess = true;
		RemoteMessage remoteReply = null;
		CgiResponse cgiResponse = null;
		// replies of connect and disconnect are not checked for a lost link
		boolean bCheckError = true;
		
		switch (msg.what) {
		// Connect: the MAC comes from the request, and the timeout is Integer.MAX_VALUE. Command
		// 257 is answered by 257 or 12288, and both waits must report 0. The first wait takes
		// whichever reply arrives first, and only when its code is 0 is a second reply of either
		// id awaited. A 257 reply with 0 followed by a 12288 reply with 0 sets state.timeout to 1,
		// while a non-zero first code skips the second wait and goes straight to cleanup.
		case 17408: {
			log("MSG_REMOTE_CONNECT_BLE", 3);
			if (bleCgi == null) {
				CgiManager newBleCgi = new CgiManager(context);
				bleCgi = newBleCgi;
				newBleCgi.eventListener = cgiListener;
				newBleCgi.resultListener = bleListener;
				// Called on the class rather than the new instance, and only when a new BLE
				// manager is built; 16896 sets 0 the same way for Wi-Fi.
				CgiManager.setSocketType(1);
			}
			CgiManager objBleCgiMain = bleCgi;
			String MAC_Address = remoteMsg.getString("mac");
			Bundle properties = new Bundle();
			properties.putString("MAC_Address", MAC_Address);
			properties.putInt("timeout", Integer.MAX_VALUE);
			objBleCgiMain.sendCommand(257, properties, null);
			lsMsgId.add(257);
			lsMsgId.add(12288);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			if (cgiResponse.resultCode == 0) {
				remoteReply = waitForBleReply(lsMsgId);
				cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			}
			if (cgiResponse.resultCode == 0) {
				log("MSG_REMOTE_CONNECT_BLE SUCCESS", 3);
				state.timeout = 1;
			} else {
				log("MSG_REMOTE_CONNECT_BLE FAIL and BLE_UI_CloseSession",
						3);
				// Failure cleanup. If queryStatus reports 0, the method waits for a 258 reply, and
				// because the list still holds 257 and 12288, any of the three ends that wait. The
				// manager is then destroyed and nulled so that the next 17408 starts from a new
				// one.
				if (bleCgi.queryStatus() == 0) {
					log("BLE_CGI_CMD_CLOSE_SESSION", 3);
					lsMsgId.add(258);
					waitForBleReply(lsMsgId);
				}
				bleCgi.destroy();
				bleCgi = null;
				// Whatever code the camera returned, a failed connect is reported to the caller as
				// -6.
				cgiResponse.resultCode = -6;
			}
			
			// Holds up the reply by one second after either outcome, and no other message queued
			// on the running thread is processed during that time.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bCheckError = false;
			break;
		}
		// Disconnect. 17409 is the caller's request and gets a reply. 17439 is logged as the
		// internal variant, is posted by the lost-link teardown below, and returns before any
		// reply is sent.
		case 17409:
		case 17439:
			String errString = "";
			if (msg.what == 17409) {
				errString = "MSG_REMOTE_DISCONNECT_BLE";
			} else {
				errString = "MSG_REMOTE_INTERNAL_DISCONNECT_BLE";
			}
			log(errString, 3);
			// The 18180 announcement is sent only while state.timeout is still 1. The lost-link
			// path clears that flag right after posting 17439, so when that message is handled
			// after the flag is cleared, this branch is skipped and no second 18180 goes out.
			if (state.timeout == 1) {
				log("disconnection flow in connected status", 1);
				sendReply(new RemoteMessage(18180));
			}
			if (bleCgi != null) {
				log("close BLE session " + state.timeout, 2);
				// When queryStatus returns 0, the 258 reply is awaited and its code becomes the
				// result; otherwise the reply carries -1 and nothing is awaited. The manager is
				// destroyed and the flag cleared in both cases.
				if (bleCgi.queryStatus() == 0) {
					lsMsgId.add(258);
					remoteReply = waitForBleReply(lsMsgId);
					cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
				} else {
					reply.putInt("result", -1);
					remoteReply = null;
					cgiResponse = null;
				}
				bleCgi.destroy();
				bleCgi = null;
				state.timeout = 0;
			} else {
				log("do nothing for null objBleCgiMain " + state.timeout,
						2);
				reply.putInt("result", -1);
				cgiResponse = null;
			}
			if (msg.what == 17439) {
				return true;
			}
			bCheckError = false;
			break;
		// Client info: osversion is read as an int and sent as its decimal string, and reply 13 is
		// awaited. The device name, version and GUID from deviceInfo are copied into the reply
		// only when the code is 0.
		case 17410: {
			int osversion = remoteMsg.getInt("osversion");
			String appversion = remoteMsg.getString("appversion");
			String guid = remoteMsg.getString("guid");
			String udid = remoteMsg.getString("udid");
			String picocam = remoteMsg.getString("picocam");
			bleCgi.sendClientInfo(String.valueOf(osversion), appversion,
					guid, udid, picocam);
			lsMsgId.add(13);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			if (cgiResponse.resultCode == 0) {
				reply.putString("DscName",
						cgiResponse.deviceInfo.dscName);
				reply.putString("DscVersion",
						cgiResponse.deviceInfo.dscVersion);
				reply.putString("DscGuid",
						cgiResponse.deviceInfo.dscGuid);
			}
			break;
		}
		case 17411:
			bleCgi.sendCommand(22, new Bundle(), null);
			lsMsgId.add(22);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17412:
			bleCgi.sendCommand(21, new Bundle(), null);
			lsMsgId.add(21);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("w_ssid", cgiResponse.text1);
			reply.putString("w_ip_address", cgiResponse.text2);
			break;
		// Sends command 13 with type i_wifi_direct plus the requested MAC and IP, then waits for
		// reply 13. The returned MAC is copied into the reply only when the response carries
		// device info.
		case 17413: {
			String macAddress = remoteMsg.getString("MacAddress");
			String ip = remoteMsg.getString("Ip");
			CgiManager objBleCgiMain = bleCgi;
			Bundle properties = new Bundle();
			properties.putString("type", "i_wifi_direct");
			properties.putString("MacAddress", macAddress);
			properties.putString("Ip", ip);
			objBleCgiMain.sendCommand(13, properties, null);
			lsMsgId.add(13);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			DeviceInfo deviceInfo = cgiResponse.deviceInfo;
			if (deviceInfo != null) {
				reply.putString("MacAddress", deviceInfo.macAddress);
			}
			break;
		}
		// This and the following event cases, 17440 to 17448, all wait for reply id 9 and report
		// only its result code.
		case 17440:
			bleCgi.sendEvent("e_auto_recording", "0");
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17441:
			bleCgi.sendEvent("e_scan_wifi_ap", "0");
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17442:
			bleCgi.sendFormatSd();
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17443:
			bleCgi.sendInitialize();
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// Sends the value as a one-element e_wifi_enable list. When that value is wifi_off and
		// Wi-Fi is connected, the Wi-Fi CGI session is also torn down here. The Wi-Fi close reply,
		// when one is awaited, then replaces the BLE reply both as the reported result and as the
		// input to the lost-link check.
		case 17444: {
			CgiManager objBleCgiMain = bleCgi;
			String enable = remoteMsg.getString("value");
			ArrayList<String> enableStr = new ArrayList<String>();
			enableStr.add(enable);
			objBleCgiMain.sendEventList("e_wifi_enable", enableStr);
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			if (isWifiConnected() && remoteMsg.getString("value").equals("wifi_off")) {
				log("Close WiFi CGI when close DSC AP.", 3);
				
				// isWifiConnected has just tested the same flag, so 18179 is announced here before
				// the Wi-Fi session closes.
				if (state.maxRetries == 1) {
					sendReply(new RemoteMessage(18179));
				}
				
				if (wifiCgi != null) {
					// The close reply is taken from the Wi-Fi queue through waitForWifiReply. The
					// list already holds 9, so either a 9 or a 2 on that queue ends the wait.
					if (wifiCgi.requestCgiStatus() == 0) {
						lsMsgId.add(2);
						remoteReply = waitForWifiReply(lsMsgId);
						cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
					}
					wifiCgi.destroy();
					wifiCgi = null;
					state.maxRetries = 0;
				}
			}
			break;
		}
		case 17445: {
			String valueTmp = remoteMsg.getString("value");
			bleCgi.sendEvent("e_datetime", valueTmp);
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17446:
			bleCgi.sendEvent("e_rec", "2");
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17447:
			bleCgi.sendEvent("e_time_lapse", "2");
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17448:
			bleCgi.sendEvent("e_wifi_direct", remoteMsg.getString("value"));
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// e_connect_wifi_ap is sent as four fields: the requested group followed by three empty
		// strings.
		case 17449: {
			CgiManager objBleCgiMain = bleCgi;
			String group = remoteMsg.getString("group");
			CgiManager.logMessage("AP1 config_group:" + group, 3);
			ArrayList<String> data = new ArrayList<String>();
			data.add(group);
			data.add("");
			data.add("");
			data.add("");
			objBleCgiMain.sendEventList("e_connect_wifi_ap", data);
			lsMsgId.add(9);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// Status queries 17504 to 17506 wait for reply id 6. Battery and version return text1 as
		// value, while user info copies every string in the response bundle into the reply.
		case 17504:
			bleCgi.requestBatteryStatus();
			lsMsgId.add(6);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17505:
			bleCgi.requestUserInfo();
			lsMsgId.add(6);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17506:
			bleCgi.requestVersion();
			lsMsgId.add(6);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		// From here the BLE settings mostly follow one pattern: a read through requestSetting
		// waits for reply id 3 and returns text1 as value, and a write waits for reply id 4 and
		// returns only the result code. Among the reads, 17665 returns only the code and 17666
		// returns the access point list.
		case 17664:
			bleCgi.setDscCustomizeName(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17665:
			bleCgi.requestSetting("cf_auto_backup");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17666:
			bleCgi.requestSetting("cf_favorite_ap_list");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			// The favorite access point list is passed as an object in a ResultHolder rather than
			// flattened into strings.
			reply.putResult("WifiApList", new ResultHolder(cgiResponse.apList));
			break;
		// Removal sends the four fields in the order SSID, password, encryption type, MAC.
		case 17668: {
			String ssid = remoteMsg.getString("SSID");
			String password = remoteMsg.getString("Password");
			String encryptionType = remoteMsg.getString("encryption_type");
			String macAddress = remoteMsg.getString("mac_address");
			ArrayList<String> data = new ArrayList<String>();
			data.add(ssid);
			data.add(password);
			data.add(encryptionType);
			data.add(macAddress);
			bleCgi.sendListSetting("cf_remove_favorite_wifi_ap", data);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17669:
			bleCgi.requestSetting("cf_apmode_ssid");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17670:
			bleCgi.setApModeSsid(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17671:
			bleCgi.requestSetting("cf_apmode_encrypt_key");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17672:
			bleCgi.setApModeEncryptKey(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17673:
			bleCgi.sendCommandType20();
			lsMsgId.add(20);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17674:
			bleCgi.requestSetting("cf_burst_shot");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17675: {
			String num = remoteMsg.getString("value");
			bleCgi.setBurstShot(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17676:
			bleCgi.requestSetting("cf_interval_rec_interval_time");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17677: {
			String num = remoteMsg.getString("value");
			bleCgi.setIntervalRecInterval(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17678:
			bleCgi.requestSetting("cf_photo_resolution");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17680: {
			String type = remoteMsg.getString("value");
			bleCgi.setPhotoResolutionV2(type);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17681:
			bleCgi.requestSetting("cf_video_resolution");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17683: {
			String type = remoteMsg.getString("value");
			bleCgi.setVideoResolutionV2(type);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17684:
			bleCgi.requestSetting("cf2_live_res");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17685:
			bleCgi.setLiveRes2(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17686:
			bleCgi.requestSetting("cf_eis");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17687: {
			String num = remoteMsg.getString("value");
			bleCgi.setEis(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17688:
			bleCgi.requestSetting("cf_ldc");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17689: {
			String num = remoteMsg.getString("value");
			bleCgi.setLdc(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17690:
			bleCgi.requestSetting("cf_zoom");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17691: {
			String num = remoteMsg.getString("value");
			bleCgi.setZoom(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17692:
			bleCgi.requestSetting("cf_date_stamp");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17693: {
			String type = remoteMsg.getString("value");
			bleCgi.setDateStamp(type);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17694:
			bleCgi.requestSetting("cf_vdo_date_stamp");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17695: {
			String type = remoteMsg.getString("value");
			bleCgi.setVdoDateStamp(type);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17696:
			bleCgi.requestSetting("cf_sound");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17697: {
			String num = remoteMsg.getString("value");
			bleCgi.setSound(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17698:
			bleCgi.setCameraProfile(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17701: {
			String mode = remoteMsg.getString("Mode");
			String liveviewEnable = remoteMsg.getString("Liveview_Enable");
			String photoType = remoteMsg.getString("photo_type");
			String videoType = remoteMsg.getString("video_type");
			bleCgi.setModeSwitch(mode, liveviewEnable, photoType, videoType);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17702:
			bleCgi.requestSetting("cf_cyclic");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17703: {
			String num = remoteMsg.getString("value");
			bleCgi.setCyclic(num);
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17704:
			bleCgi.requestSetting("cf_bd_address");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17705:
			// The single value is wrapped in a one-element list because sendListSetting takes a
			// list.
			bleCgi.sendListSetting("cf_bd_address", new ArrayList<String>(Arrays.asList(remoteMsg.getString("value"))));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// Unlike the other writes, this one waits for reply id 3 and copies every string of the
		// response bundle into the reply, logging each key and value.
		case 17707: {
			bleCgi.sendSettingValue(
					"cf_regist_favorite_wifi_ap", remoteMsg.getString("group"));
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key,
						cgiResponse.bundle.getString(key));
				log(key + ":"
						+ cgiResponse.bundle.getString(key),
						2);
			}
			break;
		}
		// Full favorite registration sends group, SSID, password, encryption type and MAC, and
		// waits for reply id 4.
		case 17708:
			bleCgi.registerFavoriteWifiAp(remoteMsg.getString("group"), remoteMsg.getString("SSID"),
					remoteMsg.getString("password"),
					remoteMsg.getString("encryption_type"),
					remoteMsg.getString("mac_address"));
			lsMsgId.add(4);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17709:
			bleCgi.requestCameraStatus();
			lsMsgId.add(6);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17712:
			bleCgi.requestSetting("cf_category_enable");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		// Reads cf_nth_stream_enable over BLE; the Wi-Fi handler's 17260 case reads cf_auto_backup
		// instead.
		case 17260:
			bleCgi.requestSetting("cf_nth_stream_enable");
			lsMsgId.add(3);
			remoteReply = waitForBleReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		// Unknown ids return false without any reply.
		default:
			bMsgSuccess = false;
			break;
		}
		
		// The disconnect paths are the only ones that can reach here with a null cgiResponse, and
		// they have already put -1 into the reply.
		if (bMsgSuccess) {
			if (cgiResponse != null) {
				reply.putInt("result", cgiResponse.resultCode);
			}
			sendReply(reply);
			// a lost link closes the affected sessions
			if (bCheckError && remoteReply != null && remoteReply.getResult("result") != null) {
				// The code is read from remoteReply, not cgiResponse, so after 17444 closes Wi-Fi
				// it may be the Wi-Fi close reply. A code of -1 or -22 tears down every link still
				// flagged as connected. For example, -22 while both links are up posts 16927 and
				// 17439, clears both flags, and announces 18179 and 18180. If the posted
				// disconnects run after the flags are cleared, they skip their own announcements.
				int resultCode = ((CgiResponse) remoteReply.getResult("result").getValue()).resultCode;
				if (resultCode == -1 || resultCode == -22) {
					if (isWifiConnected()) {
						log("WiFi error, disconnect.", 1);
						sendMessage(new RemoteMessage(16927));
						state.maxRetries = 0;
						sendReply(new RemoteMessage(18179));
					}
					if (isBleConnected()) {
						log("Ble error, disconnect.", 1);
						sendMessage(new RemoteMessage(17439));
						state.timeout = 0;
						sendReply(new RemoteMessage(18180));
					}
				}
			}
		}
		return bMsgSuccess;
	}
	
	/**
	 * Handles BLE radio tasks that need no CGI session: getting the BleManager singleton, starting
	 * and stopping scans, and a connect-then-disconnect to a MAC. Both location permissions are
	 * required for every id, including ids this method does not handle; without them the caller
	 * gets -99 and the method returns false.
	 */
	final boolean handleBleMainMessage(Message msg) {
		boolean bMsgSuccess = true;
		RemoteMessage remoteMsg = new RemoteMessage(msg);
		RemoteMessage reply = new RemoteMessage(msg.what);
		
		if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			log("ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission denine! no handle msgId:" + msg.what, 1);
			reply.putInt("result", -99);
			sendReply(reply);
			return false;
		}

		int ret;
		switch (msg.what) {
		case 16640: {
			bleMain = BleManager.getInstance(context);
			if (bleMain == null) {
				log(" objBleMain failed to get instance", 1);
				reply.putInt("result", -1);
			} else {
				// An existing scan listener on the singleton is kept, and bleCallback is installed
				// only when none is set, so a second 16640 does not replace it.
				boolean bIsCallbackSet = false;
				if (bleMain.scanResultListener != null) {
					bIsCallbackSet = true;
				}
				if (!bIsCallbackSet) {
					bleMain.scanResultListener = bleCallback;
				}
				reply.putInt("result", 0);
			}
			break;
		}
		case 16641: {
			// Static call on BleManager; its return value is passed back as the result without
			// interpretation.
			ret = BleManager.scanLeDevice(true);
			reply.putInt("result", ret);
			break;
		}
		case 16642:
			// Stopping waits 200 ms after the scan call before replying.
			ret = BleManager.scanLeDevice(false);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			reply.putInt("result", ret);
			break;
		// Logged as WAKE_UP: connects to the requested MAC with Integer.MAX_VALUE as the second
		// argument, waits one second, then disconnects through the static BleManager call. The
		// reply carries the connect result, not the disconnect's, and bleMain must already have
		// been set by 16640.
		case 16643: {
			String address = remoteMsg.getString("mac");
			ret = bleMain.connect(address, Integer.MAX_VALUE);
			log("WAKE_UP connect result:" + ret, 3);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			BleManager.disconnect();
			reply.putInt("result", ret);
			break;
		}
		default:
			bMsgSuccess = false;
			break;
		}
		
		if (bMsgSuccess) {
			sendReply(reply);
		}
		
		return bMsgSuccess;
	}
	
	/**
	 * Answers the two interrupt ids with a reply that has the same id and an errCode starting at
	 * -1. For 16644 it returns the cancel result from bleMain. For 17414 it scans the BLE
	 * manager's socket sessions and returns 0 if at least one BLE-type controller reports
	 * connection state 0, otherwise -1. Any other id returns false with no reply.
	 */
	final boolean queryStatus(Message msg) {
		RemoteMessage remoteMsg = new RemoteMessage(msg.what);
		int errCode = -1;
		
		switch (msg.what) {
		case 16644: {
			if (bleMain != null) {
				errCode = bleMain.cancelConnect();
			}
			break;
		}
		case 17414: {
			if (bleCgi != null) {
				CgiSession session = bleCgi.session;
				if (session != null) {
					SocketServer socketServer = session.socketServer;
					if (socketServer != null) {
						errCode = -1;
						// Example: with sessions of types 0 and 1 where the type 1 controller
						// reports 0, errCode becomes 0. If that controller reported any other
						// state, errCode would stay -1, since non-BLE controllers count as -1.
						for (int i = 0; i < socketServer.sessions.size(); i++) {
							SessionEntry sessionEntry = (SessionEntry) socketServer.sessions.get(i);
							SocketController socketController = sessionEntry.socketController;
							int result;
							if (socketController.socketType == 1) {
								result = socketController.bleService.getConnectionState();
							} else {
								result = -1;
							}
							if (result == 0) {
								errCode = result;
							}
						}
					}
				}
			}
			break;
		}
		default:
			return false;
		}
		
		remoteMsg.putInt("result", errCode);
		sendReply(remoteMsg);
		return true;
	}

	/**
	 * Serves Wi-Fi CGI requests in the same way as handleBleMessage, but waits on requestQueue
	 * through waitForWifiReply and uses state.maxRetries as its connected flag. Several file and
	 * playback cases refuse with -23 while wifiCgi.batteryLow is set, 16899 produces two separate
	 * replies, and a -1 or -22 reply closes only the Wi-Fi link.
	 */
	final boolean handleWifiMessage(Message msg) {
		RemoteMessage remoteMsg = new RemoteMessage(msg);
		ArrayList<Integer> lsMsgId = new ArrayList<Integer>();
		RemoteMessage reply = new RemoteMessage(msg.what);
		// Snapshot of the flag on entry; 16897/16927 use it to decide on the 18179 announcement
		// even though they clear the flag themselves.
		int wifiState = state.maxRetries;
		
		// While Wi-Fi is not connected, only connect (16896) and the disconnects (16897, 16927)
		// pass. Every other id is refused with -22 before wifiCgi, which may be null, is touched.
		if (wifiState != 1) {
			int what = msg.what;
			if (what != 16896 && what != 16897 && what != 16927) {
				log("WiFi already close! no handle msgId:" + msg.what, 1);
				reply.putInt("result", -22);
				sendReply(reply);
				return false;
			}
		}
		
		boolean bMsgSuccess = true;
		RemoteMessage remoteReply = null;
		CgiResponse cgiResponse = null;
		// replies of connect and disconnect are not checked for a lost link
		boolean bCheckError = true;
		
		switch (msg.what) {
		// Connect: a new manager gets wifiListener, and the IP and timeout come from the request.
		// Reply ids 1 and 12288 are awaited the same way as for the BLE connect, twice when the
		// first reply is 0, and only a second 0 sets state.maxRetries to 1.
		case 16896: {
			wifiCgi = new CgiManager(context);
			wifiCgi.setResultListener(wifiListener);
			CgiManager.setSocketType(0);
			log("IP:" + remoteMsg.getString("IP"), 4);
			wifiCgi.connect(remoteMsg.getString("IP"), remoteMsg.getInt("timeout"));
			lsMsgId.add(1);
			lsMsgId.add(12288);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			if (cgiResponse.resultCode == 0) {
				remoteReply = waitForWifiReply(lsMsgId);
				cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			}
			if (cgiResponse.resultCode == 0) {
				state.maxRetries = 1;
			} else {
				// Failure cleanup: with status 0 a reply 2 is awaited (1 and 12288 also end the
				// wait), then the manager is destroyed and nulled. The camera's code is passed
				// back as it is, without the -6 substitution used for BLE.
				if (wifiCgi.requestCgiStatus() == 0) {
					lsMsgId.add(2);
					waitForWifiReply(lsMsgId);
				}
				wifiCgi.destroy();
				wifiCgi = null;
				// no session now: the other ids get -22 instead of reaching a null manager
				state.maxRetries = 0;
			}
			bCheckError = false;
			break;
		}
		// Disconnect: 16897 is the caller's request and is answered, while 16927 is posted by the
		// lost-link checks and returns without a reply. Reply 2 is awaited only when
		// requestCgiStatus is 0, otherwise the reply is -1, and the flag is cleared only when a
		// manager existed.
		case 16897:
		case 16927:
			if (wifiState == 1) {
				sendReply(new RemoteMessage(18179));
			}
			if (wifiCgi != null) {
				if (wifiCgi.requestCgiStatus() == 0) {
					lsMsgId.add(2);
					remoteReply = waitForWifiReply(lsMsgId);
					cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
				} else {
					reply.putInt("result", -1);
					remoteReply = null;
					cgiResponse = null;
				}
				wifiCgi.destroy();
				wifiCgi = null;
				state.maxRetries = 0;
			} else {
				reply.putInt("result", -1);
				remoteReply = null;
				cgiResponse = null;
			}
			if (msg.what == 16927) {
				return true;
			}
			bCheckError = false;
			break;
		// The request fields DscName, DscVersion, DscGuid, DscUuid and DscPicocam are sent as
		// client info, and reply 13 is awaited. On 0, the device's name, version and GUID are
		// returned.
		case 16898: {
			String name = remoteMsg.getString("DscName");
			String version = remoteMsg.getString("DscVersion");
			String guid = remoteMsg.getString("DscGuid");
			String uuid = remoteMsg.getString("DscUuid");
			String picocam = remoteMsg.getString("DscPicocam");
			wifiCgi.sendClientInfo(name, version, guid, uuid, picocam);
			
			lsMsgId.add(13);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			if (cgiResponse.resultCode == 0) {
				reply.putString("DscName", cgiResponse.deviceInfo.dscName);
				reply.putString("DscVersion", cgiResponse.deviceInfo.dscVersion);
				reply.putString("DscGuid", cgiResponse.deviceInfo.dscGuid);
			}
			break;
		}
		// Storage update: it needs WRITE_EXTERNAL_STORAGE (otherwise -99 and false) and a
		// batteryLow flag other than 1 (otherwise -23 with nothing sent to the camera).
		case 16899: {
			if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				log("WRITE_EXTERNAL_STORAGE permission denine! no handle msgId:" + msg.what, 1);
				reply.putInt("result", -99);
				sendReply(reply);
				return false;
			}
			// A battery refusal builds a local CgiResponse with -23 and leaves remoteReply null,
			// so the lost-link check is skipped; every battery guard in this method works this
			// way.
			if (wifiCgi.batteryLow == 1) {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
				break;
			}
			String targetFilePath = remoteMsg.getString("DatabasePath");
			String targetFileName = remoteMsg.getString("DatabaseName");
			wifiCgi.requestStorageUpdate(targetFilePath, targetFileName);
			lsMsgId.add(8209);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			int resultCode = cgiResponse.resultCode;
			// On 0 the caller receives two messages. The first is a 16899 reply with result 0,
			// sent at once. The second comes after reply 8212 arrives and the database file at
			// path plus name is parsed: a 16900 reply with bHaveFile, the parsed database and
			// 8212's result code. The list still holds 8209, so another 8209 would also end that
			// second wait. A non-zero 8209 code produces only the 16899 reply.
			if (resultCode == 0) {
				reply.putInt("result", resultCode);
				sendReply(reply);
				lsMsgId.add(8212);
				remoteReply = waitForWifiReply(lsMsgId);
				remoteReply.getResult("result").getValue();
				DatabaseHeader database = new DatabaseHeader();
				wifiCgi.parseDatabase(database, targetFilePath + targetFileName);
				reply = new RemoteMessage(16900);
				cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
				// bHaveFile is the negation of the 8212 reply's bHaveNoFile flag.
				reply.putBoolean("bHaveFile", !remoteReply.getBoolean("bHaveNoFile"));
				reply.putResult("ReplyDatabase", new ResultHolder(database));
			}
			break;
		}
		// Sends the storage path and name through requestFileStorage and waits for 8196. Unlike
		// the display and download cases, there is no battery guard here.
		case 16902: {
			String storageFilePath = remoteMsg.getString("StorageFilePath");
			String storageFileName = remoteMsg.getString("StorageFileName");
			wifiCgi.requestFileStorage(storageFilePath, storageFileName);
			lsMsgId.add(8196);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// Display request: target path and name are joined into one string, storage path and name
		// are passed separately, and reply 8226 is awaited. 17251 makes the same call but waits
		// for 8233.
		case 16903: {
			if (wifiCgi.batteryLow == 1) {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
				break;
			}
			String first = remoteMsg.getString("TargetFilePath");
			String second = remoteMsg.getString("TargetFileName");
			String third = remoteMsg.getString("StorageFilePath");
			String fourth = remoteMsg.getString("StorageFileName");
			wifiCgi.requestFileDisplay(first + second, third, fourth);
			lsMsgId.add(8226);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// From here the Wi-Fi event cases through 16957 all wait for reply id 9 and return only
		// its code. Several ids share a call: 16936 and 16939 both send e_playback, 16928, 16947
		// and 16948 all send the date-time value, 16933 and 16954 both record with 2, and 16946
		// and 16953 both stop playback.
		case 16928:
			wifiCgi.sendDatetime(remoteMsg.getString("value"));
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16929:
			wifiCgi.sendFormatSd();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16932:
			wifiCgi.sendRec("1");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16933:
			wifiCgi.sendRec("2");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16936:
		case 16939:
			wifiCgi.sendEvent("e_playback", "0");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16938:
			wifiCgi.sendEvent("e_liveview", "0");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16941:
			wifiCgi.sendZoomEvent("1");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16942:
			wifiCgi.sendZoomEvent("2");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16943:
			wifiCgi.sendPowerOff();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16944:
			wifiCgi.sendInitialize();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16945:
			wifiCgi.sendPlayVideoPause();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16946:
			wifiCgi.sendPlayVideoStop();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16947:
		case 16948:
			wifiCgi.sendDatetime(remoteMsg.getString("value"));
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16949:
			wifiCgi.sendUtcDatetime(remoteMsg.getString("value"));
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// The clip's path and start and end times are forwarded as read, with no range check here.
		case 16950: {
			String videoFilePath = remoteMsg.getString("filePath");
			int startTime = remoteMsg.getInt("startTime");
			int endTime = remoteMsg.getInt("endTime");
			wifiCgi.startPlayVideo(videoFilePath, startTime, endTime);
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 16951:
			wifiCgi.sendGpsDataSync();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16952:
			wifiCgi.sendReleaseShutterKey();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16953:
			wifiCgi.sendPlayVideoStop();
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16954:
			wifiCgi.sendRec("2");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16955:
			wifiCgi.sendCapture("0");
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 16956: {
			String filePath = remoteMsg.getString("filePath");
			// The segment list arrives as an object in the request's executeSegment ResultHolder
			// and is passed on untyped.
			ArrayList dataList = (ArrayList) remoteMsg.getResult("executeSegment").getValue();
			wifiCgi.sendVideoCutAndMerge(filePath, dataList);
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 16957:
			wifiCgi.sendSpecificLiveview(remoteMsg.getString("StreamType"), remoteMsg.getString("State"));
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// Status queries wait for reply id 6; 16992 and 16995 return text1 as a string.
		case 16992:
			wifiCgi.requestBatteryStatus();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 16995:
			wifiCgi.requestVersion();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 16996:
			wifiCgi.requestBatteryTemperature();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			// The temperature is returned as an int. Non-numeric text1 leaves value out of the
			// reply, but result is still set.
			try {
				reply.putInt("value", Integer.parseInt(cgiResponse.text1));
			} catch (NumberFormatException e) {
				log("NumberFormatException", 1);
			}
			break;
		// Downloads: the four ids share the battery guard and the request fields but differ in
		// call and reply id. 17025 joins target path and name and waits for 8192, while 17026,
		// 17027 and 17028 pass the four parts separately and wait for 8193, 8194 and 8195.
		case 17025:
		case 17026:
		case 17027:
		case 17028: {
			if (wifiCgi.batteryLow == 1) {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
				break;
			}
			
			String first = remoteMsg.getString("TargetFilePath");
			String second = remoteMsg.getString("TargetFileName");
			String third = remoteMsg.getString("StorageFilePath");
			String fourth = remoteMsg.getString("StorageFileName");
			int replyId;
			switch (msg.what) {
			case 17025:
				wifiCgi.requestOriginalFile(first + second, third, fourth);
				replyId = 8192;
				break;
			case 17026:
				wifiCgi.requestLrgFile(first, second, third, fourth);
				replyId = 8193;
				break;
			case 17027:
				wifiCgi.requestSmFile(first, second, third, fourth);
				replyId = 8194;
				break;
			case 17028:
				wifiCgi.requestTnFile(first, second, third, fourth);
				replyId = 8195;
				break;
			default:
				replyId = 0;
				break;
			}
			lsMsgId.add(replyId);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17029: {
			String filename = remoteMsg.getString("TargetFullPath");
			log("getStringData TargetFullPath " + filename, 4);
			if (wifiCgi == null) {
				log("objCgiMain is null", 4);
			}
			wifiCgi.requestFileInfo(filename);
			lsMsgId.add(11);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17030:
			// Cancelling a transfer waits for reply id 12 and returns only its code.
			wifiCgi.cancelSendingObject();
			lsMsgId.add(12);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17032: {
			String filePath = remoteMsg.getString("filePath");
			String fileName = remoteMsg.getString("fileName");
			int chunkSize = remoteMsg.getInt("ChunkSize");
			// Firmware update passes the caller's chunk size through and waits for reply id 18.
			wifiCgi.startFirmwareUpdate(filePath, fileName, chunkSize);
			lsMsgId.add(18);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17036: {
			// This guard sends the request only when batteryLow is exactly 0, so any other value
			// gives -23; the other guards refuse only when it is exactly 1.
			if (wifiCgi.batteryLow == 0) {
				String targetFileFullPath = remoteMsg.getString("TargetFileFullPath");
				String filePath = remoteMsg.getString("FilePath");
				String fileName = remoteMsg.getString("FileName");
				int chunkSize = remoteMsg.getInt("ChunkSize");
				wifiCgi.requestDescription(targetFileFullPath, filePath, fileName, chunkSize);
				lsMsgId.add(23);
				remoteReply = waitForWifiReply(lsMsgId);
				cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			} else {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
			}
			break;
		}
		case 17037: {
			if (wifiCgi.batteryLow == 1) {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
				break;
			}
			
			String targetFileFullPath = remoteMsg.getString("TargetFileFullPath");
			Long offset = remoteMsg.getLong("Offset");
			int size = remoteMsg.getInt("Size");
			Buffer2 pBuffer = (Buffer2) remoteMsg.getResult("Buffer").getValue();
			// The caller's Buffer2 from the request is handed to requestFileChunk along with
			// Offset and Size, and reply 8230 ends the wait.
			wifiCgi.requestFileChunk(targetFileFullPath, offset, size, pBuffer);
			lsMsgId.add(8230);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// Settings on Wi-Fi follow the BLE pattern: reads wait for 3 and writes for 4. Numeric
		// reads such as this one parse text1, and a non-numeric value is logged and left out.
		case 17152: {
			wifiCgi.requestTotalNumber();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			try {
				reply.putInt("value", Integer.parseInt(cgiResponse.text1));
			} catch (NumberFormatException e) {
				log("NumberFormatException", 1);
			}
			break;
		}
		case 17153:
			wifiCgi.requestRemainNumber();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			// Both numbers are parsed in order. If text1 is 12 and text2 is empty, value1 is 12
			// and value2 is absent, because the exception stops after the first put.
			try {
				reply.putInt("value1", Integer.parseInt(cgiResponse.text1));
				reply.putInt("value2", Integer.parseInt(cgiResponse.text2));
			} catch (NumberFormatException e) {
				log("NumberFormatException", 1);
			}
			break;
		case 17154:
			wifiCgi.requestRemainTime();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			try {
				reply.putInt("value1", Integer.parseInt(cgiResponse.text1));
				reply.putInt("value2", Integer.parseInt(cgiResponse.text2));
			} catch (NumberFormatException e) {
				log("NumberFormatException", 1);
			}
			break;
		case 17156: {
			String switchMode = remoteMsg.getString("Mode");
			String liveViewEnable = remoteMsg.getString("Liveview_Enable");
			String photoType = remoteMsg.getString("photo_type");
			String videoType = remoteMsg.getString("video_type");
			wifiCgi.setModeSwitch(switchMode, liveViewEnable, photoType, videoType);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17157:
			wifiCgi.requestLoopRecordingTime();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17158: {
			String param = remoteMsg.getString("value");
			wifiCgi.setLoopRecordingTime(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17159:
			wifiCgi.requestPhotoResolution();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17161: {
			String photoResolution = remoteMsg.getString("value");
			wifiCgi.setPhotoResolutionV2(photoResolution);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17162:
			wifiCgi.requestVideoResolution();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17163:
		case 17164: {
			String videoResolution = remoteMsg.getString("value");
			wifiCgi.setVideoResolutionV2(videoResolution);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17165:
			wifiCgi.requestBurstShot();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17166: {
			String identifier = remoteMsg.getString("value");
			wifiCgi.setBurstShot(identifier);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17167:
			wifiCgi.requestIntervalRecInterval();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17168: {
			String param = remoteMsg.getString("value");
			wifiCgi.setIntervalRecInterval(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17169:
			wifiCgi.requestAutoPowerOff();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17170: {
			String param = remoteMsg.getString("value");
			wifiCgi.setAutoPowerOff(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17171:
			wifiCgi.requestCyclic();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17172: {
			String param = remoteMsg.getString("value");
			wifiCgi.setCyclic(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17173:
			wifiCgi.requestSound();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17174: {
			String param = remoteMsg.getString("value");
			wifiCgi.setSound(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17175:
			wifiCgi.requestEis();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17176: {
			String param = remoteMsg.getString("value");
			wifiCgi.setEis(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17177:
			wifiCgi.requestGpsSetting();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17178: {
			String setting = remoteMsg.getString("value");
			wifiCgi.setGpsSetting(setting);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17179:
			wifiCgi.requestBufferingVideo();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17180: {
			String param = remoteMsg.getString("value");
			wifiCgi.setBufferingVideo(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17181:
			wifiCgi.requestDateStamp();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17182: {
			String param = remoteMsg.getString("value");
			wifiCgi.setDateStamp(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17183:
			wifiCgi.requestVdoDateStamp();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17184: {
			String param = remoteMsg.getString("value");
			wifiCgi.setVdoDateStamp(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// The prebuffer sound read uses requestSetting with reply 3, but the matching write at
		// 17186 goes out as an event and waits for reply 9.
		case 17185:
			wifiCgi.requestSetting("cf_prebuffer_sound");
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17186: {
			String param = remoteMsg.getString("value");
			wifiCgi.sendPrebufferSound(param);
			lsMsgId.add(9);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17187:
			wifiCgi.requestLdc();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17188: {
			String param = remoteMsg.getString("value");
			wifiCgi.setLdc(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17189:
			wifiCgi.requestZoom();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17190: {
			String param = remoteMsg.getString("value");
			wifiCgi.setZoom(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17191:
			wifiCgi.requestApModeSsid();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17192:
			wifiCgi.setApModeSsid(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17193:
			wifiCgi.requestApModeEncryptKey();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17194:
			wifiCgi.setApModeEncryptKey(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17197:
			wifiCgi.requestLiveRes();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17198:
			wifiCgi.setLiveRes2(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// The date-time value is sent as a one-element cf_gps_datetime list.
		case 17227: {
			String value = remoteMsg.getString("value");
			wifiCgi.sendListSetting("cf_gps_datetime", new ArrayList<String>(Arrays.asList(value)));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17229:
			wifiCgi.sendCommandType20();
			lsMsgId.add(20);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17230:
			wifiCgi.setDscCustomizeName(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17232:
			wifiCgi.setCameraProfile(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17234:
			wifiCgi.sendListSetting("cf_bd_address", new ArrayList<String>(Arrays.asList(remoteMsg.getString("value"))));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		// Setting the decrypted token waits for reply 4 and also returns text1 as value; 17254
		// makes the same call but returns only the code.
		case 17236:
			wifiCgi.setDecryptedToken(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17237:
			wifiCgi.requestEncryptedToken();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17238: {
			String filename = remoteMsg.getString("filename");
			String category = remoteMsg.getString("category");
			wifiCgi.setVideoCategory(filename, category);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		// Reads cf_video_category for one file: the filename is the value sent, reply 3 is awaited
		// and text1 is returned.
		case 17239:
			wifiCgi.sendSettingValue("cf_video_category", remoteMsg.getString("filename"));
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17240:
			wifiCgi.setLiveviewEnable(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17241:
			wifiCgi.requestLiveviewEnable();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17242:
			// 17242, 17247 and 17257 all request camera status, wait for 6 and copy every string
			// of the response bundle.
			wifiCgi.requestCameraStatus();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17243:
			wifiCgi.requestVersion();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17244:
			wifiCgi.requestTriggerBoxFilter();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17245: {
			String param = remoteMsg.getString("value");
			// setTriggerBoxFilter receives the whole request bundle.
			wifiCgi.setTriggerBoxFilter(remoteMsg.getData());
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17246:
			wifiCgi.requestGpsInfo();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17247:
			wifiCgi.requestCameraStatus();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17248:
			// Generic write: the request's data bundle is sent as command 4, and every string in
			// the response bundle is copied back. 17252 sends the same command but returns only
			// the code.
			wifiCgi.sendCommand(4, remoteMsg.getData(), null);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17249: {
			String param = remoteMsg.getString("value");
			wifiCgi.setCategoryEnable(param);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17250:
			wifiCgi.requestCategoryEnable();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17251: {
			if (wifiCgi.batteryLow == 1) {
				cgiResponse = new CgiResponse();
				cgiResponse.resultCode = -23;
				break;
			}
			
			String first = remoteMsg.getString("TargetFilePath");
			String second = remoteMsg.getString("TargetFileName");
			String third = remoteMsg.getString("StorageFilePath");
			String fourth = remoteMsg.getString("StorageFileName");
			wifiCgi.requestFileDisplay(first + second, third, fourth);
			lsMsgId.add(8233);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17252:
			wifiCgi.sendCommand(4, remoteMsg.getData(), null);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17254:
			wifiCgi.setDecryptedToken(remoteMsg.getString("value"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17255: {
			String param = remoteMsg.getString("group");
			wifiCgi.registerFavoriteWifi(param);
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		}
		case 17256:
			wifiCgi.registerFavoriteWifiAp(remoteMsg.getString("group"), remoteMsg.getString("SSID"),
					remoteMsg.getString("password"),
					remoteMsg.getString("encryption_type"),
					remoteMsg.getString("mac_address"));
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		case 17257:
			wifiCgi.requestCameraStatus();
			lsMsgId.add(6);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			for (String key : cgiResponse.bundle.keySet()) {
				reply.putString(key, cgiResponse.bundle.getString(key));
			}
			break;
		case 17258:
			wifiCgi.requestNthStreamEnable();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			// The state comes back under the key switch rather than value.
			reply.putString("switch", cgiResponse.text1);
			break;
		case 17259: {
			String s = remoteMsg.getString("switch");
			// The first argument is the fixed string 2, and the second is the caller's switch
			// value.
			wifiCgi.setNthStreamEnable("2", s);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17260:
			// Reads cf_auto_backup; the BLE handler uses the same id 17260 for
			// cf_nth_stream_enable.
			wifiCgi.requestSetting("cf_auto_backup");
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		case 17261: {
			String value = remoteMsg.getString("value");
			wifiCgi.setAutoBackup(value);
			lsMsgId.add(4);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			break;
		}
		case 17262:
			wifiCgi.requestBufferingVideo();
			lsMsgId.add(3);
			remoteReply = waitForWifiReply(lsMsgId);
			cgiResponse = (CgiResponse) remoteReply.getResult("result").getValue();
			reply.putString("value", cgiResponse.text1);
			break;
		default:
			bMsgSuccess = false;
			break;
		}
		
		if (bMsgSuccess) {
			if (cgiResponse != null) {
				reply.putInt("result", cgiResponse.resultCode);
			}
			sendReply(reply);
			// a lost link closes the Wi-Fi session
			if (bCheckError && remoteReply != null && remoteReply.getResult("result") != null) {
				// A -1 or -22 while connected posts 16927, clears maxRetries and announces 18179.
				// BLE is left alone here, unlike in the BLE handler's check, which closes both
				// links. Battery refusals never reach this test because remoteReply is null.
				int resultCode = ((CgiResponse) remoteReply.getResult("result").getValue()).resultCode;
				if ((resultCode == -1
						|| resultCode == -22) && isWifiConnected()) {
					log("WiFi error, disconnect.", 1);
					sendMessage(new RemoteMessage(16927));
					state.maxRetries = 0;
					sendReply(new RemoteMessage(18179));
				}
			}
		}
		return bMsgSuccess;
	}
	
	/**
	 * Handles UPnP discovery, joining a Wi-Fi network through a caller-supplied WifiController,
	 * and the Wi-Fi Direct lifecycle. Replies reuse the request id, no lost-link check applies,
	 * and no case here waits on a CGI queue.
	 */
	final boolean handleWifiDirectMessage(Message msg) {
		boolean bMsgSuccess = true;
		RemoteMessage remoteMsg = new RemoteMessage(msg);
		RemoteMessage reply = new RemoteMessage(msg.what);
		
		switch (msg.what) {
		case 16384: {
			upnpManager = new UpnpManager(context);
			reply.putInt("result", 0);
			break;
		}
		// When already searching, the answer is 0 without a new search. Otherwise, when
		// controlPoint exists, searching is set before controlPoint.R() is called and stays true
		// whatever it returns. The reply is 0 when that call returns true, and -1 when it returns
		// false or controlPoint is null.
		case 16385: {
			UpnpManager upnp = upnpManager;
			if (upnp.searching) {
				Logger.log("UpnpManager", "Already searching", 1);
				reply.putInt("result", 0);
				break;
			}
			if (upnp.controlPoint == null) {
				Logger.log("UpnpManager", "StartSearch controlPoint is null!", 0);
			} else {
				upnp.searching = true;
				if (upnp.controlPoint.R()) {
					reply.putInt("result", 0);
					break;
				}
			}
			reply.putInt("result", -1);
			break;
		}
		case 16386: {
			int ret = upnpManager.stopDiscover();
			reply.putInt("result", ret);
			break;
		}
		// The WifiController arrives as an object under NetworkControler. The last argument to
		// createConfiguration is 1 when password is null and 3 otherwise, and the result of
		// connect is the reply.
		case 16387: {
			WifiController netController = (WifiController) remoteMsg.getResult("NetworkControler").getValue();
			String ssid = remoteMsg.getString("ssid");
			String securityKey = remoteMsg.getString("password");
			int ret = netController.connect(securityKey == null
					? netController.createConfiguration(ssid, securityKey, 1)
					: netController.createConfiguration(ssid, securityKey, 3));
			reply.putInt("result", ret);
			break;
		}
		// Initialization: an already initialized service answers with no result field. Otherwise a
		// new WifiP2pService gets a channel whose callbacks run on the main looper, and a
		// broadcast receiver wired to the service's filter and MAC callback is registered.
		case 16388: {
			if (isWifiDirectInitialized()) {
				log("WiFi Direct is already initial", 4);
				break;
			}
			WifiP2pService service = new WifiP2pService(context);
			wifiDirect = service;
			service.channel = service.manager.initialize(service.context, Looper.getMainLooper(), null);
			WifiDirectReceiver receiver = new WifiDirectReceiver(service.manager, service.channel, service);
			service.receiver = receiver;
			receiver.macListener = service.macCallback;
			service.context.registerReceiver(receiver, service.filter);
			// drop the persistent groups remembered by the system
			WifiP2pService p2p = wifiDirect;
			// If WifiP2pManager exposes a public method by that name, it is invoked for network
			// ids 0 to 31 with a null listener, and when no such method is found nothing is
			// deleted. The first exception skips all remaining ids and is only printed.
			try {
				Method[] methods = WifiP2pManager.class.getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().equals("deletePersistentGroup")) {
						for (int netId = 0; netId < 32; netId++) {
							methods[i].invoke(p2p.manager, p2p.channel, netId, null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is set before the MAC is known, so isWifiDirectInitialized is already true
			// during the wait below.
			state.running = true;

			String tempMac;
			// Polls every 30 ms, with no limit, until the service's macAddress is set; the reply
			// then carries it with result 0.
			while (true) {
				tempMac = wifiDirect.macAddress;
				if (tempMac != null) {
					break;
				}
				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			reply.putString("MacAddress", tempMac);
			reply.putInt("result", 0);
			break;
		}
		case 16389: {
			WifiP2pService service = wifiDirect;
			// The group owner intent is set to 15 on the service before connecting to the
			// requested MAC, and the connect result is returned.
			service.groupOwnerIntent = 15;
			int ret = service.connect(remoteMsg.getString("MacAddress"));
			reply.putInt("result", ret);
			break;
		}
		case 16390: {
			WifiP2pService service = wifiDirect;
			// The peer-list callback is attached before discovery is started, and the discovery
			// result is the reply.
			service.deviceListCallback = wifiDirectListener;
			int ret = service.startPeerDiscover();
			reply.putInt("result", ret);
			break;
		}
		case 16391: {
			// Only detaches the peer-list callback and answers 0; this code makes no call to stop
			// discovery.
			wifiDirect.deviceListCallback = null;
			reply.putInt("result", 0);
			break;
		}
		case 16392: {
			// A service that was never initialized, or was already torn down, answers with no
			// result field.
			if (!isWifiDirectInitialized()) {
				log("Wifi Direct is already deinitial", 4);
				break;
			}
			WifiP2pService service = wifiDirect;
			Logger.log("WiFiDirectService", "[DEBUG] disconnect", 3);
			service.actionDone = false;
			service.manager.removeGroup(service.channel, new DisconnectListener(service));
			// Polls every 50 ms, with no limit, until actionDone is set after removeGroup. The
			// receiver is unregistered only after that.
			while (!service.actionDone) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			WifiP2pService current = wifiDirect;
			// After unregistering, the reference in wifiDirect is kept and only running is
			// cleared. This path also replies with no result field.
			current.context.unregisterReceiver(current.receiver);
			state.running = false;
			break;
		}
		default:
			bMsgSuccess = false;
			break;
		}
		
		if (bMsgSuccess) {
			sendReply(reply);
		}
		
		return bMsgSuccess;
	}
	
	/**
	 * Turns a CGI message into a callback message with a different id, copies any payload fields,
	 * and sends it. It returns false and sends nothing for ids it does not map and for frames with
	 * a non-zero result.
	 */
	final boolean buildCgiReply(int what, CgiResponse response) {
		RemoteMessage reply;
		
		switch (what) {
		case 4097: {
			reply = new RemoteMessage(18176);
			// A frame with a non-zero result is dropped without a reply.
			if (response.resultCode != 0) {
				return false;
			}
			FrameMessage frame = response.frame;
			Buffer2 buffer = frame.buffer;
			// The pooled frame data is copied into a new array of buffer.length bytes, the pooled
			// buffer is marked free, and the frame's buffer is replaced by the copy, so the
			// callback holds its own bytes. With length 4 and data present, 4 bytes are copied.
			// With data null, the copy stays 4 zero bytes and nothing is freed. With length 0, the
			// reply is sent with no frame attached.
			int frameSize = buffer.length;
			if (frameSize > 0) {
				byte[] framebuffer = new byte[frameSize];
				if (buffer.getData() != null) {
					System.arraycopy(response.frame.buffer.getData(), 0, framebuffer, 0, frameSize);
					response.frame.buffer.markFree();
				}
				frame.buffer = new Buffer2(framebuffer);
				reply.putResult("LiveViewFrame", new ResultHolder(frame));
			}
			break;
		}
		case 4099: {
			reply = new RemoteMessage(18178);
			if (response.resultCode != 0) {
				return false;
			}
			FrameMessage frame = response.frame;
			Buffer2 buffer = frame.buffer;
			int frameSize = buffer.length;
			if (frameSize > 0) {
				byte[] framebuffer = new byte[frameSize];
				if (buffer.getData() != null) {
					System.arraycopy(response.frame.buffer.getData(), 0, framebuffer, 0, frameSize);
					response.frame.buffer.markFree();
				}
				frame.buffer = new Buffer2(framebuffer);
				// Same copy as in the live view case; response.frame is the same object as frame,
				// so it already holds the copy.
				reply.putResult("PlayVideoFrame", new ResultHolder(response.frame));
			}
			break;
		}
		// The remaining cases only pick the reply id and copy named fields; 8220 and 8225 share
		// 18183.
		case 8198:
			reply = new RemoteMessage(18177);
			reply.putInt("ChunkSize", response.chunkSize);
			break;
		case 8200:
			reply = new RemoteMessage(18185);
			break;
		case 8203:
			reply = new RemoteMessage(18186);
			break;
		case 8218:
			reply = new RemoteMessage(18182);
			reply.putInt("fileSize", response.bundle.getInt("fileSize"));
			reply.putInt("CurrentFilePartialOffset", response.bundle.getInt("CurrentFilePartialOffset"));
			break;
		case 8220:
		case 8225:
			reply = new RemoteMessage(18183);
			break;
		case 8229:
			reply = new RemoteMessage(18188);
			break;
		case 8233:
			reply = new RemoteMessage(18189);
			break;
		case 8236:
			reply = new RemoteMessage(18190);
			break;
		// All ids from 36865 up to 37273 have both 0x9000 bits set, so isCommandCode returns false
		// for them.
		case 36865:
			reply = new RemoteMessage(17948);
			log("CGI_NOTIFY_PLAYVIDEO_ALREADY_END NOTIFY", 2);
			break;
		case 37195:
			reply = new RemoteMessage(17976);
			break;
		case 37273:
			reply = new RemoteMessage(17950);
			break;
		case 37120:
			reply = new RemoteMessage(17920);
			break;
		case 37121:
			reply = new RemoteMessage(17921);
			break;
		case 37122:
			reply = new RemoteMessage(17922);
			break;
		case 37123:
			reply = new RemoteMessage(17923);
			break;
		case 37124:
			reply = new RemoteMessage(17925);
			break;
		case 37125:
			reply = new RemoteMessage(17926);
			reply.putString("RemainNumber", response.text1);
			break;
		case 37126:
			reply = new RemoteMessage(17927);
			break;
		case 37127:
			reply = new RemoteMessage(17928);
			break;
		case 37129:
			reply = new RemoteMessage(17930);
			break;
		case 37130:
			reply = new RemoteMessage(17931);
			break;
		case 37131:
			reply = new RemoteMessage(17932);
			break;
		case 37132:
			reply = new RemoteMessage(17933);
			break;
		case 37133:
			reply = new RemoteMessage(17934);
			break;
		case 37134:
			reply = new RemoteMessage(17935);
			break;
		case 37135:
			reply = new RemoteMessage(17936);
			break;
		case 37136:
			reply = new RemoteMessage(17937);
			break;
		case 37140:
			reply = new RemoteMessage(17938);
			break;
		case 37141:
			reply = new RemoteMessage(17939);
			break;
		case 37142:
			reply = new RemoteMessage(17940);
			break;
		case 37143:
			reply = new RemoteMessage(17941);
			break;
		case 37144:
			reply = new RemoteMessage(17942);
			break;
		case 37145:
			reply = new RemoteMessage(17943);
			break;
		case 37146:
			reply = new RemoteMessage(17944);
			break;
		case 37147:
			reply = new RemoteMessage(17945);
			break;
		case 37148:
			reply = new RemoteMessage(17946);
			break;
		case 37149:
			reply = new RemoteMessage(17947);
			break;
		case 37151:
			reply = new RemoteMessage(17949);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			break;
		case 37152:
			reply = new RemoteMessage(17951);
			reply.putString("target_mode", response.text1);
			reply.putString("liveview_enable", response.text2);
			reply.putString("photo_type", response.bundle.getString("photo_type"));
			reply.putString("video_type", response.bundle.getString("video_type"));
			break;
		case 37153:
			reply = new RemoteMessage(17953);
			break;
		case 37154:
			reply = new RemoteMessage(17954);
			break;
		case 37155:
			reply = new RemoteMessage(17955);
			break;
		case 37156:
			reply = new RemoteMessage(17956);
			break;
		case 37157:
			reply = new RemoteMessage(17952);
			// TotalApNumber is parsed from text1; non-numeric text leaves it out.
			try {
				reply.putInt("TotalApNumber", Integer.parseInt(response.text1));
			} catch (NumberFormatException e) {
				log("NumberFormatException", 1);
			}
			reply.putResult("WifiApList", new ResultHolder(response.apList));
			break;
		case 37158:
			reply = new RemoteMessage(17924);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			break;
		case 37159:
			reply = new RemoteMessage(17957);
			reply.putString("dsc_status", response.text1);
			break;
		case 37161:
			reply = new RemoteMessage(17968);
			reply.putString("connect_status", response.text1);
			break;
		case 37162:
			reply = new RemoteMessage(17958);
			break;
		case 37163:
			reply = new RemoteMessage(17960);
			break;
		case 37164:
			reply = new RemoteMessage(17959);
			break;
		case 37165:
			reply = new RemoteMessage(17961);
			break;
		// Only 37166 and 37170 put a result code into the notification.
		case 37166:
			reply = new RemoteMessage(17962);
			reply.putInt("result", response.resultCode);
			break;
		case 37167:
			reply = new RemoteMessage(17963);
			break;
		case 37168:
			reply = new RemoteMessage(17964);
			break;
		case 37169:
			reply = new RemoteMessage(17965);
			break;
		case 37170:
			reply = new RemoteMessage(17966);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			reply.putInt("result", response.resultCode);
			break;
		case 37171:
			reply = new RemoteMessage(17967);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			break;
		case 37172:
			reply = new RemoteMessage(17969);
			break;
		case 37173:
			reply = new RemoteMessage(17970);
			reply.putString("State", response.text1);
			break;
		case 37174:
			reply = new RemoteMessage(17971);
			reply.putString("StreamType", response.text1);
			reply.putString("State", response.text2);
			break;
		case 37176:
			reply = new RemoteMessage(17972);
			reply.putString("ip_address", response.text1);
			break;
		case 37177:
			reply = new RemoteMessage(17973);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			break;
		case 37178:
			reply = new RemoteMessage(17974);
			reply.putResult("ReceiveFileInfo", new ResultHolder(response.fileInfo));
			break;
		case 37179:
			reply = new RemoteMessage(17977);
			reply.putString("camera_action", response.bundle.getString("camera_action"));
			reply.putString("liveview", response.bundle.getString("liveview"));
			reply.putString("mute", response.bundle.getString("mute"));
			break;
		// Unmapped ids send nothing.
		default:
			return false;
		}
		
		sendReply(reply);
		return true;
	}
	
	/**
	 * Blocks on eventQueue until a message whose id is in lsMsgId is taken. Every message taken
	 * with another id is discarded, not put back, and with no timeout the call returns only when a
	 * matching message arrives.
	 */
	private RemoteMessage waitForBleReply(ArrayList<Integer> lsMsgId) {
		RemoteMessage remoteReply = null;
		while (true) {
			try {
				remoteReply = (RemoteMessage) state.eventQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int msgId = remoteReply.getWhat();
			
			// Example: with lsMsgId holding 257 and 12288, a queued 9 is dropped and a following
			// 12288 is returned.
			for (int index = 0; index < lsMsgId.size(); index++) {
				if (lsMsgId.get(index).intValue() == msgId) {
					return remoteReply;
				}
			}
		}
	}
	
	/**
	 * Same as waitForBleReply but on requestQueue, the queue used by every Wi-Fi case.
	 */
	private RemoteMessage waitForWifiReply(ArrayList<Integer> lsMsgId) {
		RemoteMessage remoteReply = null;
		while (true) {
			try {
				remoteReply = (RemoteMessage) state.requestQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int msgId = remoteReply.getWhat();
			
			for (int index = 0; index < lsMsgId.size(); index++) {
				if (lsMsgId.get(index).intValue() == msgId) {
					return remoteReply;
				}
			}
		}
	}
	
	/**
	 * Start remote and thread for message receive.
	 */
	public void start2() {
		// Builds the shared state first, with two blocking queues of capacity 32, pendingCount at
		// 0 and all link flags cleared, then starts both handler threads. It must run before
		// sendMessage or any is... query, since those dereference state and the handlers.
		MessageQueues queues = new MessageQueues();
		state = queues;
		queues.pendingCount = 0;
		queues.requestQueue = new ArrayBlockingQueue<>(32);
		state.eventQueue = new ArrayBlockingQueue<>(32);
		MessageQueues current = state;
		current.maxRetries = 0;
		current.timeout = 0;
		current.running = false;
		
		remoteThread = new HandlerThread("RemoteControlServer");
		remoteThread.start();
		remoteHandler = createRemoteHandler(remoteThread);
		interruptThread = new HandlerThread("RemoteInterruptServer");
		interruptThread.start();
		interruptHandler = createInterruptHandler(interruptThread);
		
		log("Library Version : 0.29.00", 2);
		
		// These checks only log their outcome; handleBleMainMessage and 16899 repeat the ones they
		// need on each request.
		hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public boolean isBleConnected() {
		// state.timeout is the BLE connected flag: 17408 sets it to 1 only after both connect
		// replies report 0, and the disconnects and the lost-link check set it to 0.
		return state.timeout == 1;
	}
	
	public boolean isWifiConnected() {
		// state.maxRetries is the Wi-Fi connected flag: a successful 16896 sets it to 1, and
		// disconnects, a 17444 wifi_off and the lost-link checks set it back to 0.
		return state.maxRetries == 1;
	}
	
	public boolean isWifiDirectInitialized() {
		// True from the start of 16388's setup, before the MAC is known, until 16392 finishes.
		return state.running;
	}
	
	/**
	 * Send remote control message
	 * @param msg remote control message
	 */
	public void sendMessage(RemoteMessage msg) {
		// Posts with no delay; the message is handled later on its handler's thread, not in the
		// caller.
		sendMessageDelayed(msg, 0L);
	}

	/**
	 * Send remote control delayed message.
	 * @param msg remote control message
	 * @param delay delay in milli seconds
	 */
	public void sendMessageDelayed(RemoteMessage msg, long delay) {
		// Converts the request to an android Message and routes it.
		dispatchMessage(msg.toMessage(), delay);
	}
	
	/**
	 * Dispatch android handler message.
	 * @param rawMsg message to dispatch
	 * @param delay delay in milli seconds
	 */
	public void dispatchMessage(Message rawMsg, long delay) {
		Handler distHandler;
		
		// The two ids that isInterruptMessage accepts go to interruptHandler. Every other id goes
		// to remoteHandler and increments state.pendingCount, which start2 resets to 0. The delay
		// is in milliseconds from now, as Handler.sendMessageDelayed uses it.
		if (isInterruptMessage(rawMsg)) {
			distHandler = interruptHandler;
		} else {
			state.pendingCount++;
			distHandler = remoteHandler;
		}
		distHandler.sendMessageDelayed(rawMsg, delay);
	}

}
