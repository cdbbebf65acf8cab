/*
 * Drives a networked camera over several socket channels by posting numbered Android messages to
 * worker threads, and parses the camera's binary file database. The constructor starts five
 * HandlerThreads with one handler each: command, data, file receive, event and result. Public
 * request and setter methods fill a Bundle, and sometimes a NameValue list in Message.obj, and
 * post it to the command or file-receive handler. Replies and events come back through
 * onResultHandler. The package-private flags below are the state these handlers share with this
 * class. destroy stops the threads in a fixed order, after which every post is logged and dropped.
 */
package app.cgi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.pool.Buffer2;
import app.pool.BufferPool;
import app.Logger;
import net.jalvovia.client.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Nearly every field is package-private so the handler classes in this package can read and flip
 * them. The volatile ones are the flags written on one thread and read on another.
 */
public final class CgiManager {
	/**
	 * Stays -1 until setSocketType is first called, and connect passes it on unchanged. This field
	 * is static, so one value applies to every instance.
	 */
	private static int socketType = -1;
	/**
	 * Static and overwritten by each constructor, so the most recently built manager's Context is
	 * the one held.
	 */
	static Context context;
	
	/**
	 * Set by openFile from available() on the freshly opened stream.
	 */
	int fileSize = 0;
	/**
	 * One 256-byte scratch array reused for every field parseDatabase reads. Each read overwrites
	 * its first bytes, so a value must be decoded before the next read.
	 */
	private byte[] headerBytes;
	byte[] bytes;
	ByteArrayOutputStream byteOutput;
	
	boolean destroying = false;
	private Handler commandHandler = null;
	private HandlerThread commandThread = null;
	/**
	 * These stopped flags are set only by destroy, once the matching thread has ended.
	 */
	boolean commandThreadStopped = false;
	private Handler dataHandler = null;
	private HandlerThread dataThread = null;
	boolean dataThreadStopped = false;
	private Handler fileReceiveHandler = null;
	private HandlerThread fileReceiveThread = null;
	boolean fileReceiveThreadStopped = false;
	Handler eventHandler = null;
	private HandlerThread eventThread = null;
	boolean eventThreadStopped = false;
	Handler onResultHandler = null;
	private HandlerThread onResultThread = null;
	
	/**
	 * Dereferenced without a null check by startReceivers and closeConnection, so it must be set
	 * before either runs. destroy clears it.
	 */
	public CgiSession session = null;
	BufferPool liveViewPool = null;
	BufferPool playVideoPool = null;
	
	int recvCount = 0;
	int requestCount = 0;
	/**
	 * Set by requestDescription and startFirmwareUpdate. When the caller passes zero or less, each
	 * applies its own default.
	 */
	int chunkSize = 0;
	
	public CgiEventListener eventListener;
	public CgiResultListener resultListener;

	boolean sendingFile = false;
	/**
	 * cancelSendingObject sets this at once on the caller's thread, before its command is queued.
	 */
	boolean cancelSending = false;
	
	String pendingMessage = "";
	String pendingPath = "";
	
	boolean connected = false;
	public boolean initialized = false;
	public boolean paused = false;
	
	boolean receivingData = false;

	boolean receivingFile = false;
	boolean uiDestroyed = false;
	public boolean debugMode = false;
	boolean downloading = false;
	boolean pendingStop = false;
	boolean waitingResponse = false;
	boolean cancelled = false;
	boolean busy = false;
	/**
	 * requestBatteryStatus posts code 22 to the file-receive handler only while this is 0.
	 */
	public int batteryLow = 0;
	/**
	 * requestBatteryStatus posts code 22 to the data handler only while this is 0, and
	 * startReceivers resets it to 0 for each new session.
	 */
	public int gpsStatus = 0;
	FileInputStream inputStream;
	
	CgiCallback sessionCallback = new DefaultCgiCallback(this);
	
	/**
	 * The window of file bytes readBytes serves from, holding up to 1 MB read from inputStream.
	 * Null means the next read refills it.
	 */
	private ByteBuffer fileBuffer = null;

	/**
	 * Opened by createFile. It keeps its previous value if opening fails.
	 */
	FileOutputStream outputStream;
	
	/**
	 * Holds one listener at a time: requestFileChunk replaces it, and clearTransferListener
	 * empties it.
	 */
	Buffer2 transferListener;

	int reconnectCount = 0;
	boolean disconnected = false;
	/**
	 * The volatile flags are read across the worker threads, so each write is seen without
	 * locking.
	 */
	volatile boolean liveViewInitialized = false;
	boolean liveViewStarted = false;
	volatile boolean playVideoBusy = false;
	volatile boolean playVideoInitialized = false;
	boolean sendDataCanceled = false;
	public boolean autoDisconnect = false;
	boolean databaseDownloading = false;
	boolean descriptionDownloading = false;
	private String sendFilePath;
	// the file of the next upload
	Object sendDataSource;

	/**
	 * Normalizes to one of three values: 3 and 1 are kept and anything else becomes 0. For
	 * example, 2 and -1 both store 0, so after any call the field is never -1 again.
	 */
	public static void setSocketType(int newSocketType) {
		if (newSocketType == 3) {
			socketType = 3;
		} else if (newSocketType == 1) {
			socketType = 1;
		} else {
			socketType = 0;
		}
	}
	
	/**
	 * All log lines from this class use the tag CGI_Main; level is passed through to Logger.
	 */
	public static void logMessage(String message, int level) {
		Logger.log("CGI_Main", message, level);
	}
	
	public void onConnectFailed() {
		Logger.log("CGI_Main", "Connect False", 3);
		// Only the flag changes here; no socket is touched.
		connected = false;
	}
	
	public void onConnectSuccess() {
		Logger.log("CGI_Main", "Connect Success", 3);
		connected = true;
	}

	// Posts a result or notification to the result listener, on the result thread.
	final void notifyResult(int what, CgiResponse response) {
		if (onResultHandler != null) {
			onResultHandler.sendMessage(onResultHandler.obtainMessage(what, response));
		} else {
			Logger.log("CGI_Main", "CgiOnResultHandler is null, MsgId : " + what, 0);
		}
	}

	// Starts the event and data receive loops of a new session.
	final void startReceivers() {
		// The connected flag is raised before the loops are started.
		onConnectSuccess();
		// Zeroing gpsStatus lets the next requestBatteryStatus post code 22 to the data handler
		// again.
		gpsStatus = 0;
		sendEventMessage(this, 1, new Bundle());
		// A session without a data client gets no code 4097, so only the event loop is started for
		// it.
		if (session.dataClient != null) {
			sendDataMessage(4097, new Bundle());
		}
	}

	// Closes the session's channels that are still open.
	final void closeConnection() {
		// Entries are null when the session never opened that channel, so each one is checked for
		// null and for an open connection before closeSocket is called.
		HttpClient[] clients = {session.commandClient, session.dataClient, session.fileClient, session.eventClient};
		for (HttpClient client : clients) {
			if (client != null && client.isConnected()) {
				client.closeSocket();
			}
		}
	}

