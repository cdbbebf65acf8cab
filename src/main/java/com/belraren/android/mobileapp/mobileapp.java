package com.belraren.android.mobileapp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Base64;

import app.cgi.DatabaseHeader;
import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.support.JsonParser;
import app.support.PreferenceUtils;
import app.support.ServerClient;
import app.ui.HostUrls;
import app.ui.PlaybackListAdapter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.net.ssl.SSLHandshakeException;

/**
 * The application: owns the RemoteController that every screen talks to, forwards its messages to
 * the screen that registered last, keeps the state the screens hand over to each other, and reaches
 * the database through the helper threads of this package (each started inside the caller's
 * monitor and waited for).
 */
public class mobileapp extends Application {

	// Folders under getExternalFilesDir(null), made by LoginActivity.
	static final String ROOT_DIR = "BWC";
	static final String LOG_DIR = ROOT_DIR + "/log";
	static final String DATA_DIR = ROOT_DIR + "/data";
	static final String CACHE_DIR = ROOT_DIR + "/cache";
	/** Absolute folders; the camera download folders end with '/'. */
	static String logDirectory, categoryDir, thumbnailDir, databaseDir;

	/** The shared database helper; threads create it when missing, some close and drop it. */
	static SqlDbHelper dbHelper;
	/** The screen that gets the camera's messages (null: dropped). */
	static MessageCallback messageCallback;
	/** The phone's access point: SSID, security and password. */
	static MobileAppInfo connectedWifiAp;
	/** Camera Wi-Fi mode (1 access point, 0 or 2 station) and the station flag (1 station). */
	static int apMode, stationMode;
	/** Link mode: connectedMode once the camera's station mode is on (its host connection reports count then). */
	static int connectionMode;
	static final int connectedMode = 1;
	/** The remember flag last saved. */
	static int lastStatus;

	/** Whether the helper threads may use the database (set by initialize). */
	boolean dbEnabled;

	private RemoteController remoteController;
	private SyncService syncService;
	private ConnectivityManager.NetworkCallback networkCallback;
	private final CameraInfo cameraInfo = new CameraInfo();
	private String currentServer = "", userName = "", listOfUnits = "", token, liveviewStatus = "", muteStatus = "";
	private boolean loggedIn, adminUser, tokenAccepted, wifiConnected, connecting, deviceConnected, deviceReady,
			recording, remoteMode, loadingFileNow, disconnecting, fileListLoaded, preBufferEnabled,
			secondStreamEnabled, liveViewOpen, liveViewBusy, blackBoxEnabled, editingCategory, playbackActive,
			playbackRequested, autoReconnect;
	private int sessionTimeout = 600000, liveviewMode, totalFileNum, playFileCount, jumpPage, code, deviceState,
			categoryMode, categoryFilter, categorySort, cameraListState;
	private long reconnectTimeout;
	private final ArrayList fileList = new ArrayList();
	private PlaybackListAdapter playbackListAdapter;
	private DatabaseHeader databaseHeader = new DatabaseHeader();

	@Override
	public void onCreate() {
		super.onCreate();
		File base = getExternalFilesDir(null);
		logDirectory = new File(base, LOG_DIR).getPath();
		categoryDir = makeDir(new File(base, DATA_DIR + "/category"));
		thumbnailDir = makeDir(new File(base, CACHE_DIR + "/thumbnail"));
		databaseDir = makeDir(new File(base, DATA_DIR + "/database"));
		connectedWifiAp = new MobileAppInfo(this);
		// No camera database yet: its model is empty until one is read.
		databaseHeader.model = "";
		remoteController = new RemoteController(this, new MessageForwardListener(this));
		remoteController.start2();
	}

	private static String makeDir(File dir) {
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/** Starts t inside its monitor (so its notify cannot come first) and waits for it. */
	private static void runAndWait(Thread t) {
		synchronized (t) {
			t.start();
			boolean interrupted = false;
			while (t.isAlive()) {
				try {
					t.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}

	private SqlDbHelper db() {
		if (dbHelper == null)
			dbHelper = new SqlDbHelper(getBaseContext());
		return dbHelper;
	}

	// ---- start, session ----

	/** Opens the database and lets the helper threads use it. */
	public void initialize() {
		db();
		dbEnabled = true;
	}

	public void setSyncService(SyncService service) {
		syncService = service;
	}

	public void stopServices() {
		if (syncService != null)
			syncService.stopPolling();
	}

	/** Called by each helper thread when its database access is over. */
	void finishDatabaseAccess() {
		AppLog.log("Result : database access done");
	}

	public RemoteController getRemoteController() {
		return remoteController;
	}

	/** The screen that gets the camera's messages from now on (null: none). */
	public void setMessageCallback(MessageCallback callback) {
		messageCallback = callback;
	}

	/** Forgets the camera session: token, links, modes and the file list state. */
	public void clearSession() {
		token = null;
		tokenAccepted = false;
		wifiConnected = false;
		deviceConnected = false;
		connecting = false;
		recording = false;
		remoteMode = false;
		loadingFileNow = false;
		fileListLoaded = false;
		connectionMode = 0;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	public void setSessionToken(String value) {
		token = value;
	}

	public String getToken() {
		return token;
	}

	/** Also the period of the server sync that loadUserData starts. */
	public void setSessionTimeout(int ms) {
		sessionTimeout = ms;
	}

	public void setMobileAdLogin(boolean value) {
		adminUser = value;
	}

	/** The administrator account ("mobileAD") sees every camera, not just the assigned ones. */
	public boolean isAdminUser() {
		return adminUser;
	}

	// ---- evidence servers ----

	public ArrayList getServerList() {
		DeviceListLoadThread t = new DeviceListLoadThread(this);
		runAndWait(t);
		return t.deviceList;
	}

	public void saveServerInfo(String title, String url, String description, int state) {
		db().setServerInfo(title, url, description, state);
	}

	public void deleteServer(String title) {
		db().deleteServerInfo(title);
	}

	public void resetServerSelection() {
		db().clearServerSelection();
	}

	/** Makes the server at url the selected and current one. */
	public void selectServer(String url) throws ExecutionException, InterruptedException {
		currentServer = url;
		ArrayList list = getServerList();
		for (int i = 0; i < list.size(); i++) {
			ServerEntry entry = (ServerEntry) list.get(i);
			if (entry.address.equals(url))
				db().setServerInfo(entry.name, entry.address, entry.detail, 1);
		}
	}

	/** The current server's URL ("" before one is selected). */
	public String getCurrentServer() {
		return currentServer;
	}

	/** The URL of the stored server named or addressed id ("" if none). */
	public String getServerUrl(String id) {
		ArrayList list = getServerList();
		for (int i = 0; i < list.size(); i++) {
			ServerEntry entry = (ServerEntry) list.get(i);
			if (entry.name.equals(id) || entry.address.equals(id))
				return entry.address;
		}
		return "";
	}

	/** Fetches the config of the server at url and stores its service URLs. */
	public void applyServerUrl(String url, Context context) {
		checkServer(fetch(url), context);
	}

	/** The config JSON of the server at host ("" without a network or an answer). */
	public String fetch(String host) {
		String s = "";
		if (isWifiReady()) {
			String url = ServerClient.getIrsaConfigUrl(host, 0);
			try {
				s = ServerClient.fetchJson(url);
			} catch (SSLHandshakeException e) {
				s = ServerClient.fetchHttps(ServerClient.getGuestUrl(this), url);
			}
		}
		// A reply may come as a JSON string: strip the quotes and unescape.
		if (s != null && !"".equals(s) && s.charAt(0) == '"')
			s = s.substring(1, s.length() - 1).replace("\\\"", "\"");
		return s;
	}

	/** Stores the ten service URLs of a config reply; false if one is missing. */
	public boolean checkServer(String json, Context context) {
		try {
			JSONObject o = JsonParser.parseObject(json);
			HostUrls urls = new HostUrls();
			urls.unitConfigUrl = o.getString("UnitConfigURL");
			urls.authServiceUrl = o.getString("AuthServiceURL");
			urls.guestUrl = o.getString("GuestURL");
			urls.autoUpdateServiceUrl = o.getString("AutoUpdateServiceURL");
			urls.serverUrl = o.getString("ServerURL");
			urls.carServiceUrl = o.getString("CarServiceURL");
			urls.notificationServiceUrl = o.getString("NotificationServiceURL");
			urls.webSocketServerUrl = o.getString("WebSocketServerURL");
			urls.heartbeatUrl = o.getString("HeartbeatURL");
			urls.loggerServiceUrl = o.getString("LoggerServiceURL");
			db().insertHostUrls(urls);
			PreferenceUtils.putString("AuthServiceURL", urls.authServiceUrl, context);
			PreferenceUtils.putString("CarServiceURL", urls.carServiceUrl, context);
			PreferenceUtils.putString("GuestURL", urls.guestUrl, context);
			PreferenceUtils.putString("UnitConfigURL", urls.unitConfigUrl, context);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the phone has a connected network. */
	public boolean isWifiReady() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Column col of the setting row (1 URL, 2 access point, 3 station). */
	public String getSetting(int col) {
		return db().getSettingInfoString(col);
	}

	public void saveSetting(long id, String url, int ap, int station, String comment) {
		runAndWait(new PlaybackLoadThread(this, id, url, ap, station, comment));
	}

	/** Reads the saved Wi-Fi mode into apMode and stationMode. */
	public void syncSettings() {
		runAndWait(new DeviceProbeThread(this));
	}

	// ---- accounts ----

	public int verifyAccount(String name, String encodedPassword, String userId) {
		return db().verifyAccount(name, encodedPassword, userId);
	}

	public void addAccount(String name, String encodedPassword, String comment, String fullName, String stationName,
			Integer stationId, int userId) {
		db().addAccount(name, encodedPassword, comment, fullName, stationName, stationId, userId);
	}

	public void setLoggedInUser(String name, int sysSerial) {
		userName = name;
		cameraInfo.userName = name;
		// SyncService reads this as the server that the user's cameras are stored under.
		db().setLoginName(currentServer);
		db().addLastAccount(name, sysSerial);
	}

	public String getUserName() {
		return userName;
	}

	/** The user's id (SysSerial) stored with the account name. */
	public int getUserId(String name) {
		DeviceLoadThread t = new DeviceLoadThread(this, name);
		runAndWait(t);
		return t.result;
	}

	/** The id of the last logged-in user. */
	public int getCurrentUserId() throws ExecutionException, InterruptedException {
		DeviceIndexThread t = new DeviceIndexThread(this);
		runAndWait(t);
		return t.index;
	}

	public String getLastUserName() {
		DatabaseLoadThread t = new DatabaseLoadThread(this);
		runAndWait(t);
		return t.result;
	}

	public int getRememberFlag(String name) {
		ConfigLookupThread t = new ConfigLookupThread(this, name);
		runAndWait(t);
		return t.value;
	}

	public String getSavedPassword(String name) throws ExecutionException, InterruptedException {
		FutureTask<String> task = new FutureTask<>(new LazyLookupCallable(this, name));
		new Thread(task).start();
		return task.get();
	}

	/** Saves the remember-password flag of name. */
	public void setCurrentUser(String name, int remember) {
		runAndWait(new StatusSaveThread(this, name, remember));
	}

	public void setListOfUnits(String csv) {
		listOfUnits = csv;
	}

	public String getAssignedCameras() {
		return listOfUnits;
	}

	public void saveUserUnits(Integer userId, String[] unitIds, String serverUrl) {
		db().insertUserAssignedUnits(userId, unitIds, serverUrl);
	}

	/** The ids of the cameras assigned to userId on the server at serverUrl. */
	public ArrayList getCameraIdList(int userId, String serverUrl) {
		MediaLoadThread t = new MediaLoadThread(this, userId, serverUrl);
		runAndWait(t);
		return t.results;
	}

	/** The names of the cameras assigned to userId on the server at serverUrl. */
	public ArrayList getCameraNameList(int userId, String serverUrl) {
		AssignDeviceListTask t = new AssignDeviceListTask(this, userId, serverUrl);
		runAndWait(t);
		return t.devices;
	}

	/** Loads the incidents for the screens and starts the server sync. */
	public void loadUserData(String name) {
		runAndWait(new DatabaseCheckTask(this, name));
		if (syncService != null)
			syncService.startPolling(sessionTimeout);
	}

	/** The incidents (ConfigEntry: count = id, name) that the database holds now. */
	public ArrayList getIncidentData() {
		db().loadIncidents(getUserName());
		return db().getIncidents();
	}

	/** The ids in ascending numeric order. */
	public ArrayList sortIncidentIds(ArrayList ids) {
		ArrayList sorted = new ArrayList(ids);
		Collections.sort(sorted, (a, b) -> Integer.valueOf((String) a).compareTo(Integer.valueOf((String) b)));
		return sorted;
	}

	/** Whether text is a category code (C and a number) rather than a name. */
	public boolean isCategoryData(String text) {
		return text != null && text.matches("[Cc][0-9]+");
	}

	/** The incident name of a category code ("Not Classified" for CN, "CN" if unknown). */
	public String parseCategory(String code) {
		return db().getRealIncidentType(code);
	}

	// ---- camera Wi-Fi settings ----

	/** The camera's Wi-Fi mode: 0 unset, 1 access point, 2 station. */
	public int getWifiMode() {
		PollStatusThread t = new PollStatusThread(this);
		runAndWait(t);
		return t.value;
	}

	public void setWifiMode(int mode) {
		db().setBwcWifiModeInfo(mode);
	}

	public boolean isStationMode() {
		return getWifiMode() == 2;
	}

	/** The camera's access-point password. */
	public String getApPassword() {
		DatabaseCloseThread t = new DatabaseCloseThread(this);
		runAndWait(t);
		return t.text;
	}

	public void setWifiPassword(String password) throws ExecutionException, InterruptedException {
		db().setWifiModePassword(password);
	}

	public boolean isAlphanumeric(String s) {
		return s.matches("[A-Za-z0-9]*");
	}

	// ---- phone Wi-Fi ----

	private WifiManager wifiManager() {
		return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone's access point, with the password stored for it. */
	public MobileAppInfo getWifiApInfo() {
		runAndWait(new WifiInfoThread(this));
		return connectedWifiAp;
	}

	public void prepareWifiHistory() {
		db().clearWifiApSelection();
	}

	public void saveWifiHistory(String ssid, String password, String authentication, int selected) {
		db().setStationModeWifiApInfo(ssid, password, authentication, selected);
	}

	/** Records the access point that the camera joined. */
	public void saveConnectedWifiAp(MobileAppInfo ap) {
		db().addWifiStationRecord(ap.ssid, ap.authentication, ap.password);
	}

	/** The camera's name for a security type, "No Support" for the ones it cannot join. */
	public String getEncryptionType(String authentication) {
		if (authentication == null || authentication.equals("") || authentication.contains("EAP"))
			return "No Support";
		return authentication;
	}

	/** Whether the phone is on a 5 GHz network (the camera joins 2.4 GHz only). */
	public boolean isWrongWifiBand() {
		WifiInfo info = wifiManager().getConnectionInfo();
		return info != null && info.getFrequency() > 4900;
	}

	/** Whether the phone is on the network ssid. */
	public boolean isConnectedTo(String ssid) {
		WifiInfo info = wifiManager().getConnectionInfo();
		return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
	}

	/** Joins the camera's access point and waits up to 20 s for the link. */
	public boolean connectWifiAp(Context context, String ssid, String password) {
		WifiManager wm = wifiManager();
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + ssid + "\"";
		conf.preSharedKey = "\"" + password + "\"";
		int id = wm.addNetwork(conf);
		wm.enableNetwork(id, true);
		wm.reconnect();
		for (int i = 0; i < 40 && !isConnectedTo(ssid); i++)
			SystemClock.sleep(500);
		return isConnectedTo(ssid);
	}

	public void removeWifiNetwork(String ssid) {
		runAndWait(new WifiNetworkRemover(this, ssid));
	}

	/** Binds the process to Wi-Fi while it is available (true) or releases it (false). */
	public void bindNetwork(boolean bind) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (networkCallback != null) {
			cm.unregisterNetworkCallback(networkCallback);
			networkCallback = null;
			cm.bindProcessToNetwork(null);
		}
		if (bind) {
			networkCallback = new MobileNetworkCallback(this);
			cm.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
					networkCallback);
		}
	}

	// ---- camera session ----

	/** RSA-decrypts the camera's token (Base64) with the app's private key. */
	public String decryptToken(String encrypted) {
		try (InputStream in = getAssets().open("token_private_key.der")) {
			ByteArrayOutputStream der = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				der.write(buf, 0, n);
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der.toByteArray()));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			token = new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			AppLog.log("Result : decryptToken failed " + e);
			token = "";
		}
		return token;
	}

	public boolean isTokenAccepted() {
		return tokenAccepted;
	}

	public void setTokenAccepted(boolean value) {
		tokenAccepted = value;
	}

	/** The camera's date and time to set, from the phone's clock. */
	public String getDateTime() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	public CameraInfo getCameraInfo() {
		cameraInfo.bwcWifiMode = getWifiMode() == 2 ? "Station" : "AP";
		return cameraInfo;
	}

	public String getDeviceName() {
		return cameraInfo.cameraName;
	}

	public void setDeviceName(String name) {
		cameraInfo.cameraName = name;
	}

	public String getFirmwareVersion() {
		return cameraInfo.bwcFwVersion;
	}

	public void setFirmwareVersion(String version) {
		cameraInfo.bwcFwVersion = version;
	}

	public void setEis(String value) {
		cameraInfo.eisStatus = value;
	}

	public void setVideoResolution(String value) {
		cameraInfo.extraInfo = value;
	}

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	public void setWifiConnected(boolean value) {
		wifiConnected = value;
	}

	public boolean isConnectingToCamera() {
		return connecting;
	}

	public void setConnectingState(boolean value) {
		connecting = value;
	}

	/** Whether, and for how many ms, a lost camera link is joined again (CameraReconnectListener). */
	public void setAutoReconnect(boolean value) {
		autoReconnect = value;
	}

	public void setReconnectTimeout(long ms) {
		reconnectTimeout = ms;
	}

	public void setDeviceConnected(boolean value) {
		deviceConnected = value;
	}

	public void setDeviceReady(boolean value) {
		deviceReady = value;
	}

	public void setDeviceState(int value) {
		deviceState = value;
	}

	public void setDisconnecting(boolean value) {
		disconnecting = value;
	}

	public void setConnectionMode(int mode) {
		connectionMode = mode;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean value) {
		recording = value;
	}

	public boolean isRemoteMode() {
		return remoteMode;
	}

	public void setRemoteMode(boolean value) {
		remoteMode = value;
	}

	public void setBlackBoxEnabled(boolean value) {
		blackBoxEnabled = value;
	}

	// ---- live view ----

	/** Live view mode as the camera reports it: 1 on, 2 off. */
	public void setLiveviewMode(int mode) {
		liveviewMode = mode;
	}

	public boolean isLiveViewEnabled() {
		return liveviewMode == 1;
	}

	/** The camera's "liveview" status text (e.g. not_audio_only). */
	public String getLiveviewStatus() {
		return liveviewStatus;
	}

	public void setLiveviewStatus(String status) {
		liveviewStatus = status;
	}

	public String getMuteStatus() {
		return muteStatus;
	}

	public void setMuteStatus(String status) {
		muteStatus = status;
	}

	public boolean isPreBufferEnabled() {
		return preBufferEnabled;
	}

	public void setPreBufferEnabled(boolean value) {
		preBufferEnabled = value;
	}

	public boolean isSecondStreamEnabled() {
		return secondStreamEnabled;
	}

	public void setSecondStreamEnabled(boolean value) {
		secondStreamEnabled = value;
	}

	public void setLiveViewOpen(boolean value) {
		liveViewOpen = value;
	}

	public void setLiveViewBusy(boolean value) {
		liveViewBusy = value;
	}

	// ---- the camera's files ----

	/** The camera's clips (FileInfo) that the screens fill from the database. */
	public ArrayList getFileList() {
		return fileList;
	}

	/** Rebuilds the list adapter (and its groups) from the file list. */
	public void buildVideoList() {
		playbackListAdapter = new PlaybackListAdapter(this, fileList);
	}

	public PlaybackListAdapter getPlaybackListAdapter() {
		if (playbackListAdapter == null)
			buildVideoList();
		return playbackListAdapter;
	}

	public DatabaseHeader getDatabaseHeader() {
		return databaseHeader;
	}

	public void setDatabaseHeader(DatabaseHeader header) {
		databaseHeader = header;
	}

	public boolean isFileListLoaded() {
		return fileListLoaded;
	}

	public void setFileListLoaded(boolean value) {
		fileListLoaded = value;
	}

	public int getTotalFileNum() {
		return totalFileNum;
	}

	public void setTotalFileNum(int value) {
		totalFileNum = value;
	}

	/** Photos are left out of the clip lists. */
	public boolean isFileFilterEnabled() {
		return true;
	}

	public boolean isExcludedFile(String name) {
		return name.contains(".JPG");
	}

	/** Files beside the clips (not .MP4), shown only when isSecondaryFileShown. */
	public boolean isSecondaryFile(String name) {
		return !name.toUpperCase().endsWith(".MP4");
	}

	public boolean isSecondaryFileShown() {
		return false;
	}

	/** The group's file paths in name order. */
	public ArrayList orderFileList(ArrayList files) {
		ArrayList ordered = new ArrayList(files);
		Collections.sort(ordered);
		return ordered;
	}

	/**
	 * The path of the last file of a group of count files that starts with path: the number at
	 * the end of the name advanced by count - 1 (e.g. ..\A00100001.MP4, 3 -> ..\A00100003.MP4).
	 */
	public String getGroupFilePath(String path, int count) {
		int dot = path.lastIndexOf('.'), start = dot;
		while (start > 0 && Character.isDigit(path.charAt(start - 1)))
			start--;
		String digits = path.substring(start, dot);
		String next = String.valueOf(Long.parseLong(digits) + count - 1);
		while (next.length() < digits.length())
			next = "0" + next;
		return path.substring(0, start) + next + path.substring(dot);
	}

	public boolean isBusy() {
		return loadingFileNow;
	}

	public void setLoadingFileNow(boolean value) {
		loadingFileNow = value;
	}

	public void setEditingCategory(boolean value) {
		editingCategory = value;
	}

	public int getPlayFileCount() {
		return playFileCount;
	}

	public void setPlayFileCount(int value) {
		playFileCount = value;
	}

	/** The page a screen leaves to (kept for the next screen). */
	public int getJumpPage() {
		return jumpPage;
	}

	public void setJumpPage(int page) {
		jumpPage = page;
	}

	public void setCode(int value) {
		code = value;
	}

	public void setCategoryMode(int value) {
		categoryMode = value;
	}

	public void setCategoryFilter(int value) {
		categoryFilter = value;
	}

	public void setCategorySort(int value) {
		categorySort = value;
	}

	public void setPlaybackActive(boolean value) {
		playbackActive = value;
	}

	public void setPlaybackRequested(boolean value) {
		playbackRequested = value;
	}

	public void restoreCameraListState(int state) {
		cameraListState = state;
	}
}