	// The camera accepted e_playvideo_start: its frames come on the data channel as 4099.
	final void onPlayVideoStart(Bundle bundle) {
		// Built lazily on the first start and reused by later starts until destroy releases it.
		if (playVideoPool == null) {
			playVideoPool = new BufferPool(8, 524288);
		}
		// Cleared on every start. It is volatile because the data thread reads it.
		playVideoInitialized = false;
	}

	/**
	 * Must run before prepareSendData. new File(null) throws NullPointerException, so calling
	 * prepareSendData first fails.
	 */
	final void setSendFilePath(String path) {
		sendFilePath = path;
	}

	final void prepareSendData() {
		// Only wraps the path; the file is not opened or checked for existence here.
		sendDataSource = new File(sendFilePath);
	}

	// A new transfer starts: what readBytes buffered of an earlier database file is dropped.
	final void resetBuffers() {
		// After this, the next readBytes call refills the window from whatever inputStream is open
		// at that time.
		fileBuffer = null;
	}
	
	/**
	 * A missing file only prints a stack trace, and inputStream then keeps whatever stream it held
	 * before. fileSize is taken from available(), meaning the bytes the new stream reports as
	 * readable without blocking.
	 */
	final void openFile(String filePath) {
		try {
			inputStream = new FileInputStream(filePath);
			fileSize = inputStream.available();
			Logger.log("CGI_Main", "fileSize " + fileSize, 3);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Assumes openFile succeeded at least once. With inputStream still null, close() throws
	 * NullPointerException.
	 */
	final void closeInput() {
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns null after clearing the field.
	 */
	static Buffer2 clearTransferListener(CgiManager manager) {
		manager.transferListener = null;
		return null;
	}
	
	static void deleteFile(String path) {
		// The boolean result of delete() is ignored, so a missing or locked file goes unnoticed.
		new File(path).delete();
	}
	
	// Maps a notify event code sent by the camera to its message id.
	static int parseEventType(String event) {
		if (event.equals("0")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DISCONNECTION", 3);
			return 37120;
		}
		if (event.equals("1")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_POWER_OFF", 3);
			return 37121;
		}
		if (event.equals("2")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SNAP_KEY", 3);
			return 37122;
		}
		if (event.equals("3")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CAPTURE_DONE", 3);
			return 37123;
		}
		if (event.equals("4")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_REC_DONE", 3);
			return 37124;
		}
		if (event.equals("5")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_PIV_DONE", 3);
			return 37125;
		}
		if (event.equals("6")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_LOW_BATTERY", 3);
			return 37126;
		}
		if (event.equals("7")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_MEMORY_FULL", 3);
			return 37127;
		}
		if (event.equals("8")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_MODE_CHANGE", 3);
			return 37128;
		}
		if (event.equals("9")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CHARGE_STOP", 3);
			return 37129;
		}
		if (event.equals("A")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CHARGE_START", 3);
			return 37130;
		}
		if (event.equals("B")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_RESET_DONE", 3);
			return 37131;
		}
		if (event.equals("C")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_FORMAT_DONE", 3);
			return 37132;
		}
		if (event.equals("D")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_RECORDING_START_OK", 3);
			return 37133;
		}
		if (event.equals("E")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_RECORDING_START_FAIL", 3);
			return 37134;
		}
		if (event.equals("F")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DCF_FULL", 3);
			return 37135;
		}
		if (event.equals("10")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_RECORDING_STOP_START", 3);
			return 37136;
		}
		if (event.equals("11")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_LIVE_VIEW_INIT_DONE", 3);
			return 37137;
		}
		if (event.equals("12")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_LIVE_VIEW_DEINIT_DONE", 3);
			return 37138;
		}
		if (event.equals("13")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CHANGE_MODE_DONE", 3);
			return 37139;
		}
		if (event.equals("14")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CAMERA_OVER_HEAT", 3);
			return 37140;
		}
		if (event.equals("15")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CANCEL_RECEIVE_DATA_FROM_APP", 3);
			return 37141;
		}
		if (event.equals("16")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_SEND_FILE_START", 3);
			return 37142;
		}
		if (event.equals("17")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_SEND_FILE_PAUSE", 3);
			return 37143;
		}
		if (event.equals("18")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_SEND_FILE_RESUME", 3);
			return 37144;
		}
		if (event.equals("19")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_SEND_FILE_CNACEL", 3);
			return 37145;
		}
		if (event.equals("1A")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_FLASH_LAMPSHADE_CLOSE", 3);
			return 37146;
		}
		if (event.equals("1B")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_FLASH_LAMPSHADE_OPEN", 3);
			return 37147;
		}
		if (event.equals("1C")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_USB_PLUG_IN", 3);
			return 37148;
		}
		if (event.equals("1D")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_PLAY_VIDEO_INIT_DONE", 3);
			return 37149;
		}
		if (event.equals("1E")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_PLAY_VIDEO_DEINIT_DONE", 3);
			return 37150;
		}
		if (event.equals("1F")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_VIDEO_CUT_AND_MERGE_DONE", 3);
			return 37151;
		}
		if (event.equals("20")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CHANGE_MODE_DONE2", 3);
			return 37152;
		}
		if (event.equals("21")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CONNECT_WIFI_DONE", 3);
			return 37153;
		}
		if (event.equals("22")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SET_PHOTO_SIZE_DONE", 3);
			return 37154;
		}
		if (event.equals("23")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SET_VIDEO_SIZE_DONE", 3);
			return 37155;
		}
		if (event.equals("24")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SET_LIVEVIEW_RESOLUTION_DONE", 3);
			return 37156;
		}
		if (event.equals("25")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SCAN_WIFI_AP_DONE", 3);
			return 37157;
		}
		if (event.equals("26")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_CAPTURE_DONE2", 3);
			return 37158;
		}
		if (event.equals("27")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_STATUS", 3);
			return 37159;
		}
		if (event.equals("28")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_VIDEO_RECORDING_STATUS", 3);
			return 37160;
		}
		if (event.equals("29")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_INFORM_HOST_CONNECTION_STATUS", 3);
			return 37161;
		}
		if (event.equals("2A")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_AP_MODE_ENABLE_DONE", 3);
			return 37162;
		}
		if (event.equals("2B")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_STATION_MODE_ENABLE_DONE", 3);
			return 37163;
		}
		if (event.equals("2C")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_AP_MODE_DISABLE_DONE", 3);
			return 37164;
		}
		if (event.equals("2D")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_STATION_MODE_DISABLE_DONE", 3);
			return 37165;
		}
		if (event.equals("2E")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_REGIST_FAVORITE_AP_DONE", 3);
			return 37166;
		}
		if (event.equals("2F")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_TIMELAPSE_START_DONE", 3);
			return 37167;
		}
		if (event.equals("30")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CAPTURE_START", 3);
			return 37168;
		}
		if (event.equals("31")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_TIMELAPSE_STOP_DONE", 3);
			return 37169;
		}
		if (event.equals("32")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_PIV_DONE2", 3);
			return 37170;
		}
		if (event.equals("33")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_RECORDING_DONE2", 3);
			return 37171;
		}
		if (event.equals("34")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_SET_LDC_DONE", 3);
			return 37172;
		}
		if (event.equals("35")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_EXECUTE_WIFI_DIRECT_DONE", 3);
			return 37173;
		}
		if (event.equals("36")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_EXECUTE_SPECIFIC_LIVEVIEW_DONE", 3);
			return 37174;
		}
		if (event.equals("37")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_STATUS_VIDEO_RECORDING_WITH_LIVEVIEW", 3);
			return 37175;
		}
		if (event.equals("38")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_WFD_CONNECTED_DONE", 3);
			return 37176;
		}
		if (event.equals("39")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_DELETE_FILE_DONE", 3);
			return 37177;
		}
		if (event.equals("3A")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_RECORD_NEW_FILE", 3);
			return 37178;
		}
		if (event.equals("4B")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_CATEGORY_CONFIRM_DONE", 3);
			return 37195;
		}
		if (event.equals("4D")) {
			Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_DSC_STATUS2", 3);
			return 37179;
		}
		if (event.equals("99")) {
			return 37273;
		}
		// Reached only when none of the listed codes matched; matching is case-sensitive, so "1a"
		// lands here.
		Logger.log("CGI_Main", "CGI_NOTIFY_EVENT_UNKNOW! " + event, 1);
		return 37274;
	}
	
	// Creates the folder if needed, recreates the file and opens it for writing.
	static void createFile(CgiManager manager, String folder, String fileName) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(folder + fileName);
		// An existing file is deleted first, so the new download starts from zero bytes rather
		// than overwriting part of an old one.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			manager.outputStream = new FileOutputStream(folder + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts command 16 and returns sendCommand's result: 0 when queued, -1 when no command handler
	 * exists.
	 */
	static int sendCommandType16(CgiManager manager, Bundle bundle) {
		return manager.sendCommand(16, bundle, null);
	}
	
	/**
	 * Always returns false after clearing the flag.
	 */
	static boolean clearSendingFile(CgiManager manager) {
		manager.sendingFile = false;
		return false;
	}
	
	/**
	 * The reply is nested twice: "reply_data" holds a list whose only element is a one-item list
	 * holding the reply. Receivers must unwrap both levels.
	 */
	static void sendReply(CgiManager manager, int what, ReplyData reply) {
		if (manager.onResultHandler != null) {
			Message msg = new Message();
			msg.what = what;
			Bundle bundle = new Bundle();
			ArrayList list = new ArrayList();
			ArrayList replyList = new ArrayList();
			replyList.add(reply);
			list.add(replyList);
			bundle.putParcelableArrayList("reply_data", list);
			msg.setData(bundle);
			manager.onResultHandler.sendMessage(msg);
		} else {
			Logger.log("CGI_Main", "CgiOnResultHandler is null, MsgId : " + what, 0);
		}
	}
	
	/**
	 * Static counterpart of the other post helpers. With no event handler, as after destroy, the
	 * message is logged at level 0 and dropped.
	 */
	static void sendEventMessage(CgiManager manager, int what, Bundle bundle) {
		if (manager.eventHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.setData(bundle);
			manager.eventHandler.sendMessage(msg);
		} else {
			Logger.log("CGI_Main", "CgiEventHandler is null", 0);
		}
	}
	
	/**
	 * Posts code 8204 to the file-receive thread with the path and name under the keys "filePath"
	 * and "fileName".
	 */
	static void requestReceiveFile(CgiManager manager, String filePath, String fileName) {
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		manager.sendFileReceiveMessage(8204, bundle);
	}
	
	/**
	 * Bundle.setData keeps the caller's Bundle, so the caller must not change it after posting.
	 */
	final void sendFileReceiveMessage(int msgType, Bundle arg) {
		if (fileReceiveHandler != null) {
			Message msg = new Message();
			msg.what = msgType;
			msg.setData(arg);
			fileReceiveHandler.sendMessage(msg);
		} else {
			Logger.log("CGI_Main", "CgiFileReceiveHandler is null", 0);
		}
	}

	/**
	 * Same drop-and-log behaviour as the other post helpers when the handler has been cleared.
	 */
	final void sendDataMessage(int msgType, Bundle arg) {
		if (dataHandler != null) {
			Message msg = new Message();
			msg.what = msgType;
			msg.setData(arg);
			dataHandler.sendMessage(msg);
		} else {
			Logger.log("CGI_Main", "CgiDataHandler is null", 0);
		}
	}

	/**
	 * Little-endian: array[0] is the lowest byte. Masking with 0xFFL keeps negative bytes from
	 * sign-extending; for example, {0x01,0x02,0,0} with length 4 gives 0x0201 = 513. Any length
	 * other than 4 or 8 logs and returns 0.
	 */
	private static long bytesToLong(byte[] array, int length) {
		if (length == 4) {
			return (array[0] & 0xFFL) | ((array[1] & 0xFFL) << 8)
					| ((array[2] & 0xFFL) << 16) | ((array[3] & 0xFFL) << 24);
		} else if (length == 8) {
			return (array[0] & 0xFFL) | ((array[1] & 0xFFL) << 8)
					| ((array[2] & 0xFFL) << 16) | ((array[3] & 0xFFL) << 24)
					| ((array[4] & 0xFFL) << 32) | ((array[5] & 0xFFL) << 40)
					| ((array[6] & 0xFFL) << 48) | ((array[7] & 0xFFL) << 56);
		} else {
			Logger.log("CGI_Main", "ByteArrayToLong not handle", 1);
			return 0;
		}
	}

	/**
	 * Little-endian like bytesToLong. Length 2 gives 0 to 65535. Length 4 fills all 32 bits, so a
	 * top byte of 0x80 or more yields a negative int: four 0xFF bytes give -1. Other lengths
	 * return 0.
	 */
	private static int bytesToInt(byte[] array, int length) {
		if (length == 2) {
			return (array[0] & 0xFF) | ((array[1] & 0xFF) << 8);
		} else if (length == 4) {
			return (array[0] & 0xFF) | ((array[1] & 0xFF) << 8)
					| ((array[2] & 0xFF) << 16) | ((array[3] & 0xFF) << 24);
		} else {
			Logger.log("CGI_Main", "ByteArrayToShort not handle", 1);
			return 0;
		}
	}

	/**
	 * Reads two bytes little-endian and narrows to short. {0x00,0x08} gives 0x0800 = 2048, the
	 * version parseDatabase tests for; values above 0x7FFF come out negative.
	 */
	private static short bytesToShort(byte[] array) {
		return (short) ((array[0] & 0xFF) | ((array[1] & 0xFF) << 8));
	}

	// Reads from the open input file through a 1 MB buffer.
	private int readBytes(byte[] bytes, int offset, int length) {
		int readCount = 0;
		// First use after resetBuffers or at start: the window is filled with up to 1 MB before
		// anything is copied.
		if (fileBuffer == null) {
			byte[] temp = new byte[0x100000];
			try {
				if (inputStream != null) {
					readCount = inputStream.read(temp, 0, temp.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileBuffer = ByteBuffer.wrap(temp, 0, readCount);
		}
		int remaining = fileBuffer.remaining();
		// The request runs past the window's end. The leftover bytes are copied to the start of
		// bytes, and the rest is copied after them from a freshly read window. Example: with 3
		// bytes left and 4 asked, 3 land at index 0 to 2, a new window is read, and 1 lands at
		// index 3. Every caller passes offset 0.
		if (length > remaining) {
			if (remaining > 0) {
				fileBuffer.get(bytes, 0, remaining);
				offset = remaining;
				length -= remaining;
			}
			try {
				byte[] temp = new byte[0x100000];
				readCount = inputStream.read(temp, 0, temp.length);
				fileBuffer = ByteBuffer.wrap(temp, 0, readCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A request larger than what the window holds makes ByteBuffer.get throw
		// BufferUnderflowException.
		fileBuffer.get(bytes, offset, length);
		return readCount;
	}

	public void setResultListener(CgiResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Returns sendCommand's status: 0 means only that the message was queued, and -1 means no
	 * command handler exists.
	 */
	public int requestCgiStatus() {
		Bundle arg = new Bundle();
		return sendCommand(2, arg, null);
	}

	public int queryStatus() {
		Bundle arg = new Bundle();
		return sendCommand(258, arg, null);
	}

	/**
	 * The status from sendCommand is discarded here.
	 */
	public void sendCommandType20() {
		sendCommand(20, new Bundle(), null);
	}

	/**
	 * Status queries all use command 6, with "type" naming the item to report.
	 */
	public void requestVersion() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_version");
		sendCommand(6, bundle, null);
	}

	/**
	 * Sends the battery query on every call. The two code-22 posts are gated by batteryLow and
	 * gpsStatus, so they stop once those fields become nonzero.
	 */
	public void requestBatteryStatus() {
		Bundle bundle;
		bundle = new Bundle();
		bundle.putString("type", "s_battery");
		sendCommand(6, bundle, null);
		if(batteryLow == 0) {
			bundle = new Bundle();
			sendFileReceiveMessage(22, bundle);
		}
		if(gpsStatus == 0) {
			bundle = new Bundle();
			sendDataMessage(22, bundle);
		}
	}
	
	public void requestCameraStatus() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s2_camera_status");
		sendCommand(6, bundle, null);
	}

	public void requestBatteryTemperature() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_battry_temperature");
		sendCommand(6, bundle, null);
	}
	
	public void requestRecordingTime() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_current_recording_time");
		sendCommand(6, bundle, null);
	}
	
	public void requestUserInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_user_info");
		sendCommand(6, bundle, null);
	}
	
	public void requestGpsInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_gps_info");
		sendCommand(6, bundle, null);
	}
	
	/**
	 * Command 13 with a fixed "development" value of Android. The other values are sent as the
	 * caller passes them.
	 */
	public void sendClientInfo(String osVersion, String appVersion, String guid, String udid, String cameraValue) {
		Bundle bundle = new Bundle();
		bundle.putString("development", "Android");
		bundle.putString("os_version", osVersion);
		bundle.putString("app_version", appVersion);
		bundle.putString("guid", guid);
		bundle.putString("udid", udid);
		bundle.putString("picocam", cameraValue);
		sendCommand(13, bundle, null);
	}
	
	/**
	 * File-receive requests go to the file-receive thread, not the command thread. They differ
	 * only in code, here 8196, and in the keys present.
	 */
	public void requestFileStorage(String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		sendFileReceiveMessage(8196, bundle);
	}
	
	public void requestStorageUpdate(String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		sendFileReceiveMessage(8209, bundle);
	}
	
	/**
	 * Code 8192 carries the full path of the file to fetch together with the local folder and
	 * type.
	 */
	public void requestOriginalFile(String fileFullPath, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath);
		sendFileReceiveMessage(8192, bundle);
	}
	
	public void requestFileDisplay(String fileFullPath, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath);
		sendFileReceiveMessage(8226, bundle);
	}
	
	/**
	 * The prefix is joined to the path with no separator, so fileFullPath must end with one: "/D/"
	 * + "LRG_" + "a.jpg" gives "/D/LRG_a.jpg". The SM_ and TN_ variants below follow the same rule
	 * with codes 8194 and 8195.
	 */
	public void requestLrgFile(String fileFullPath, String fileName, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath + "LRG_" + fileName);
		sendFileReceiveMessage(8193, bundle);
	}
	
	public void requestSmFile(String fileFullPath, String fileName, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath + "SM_" + fileName);
		sendFileReceiveMessage(8194, bundle);
	}
	
	public void requestTnFile(String fileFullPath, String fileName, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath + "TN_" + fileName);
		sendFileReceiveMessage(8195, bundle);
	}
	
	public void requestFileTransfer(String fileFullPath, String folder, String fileType) {
		Bundle bundle = new Bundle();
		bundle.putString("storage_path", folder);
		bundle.putString("storage_name", fileType);
		bundle.putString("file_fullpath", fileFullPath);
		sendFileReceiveMessage(8233, bundle);
	}
	
	/**
	 * Unlike the other file requests, this one uses command 11 on the command thread.
	 */
	public void requestFileInfo(String fileFullPath) {
		Bundle bundle = new Bundle();
		bundle.putString("file_fullpath", fileFullPath);
		sendCommand(11, bundle, null);
	}
	
	/**
	 * Reads use command 3 with only a "type" key. Setters go through sendListSetting as command 4
	 * with a "value" list.
	 */
	public void requestSetting(String command) {
		Bundle bundle = new Bundle();
		bundle.putString("type", command);
		sendCommand(3, bundle, null);
	}
	
	public void setGpsSetting(String toggle) {
		// Single-value setters pass null as the second value, so sendSettingCommand builds a
		// one-item list.
		sendSettingCommand("cf_gps_setting", toggle, null);
	}

	public void requestGpsSetting() {
		requestSetting("cf_gps_setting");
	}

	public void setSound(String toggle) {
		sendSettingCommand("cf_sound", toggle, null);
	}

	public void requestSound() {
		requestSetting("cf_sound");
	}

	public void requestOledStandbyType() {
		requestSetting("cf_oled_standby_type");
	}

	public void setOledStandbyType(String type) {
		sendSettingCommand("cf_oled_standby_type", type, null);
	}

	public void setAutoPowerOff(String time) {
		sendSettingCommand("cf_auto_power_off", time, null);
	}

	public void requestAutoPowerOff() {
		requestSetting("cf_auto_power_off");
	}

	public void setAppConfirm(String time) {
		sendSettingCommand("cf_app_confirm", time, null);
	}

	public void setAutoBackup(String toggle) {
		sendSettingCommand("cf_auto_backup", toggle, null);
	}

	public void requestRemainNumber() {
		requestSetting("cf_remain_number");
	}

	public void requestRemainTime() {
		requestSetting("cf_remain_time");
	}

	public void requestTotalNumber() {
		requestSetting("cf_total_number");
	}

	public void setVideoResolutionV2(String config) {
		// The write uses the key cf2_video_resolution, while requestVideoResolution reads
		// cf_video_resolution.
		sendSettingCommand("cf2_video_resolution", config, null);
	}

	public void requestVideoResolution() {
		requestSetting("cf_video_resolution");
	}

	public void setLiveRes2(String config) {
		sendSettingCommand("cf2_live_res", config, null);
	}

	public void requestLiveRes() {
		requestSetting("cf2_live_res");
	}

	public void setPhotoResolutionV2(String config) {
		sendSettingCommand("cf2_photo_resolution", config, null);
	}

	public void requestPhotoResolution() {
		requestSetting("cf_photo_resolution");
	}

	public void setCameraProfile(String config) {
		sendSettingCommand("cf_camera_profile", config, null);
	}

	public void setIntervalRecInterval(String interval) {
		sendSettingCommand("cf_interval_rec_interval_time", interval, null);
	}

	public void requestIntervalRecInterval() {
		requestSetting("cf_interval_rec_interval_time");
	}

	public void requestEncryptedToken() {
		requestSetting("cf_encrypted_token");
	}

	public void setDecryptedToken(String token) {
		sendSettingCommand("cf_decrypted_token", token, null);
	}

	/**
	 * The five strings are sent as one list in this fixed order, so the receiver reads them by
	 * position.
	 */
	public void registerFavoriteWifiAp(String ssid, String encryptType,
			String encryptKey, String encryptLength, String password) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(ssid);
		list.add(encryptType);
		list.add(encryptKey);
		list.add(encryptLength);
		list.add(password);
		sendListSetting("cf_regist_favorite_wifi_ap", list);
	}

	/**
	 * Same key as registerFavoriteWifiAp, but sent as command 3 with a single "value" string
	 * instead of a list.
	 */
	public void registerFavoriteWifi(String json) {
		sendSettingValue("cf_regist_favorite_wifi_ap", json);
	}

	public void requestApModeEncryptKey() {
		requestSetting("cf_apmode_encrypt_key");
	}

	public void setApModeEncryptKey(String key) {
		sendSettingCommand("cf_apmode_encrypt_key", key, null);
	}

	public void requestApModeSsid() {
		requestSetting("cf_apmode_ssid");
	}

	public void setApModeSsid(String ssid) {
		sendSettingCommand("cf_apmode_ssid", ssid, null);
	}

	public void setVideoCategoryValue(String json) {
		sendSettingValue("cf_video_category", json);
	}

	/**
	 * Name-value pairs travel in Message.obj through sendListCommand; the bundle then has no
	 * "value" key.
	 */
	public void setVideoCategory(String filename, String category) {
		ArrayList<NameValue> list = new ArrayList<NameValue>();
		list.add(new NameValue("filename", filename));
		list.add(new NameValue("category", category));
		sendListCommand("cf_video_category", list);
	}

	public void requestCyclic() {
		requestSetting("cf_cyclic");
	}

	public void setCyclic(String config) {
		sendSettingCommand("cf_cyclic", config, null);
	}

	public void requestLoopRecordingTime() {
		requestSetting("cf_loop_recording_time");
	}

	public void setLoopRecordingTime(String config) {
		sendSettingCommand("cf_loop_recording_time", config, null);
	}

	public void setDscCustomizeName(String config) {
		sendSettingCommand("cf_dsc_customize_name", config, null);
	}

	public void requestDateStamp() {
		requestSetting("cf_date_stamp");
	}

	public void setDateStamp(String config) {
		sendSettingCommand("cf_date_stamp", config, null);
	}

	public void requestEvb() {
		requestSetting("cf_evb");
	}

	public void setEvb(String config) {
		sendSettingCommand("cf_evb", config, null);
	}

	public void requestBurstShot() {
		requestSetting("cf_burst_shot");
	}

	public void setBurstShot(String config) {
		sendSettingCommand("cf_burst_shot", config, null);
	}

	public void requestBufferingVideo() {
		requestSetting("cf_buffering_video");
	}

	public void requestBufferingVideoStore() {
		requestSetting("cf_buffering_video_store");
	}

	public void setBufferingVideo(String config) {
		sendSettingCommand("cf_buffering_video", config, null);
	}

	public void requestEis() {
		requestSetting("cf_eis");
	}

	public void setEis(String config) {
		sendSettingCommand("cf_eis", config, null);
	}

	public void setVdoDateStamp(String config) {
		sendSettingCommand("cf_vdo_date_stamp", config, null);
	}

	public void requestVdoDateStamp() {
		requestSetting("cf_vdo_date_stamp");
	}

	public void requestZoom() {
		requestSetting("cf_zoom");
	}

	public void setZoom(String config) {
		sendSettingCommand("cf_zoom", config, null);
	}

	public void requestLiveviewEnable() {
		requestSetting("cf_liveview_enable");
	}

	public void setLiveviewEnable(String config) {
		sendSettingCommand("cf_liveview_enable", config, null);
	}

	public void requestNthStreamEnable() {
		requestSetting("cf_nth_stream_enable");
	}

	/**
	 * Keys are sent exactly as written here.
	 */
	public void setNthStreamEnable(String targetStream, String disableSwitch) {
		ArrayList<NameValue> list = new ArrayList<NameValue>();
		list.add(new NameValue("target_steam", targetStream));
		list.add(new NameValue("switch", disableSwitch));
		sendListCommand("cf_nth_stream_enable", list);
	}

	public void requestLdc() {
		requestSetting("cf_ldc");
	}

	public void setLdc(String config) {
		sendSettingCommand("cf_ldc", config, null);
	}

	public void requestTriggerAutoModeStatus() {
		requestSetting("cf_trigger_auto_mode");
	}

	public void setTriggerAutoMode(String mode) {
		sendSettingCommand("cf_trigger_auto_mode", mode, null);
	}

	/**
	 * Six switch entries go first, then six values, always all twelve. A key missing from the
	 * bundle gives a null value, since Bundle.getString returns null for absent keys.
	 */
	public void setTriggerBoxFilter(Bundle bundle) {
		ArrayList<NameValue> list = new ArrayList<NameValue>();
		list.add(new NameValue("LocalName_Switch", bundle.getString("LocalName_Switch")));
		list.add(new NameValue("CompanyID_Switch", bundle.getString("CompanyID_Switch")));
		list.add(new NameValue("NationCode_Switch", bundle.getString("NationCode_Switch")));
		list.add(new NameValue("StateCode_Switch", bundle.getString("StateCode_Switch")));
		list.add(new NameValue("OfficeCode_Switch", bundle.getString("OfficeCode_Switch")));
		list.add(new NameValue("CommandCode_Switch", bundle.getString("CommandCode_Switch")));
		list.add(new NameValue("LocalName", bundle.getString("LocalName")));
		list.add(new NameValue("CompanyID", bundle.getString("CompanyID")));
		list.add(new NameValue("NationCode", bundle.getString("NationCode")));
		list.add(new NameValue("StateCode", bundle.getString("StateCode")));
		list.add(new NameValue("OfficeCode", bundle.getString("OfficeCode")));
		list.add(new NameValue("CommandCode", bundle.getString("CommandCode")));
		sendListCommand("cf_trigger_box_filter", list);
	}

	public void requestTriggerBoxFilter() {
		requestSetting("cf_trigger_box_filter");
	}

	public void setCategoryEnable(String payload) {
		sendSettingCommand("cf_category_enable", payload, null);
	}

	public void requestCategoryEnable() {
		requestSetting("cf_category_enable");
	}

	/**
	 * Events use command 9: "type" is the event name and "value" is a list holding the payload.
	 */
	public void sendCapture(String payload) {
		sendEvent("e_capture", payload);
	}

	public void sendRecCapture(String payload) {
		sendEvent("e_rec_capture", payload);
	}

	public void sendRec(String payload) {
		sendEvent("e_rec", payload);
	}

	public void sendTimeLapse(String payload) {
		sendEvent("e_time_lapse", payload);
	}

	public void sendEvent(String name, String payload) {
		Bundle bundle = new Bundle();
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add(payload);
		bundle.putString("type", name);
		bundle.putStringArrayList("value", valueList);
		sendCommand(9, bundle, null);
	}

	public void sendUtcDatetime(String payload) {
		sendEvent("e_utc_datetime", payload);
	}

	public void sendDatetime(String payload) {
		sendEvent("e_datetime", payload);
	}

	/**
	 * Events without an argument send the fixed payload "0".
	 */
	public void sendInitialize() {
		sendEvent("e_initialize", "0");
	}

	public void sendPowerOff() {
		sendEvent("e_power_off", "0");
	}

	public void sendFormatSd() {
		sendEvent("e_format_sd", "0");
	}

	public void sendFirmwareUpdate() {
		sendEvent("e_fw_update", "0");
	}

	public void sendGpsDataSync() {
		sendEvent("e_gps_data_sync", "0");
	}

	public void sendPlayVideoStop() {
		sendEvent("e_playvideo_stop", "0");
	}

	public void sendPlayVideoResume() {
		sendEvent("e_playvideo_resume", "0");
	}

	public void sendPlayVideoPause() {
		sendEvent("e_playvideo_pause", "0");
	}

	public void sendZoomEvent(String direction) {
		sendEvent("e_zoom", direction);
	}

	public void sendPrebufferSound(String switchValue) {
		sendEvent("e_prebuffer_sound", switchValue);
	}

	public void sendReleaseShutterKey() {
		sendEvent("e_release_sh_key", "0");
	}

	public void sendWifiDisconnection() {
		sendEvent("e_wifi_disconnection", "0");
	}

	/**
	 * Multi-argument form of sendEvent: the caller's list is stored in the bundle as the event's
	 * values.
	 */
	public void sendEventList(String name,
			ArrayList<String> value) {
		Bundle bundle = new Bundle();
		bundle.putString("type", name);
		bundle.putStringArrayList("value", value);
		sendCommand(9, bundle, null);
	}

	public void sendSpecificLiveview(String value1, String value2) {
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add(value1);
		valueList.add(value2);
		sendEventList("e_specific_liveview", valueList);
	}

	/**
	 * Width and height are sent as decimal text, so 1280 becomes "1280", after the file name in
	 * that order.
	 */
	public void startPlayVideo(String filename, int width, int height) {
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add(filename);
		valueList.add(Integer.toString(width));
		valueList.add(Integer.toString(height));
		sendEventList("e_playvideo_start", valueList);
	}

	/**
	 * timeList holds start and end pairs, and an odd last element is dropped. ["0","5","10","15"]
	 * gives count 2 and param "0,5 10,15". With fewer than two elements, param is empty and
	 * substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public void sendVideoCutAndMerge(String filename,
			ArrayList<String> timeList) {
		ArrayList<String> valueList = new ArrayList<String>();
		int count = timeList.size() / 2;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(timeList.get(i * 2)).append(",");
			builder.append(timeList.get((i * 2) + 1)).append(" ");
		}
		String param = builder.toString();
		// Removes the trailing space left after the last pair.
		param = param.substring(0, param.length() - 1);
		valueList.add(filename);
		valueList.add(Integer.toString(count));
		valueList.add(param);
		sendEventList("e_video_cut_and_merge", valueList);
	}

	/**
	 * value2 is added only when non-null, and every caller in this class passes null.
	 */
	private void sendSettingCommand(String name, String value1, String value2) {
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add(value1);
		if (value2 != null) {
			valueList.add(value2);
		}
		sendListSetting(name, valueList);
	}

	/**
	 * Writes one string under "value" using command 3, the same command that plain reads use.
	 */
	public void sendSettingValue(String name, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("type", name);
		bundle.putString("value", value);
		sendCommand(3, bundle, null);
	}

	/**
	 * Command 4 with a string list; the receiver takes the values by position.
	 */
	public void sendListSetting(String name,
			ArrayList<String> value) {
		Bundle bundle = new Bundle();
		bundle.putString("type", name);
		bundle.putStringArrayList("value", value);
		sendCommand(4, bundle, null);
	}

	/**
	 * Also command 4, but the pairs ride in Message.obj and the bundle carries only the key.
	 */
	private void sendListCommand(String name,
			ArrayList<NameValue> value) {
		Bundle bundle = new Bundle();
		bundle.putString("type", name);
		sendCommand(4, bundle, value);
	}

	/**
	 * Mode comes first and Liveview_Enable last. A nested Type entry holding photo_type and
	 * video_type is added between them only when both types are non-null.
	 */
	public void setModeSwitch(String mode, String liveviewResolution, String photoType, String videoType) {
		ArrayList<NameValue> list = new ArrayList<NameValue>();
		list.add(new NameValue("Mode", mode));
		if (photoType != null && videoType != null) {
			ArrayList<NameValue> typeList = new ArrayList<NameValue>();
			typeList.add(new NameValue("photo_type", photoType));
			typeList.add(new NameValue("video_type", videoType));
			list.add(new NameValue("Type", typeList));
		}
		list.add(new NameValue("Liveview_Enable", liveviewResolution));
		sendListCommand("cf2_mode_switch", list);		
	}
		
	/**
	 * Sets the shared chunkSize before queueing command 23; zero or less falls back to 32768.
	 */
	public void requestDescription(String targetFileFullPath, String srcFilePath, String srcFileName, int size) {
		chunkSize = (size > 0 ? size : 32768);
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_description");
		bundle.putString("TargetFileFullPath", targetFileFullPath);
		bundle.putString("filePath", srcFilePath);
		bundle.putString("fileName", srcFileName);
		sendCommand(23, bundle, null);
	}

	/**
	 * Fills the header after reset() and appends one FileInfo per record, reading through
	 * readBytes, so resetBuffers must run before a new file is parsed. Version 2048 uses a 48-byte
	 * header; others use 40. Records are 72 bytes in both layouts, and the footer is 8 or 4 bytes.
	 * The try/finally closes the input even when parsing throws.
	 */
	public void parseDatabase(DatabaseHeader database, String databaseName) {
		database.reset();
		headerBytes = new byte[256];
		openFile(databaseName);
		try {
		readBytes(headerBytes, 0, 2);
		// Little-endian, so the bytes 00 08 give version 2048, which selects the wider field
		// layout.
		database.version = bytesToShort(headerBytes);
		readBytes(headerBytes, 0, 16);
		database.model = new String(headerBytes, 0, 16);
		database.model = database.model.trim();
		if (database.version == 2048) {
			// These two bytes are read and discarded before the 4-byte counts.
			readBytes(headerBytes, 0, 2);
			readBytes(headerBytes, 0, 4);
			database.totalFile = bytesToInt(headerBytes, 4);
			readBytes(headerBytes, 0, 4);
			database.numOfGroup = bytesToInt(headerBytes, 4);
		} else {
			readBytes(headerBytes, 0, 2);
			database.totalFile = bytesToInt(headerBytes, 2);
			readBytes(headerBytes, 0, 2);
			database.numOfGroup = bytesToInt(headerBytes, 2);
		}
		readBytes(headerBytes, 0, 2);
		database.bodySize = bytesToShort(headerBytes);
		if (database.version == 2048) {
			readBytes(headerBytes, 0, 18);
			database.extraInfo = new String(headerBytes, 0, 18);
		} else {
			readBytes(headerBytes, 0, 16);
			database.extraInfo = new String(headerBytes, 0, 16);
		}
		Logger.log("CGI_Main", "bodySize : "
				+ database.bodySize, 3);
		Logger.log("CGI_Main", "version " + database.version + " model "
				+ database.model + " totalFile " + database.totalFile
				+ " numOfGroup " + database.numOfGroup, 3);
		// totalFile comes from the header and alone sets how many records are read; nothing checks
		// it against the file's length.
		for (int i = 0; i < database.totalFile; i++) {
			FileInfo info = new FileInfo();
			if (database.version == 2048) {
				readBytes(headerBytes, 0, 4);
				info.groupIndex = bytesToInt(headerBytes, 4);
				readBytes(headerBytes, 0, 2);
				info.fileNumberInGroup = bytesToShort(headerBytes);
				readBytes(headerBytes, 0, 2);
				info.fileIndexInGroup = bytesToShort(headerBytes);
				readBytes(headerBytes, 0, 32);
				info.fileName = new String(headerBytes, 0, 32);
				info.fileName = info.fileName.trim();
				readBytes(headerBytes, 0, 2);
				info.year = bytesToShort(headerBytes);
				readBytes(headerBytes, 0, 1);
				info.month = headerBytes[0];
				readBytes(headerBytes, 0, 1);
				info.day = headerBytes[0];
				readBytes(headerBytes, 0, 4);
				info.time = bytesToInt(headerBytes, 4);
				readBytes(headerBytes, 0, 4);
				info.timeOffset = bytesToInt(headerBytes, 4);
				readBytes(headerBytes, 0, 2);
				info.width = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 2);
				info.height = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 8);
				info.size = bytesToLong(headerBytes, 8);
				readBytes(headerBytes, 0, 2);
				info.duration = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 1);
				info.fileType = headerBytes[0];
				readBytes(headerBytes, 0, 1);
				info.orientation = headerBytes[0];
				readBytes(headerBytes, 0, 1);
				// Three flag bits in one byte: bit 0 protected, bit 1 a 360 file, bit 2 has
				// stitch. 0x05 sets the first and third.
				info.fileProtected = (headerBytes[0] & 0x01) != 0;
				info.is360File = (headerBytes[0] & 0x02) != 0;
				info.have360Stitch = (headerBytes[0] & 0x04) != 0;
				// The record's last 3 bytes are read and discarded, which keeps the next record
				// aligned at 72 bytes.
				readBytes(headerBytes, 0, 3);
			} else {
				readBytes(headerBytes, 0, 2);
				info.groupIndex = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 2);
				info.fileNumberInGroup = bytesToShort(headerBytes);
				readBytes(headerBytes, 0, 2);
				info.fileIndexInGroup = bytesToShort(headerBytes);
				readBytes(headerBytes, 0, 1);
				info.fileType = headerBytes[0];
				readBytes(headerBytes, 0, 32);
				info.fileName = new String(headerBytes, 0, 32);
				info.fileName = info.fileName.trim();
				readBytes(headerBytes, 0, 9);
				// Nine ASCII characters: digits 0-3 are the year, 4-5 the month and 6-7 the day,
				// and the ninth is unused. Non-digit text throws NumberFormatException, and the
				// finally block still closes the input.
				String temp = new String(headerBytes, 0, 9);
				info.year = Short.parseShort(temp.substring(0, 4));
				info.month = Byte.parseByte(temp.substring(4, 6));
				info.day = Byte.parseByte(temp.substring(6, 8));
				readBytes(headerBytes, 0, 4);
				info.size = bytesToLong(headerBytes, 4);
				readBytes(headerBytes, 0, 1);
				info.orientation = headerBytes[0];
				readBytes(headerBytes, 0, 10);
				temp = new String(headerBytes, 0, 10);
				// hours, minutes, seconds and milliseconds to milliseconds
				info.time = Integer.parseInt(temp.substring(0, 2)) * 60 * 60 * 1000
						+ Integer.parseInt(temp.substring(2, 4)) * 60 * 1000
						+ Integer.parseInt(temp.substring(4, 6)) * 1000
						+ Integer.parseInt(temp.substring(6, 9));
				// Version 1536 treats any nonzero flag byte as protected. Other versions use the
				// same three bits as the 2048 layout.
				if (database.version == 1536) {
					readBytes(headerBytes, 0, 1);
					info.fileProtected = headerBytes[0] != 0;
				} else {
					readBytes(headerBytes, 0, 1);
					Logger.log("CGI_Main",
							"360 byte:" + headerBytes[0], 4);
					info.fileProtected = (headerBytes[0] & 0x01) != 0;
					info.is360File = (headerBytes[0] & 0x02) != 0;
					info.have360Stitch = (headerBytes[0] & 0x04) != 0;
				}
				readBytes(headerBytes, 0, 2);
				info.duration = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 2);
				info.width = bytesToInt(headerBytes, 2);
				readBytes(headerBytes, 0, 2);
				info.height = bytesToInt(headerBytes, 2);
				// The trailing 2 bytes are discarded, keeping this layout's records at 72 bytes.
				readBytes(headerBytes, 0, 2);
			}
			database.files.add(info);
			Logger.log("CGI_Main",
					"groupIndex " + info.groupIndex + " fileNumberInGroup " + info.fileNumberInGroup
							+ " fileIndexInGroup " + info.fileIndexInGroup, 4);
			Logger.log("CGI_Main",
					"fileType " + info.fileType + " fileFullPath " + info.fileName
							+ " fileDate " + info.year + " " + info.month + " "
							+ info.day + " " + info.time, 4);
			Logger.log("CGI_Main",
					"nFileSize " + info.size + " orientation " + info.orientation
							+ " lPreRecordingTimeInMiniSec " + info.timeOffset, 4);
			Logger.log("CGI_Main",
					"bIsFileProtected " + info.fileProtected + " bIs360File " + info.is360File
							+ " bHave360Stitch " + info.have360Stitch, 4);
		}
		// The footer width follows the version: 8 bytes for 2048, otherwise 4, decoded as an int.
		if (database.version == 2048) {
			readBytes(headerBytes, 0, 8);
			database.footer = bytesToLong(headerBytes, 8);
		} else {
			readBytes(headerBytes, 0, 4);
			database.footer = bytesToInt(headerBytes, 4);
		}
		} finally {
			closeInput();
		}
		Logger.log("CGI_Main", "Database parse done", 3);
	}

	/**
	 * Posting is asynchronous, so a return of 0 says only that the message was queued. -1 means
	 * the command handler is null, as after destroy. payload is passed as Message.obj and may be
	 * null.
	 */
	public int sendCommand(int commandType, Bundle bundle, ArrayList<?> payload) {
		int ret = 0;
		if (commandHandler != null) {
			Message msg = new Message();
			msg.what = commandType;
			msg.obj = payload;
			msg.setData(bundle);
			commandHandler.sendMessage(msg);
		} else {
			ret = -1;
			Logger.log("CGI_Main", "CgiCommandHandler is null", 0);
		}
		return ret;
	}
	
	/**
	 * Each HandlerThread is started before getLooper is called, because getLooper returns a looper
	 * only for a started thread. The result thread is created first, and each handler receives
	 * this manager.
	 */
	public CgiManager(Context c) {
		CgiManager.context = c;
		onResultThread = new HandlerThread("CgiOnResultThread");
		onResultThread.start();
		onResultHandler = new ResultHandler(this, onResultThread.getLooper());
		commandThread = new HandlerThread("CgiCommandThread");
		commandThread.start();
		commandHandler = new CgiCommandHandler(this, commandThread.getLooper());
		dataThread = new HandlerThread("CgiDataThread");
		dataThread.start();
		dataHandler = new DataHandler(this, dataThread.getLooper());
		fileReceiveThread = new HandlerThread("CgiFileReceivThread");
		fileReceiveThread.start();
		fileReceiveHandler = new FileTransferHandler(this, fileReceiveThread.getLooper());
		eventThread = new HandlerThread("CgiEventThread");
		eventThread.start();
		eventHandler = new EventHandler(this, eventThread.getLooper());
	}
	
	/**
	 * The four ports are fixed; only the host and timeout come from the caller. socketType is
	 * passed as stored, so it is -1 when setSocketType was never called.
	 */
	public void connect(String hostIp, int timeout) {
		int commandPort = 0;
		int dataPort = 0;
		int eventPort = 0;
		int fileReceivePort = 0;
		commandPort = 10000;
		dataPort = 60152;
		eventPort = 50000;
		fileReceivePort = 15300;
		Bundle arg = new Bundle();
		arg.putString("ip", hostIp);
		arg.putInt("command_port", commandPort);
		arg.putInt("data_port", dataPort);
		arg.putInt("event_port", eventPort);
		arg.putInt("file_receive_port", fileReceivePort);
		arg.putInt("timeout", timeout);
		arg.putInt("socket_Type", socketType);
		sendCommand(1, arg, null);
	}
	
	/**
	 * Sets the shared chunkSize, defaulting to 262144 when zero or less, then queues command 18
	 * with the firmware file's path and name.
	 */
	public void startFirmwareUpdate(String filePath, String fileName, int chunkSize) {
		this.chunkSize = chunkSize > 0 ? chunkSize
				: 262144;
		Bundle bundle = new Bundle();
		bundle.putString("type", "s_fw");
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		sendCommand(18, bundle, null);
	}

	public void cancelSendingObject() {
		cancelSending = true;
		Bundle bundle = new Bundle();
		bundle.putString("type", "cgi_cancelSendingObject");
		sendCommand(12, bundle, null);
	}

	/**
	 * Blocks the caller until each worker ends, polling every 10 ms. Each handler field is nulled
	 * before its thread quits, so later posts are logged and dropped. Looper.quit discards
	 * messages still queued. Command, data, file and event threads stop first, then the session
	 * and pools are released, and the result thread stops last. A second call throws
	 * NullPointerException because the thread fields are already null.
	 */
	public void destroy() {
		destroying = true;

		commandHandler = null;
		commandThread.quit();
		while (commandThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		commandThread = null;
		commandThreadStopped = true;

		dataHandler = null;
		dataThread.quit();
		while (dataThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		dataThread = null;
		dataThreadStopped = true;

		fileReceiveHandler = null;
		fileReceiveThread.quit();
		while (fileReceiveThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		fileReceiveThread = null;
		fileReceiveThreadStopped = true;

		eventHandler = null;
		eventThread.quit();
		while (eventThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		eventThread = null;

		// The session's channels are closed and its pool released only after every worker that
		// could use them has ended.
		if (session != null) {
			closeConnection();
			if(session.bufferPool != null)
				session.bufferPool.release();
			session = null;
		}
		if (liveViewPool != null) {
			liveViewPool.release();
			liveViewPool = null;
		}
		if (playVideoPool != null) {
			playVideoPool.release();
			playVideoPool = null;
		}
	
		Logger.log("CGI_Main", "UI_Destroy", 3);
		eventThreadStopped = true;
		
		onResultHandler = null;
		onResultThread.quit();
		while (onResultThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		onResultThread = null;
	}

	/**
	 * Stores the listener in the shared field before queueing code 8230, so a second request
	 * replaces the first one's listener. length is sent under the key total_size.
	 */
	public void requestFileChunk(String fullPath, long offset,
			int length, Buffer2 listener) {
		transferListener = listener;
		Bundle bundle = new Bundle();
		bundle.putString("file_fullpath", fullPath);
		bundle.putLong("offset", offset);
		bundle.putInt("total_size", length);
		sendFileReceiveMessage(8230, bundle);
	}

}
