/*
 * Drives a camera gallery screen that lists recorded videos grouped by category, by trading
 * numbered request and reply messages with a camera through the application's remote controller.
 * On creation it asks for gallery mode; the mode-change event starts a file-count query, then a
 * database download, after which the app builds the video list and the adapter is given a first
 * page of at most ten entries. For each page three chained loops run in order, each request sent
 * from the reply to the one before: category-name queries, thumbnail downloads, and
 * description-file downloads that are parsed from local storage into category names. handleMessage
 * is the single dispatcher for local UI codes and camera reply codes, and the three progress
 * indices plus the batch flags are the shared state that keeps the loops in step. Wi-Fi set-up,
 * token exchange, battery polling, recording and disconnect flows pass through the same
 * dispatcher.
 */
package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import app.cgi.DatabaseHeader;
import app.cgi.FileInfo;
import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import com.belraren.android.mobileappBWC.R;
import app.support.CustomDialog;
import app.support.ScreenStateReceiver;
import app.ui.PlaybackListAdapter;
import app.ui.PlaybackListener;

/**
 * Keeps all session progress in plain fields because replies arrive one at a time through
 * handleMessage, and each reply's branch reads the indices left by the previous step to choose the
 * next request.
 */
public class CategoryActivity extends AppCompatActivity {
	Button logoutButton;
	ProgressBar progressBar;
	Timer tokenTimer;
	String thumbnailFilePath;
	Timer disconnectTimer;
	BroadcastReceiver screenReceiver;
	int retryCount;
	/**
	 * Set true by the access-point enable, host-connection and access-point join replies; set
	 * false by the access-point disable and station disable events.
	 */
	private boolean apModeEnabled;
	/**
	 * Set true once the background handler has tried to join the camera's access point.
	 */
	private boolean aidRequested;
	mobileapp app;
	Context context;
	private PlaybackListener thumbnailListener;
	ListView fileListView;
	int pendingIndex;
	Intent launchIntent;
	// Row of the clicked group, and the category view settings handed to the app with it.
	int fileCount;
	int categoryMode;
	int categoryFilter;
	int categorySort;
	int deviceState;
	PlaybackListAdapter fileListAdapter;
	/**
	 * Raw list obtained from the app in initAppState; the database reply clears it and refills it
	 * with the FileInfo entries that pass the exclusion filters.
	 */
	ArrayList fileList;
	/**
	 * Taken from the adapter in the database reply and never set before it, so every branch that
	 * indexes it (category, thumbnail and description loops) needs that reply to have arrived
	 * first.
	 */
	VideoFileList longVideoList;
	private CameraInfo cameraInfo;
	TextView logView;
	TextView liveviewText;
	TextView logoutText;
	private TextView bwcNameView;
	private TextView fwVersionView;
	ImageButton logoutIcon;
	ImageButton liveviewButton;
	ImageButton backButton;
	ImageButton batteryIcon;
	Button backTextButton;
	Button liveviewTextButton;
	/**
	 * Result codes read from the "result" field of replies. The value -21 is used both as the
	 * not-allowed answer to Wi-Fi toggles and as the rejected answer to mode switches.
	 */
	private final int errorCodeNotAllowed = -21;
	private final int errorCodeNoFile = -7;
	private final int errorCodeRecording = -6;
	private final int errorCodeStopping = -18;
	private final int pageSize = 10;
	private final int errorCodeRejected = -21;
	private final int networkFailureCode = -22;
	/**
	 * Guards every progress bar visibility change in this class; bindViews hides the bar at start
	 * when it is true.
	 */
	boolean showProgress;
	private boolean wifiDisconnected;
	/**
	 * Last result code read from a reply; most reply branches overwrite it before deciding what to
	 * do next.
	 */
	int resultCode;
	/**
	 * While true, the Wi-Fi disconnect reply is only logged, leaving the fallback timer, the app
	 * flags and navigation untouched.
	 */
	boolean ignoreDisconnect;
	private final int stepLogin = 1;
	private final int stepCameraList = 2;
	private final int stepThree = 3;
	private final int stepFive = 5;
	/**
	 * Destination once the Wi-Fi disconnect reply arrives: 2 opens the camera list, 1 the login
	 * screen, any other value stays here. The socket-disconnect warning is also skipped while it
	 * is 1 or 2.
	 */
	int nextPage;
	/**
	 * Null until registerRemoteListener copies the controller from the app, so sendRemoteCommand
	 * needs that call to have run first.
	 */
	private RemoteController messageSender;
	/**
	 * Number of files in the first thumbnail's group; above one, the 8212 branch asks the app for
	 * a different download path.
	 */
	int groupFileCount;
	/**
	 * Sent as "IP" in every Wi-Fi connect request, and replaced by the address the Wi-Fi
	 * information reply reports.
	 */
	String cameraIp;
	/**
	 * Filled by the SSID reply; shown in the Wi-Fi instructions and passed to removeWifiNetwork
	 * when the Wi-Fi link is dropped.
	 */
	String apSsid;
	/**
	 * Filled by the password reply and shown only inside the instructions dialog.
	 */
	String apPassword;
	int thumbnailRetryCount;
	int thumbnailBatchStart;
	/**
	 * Mirrors the app's file-list-loaded flag: true after the database reply, false again when
	 * leaving for the login or camera list screen.
	 */
	boolean databaseLoaded;
	/**
	 * Once true, a successful Wi-Fi connect no longer starts the token exchange.
	 */
	boolean tokenAccepted;
	boolean isRemoteMode;
	/**
	 * Counts how often the token timeout was scheduled; the check below one limits the 20 s
	 * timeout task to a single schedule per activity instance.
	 */
	int tokenRequestCount;
	String storedCameraId;
	String storedToken;
	/**
	 * Set when a Wi-Fi toggle is answered with -21, so the reply to the following off request
	 * knows to send the on request again.
	 */
	boolean pendingWifiRetry;
	/**
	 * When true, the remote-mode event starts recording; onCreate clears it only on the
	 * loaded-database path.
	 */
	boolean remoteModePending;
	/**
	 * When true, the next gallery-mode event clears it instead of starting the file-count query.
	 */
	boolean galleryModePending;
	/**
	 * Set by the category query loop when its index reaches a multiple of ten, which hands the
	 * loop over to thumbnail downloads.
	 */
	boolean thumbnailBatchDone;
	/**
	 * Set by the thumbnail loop when its index reaches a multiple of ten, which switches the next
	 * request from a thumbnail to a description.
	 */
	boolean descriptionBatchDone;
	/**
	 * Set by the description loop at a multiple of ten; with thumbnails level with descriptions it
	 * stops the loop and clears the app's loading flag.
	 */
	boolean descriptionBatchFull;
	private String batteryLevel;
	DatabaseHeader cameraDatabase;
	/**
	 * Starts at 255 and takes the "result" of every message whose code has the 0x4000 bit set.
	 */
	private int resultFlags;
	/**
	 * Index of the next group whose thumbnail is to be downloaded; also the number at the end of
	 * the local file name thumbnail.thmN.
	 */
	int thumbnailIndex;
	boolean downloadCategoryJson;
	/**
	 * Index of the next group whose category name is to be queried; loadMoreData compares it with
	 * the group count to size the next page.
	 */
	int categoryQueryIndex;
	/**
	 * Index of the group whose description file is being fetched or parsed.
	 */
	int descriptionIndex;
	/**
	 * First the camera's raw file count from the file-count reply, which bounds the database scan;
	 * after the list is built it is replaced by the group count.
	 */
	int totalFileCount;
	/**
	 * Set to the group count after the database reply, to the thumbnail count in 8212 and to the
	 * app's group count in 8214; it gates the 8210 start and the 18183 loop.
	 */
	int longVideoTotal;
	/**
	 * Sent as ap_selection with every wifi_station_on request and reset to "2" on every Wi-Fi
	 * toggle reply.
	 */
	String apSelection;
	private HandlerThread aidThread;
	private Handler aidHandler;
	/**
	 * Which Wi-Fi toggle is in flight: 1 wifi_off, 2 wifi_on, 3 wifi_station_off, 4
	 * wifi_station_on. The 17444 reply reads it to know what it answers.
	 */
	private int wifiStep;
	private final String logTag;
	/**
	 * Bound to the main looper, so messages posted through postUiMessage from any thread are
	 * handled by CategoryHandler on the main thread.
	 */
	private Handler uiHandler;
	/**
	 * Installed as the app's message callback by registerRemoteListener and detached again in
	 * jumpToLogin.
	 */
	private MessageCallback remoteListener;
	private LiveViewLaunchThread jumpToLiveViewThread;
	private CategoryLogoutThread jumpToLoginThread;

	/**
	 * Fields are initialised here rather than at their declarations; both handlers' owners are
	 * built here, so uiHandler can accept posts before onCreate runs.
	 */
	public CategoryActivity() {
		showProgress = true;
		wifiDisconnected = false;
		resultCode = -1;
		ignoreDisconnect = false;
		nextPage = 0;
		messageSender = null;
		groupFileCount = 0;
		// The camera address may be overridden through the camera.ip system property; otherwise a
		// fixed default is used until a Wi-Fi information reply supplies one.
		cameraIp = System.getProperty("camera.ip", "192.168.1.1");
		apSsid = null;
		apPassword = null;
		thumbnailRetryCount = 0;
		thumbnailBatchStart = 0;
		databaseLoaded = false;
		tokenAccepted = false;
		isRemoteMode = false;
		tokenRequestCount = 0;
		storedCameraId = null;
		storedToken = null;
		pendingWifiRetry = false;
		remoteModePending = false;
		galleryModePending = false;
		thumbnailBatchDone = false;
		descriptionBatchDone = false;
		descriptionBatchFull = false;
		batteryLevel = "";
		cameraDatabase = null;
		resultFlags = 255;
		thumbnailIndex = 0;
		downloadCategoryJson = false;
		categoryQueryIndex = 0;
		descriptionIndex = 0;
		totalFileCount = 0;
		longVideoTotal = 0;
		apSelection = "2";
		aidThread = null;
		aidHandler = null;
		wifiStep = 0;
		logTag = "CategoryActivity";
		uiHandler = new CategoryHandler(this, Looper.getMainLooper());
		remoteListener = new CategoryResponseListener(this);
		jumpToLiveViewThread = null;
		jumpToLoginThread = null;
	}
	/**
	 * The icon gets a touch listener plus a click listener, and the text button gets its own click
	 * listener instance of the same disconnect type.
	 */
	private void bindBackButtons() {
		backButton.setOnTouchListener(new CategoryTouchListener2(this));
		backButton.setOnClickListener(new CategoryDisconnectClickListener(this));
		backTextButton.setOnClickListener(new CategoryDisconnectClickListener(this));
	}
	/**
	 * Clears the disconnect flag first, so onResume does not report an old drop, then asks for the
	 * live-view state at once and sends the Wi-Fi disconnect 100 ms later, which orders the status
	 * request ahead of the disconnect request.
	 */
	final void startConnectionCheck() {
		wifiDisconnected = false; sendUiCodeDelayed(8236, 0L);
		sendUiCodeDelayed(8204, 100L);
	}
	/**
	 * Must run before anything goes through postAidMessage, since aidHandler stays null until
	 * here; onDestroy quits this thread's looper.
	 */
	private void startAidThread() {
		 aidThread = new HandlerThread("AidServer");
		 aidThread.start();
		 aidHandler = new CategoryMessageHandler(this,aidThread.getLooper());
	}
	/**
	 * Writes a "CN" placeholder file named after a group's description file, so a later read of it
	 * classifies the group as Not Classified. Returns false for a null or empty name or on any
	 * IOException.
	 */
	private boolean createCategoryFile(String catefilename) {
		File tmpDirectory = new File(mobileapp.categoryDir);
		AppLog.log("CreateCategoryFileonLocal catefilename= " + catefilename);
		if(catefilename == null || catefilename.isEmpty())
			return  false;
		// The result of mkdirs is not checked; if the directory still cannot be made, the
		// FileWriter throws and the method returns false.
		if (!tmpDirectory.isDirectory()) {
			tmpDirectory.mkdirs();
		}
		File tmpFile = new File(tmpDirectory,catefilename);	
		FileWriter fWriter;
		BufferedWriter bWriter;
		try {
			// Opened in append mode, so a file that already exists keeps its content and gets "CN"
			// added at its end.
			fWriter = new FileWriter(tmpFile,true);
			bWriter = new BufferedWriter(fWriter);
			bWriter.write("CN");
			bWriter.flush();
			bWriter.close();
			fWriter.close();
			AppLog.log("CreateCategoryFileonLocal : " + catefilename + " success!");
			return true;
		} catch (IOException e) {
			AppLog.log("CreateCategoryFileonLocal : " + catefilename + " fail!");
			return false;
		}	
	}
	/**
	 * Runs on code 8193 and on every onResume while the Wi-Fi link is up, re-reading the
	 * controller from the app each time.
	 */
	private void registerRemoteListener() {
		messageSender = app.getRemoteController();
		app.setMessageCallback(remoteListener);
	}

	/**
	 * Must run after setContentView, since every lookup resolves against that layout; with
	 * showProgress true the bar starts hidden.
	 */
	private void bindViews() {
		progressBar = (ProgressBar) findViewById(R.id.pbScanDeviceProgress);
		if (showProgress) { progressBar.setVisibility(View.GONE); }
		liveviewButton = (ImageButton) findViewById(R.id.liveview);
		logView = (TextView) findViewById(R.id.CameraListResult);
		backButton = (ImageButton) findViewById(R.id.CameraListback);
		backTextButton = (Button) findViewById(R.id.CameraListback1);
		logoutIcon = (ImageButton) findViewById(R.id.logout);
		liveviewText = (TextView) findViewById(R.id.liveviewtext);
		logoutText = (TextView) findViewById(R.id.logouttext);
		liveviewTextButton = (Button) findViewById(R.id.liveview1);
		logoutButton = (Button) findViewById(R.id.logout1);
		fileListView = (ListView) findViewById(R.id.Categorize_FileList);
		batteryIcon = (ImageButton) findViewById(R.id.Battery_level);
		bwcNameView = (TextView) findViewById(R.id.BWCname);
		fwVersionView = (TextView) findViewById(R.id.FWver);
	}
	private void bindLiveviewButtons() {
		liveviewButton.setOnTouchListener(new CategoryTouchListener(this));
		liveviewButton.setOnClickListener(new CategoryScanClickListener(this));
		liveviewTextButton.setOnClickListener(new LiveViewClickListener(this));
	}
	private void bindLogoutButtons() {
		logoutIcon.setOnTouchListener(new CategoryLogoutTouchListener(this));
		logoutIcon.setOnClickListener(new CategoryClickListener(this));
		logoutButton.setOnClickListener(new CategoryLogoutClickListener(this));
	}
	/**
	 * Reads a description file saved under filePath and returns its category text, recording the
	 * form number and values on longVideoList as a side effect. Plain text is returned trimmed;
	 * JSON with incident ids yields its IncidentNames value.
	 */
	private String readCategoryFile(String filePath,String fileName) {

		File storageRootDir = new File(filePath);
		String readCateInfo = "";
		// The directory is created if absent, so a missing directory ends in the file-not-found
		// branch below rather than in an exception.
		if (!storageRootDir.isDirectory()) {
			storageRootDir.mkdirs();
		}
		File sPlanFile = new File(storageRootDir, fileName);
		// A missing file returns the marker text " file not exists", with its leading space, and
		// writes the path to the log view.
		if (!sPlanFile.exists()) {
			AppLog.writeLog(logView, "Result : " + filePath + fileName + " file not exists");
			return " file not exists";
		}
		String cateJson;
		try {
			FileInputStream fileInputStream = new FileInputStream(sPlanFile);
			// trim drops the newline readStream adds after each line, so a file holding just CN
			// comes back as "CN" and callers can compare it exactly.
			cateJson = readStream(fileInputStream).trim();
			fileInputStream.close();
		}
		catch (FileNotFoundException e) {
			// Any read failure yields "", which callers treat like CN and classify as Not
			// Classified.
			return "";
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		int celnum = 0;
		String celids = "";
		if(cateJson !=null) {
			// content without incident ids is returned as it was read
			readCateInfo = cateJson;
			// Only content mentioning IncidentIds is parsed as JSON; a placeholder such as "CN"
			// passes straight through.
			if((cateJson.contains("IncidentIds"))) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(cateJson);
					readCateInfo = jsonObject.getString("IncidentNames");
					// Any name text containing the letters null is reported as Not Classified.
					if ( (readCateInfo.contains("null")))
						readCateInfo = "Not Classified";
				} catch (Exception e) {
					// A parse failure or a missing IncidentNames key yields "", and clearing
					// jsonObject skips the form lookup below.
					readCateInfo = "";
					jsonObject = null;
				}
				if (jsonObject != null) {
					try {
						// FormId 0 keeps the values empty; for example
						// {"FormId":3,"FormIdValues":"a,b"} gives setFolder(3, "a,b"). A missing
						// key is ignored and leaves the defaults 0 and "".
						celnum = jsonObject.getInt("FormId");
						if (celnum != 0) {
							celids = jsonObject.getString("FormIdValues");
						}
					} catch (Exception e) {
					}
				}
			}
		}
		else
			 readCateInfo = "Not Classified";

		try {
			// setFolder runs for every file read, with 0 and "" for plain text, so getFolderIndex
			// and getFolderPath read right after this call describe the file just read.
			longVideoList.setFolder(celnum, celids);
			return readCateInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Copies the app's session state into fields after app.initialize; onCreate swallows both
	 * checked exceptions, so a failure partway leaves later fields at their constructor values.
	 */
	private void initAppState() throws ExecutionException, InterruptedException {
		app = (mobileapp) getApplication();
		app.initialize();
		fileList = app.getFileList();
		fileListAdapter = app.getPlaybackListAdapter();
		databaseLoaded = app.isFileListLoaded();
		tokenAccepted = app.isTokenAccepted();
		storedCameraId = app.getDeviceName();
		storedToken = app.getToken();
		cameraDatabase = app.getDatabaseHeader();
		totalFileCount = app.getTotalFileNum();
		isRemoteMode = app.isRemoteMode();
		// syncSettings runs before getCameraInfo, and onCreate reads the camera name and firmware
		// text from the cameraInfo fetched here.
		app.syncSettings();
		cameraInfo = app.getCameraInfo();
	}
	/**
	 * Shows the SSID and password in a dialog for a manual join, with wording chosen by
	 * isReconnect. The log line carries only the SSID, and nothing is shown once the activity is
	 * finishing.
	 */
	final void showWifiInstructions(boolean isReconnect) {
		String instruction = !isReconnect ? "Please connect to WIFI AP manually.\nAP:" : "Please re-connect to WIFI AP manually.\nAP:";
		String message = instruction + apSsid + "\nPassword:" + apPassword;
		AppLog.log("Result : " + instruction + apSsid);
		if (!isFinishing()) {
			CategoryBackListener2 onPositiveClick = new CategoryBackListener2(this);
			CategoryModeCallback2 onNegativeClick = new CategoryModeCallback2(this);
			CustomDialog dialog = new CustomDialog(context, "Warning", message, false, 120);
			dialog.setPrimaryButton("Confirm", onPositiveClick);
			dialog.setSecondaryButton("Cancel", onNegativeClick);
			dialog.show();
		}
	}

	/**
	 * Joins the stream's lines with "\n" after each line, including the last, and closes the
	 * reader, which also closes the given stream.
	 */
	public String readStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
			builder.append("\n");
		}
		reader.close();
		return builder.toString();
	}
	/**
	 * Grows the list by one page and resumes whichever loop is behind. With 23 groups and the
	 * category index at 10, 13 remain, so the page count is 10; at index 20 only 3 remain, so it
	 * is 3.
	 */
	public void loadMoreData() {
		AppLog.log("Result : loadMoreData");
		AppLog.log("Result : mLongVideoList.mBackupAggreationNum =" +longVideoList.categoryCount +",iQueryCategoryIndex=" +categoryQueryIndex  +",iNumPerPage=" + 10);
		AppLog.log("Result :(mLongVideoList.mBackupAggreationNum - iQueryCategoryIndex)  =" +(longVideoList.categoryCount - categoryQueryIndex));	
		if((longVideoList.categoryCount - categoryQueryIndex) > 10 ) {
			fileListAdapter.sortFiles(10);
			AppLog.log("Result : loadMoreData 1 ");
		}else {
			AppLog.log("Result : loadMoreData 2 ");
			fileListAdapter.sortFiles(longVideoList.categoryCount - categoryQueryIndex);
		}
		fileListAdapter.refresh();
		// Clearing the three batch flags lets each loop stop again at the next multiple of ten
		// instead of staying switched from the previous page.
		thumbnailBatchDone = false;descriptionBatchDone = false;descriptionBatchFull  = false;
		AppLog.log("Result : iDownlaodTinyFileCount=" +thumbnailIndex +",mLongVideoList.mAllThumbnailFileList.size()= " +longVideoList.thumbnails.size() +",iDownlaodDescFileCount=" +descriptionIndex);
		// When no category path is left past the query index, there is nothing to fetch and only
		// the loading flag is cleared.
		if ((longVideoList.categoryPaths.size()) > categoryQueryIndex) {
			// The category names of the new page are queried first (their chain hands over to
			// thumbnails); then thumbnails resume if they are behind, otherwise descriptions. If all
			// are complete, the method returns without touching the loading flag.
			if (categoryQueryIndex < longVideoList.thumbnails.size()) {
				RemoteMessage request = new RemoteMessage(17239);
				request.putString("filename", (String) longVideoList.thumbnails.get(categoryQueryIndex));
				sendCommand(request);
			}
			else if (thumbnailIndex < longVideoList.thumbnails.size()) {
				if(showProgress) {
					progressBar.setVisibility(View.VISIBLE);
				}
				sendUiCodeDelayed(8246, 0L);
				AppLog.log("Result : setisloadingfileNow4(true)");
			}
			else if (descriptionIndex < longVideoList.thumbnails.size()) {
				RemoteMessage request = new RemoteMessage( 16903);
				String s = longVideoList.getGroupCategoryFile(descriptionIndex);
				String szTargetFilePath =  s.substring(0,
								s.lastIndexOf("\\") + 1);
				String szTargetFileName = s.substring(
						s.lastIndexOf("\\") + 1, s.length());
				request.putString("TargetFilePath", szTargetFilePath);
				request.putString("TargetFileName", szTargetFileName);
				request.putString("StorageFilePath", mobileapp.categoryDir);
				request.putString("StorageFileName", szTargetFileName);
				AppLog.writeLog(logView, "Result : 3:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)="+ szTargetFilePath);
				AppLog.writeLog(logView, "Result : 3:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)="+ szTargetFileName);
				AppLog.writeLog(logView, "Result : 3:StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)="+ mobileapp.categoryDir);
				AppLog.writeLog(logView, "Result : 3:StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)="+ szTargetFileName);
				sendCommand(request);
				AppLog.log("Result : setisloadingfileNow14(true)");
			}
			else {
				return;
			}
			// Reached only after one of the three requests above was sent; the no-op case returned
			// earlier.
			app.setLoadingFileNow(true);
		} else {
			AppLog.log("Result : setisloadingfileNow8(false)");
			app.setLoadingFileNow(false);
		}
	}
	/**
	 * Handles code 40960 only: it tries to join the camera's access point and posts 24576 on
	 * success or 8216 on failure to the UI handler with no delay.
	 */
	public void handleAidMessage(Message msg) {
		AppLog.log("Result : AidMessage: 0x" + Integer.toHexString(msg.what));
		if (msg.what == 40960) {
			aidRequested = true;
			sendUiCodeDelayed((app.connectWifiAp(this, apSsid, apPassword)) ?  24576 : 8216, 0L);
		}
	}
	/**
	 * Drops the loaded file state in the app and here, then opens the camera list and finishes.
	 * screenReceiver must still be registered on entry; nulling it afterwards keeps onDestroy from
	 * unregistering it a second time.
	 */
	public void jumpToCameraList() {
		databaseLoaded = false;
		fileList.clear();
		totalFileCount = 0;
		app.setTokenAccepted(false); tokenAccepted = false;
		wifiDisconnected = false;
		app.setTotalFileNum(totalFileCount); app.setFileListLoaded(databaseLoaded);
		unregisterReceiver(screenReceiver);
		screenReceiver = null;
		Intent intent = new Intent(this, CameraListActivity.class);
		startActivity(intent); finish();
		overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
	}
	/**
	 * Starts the live-view launch thread while holding its monitor, then waits up to two seconds.
	 * Holding the monitor before start means any notify that thread issues on itself can only
	 * happen once this thread is waiting, and wait releases the monitor so it can. An interrupt
	 * just ends the wait.
	 */
	public void jumpToLiveView() {
		this.jumpToLiveViewThread = new LiveViewLaunchThread(this);
		synchronized (this.jumpToLiveViewThread) {
			this.jumpToLiveViewThread.start();
			try {
                AppLog.log("Wait for th_JumpToLiveViewPage 1!");
                this.jumpToLiveViewThread.wait(2000L);
                AppLog.log("Wait for  th_JumpToLiveViewPage 2!");
            }
			catch (InterruptedException ex) {}
		}
	}
	/**
	 * Clears the list and the app's loaded flag, pauses one second, detaches remoteListener before
	 * clearing the session, marks the login screen as destination, then starts the logout thread
	 * and waits up to two seconds as jumpToLiveView does.
	 */
	public void jumpToLogin() {
		databaseLoaded = false;
		if(fileListAdapter != null) {
			fileListAdapter.clearAll();
			fileListAdapter.refresh();
		}
		app.setFileListLoaded(databaseLoaded);
		SystemClock.sleep(1000L);
		app.setMessageCallback(null); app.clearSession();
		nextPage = 1;
		this.jumpToLoginThread = new CategoryLogoutThread(this);
		synchronized (this.jumpToLoginThread) {
			this.jumpToLoginThread.start();
			try {
                AppLog.log("Wait for th_JumpToLoginPage 1!");
                this.jumpToLoginThread.wait(2000L);
                AppLog.log("Wait for  th_JumpToLoginPage 2!");
            } catch (InterruptedException ex) {}
		}
	}
	/**
	 * Three posting routes exist: the Aid methods queue to the background HandlerThread, the
	 * Command methods go to the camera through messageSender, and the Ui methods queue to the
	 * main-thread handler that drives this screen's steps.
	 */
	public void sendCodeDelayed(int what, long delayMillis) {
		// A code-only RemoteMessage carries no payload; toMessage converts it to a platform
		// Message for the handler.
		sendCommandDelayed(new RemoteMessage(what), delayMillis);
	}
	public void sendCommandDelayed(RemoteMessage remoteMessage, long delayMillis) {
		postAidMessage(remoteMessage.toMessage(), delayMillis);
	}
	public void postAidMessage(Message msg, long delayMillis) {
		aidHandler.sendMessageDelayed(msg, delayMillis);
	}
	/**
	 * Same as sendRemoteCommand with no delay; nearly every request in the loops goes out this
	 * way.
	 */
	public void sendCommand(RemoteMessage remoteMessage) {
		sendRemoteCommand(remoteMessage, 0L);
	}
	public void sendRemoteCommand(RemoteMessage remoteMessage, long delayMillis) {
		messageSender.sendMessageDelayed(remoteMessage, delayMillis);
	}
	/**
	 * Local step codes travel as payload-free RemoteMessages, so their branches in handleMessage
	 * work only from the fields.
	 */
	public void sendUiCodeDelayed(int what, long delayMillis) {
		postUiCommand(new RemoteMessage(what), delayMillis);
	}
	public void sendUiCommand(RemoteMessage remoteMessage) {
		postUiCommand(remoteMessage, 0L);
	}
	public void postUiCommand(RemoteMessage remoteMessage, long delayMillis) {
		postUiMessage(remoteMessage.toMessage(), delayMillis);
	}
	public void postUiMessage(Message msg, long delayMillis) {
		uiHandler.sendMessageDelayed(msg, delayMillis);
	}
	/**
	 * Dispatches one message by code. Codes near 8200 plus 12293 are local steps that build and
	 * send a camera request; 16896 to 18188 are camera replies or events that read "result" and
	 * usually choose the next step; 24576 carries the access-point join outcome and 32768 is the
	 * battery poll tick. Each loop branch sends at most one request per reply.
	 */
	public void handleMessage(Message msg) {
		RemoteMessage remoteMessage = new RemoteMessage(msg);
		// Only codes with the 0x4000 bit set update resultFlags: 16896 is 16384 plus 512 and has
		// it, while 8202 is 8192 plus 10 and does not.
		if ((msg.what & 0x4000) != 0x0) {
			resultFlags = remoteMessage.getInt("result");
		}
		switch (msg.what) {
			// Re-attaches the listener and refreshes messageSender from the app.
			case 8193:
                 registerRemoteListener();
                 break;
			// Recording request; the reply branch 16932 shows the camera's refusal reasons.
			case 8200: {
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_START_RECORDING on Category");
                     RemoteMessage request = new RemoteMessage( 16932);
                     sendCommand(request);
                     break;
			}
			// wifiStep 1 marks that the next 17444 reply answers this wifi_off request.
			case 8207: {
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(Wifi off)");
                     RemoteMessage request = new RemoteMessage(17444);
                     request.putString("value","wifi_off");
                     wifiStep = 1;
                     sendCommand(request);
                     break;
			}
			// Connect request with a 20000 ms timeout to the current cameraIp; reply 16896 decides
			// between the token exchange and a retry dialog.
			case 8202: {
                   	 AppLog.writeLog(logView, "Result : MSG_UI_CONNECT_WIFI");
                   	 RemoteMessage request = new RemoteMessage( 16896);
                   	 request.putInt("timeout", 20000);
                   	 request.putString("IP", this.cameraIp);
                   	 sendCommand(request);
                   	 if(showProgress) { progressBar.setVisibility(View.VISIBLE); }
                   	 break;
			}
			// Pauses one second before the wifi_on request; in the retry cycle this request
			// follows the reply to wifi_off.
			case 8203: {
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(Wifi on)");
                     if(showProgress) { progressBar.setVisibility(View.VISIBLE); }
                     SystemClock.sleep(1000L);
                     RemoteMessage request = new RemoteMessage(17444);
                     request.putString("value","wifi_on");
                     wifiStep = 2;
                     sendCommand(request);
                     break;
			}
			// Asks the camera to drop Wi-Fi, marks the app as disconnecting and schedules a daemon
			// timer task after five seconds; the disconnect reply cancels that timer.
			case 8204:
                    sendCommand(new RemoteMessage(16897));
                    app.setDisconnecting(true);
                    this.disconnectTimer = new Timer(true);
                    this.disconnectTimer.schedule(new CategoryRefreshTask(this), 5000L);
                    break;
			// Both codes send wifi_station_on with the current apSelection; 8227 is how the
			// station retry cycle re-enters here after the off step.
			case 8227:
			case 8206: {
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_on)");
                     RemoteMessage request = new RemoteMessage(17444);
                     request.putString("value","wifi_station_on");
                     request.putString("ap_selection",apSelection);
                     this.wifiStep = 4;
                     sendCommand(request);
                     if(showProgress) { progressBar.setVisibility(View.VISIBLE); }
                     break;
			}
			// Starts the category query loop at group 0 when the database reply produced any
			// groups; with none, a closing dialog is shown instead.
			case 8210: {
                      if(this.longVideoTotal >0) {
						 this.categoryQueryIndex = 0;
						 RemoteMessage request = new RemoteMessage( 17239);
						 AppLog.log("Result : 1:mLongVideoList.mAllThumbnailFileList.get(" +this.categoryQueryIndex +")=" +  (String) this.longVideoList.thumbnails.get(categoryQueryIndex));
						 request.putString("filename", ((String)this.longVideoList.thumbnails.get(this.categoryQueryIndex)));
						 sendCommand(request);
					 }else {
						 AppLog.log("Result : Empty video files.");
						 if(!isFinishing()) {
							 CategoryCloseCallback closeListener = new CategoryCloseCallback(this);
							 CustomDialog dialog = new CustomDialog(this, "Warning", "Empty video files.", false, 200);
							 dialog.setPrimaryButton("Confirm", closeListener);
							 dialog.show();
						 }
					 }
					break;
			}
			// Asks for the camera's total file count; reply 17152 then requests the database.
			case 8211: {
                     AppLog.writeLog(logView, "Result : MSG_UI_SYSTEM_GET_FILE_TOTAL_NUM");
                     RemoteMessage request = new RemoteMessage(17152);
                     sendCommand(request);
                     break;
			}
			// Starts the thumbnail loop for the first page, reached from the category loop when
			// its index first reaches ten. It resets thumbnailIndex and sets longVideoTotal to the
			// thumbnail count.
			case 8212: {
                       AppLog.log("Result : MSG_UI_SYSTEM_DOWNLOAD_THUMBNAIL");
					   if(this.longVideoList.thumbnails.size() == 0) {
						    AppLog.writeLog(logView, "Result : NO FILE IN DATABASE! ");
						   break;
					   }

                       this.thumbnailIndex = 0;
                       this.longVideoTotal = this.longVideoList.thumbnails.size();
                       RemoteMessage message = new RemoteMessage( 17028);
                       String fileFullPath = (String) this.longVideoList.thumbnails.get(this.thumbnailIndex);
                       // Only this first request resolves a grouped path through the app; the
                       // later thumbnail requests in 8246, 17239 and 18185 use the listed path as
                       // it is.
                       this.groupFileCount = this.longVideoList.getGroupCount(this.thumbnailIndex);
					   if(this.groupFileCount >1) {
						   AppLog.log("Result : mTotalFileInGroup1=" + this.groupFileCount+",szFullpath1=" + fileFullPath);
						   fileFullPath = this.app.getGroupFilePath(fileFullPath, this.groupFileCount);
					   }
					   AppLog.log("Result : mTotalFileInGroup2=" + this.groupFileCount+",szFullpath2=" + fileFullPath);
                       // Split at the last backslash as in loadMoreData: folder in TargetFilePath,
                       // file name in TargetFileName.
                       message.putString("TargetFilePath", fileFullPath.substring(0, fileFullPath.lastIndexOf("\\") + 1));
                       message.putString("TargetFileName", fileFullPath.substring(fileFullPath.lastIndexOf("\\") + 1, fileFullPath.length()));
                       AppLog.log("Result : 1:TargetFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):" + fileFullPath.substring(fileFullPath.lastIndexOf("\\") + 1, fileFullPath.length()));
                       AppLog.log("Result : 1:StorageFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):thumbnail.thm" + this.thumbnailIndex);
                       // Remembered so the download-done reply can store this local path for the
                       // thumbnail's group.
                       this.thumbnailFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + this.thumbnailIndex;
                       message.putString("StorageFilePath", mobileapp.thumbnailDir);
                       message.putString("StorageFileName", "thumbnail.thm" + this.thumbnailIndex);
                       this.sendCommand(message);
                       AppLog.writeLog(this.logView, "Result : Send : MSG_REMOTE_DOWNLOAD_TINY_FILE" );
                       break;
			}
			// Restarts the description fetch at group 0 and takes the app's group count as the
			// limit that the 18183 branch checks.
			case 8214: {
                      this.descriptionIndex = 0;
                      this.longVideoTotal = this.longVideoList.groupCount;
                      AppLog.writeLog(this.logView, "Result : MSG_UI_SYSTEM_GET_VIDEO_DESCRIPTION iLongVideoTotalNum=" + this.longVideoTotal);
                      final RemoteMessage descMessage = new RemoteMessage( 16903);
                      final String descFullPath = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
                      final String szTargetFilePath = descFullPath.substring(0, descFullPath.lastIndexOf("\\") + 1);
                      final String szTargetFileName = descFullPath.substring(descFullPath.lastIndexOf("\\") + 1, descFullPath.length());
                      descMessage.putString("TargetFilePath", szTargetFilePath);
                      descMessage.putString("TargetFileName", szTargetFileName);
                      descMessage.putString("StorageFilePath", mobileapp.categoryDir);
                      descMessage.putString("StorageFileName", szTargetFileName);
                      AppLog.writeLog(this.logView, "Result : 1:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFilePath);
                      AppLog.writeLog(this.logView, "Result : 1:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFileName);
                      AppLog.writeLog(this.logView, "Result : 1:StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + mobileapp.categoryDir);
                      AppLog.writeLog(this.logView, "Result : 1:StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFileName);
                      this.sendCommand(descMessage);
                      break;
			}
			// Requests the full-path description file for descriptionIndex, saved under the same
			// name in the category directory.
			case 8215: {
                      final String fileOwn = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
                      final String szDownloadName = fileOwn.substring(fileOwn.lastIndexOf("\\") + 1, fileOwn.length());
                      RemoteMessage message = new RemoteMessage( 17036);
                      message.putString("TargetFileFullPath",  fileOwn);
                      message.putString("FilePath", mobileapp.categoryDir);
                      message.putString("FileName", szDownloadName);
                      sendCommand(message);
                      break;
			}
			// Access-point join failed: hide progress and offer a retry, with No doing nothing.
			case 8216:
                       AppLog.writeLog(logView, "Result : MSG_UI_ENABLE_WIFI_AP_FAIL");
                       if(showProgress) { progressBar.setVisibility(View.INVISIBLE); }
                       if(!isFinishing()) {
                       		CategoryCallback callback = new CategoryCallback(this);
                       		CustomDialog dialog = new CustomDialog(this, "Warning", "Setup WIFI AP timeout! Try again?", false, 120);
                       		dialog.setPrimaryButton("Yes", callback);
                       		dialog.setSecondaryButton("No", null);
                       		dialog.show();
                       }
                      break;
			// Requests the encrypted token after 500 ms. The 20 s timeout task is scheduled only
			// on the first pass, and the token reply cancels it.
			case 8224:
                       AppLog.writeLog(logView, "Result : send MSG_REMOTE_GET_ENCRYPTED_TOKEN");
                       sendRemoteCommand(new RemoteMessage(17237), 500L);
                       if (this.tokenRequestCount < 1) {
                    	   this.tokenTimer = new Timer(true);
                    	   this.tokenTimer.schedule(new CategoryTimeoutTask(this), 20000L);
                    	   this.tokenRequestCount++;
                       }
                       break;
			// Only hides the progress bar.
			case 8225:
                       if(showProgress) { progressBar.setVisibility(View.INVISIBLE); }
                       break;
			// wifiStep 3 marks that the next 17444 reply answers this wifi_station_off request.
			case 8226: {
	                     AppLog.writeLog (logView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_off)");
	                     RemoteMessage request = new RemoteMessage (17444);
	                     request.putString("value","wifi_station_off");
	                     wifiStep = 3;
	                     sendCommand(request);
	                     break;
			}
			case 8229: {
                       RemoteMessage request = new RemoteMessage( 17030);
                       sendCommand(request); 
                       break;
			}
			// Firmware version request; the reply stores the value in the app.
			case 8231: {
                     	AppLog.writeLog (logView, "Result : MSG_UI_WIFI_GET_FW_VERSION ");
                       	RemoteMessage request = new RemoteMessage (16995);
                       	sendRemoteCommand(request, 0L);
                       	break;
			}
			// Gallery mode with live view off. The mode-change event 17951 drives what follows,
			// not the direct 17156 reply, which only reports -21 and -22.
			case 8233: {
                     AppLog.writeLog(logView, "Category : MSG_UI_SWITCH_GALLERY_MODE ");
                     RemoteMessage request = new RemoteMessage(17156);
                     request.putString("Mode", "gallery");
                     request.putString("Liveview_Enable", "off"); 
                     sendCommand(request);
                     break;
			}
			// Remote mode with single photos and normal video; the 17951 event starts recording if
			// remoteModePending is set.
			case 8234: {
					AppLog.writeLog(logView, "Result:MSG_UI_SWITCH_REMOTE_MODE on Category ");
					RemoteMessage request = new RemoteMessage( 17156);
					request.putString("Mode", "remote");
					request.putString("Liveview_Enable", "on");
					request.putString("photo_type", "photo_single");
					request.putString("video_type", "video_normal");
					sendCommand(request);
					break;
			}
			case 8235: {
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_STOP_RECORDING on Category");
                     RemoteMessage request = new RemoteMessage( 16933);
                     sendCommand(request);
                     break;
			}
			// Live-view status request; reply 17241 records the mode and may send 8238.
			case 8236: {
                        AppLog.writeLog(logView, "category:MSG_UI_GET_LIVEVIEW_STATUS ");
                        RemoteMessage request = new RemoteMessage( 17241);
                        sendCommand(request);
                        break;
			}
			// 8237 sets the live-view value "2" and 8238 sets "1"; reply 17240 only reports
			// failures.
			case 8237: {
                        AppLog.writeLog(logView, "category:MSG_REMOTE_SET_LIVEVIEW_ENABLE on");
                        RemoteMessage request = new RemoteMessage( 17240);
                        request.putString("value", "2");
                        sendCommand(request);
                        break;
			}
			case 8238: {
                          AppLog.writeLog(logView, "category:MSG_REMOTE_SET_LIVEVIEW_ENABLE off");
                          RemoteMessage request = new RemoteMessage( 17240);
                          request.putString("value", "1");
                          sendCommand(request);
                          break;
			}
			// Resumes thumbnail downloads at thumbnailIndex; when every thumbnail is done nothing
			// is sent and the loop stays idle.
			case 8246: {
                         AppLog.log("Result : MSG_UI_DOWNLOAD_TINY_FILE");
   					    AppLog.log("Result : iDownlaodTinyFileCount=" +thumbnailIndex );
                       if (this.thumbnailIndex < this.longVideoList.thumbnails.size()) {
                             RemoteMessage request = new RemoteMessage( 17028);
							 String fileFullPath = (String) this.longVideoList.thumbnails.get(this.thumbnailIndex);
                             request.putString("TargetFilePath", fileFullPath.substring(0, fileFullPath.lastIndexOf("\\") + 1));
                             request.putString("TargetFileName", fileFullPath.substring(fileFullPath.lastIndexOf("\\") + 1, fileFullPath.length()));
                             AppLog.log("Result : 5:TargetFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):" +fileFullPath.substring(fileFullPath.lastIndexOf("\\") + 1, fileFullPath.length()));
                             AppLog.log("Result : 5:StorageFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):thumbnail.thm" +thumbnailIndex);
                             this.thumbnailFilePath = mobileapp.thumbnailDir+ ("thumbnail.thm" + String.valueOf(this.thumbnailIndex));
                             request.putString("StorageFilePath", mobileapp.thumbnailDir);
                             request.putString("StorageFileName", ("thumbnail.thm" + String.valueOf(this.thumbnailIndex)));
                             sendCommand(request);
                         }
                         break;
			}
			case 12293: {
	                     AppLog.writeLog (logView, "Result : MSG_REMOTE_BLE_DISCONNECT");
	                     RemoteMessage request = new RemoteMessage (17409);
	                     sendCommand(request);
	                     break;
			}
			// Wi-Fi connect reply. Success marks the app connected and starts the token exchange
			// one second later unless a token was already accepted.
			case 16896:
                     this.resultCode = remoteMessage.getInt("result");
                     AppLog.writeLog(logView, "Result : MSG_REMOTE_CONNECT_WIFI " +resultCode);
                     if(resultCode == 0) {
                    	 this.app.setWifiConnected(true);
                    	 if(!tokenAccepted) {
                    		 sendUiCodeDelayed(8224, 1000L);
                    	 }
                    	 retryCount = 0;
                     }else {
                    	 if(showProgress) { progressBar.setVisibility(View.INVISIBLE); }
                    	 //retry
                    	 AppLog.log("Result : Enable WIFI connection fail! Try again?");
                    	 if(!isFinishing()) {
                    		 CategoryReloadListener confirmListener = new CategoryReloadListener(this);
                    		 CategoryListener cancelListener = new CategoryListener(this);
                    		 CustomDialog dialog = new CustomDialog(this, "Warning", "Enable WIFI connection fail! Try again?", false, 120);
                    		 dialog.setPrimaryButton("Yes", confirmListener);
                    		 dialog.setSecondaryButton("No", cancelListener);
                    		 dialog.show();
                    	 }
                     }
                     break;
			// Unless ignoreDisconnect is set, cancels the fallback timer first so its task cannot
			// fire after the reply, clears the app's disconnecting, loading and connected flags,
			// forgets the saved network for apSsid, then leaves for the screen nextPage names.
			case 16897:
			         this.resultCode = remoteMessage.getInt("result");
					 AppLog.writeLog(logView, "Result :Category MSG_REMOTE_DISCONNECT_WIFI " +resultCode);
                     if (!this.ignoreDisconnect) {
                    	 if(this.disconnectTimer != null){
                    		 this.disconnectTimer.cancel();
                    	 }
                    	 resultCode = remoteMessage.getInt("result");
                         AppLog.writeLog(logView, "Result : MSG_REMOTE_DISCONNECT_WIFI "+resultCode);
                         this.app.setDisconnecting(false);
                         if(showProgress) { progressBar.setVisibility(View.INVISIBLE); }
                         AppLog.log("Result : setisloadingfileNow2(false)");
                         app.setLoadingFileNow(false);
                         app.removeWifiNetwork(this.apSsid);
                         app.setWifiConnected(false);
                         if (nextPage == 2) {
                        	 AppLog.writeLog(logView, "Result : category jump to camera list page ");
                            this.jumpToCameraList();
                         }
                    	 else if (nextPage == 1) {
                        	    AppLog.writeLog(logView, "Result : category jump to login page ");
                               this.jumpToLogin();
                         }
                    }
                     break;
			// Database reply: stores the header, resets all three loop indices and batch flags,
			// empties the adapter, refills fileList from the database, has the app build the video
			// list and starts the category loop.
			case 16900: {
	                     AppLog.writeLog (logView, "Result : GET_DATABASE_DONE " +resultCode);
	                     databaseLoaded = true;
	                     cameraDatabase = (DatabaseHeader)remoteMessage.getResult("ReplyDatabase").getValue();
	                     fileList.clear();
	                     thumbnailBatchDone = false; descriptionBatchDone = false; descriptionBatchFull = false;
	                     categoryQueryIndex = 0; descriptionIndex = 0; thumbnailIndex = 0;
	                     if( fileListAdapter != null ) {
	 						fileListAdapter.clearAll();
	 						fileListAdapter.refresh();
	 					}
	                     // Scans positions 0 to totalFileCount - 1 of the database files, using
	                     // the count from the file-count reply; an empty file list makes every
	                     // position skip.
	                     for (int fileIndex = 0; fileIndex < totalFileCount; ++fileIndex) {
	                    	 // With secondary files shown, only excluded names are dropped;
	                    	 // otherwise a name is dropped when it is excluded or isSecondaryFile
	                    	 // reports it.
	                    	 if(app.isSecondaryFileShown() == true) {
								 if (cameraDatabase.files.size() <= 0) {
									 continue;
								 }
								 AppLog.log("psfileList1:" + ((FileInfo) cameraDatabase.files.get(fileIndex)).fileName);
								 if (app.isExcludedFile(((FileInfo) cameraDatabase.files.get(fileIndex)).fileName)) {
									 continue;
								 }
							 }else {
								 if (cameraDatabase.files.size() <= 0) {
									 continue;
								 }
								 AppLog.log("psfileList1:" + ((FileInfo) cameraDatabase.files.get(fileIndex)).fileName);
								 if (app.isExcludedFile(((FileInfo) cameraDatabase.files.get(fileIndex)).fileName)
										 || app.isSecondaryFile(((FileInfo) cameraDatabase.files.get(fileIndex)).fileName)) {
									 continue;
								 }
							 }
	                         fileList.add((FileInfo) cameraDatabase.files.get(fileIndex));
	                     }
	                     SystemClock.sleep(2000L);
	                     // The adapter is fetched again after buildVideoList, and totalFileCount
	                     // switches from files to groups here, so later page arithmetic counts
	                     // groups.
	                     app.buildVideoList();
	                     this.fileListAdapter = this.app.getPlaybackListAdapter();
	                     this.longVideoList = this.fileListAdapter.getFileList();
	                     this.longVideoList.clearGroups();
	                     this.totalFileCount = this.longVideoList.categoryCount;	
	                     // First page size: 7 groups gives sortFiles(7), while 23 gives
	                     // sortFiles(10).
	                     if( this.totalFileCount < 10 ) {
	                    	 this.fileListAdapter.sortFiles(this.totalFileCount);
	                     }else {
	                     	this.fileListAdapter.sortFiles(10);
	                     }
	                     fileListAdapter.refresh();
	                     final int iQueryCategoryIndex1 = this.longVideoList.categoryCount;
	                     // Scroll and item-click listeners are installed only here, so they exist
	                     // only once a database reply has arrived.
	                     fileListView.setAdapter(fileListAdapter);
	                     fileListAdapter.setInflater(this);
	                     fileListAdapter.setCheckable(true);
	          			 fileListAdapter.setListener(thumbnailListener);
	          			 fileListAdapter.refresh();
	          			 fileListView.setOnScrollListener(new CategoryScrollListener(this));
	          			 fileListView.setOnItemClickListener(new CategoryItemClickListener(this));

	                     // longVideoTotal must be positive for 8210 to start the category loop, so
	                     // a list with no groups ends in the empty-files dialog.
	                     this.longVideoTotal = this.longVideoList.categoryCount;
	                     categoryQueryIndex = 0;
	                     sendUiCodeDelayed(8210, 0L);
	                     break;
			}
			// Description reply. Only result -7 is acted on here; any other result is logged, and
			// the parsing of a fetched file happens in branch 18188.
			case 16903: {
	                     this.resultCode = remoteMessage.getInt("result");
						 AppLog.writeLog(logView, "Result : MSG_UI_SYSTEM_GET_VIDEO_DESCRIPTION " +resultCode);
	                     // No description file on the camera: a local "CN" placeholder is written
	                     // so the group is recorded as Not Classified and the loop can move on.
	                     if (this.resultCode == errorCodeNoFile) {
	                           AppLog.writeLog(logView, "Result : NO Category file ");
							    if(showProgress) { progressBar.setVisibility(View.GONE); }
						 	    AppLog.log("Result : setisloadingfileNow11(false)");
						 	    app.setLoadingFileNow(false);
	                            final String downloadname = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
	                            final String szTargetFileName = downloadname.substring(downloadname.lastIndexOf("\\") + 1, downloadname.length());
	                            AppLog.log("szTargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)= " +szTargetFileName);
	                            if(!szTargetFileName.isEmpty()) {
									 boolean createsuccess =createCategoryFile(szTargetFileName);
									if(createsuccess) {
										if (this.longVideoList != null) {
											this.longVideoList.setGroupCategoryType(this.descriptionIndex, 0, "");
										}
										if(this.longVideoList!= null) {
											AppLog.log("Result : setCategoryString iDownlaodDescFileCount=" + this.descriptionIndex + ",realData=Not Classified" + ",iLongVideoTotalNum=" + this.longVideoTotal + ",mLongVideoList.mAllThumbnailFileList.size()=" + this.longVideoList.thumbnails.size());
											this.longVideoList.setGroupCategoryName(this.descriptionIndex,"Not Classified");
										}
										fileListAdapter.refresh();
										// Advances past the placeholder group and requests the
										// next description while thumbnails still list more
										// entries.
										this.descriptionIndex++;
										if (this.longVideoList.thumbnails.size() > this.descriptionIndex ) {
											RemoteMessage message = new RemoteMessage( 16903);
											final String szTargetFilePath = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
											final String szTargetFilePathMt = szTargetFilePath.substring(0,  szTargetFilePath.lastIndexOf("\\") + 1);
											final String szDownloadNamemk = szTargetFilePath.substring(szTargetFilePath.lastIndexOf("\\") + 1, szTargetFilePath.length());
											message.putString("TargetFilePath", szTargetFilePathMt);
											message.putString("TargetFileName", szDownloadNamemk);
											message.putString("StorageFilePath", mobileapp.categoryDir);
											message.putString("StorageFileName", szDownloadNamemk);
											this.sendCommand(message);
	
											AppLog.writeLog(this.logView, "Result : MSG_REMOTE_UPDATE_SEND_FILE_DONE " + this.descriptionIndex);
										} else if (this.longVideoList.thumbnails.size() == this.descriptionIndex) {

											this.descriptionIndex--;
											final String downloadFilename = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
											final String szDownloadNameL = downloadFilename.substring(downloadFilename.lastIndexOf("\\") + 1, downloadFilename.length());
	
											final String incidentInfo = readCategoryFile(mobileapp.categoryDir,szDownloadNameL);
											AppLog.log("Result : incidentInfo=" + incidentInfo);
											String categoryName = "Not Classified";
											// Text that is null or empty, or equals CN or C0 in
											// any case (so "cn" counts), sets type 0 and keeps the
											// name Not Classified.
											if ((incidentInfo == null) || (incidentInfo.toUpperCase().equals("CN")) || (incidentInfo.equals("")) || (incidentInfo.toUpperCase().equals("C0"))) {
												final VideoFileList longVideoList = this.longVideoList;
												if (longVideoList != null) {
													longVideoList.setGroupCategoryType(this.descriptionIndex, 0, "");
												}
											} else {
												String realData = incidentInfo;
												// Only text that isCategoryData accepts is converted
												// by parseCategory; other text is used as the name
												// unchanged.
												if (app.isCategoryData(incidentInfo) == true) {
													realData = app.parseCategory(incidentInfo);
												}
												AppLog.log("Result : realData=" + realData);
												if (realData.toUpperCase().equals("CN") == false) {
													if (this.longVideoList != null) {
														// Folder index and path come from the setFolder call
														// readCategoryFile just made for this same file.
														this.longVideoList.setGroupCategoryType(this.descriptionIndex, this.longVideoList.getFolderIndex(), this.longVideoList.getFolderPath());
													}
													categoryName = realData;
												} else {
													if (this.longVideoList != null) {
														this.longVideoList.setGroupCategoryType(this.descriptionIndex, 0, "");
													}
												}
											}
											if(this.longVideoList != null) {
												AppLog.log("Result : setCategoryString iDownlaodDescFileCount=" + this.descriptionIndex + ",realData=" + categoryName);
												this.longVideoList.setGroupCategoryName(this.descriptionIndex, categoryName);
											}
											++this.descriptionIndex;
											// Every tenth description marks the page as full.
											if (this.descriptionIndex % 10 == 0 ) {
												descriptionBatchFull = true;
											}
											AppLog.log("Result : iDownlaodDescFileCount=" +this.descriptionIndex +",iDownlaodTinyFileCount=" + this.thumbnailIndex +",mLongVideoList.mBackupAggreationNum=" + this.longVideoList.categoryCount);
											// Example with 23 groups: after description 10 with
											// thumbnails also at 10 and the last visible row at or
											// before 10, the page is full, so the loop stops and
											// clears loading. If rows past 10 are visible, the
											// final else requests description 10 anyway.
											if (this.descriptionIndex>= this.longVideoList.categoryCount) {
												app.setLoadingFileNow(false);
											}
	                                        else if(this.thumbnailIndex <= this.descriptionIndex  &&  fileListView.getLastVisiblePosition() <= this.descriptionIndex )
											{
												if(this.thumbnailIndex<this.descriptionIndex) {
													sendUiCodeDelayed(8246, 0L);
												}else {
													if(!descriptionBatchFull) {
														RemoteMessage message = new RemoteMessage( 16903);
														final String szTargetFilePath1 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
														final String szTargetFilePathI = szTargetFilePath1.substring(0, szTargetFilePath1.lastIndexOf("\\") + 1);final String szDownloadNamel = szTargetFilePath1.substring(szTargetFilePath1.lastIndexOf("\\") + 1, szTargetFilePath1.length());
														message.putString("TargetFilePath", szTargetFilePathI);
														message.putString("TargetFileName", szDownloadNamel);
														message.putString("StorageFilePath", mobileapp.categoryDir);
														message.putString("StorageFileName", szDownloadNamel);
														AppLog.writeLog(this.logView, "Result : 2:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFilePathI);
														AppLog.writeLog(this.logView, "Result : 2:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
														AppLog.writeLog(this.logView, "Result : 2:1StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + mobileapp.categoryDir);
														AppLog.writeLog(this.logView, "Result : 2:1StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
														this.sendCommand(message);
														AppLog.writeLog(this.logView, "Result : MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);
													}
													else {
														app.setLoadingFileNow(false);
													}
												}
											}
	                                        else {
												RemoteMessage message = new RemoteMessage( 16903);
												final String szTargetFilePath1 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
												final String szTargetFilePathI = szTargetFilePath1.substring(0, szTargetFilePath1.lastIndexOf("\\") + 1);
												final String szDownloadNamel = szTargetFilePath1.substring(szTargetFilePath1.lastIndexOf("\\") + 1, szTargetFilePath1.length());
												message.putString("TargetFilePath", szTargetFilePathI);
												message.putString("TargetFileName", szDownloadNamel);
												message.putString("StorageFilePath", mobileapp.categoryDir);
												message.putString("StorageFileName", szDownloadNamel);
												AppLog.writeLog(this.logView, "Result : 2:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFilePathI);
												AppLog.writeLog(this.logView, "Result : 2:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
												AppLog.writeLog(this.logView, "Result : 2:1StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + mobileapp.categoryDir);
												AppLog.writeLog(this.logView, "Result : 2:1StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
												this.sendCommand(message);
												AppLog.writeLog(this.logView, "Result : MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);
											}
	                                        // After a placeholder-driven step the list becomes
	                                        // checkable and enabled again and the progress bar is
	                                        // hidden.
	                                        this.fileListAdapter.setCheckable(true);
	                                       	if(showProgress) {
	                                      		progressBar.setVisibility(View.GONE);
	                                        }
	                                        fileListAdapter.refresh();
	                                        AppLog.log("Result : setisloadingfileNow1(false)");
	                                        fileListView.setEnabled(true);
										}
				                 		}else {
				                 			AppLog.log("Result : No file.(" +szTargetFileName+")");
									 		app.setLoadingFileNow(false);
									 		if(!isFinishing()) {
									 			CategoryRetryCallback retryListener = new CategoryRetryCallback(this);
									 			CustomDialog dialog = new CustomDialog(this, "Warning", "No file.(MSG_REMOTE_GET_VIDEO_DESCRIPTION failed)", false, 120);
										 		dialog.setPrimaryButton("Confirm", retryListener);
										 		dialog.show();
									 		}
										}
								}
	                      }
	                     break;
			}
			// Recording reply: -18 means a stop is in progress, -6 means already recording and -1
			// means rejected; other codes show nothing.
			case 16932:
	                     this.resultCode = remoteMessage.getInt("result");
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_START_RECORDING on Category " +resultCode);
                         switch(resultCode){
	                         case errorCodeStopping:
	                         {
	                        	 if(!isFinishing()) {
		                              CustomDialog dialog = new CustomDialog(this, "Warning", "It is stopping recording.", false, 200);
		                              dialog.setPrimaryButton("Confirm", null);
		                              dialog.show();
	                        	 }
	                              break;
	                         }
	                         case errorCodeRecording:
	                         {
	                        	 if(!isFinishing()) {
		                             CustomDialog dialog = new CustomDialog(context, "Warning", "It is already recording.", false, 200);
		                             dialog.setPrimaryButton("Confirm", null);
		                             dialog.show();
	                        	 }
	                             break;
	                         }
	                         case -1:
	                        	if(!isFinishing()) {
	                                CustomDialog dialog = new CustomDialog(this, "Warning", "Reject recording.Please re-connect BLE.", false, 200);
	                                dialog.setPrimaryButton("Confirm", null);
	                                dialog.show();
	                        	}
	                        	break;
	                     }
	                     break;
			// Stop reply: -6 here means the camera was not recording.
			case 16933:
					this.resultCode = remoteMessage.getInt("result");
					AppLog.writeLog(logView, "Result : MSG_REMOTE_STOP_RECORDING on Category " +resultCode);
                    if(this.resultCode == errorCodeRecording){
	                    if(!isFinishing()) {
		                    CustomDialog dialog = new CustomDialog(context, "Warning", "It is not recording.", false, 200);
		                    dialog.setPrimaryButton("Confirm", null);
		                    dialog.show();
	                    }
                    }
                    break;
			// Battery reply. -1 ends the poll by returning before the next tick is queued; -22
			// warns and leaves; otherwise the next poll is queued for six seconds later and the
			// icon is updated.
			case 16992:
		                this.resultCode = remoteMessage.getInt("result");
		                AppLog.writeLog (logView, "Result : MSG_REMOTE_GET_BATTERY_LEVEL(CameraListActivity)--> " +this.resultCode);
		                if (this.resultCode == -1) {
		                    break;
		                }else if(this.resultCode == networkFailureCode){
		                	AppLog.log ("Result : CategoryActivity : Network failure " +networkFailureCode);
		                	if(!isFinishing()) {
		                		CategoryBackListener backListener = new CategoryBackListener(this);
		                		CustomDialog dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
		                		dialog.setPrimaryButton("Confirm", backListener);
		                		dialog.show();
		                	}
		                	break;
		                }
		                sendUiCodeDelayed(32768, 6000L);
		                this.batteryLevel = remoteMessage.getString("value");
		                AppLog.writeLog(logView, "Result : MSG_REMOTE_GET_BATTERY_LEVEL(CameraListActivity)--> " +this.resultCode +" battery_level:" +this.batteryLevel);
		                if ((this.batteryLevel != null) && (this.batteryLevel != "'")) {
		                	// Levels 0 to 3 map to four icons, 4 and 6 both show full, 5 shows
		                	// charging, and any other value leaves the icon unchanged.
		                	switch (this.batteryLevel) {
		                		case "0":  this.batteryIcon.setImageResource(R.drawable.battery_00); break;
		                		case "1": this.batteryIcon.setImageResource(R.drawable.battery_25); break;
		                		case "2": this.batteryIcon.setImageResource(R.drawable.battery_50); break;
		                		case "3": this.batteryIcon.setImageResource(R.drawable.battery_75); break;
		                		case "4": 
		                		case "6": this.batteryIcon.setImageResource(R.drawable.battery_100); break;
		                		case "5": this.batteryIcon.setImageResource(R.drawable.battery_charging); break;
		                	}
		                }
		                break;
			case 16995:
						this.resultCode = remoteMessage.getInt("result");
						AppLog.writeLog(logView, "Result : MSG_REMOTE_GET_FIRMWARE_VERSION " +resultCode);
	                    if (this.resultCode == 0) {
	                        final String fwVersion = remoteMessage.getString("value");
	                        this.app.setFirmwareVersion(fwVersion);
	                        AppLog.log("FW Ver : " +fwVersion);
	                    }
	                    break;
			case 17030:
		                 this.resultCode = remoteMessage.getInt("result");
		                 AppLog.writeLog(logView, "Result : MSG_REMOTE_CANCEL_DOWNLOAD_FILE "+this.resultCode);
		                 break;
			// File-count reply. On success the count bounds the database scan, the database
			// download request is sent, and the list stays disabled until a description reply
			// enables it again.
			case 17152:
		                 this.resultCode = remoteMessage.getInt("result");
		                 AppLog.writeLog(logView, "Result : MSG_UI_SYSTEM_GET_FILE_TOTAL_NUM " +this.resultCode);
		                 if ( this.resultCode == 0 ) {
		                     this.totalFileCount = remoteMessage.getInt("value");
		                     AppLog.writeLog(logView, "Result : iFileTotalNum =" +this.totalFileCount);
		                     RemoteMessage message = new RemoteMessage( 16899);
		                     message.putString("DatabasePath", mobileapp.databaseDir);
		                     message.putString("DatabaseName", "CameraDatabase.bin");
		                     this.sendCommand(message);
		                     AppLog.log("Result : setisloadingfileNow9(true)");
		                     app.setLoadingFileNow(true);
		                     this.fileListView.setEnabled(false);
		                     if(showProgress) {
		                    	 progressBar.setVisibility(View.VISIBLE);
		                     }
		                }
		               else if(!isFinishing()) {
		            	   CategoryLoadingListener loadingListener = new CategoryLoadingListener(this);
		            	   CustomDialog dialog = new CustomDialog(context, "Warning", "MSG_REMOTE_GET_FILE_TOTAL_NUM -1", false, 200);
		            	   dialog.setPrimaryButton("Confirm", loadingListener);
		            	   dialog.show();
		               }
		               break;
			// Mode-switch reply: only -21 and -22 raise the error dialog; other results are logged
			// only.
			case 17156:
		                this.resultCode = remoteMessage.getInt("result");
		                AppLog.writeLog(logView, "Category : MSG_REMOTE_SET_MODE " +this.resultCode);
		                switch (this.resultCode) {
		                    case errorCodeRejected:
		                    case networkFailureCode: {
		                    final String s2 = "MSG_REMOTE_SET_MODE " +this.resultCode+".Please reset camera and back to camera list.";
		                        if(!isFinishing()) {
		                        	 CategoryPlayCallback positiveClick = new CategoryPlayCallback(this);
		                        	 CustomDialog dialog = new CustomDialog(this, "Error", s2, false, 200);
		                        	 dialog.setPrimaryButton("Confirm", positiveClick);
		                        	 dialog.show();
		                        }
		                        break;
		                    }
		                }
		                break;
			// Token check reply: "success" accepts the token, restarts battery polling after six
			// seconds and asks for gallery mode; any other value shows an access-denied dialog.
			case 17236:
		                 this.resultCode = remoteMessage.getInt("result");
		                 if (this.resultCode == 0) {
		                	 if (remoteMessage.getString("value").equals("success")) {
		                		 sendUiCodeDelayed(32768, 6000L);
		                		 AppLog.writeLog (logView, "Result : MSG_REMOTE_SET_DECRYPTED_TOKEN(value): success!");
		                		 this.tokenAccepted = true;
		                		 app.setTokenAccepted(true);
		                		 sendUiCodeDelayed(8233, 0L);
		                	 }else {
		                		 if(!isFinishing()) {
		                			 CategoryResultCallback dialogListener = new CategoryResultCallback(this);
		                			 CustomDialog dialog = new CustomDialog(context, "RSA Information", "You can't access the Device.", false, 200);
		                			 dialog.setPrimaryButton("Confirm", dialogListener);
		                			 dialog.show();
		                		 }
		                		 AppLog.writeLog (logView, "Result : MSG_REMOTE_SET_DECRYPTED_TOKEN(value): fail!");
		                	 }
		                 }
		                 else {
		                	 AppLog.writeLog(logView, "Result : MSG_REMOTE_SET_DECRYPTED_TOKEN failed!");
		                 }
		         			break;
			// Encrypted token reply. The timeout timer is cancelled on any result; on success the
			// app decrypts the value and sends it back for checking.
			case 17237:
		                 this.resultCode = remoteMessage.getInt("result");
		                 if(this.tokenTimer != null) {
		                	 this.tokenTimer.cancel();
		                 }
		                 AppLog.writeLog(logView, "Result : MSG_REMOTE_GET_ENCRYPTED_TOKEN:" +this.resultCode);
		                 if (this.resultCode == 0) {
	                		final String szvalue = app.decryptToken(remoteMessage.getString("value"));
							RemoteMessage message = new RemoteMessage( 17236);
							message.putString("value", szvalue);
		                	sendCommand(message);
		                	AppLog.writeLog (logView, "Result : SET_DECRYPTED_TOKEN sent");
		                 }else {
		                	 if(!isFinishing()) {
		                		 CategoryModeCallback listener = new CategoryModeCallback(this);
		                		 CustomDialog dialog = new CustomDialog(context, "RSA Information", "RSA failed.Please reset camera device.", false, 200);
		                		 dialog.setPrimaryButton("Confirm", listener);
		                		 dialog.show();
		                	 }
		                	 AppLog.writeLog (logView, "Result :MSG_REMOTE_GET_ENCRYPTED_TOKEN(value): -1!");
		                 }
		                break;
			// Category reply: stores the parsed name for categoryQueryIndex, with an empty value
			// read as "CN", advances the index and picks the next request.
			case (17239):
		                     this.resultCode = remoteMessage.getInt("result");
							 AppLog.writeLog(logView, "Result : iQueryCategoryIndex1=" + categoryQueryIndex);
		                     AppLog.writeLog(logView, "Result : MSG_REMOTE_GET_VIDEO_CATEGORY get" +String.format("%d,%d", this.categoryQueryIndex, this.resultCode));
		                     if (this.resultCode == 0) {
		                         String cateData= remoteMessage.getString("value");
		                         AppLog.log("Result : MSG_REMOTE_GET_VIDEO_CATEGORY cateData=" +cateData);
		                         if(cateData == null || cateData.isEmpty())
		                        	 cateData = "CN";
		                         String realData1 = app.parseCategory(cateData);
		                         AppLog.log("Result : realData1=" +realData1);
	     					   	 this.longVideoList.setGroupCategoryName(this.categoryQueryIndex, realData1);
	     					   	 ++this.categoryQueryIndex;
	     					   	AppLog.log("Result : iQueryCategoryIndex=" +String.valueOf(categoryQueryIndex)+ ",iNumPerPage="+ String.valueOf(10) +",(iQueryCategoryIndex % iNumPerPage)="+ String.valueOf(categoryQueryIndex % 10));
	      					   	 // Reaching a multiple of ten ends this page's name queries and
	      					   	 // hands the page over to thumbnail downloads.
	      					   	 if( (this.categoryQueryIndex % 10) == 0) {
	      					   	 	thumbnailBatchDone = true;
	      					   	 }
	      					   	 if ((this.categoryQueryIndex) < this.longVideoList.categoryCount) {
	    	                         if (!thumbnailBatchDone) {
	           	                         if ((this.categoryQueryIndex) < this.longVideoList.thumbnails.size()) {
	           	                             RemoteMessage request = new RemoteMessage( 17239);
	           								 AppLog.log("Result : 2:mLongVideoList.mAllThumbnailFileList.get(" +this.categoryQueryIndex +")=" +  (String) this.longVideoList.thumbnails.get(this.categoryQueryIndex));
	           	                             request.putString("filename",((String)this.longVideoList.thumbnails.get(this.categoryQueryIndex)));
	           	                             sendCommand(request);
	           	                         }else {
	           	                        	 AppLog.log("Result : No Thumbnail file(iQueryCategoryIndex" +categoryQueryIndex +")");
	           	                        	 if(!isFinishing()) {
	           	                        		 CustomDialog dialog = new CustomDialog(this, "Warning", "No Thumbnail file(iQueryCategoryIndex" +categoryQueryIndex +")", false, 120);
	           	                        		 dialog.setPrimaryButton("Confirm", null);
	           	         	                     dialog.show();
	           	                        	 }
	        	                         }
	    	                         }else {
	    	                        	// The first page, at index exactly 10, goes through 8212,
	    	                        	// which restarts thumbnails at 0 and resolves the grouped
	    	                        	// path; later pages request the thumbnail at the current
	    	                        	// thumbnailIndex directly.
	    	                        	if((this.categoryQueryIndex) == 10) {
											 sendUiCodeDelayed(8212, 0L);
											 break;
										}
										if ((this.thumbnailIndex) < this.longVideoList.thumbnails.size()) {
											RemoteMessage message = new RemoteMessage( 17028);
											String fileFullPath1 = (String) this.longVideoList.thumbnails.get(this.thumbnailIndex);
											message.putString("TargetFilePath", fileFullPath1.substring(0, fileFullPath1.lastIndexOf("\\") + 1));
											message.putString("TargetFileName", fileFullPath1.substring(fileFullPath1.lastIndexOf("\\") + 1, fileFullPath1.length()));
											AppLog.log("Result : 3:TargetFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):" + fileFullPath1.substring(fileFullPath1.lastIndexOf("\\") + 1));
											AppLog.log("Result : 3:StorageFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):thumbnail.thm" + this.thumbnailIndex);
											this.thumbnailFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + this.thumbnailIndex;
											message.putString("StorageFilePath", mobileapp.thumbnailDir);
											message.putString("StorageFileName", "thumbnail.thm" + this.thumbnailIndex);
											this.sendCommand(message);
	                                    }
	                                }
	                                // Exits the switch, so the last-page code below runs only once
	                                // every group has a name.
	                                break;
	                            }
	                            // Every group has a name. With 7 groups the index reaches 7
	                            // without hitting a multiple of ten, 8212 never runs, and
	                            // thumbnails start at index 0, which the database reply reset.
	                            if ((this.thumbnailIndex) < this.longVideoList.thumbnails.size()) {
									RemoteMessage message = new RemoteMessage( 17028);
									String fileFullPath1 = (String) this.longVideoList.thumbnails.get(this.thumbnailIndex);
									message.putString("TargetFilePath", fileFullPath1.substring(0, fileFullPath1.lastIndexOf("\\") + 1));
									message.putString("TargetFileName", fileFullPath1.substring(fileFullPath1.lastIndexOf("\\") + 1, fileFullPath1.length()));
									this.thumbnailFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + this.thumbnailIndex;
									message.putString("StorageFilePath", mobileapp.thumbnailDir);
									message.putString("StorageFileName","thumbnail.thm" + this.thumbnailIndex);
									this.sendCommand(message);
	    						AppLog.writeLog(this.logView, "Result : REMOTE_DOWNLOAD_FILE_DONE " +this.thumbnailIndex);
	    						}
	    						break;
	                          }
	                          // Only a missing-file result warns; any other failure is logged
	                          // only.
	                          if(this.resultCode == errorCodeNoFile) {
	                        	  AppLog.log("Result : No file.("+ (String) this.longVideoList.thumbnails.get(this.categoryQueryIndex)+")");
	                        	  if(!isFinishing()) {
	                        		  CustomDialog dialog = new CustomDialog(this, "Warning", "No file.(GET_VIDEO_CATEGORY failed)", false, 120);
	                        		  dialog.setPrimaryButton("Confirm", null);
		                              dialog.show();
	                        	  }
	                          }
	                          break;
			case 17240:
	                          this.resultCode = remoteMessage.getInt("result");
							  AppLog.writeLog(logView, "liveview:MSG_REMOTE_SET_LIVEVIEW_ENABLE11 " +resultCode);
	                         if (this.resultCode == 0) {
	                        	 break;	                         
	                         }else {
	                        	 AppLog.writeLog(logView, "Result : MSG_REMOTE_SET_LIVEVIEW_ENABLE1 " +this.resultCode);
	    						 if(!isFinishing()) {
		                        	 CustomDialog dialog = new CustomDialog(context, "Warning", "MSG_REMOTE_SET_LIVEVIEW_ENABLE failed.", false, 200);
		                        	 dialog.setPrimaryButton("Confirm", null);
		                        	 dialog.show();
	    						 }
	                         }

	    					break;
			// Live-view status reply: a value containing "1" is checked first, so a value holding
			// both digits counts as mode 1; mode 2 is recorded and then switched with 8238.
			case (17241): {
	                     this.resultCode = remoteMessage.getInt("result");
	                     final String sIsLiveviewEnable = remoteMessage.getString("value");
	                     AppLog.writeLog(logView, "category:MSG_REMOTE_GET_LIVEVIEW_ENABLE " +sIsLiveviewEnable);
	                     if (sIsLiveviewEnable != null) {
	                    	 if(sIsLiveviewEnable.contains("1") == true) {
	                    		 app.setLiveviewMode(1);
	                    	 }else if(sIsLiveviewEnable.contains("2") == true) {
	                    		 app.setLiveviewMode(2);
	                    		 sendUiCodeDelayed(8238, 0L);
	                    	 }else {
	                    		 if(!isFinishing()) {
			                    	 CustomDialog dialog = new CustomDialog(context, "Warning", "Unknown status(" +sIsLiveviewEnable +")", false, 200);
			                    	 dialog.setPrimaryButton("Confirm", null);
			                    	 dialog.show();
	                    		 }
	                    	 }
	                     }
	                     break;
			}
			case 17409:
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_DISCONNECT_BLE " +this.resultCode);
	                     break;
			// Wi-Fi information reply. A missing or all-zero address stops with a warning;
			// otherwise the reported address replaces cameraIp and a connect request follows.
			case 17412: {
		                 String w_ip_address = remoteMessage.getString("w_ip_address");
						 AppLog.writeLog(this.logView, "Result : MSG_REMOTE_BLE_GET_WIFI_INFORMATION"+ "SSID:" +remoteMessage.getString("w_ssid") + "\nIP Address:" +this.cameraIp);
		                 if (w_ip_address == null || w_ip_address.equals("0.0.0.0")) {
		                       if (showProgress) {
		                          progressBar.setVisibility(View.GONE);
		                       }
		                       if(!isFinishing()) {
		                    	   CustomDialog dialog = new CustomDialog(context, "Warning", "Get WIFI IpAddress is 0.0.0.0.", false, 200);
		                    	   dialog.setPrimaryButton("Confirm", null);
		                    	   dialog.show();
		                       }
		                 }else {
		                	 this.cameraIp = w_ip_address;
		 					 RemoteMessage message = new RemoteMessage( 16896);
		 					 message.putInt("timeout", 20000);
		 					 message.putString("IP", this.cameraIp);
		 					 sendCommand(message);
		                 }
		                break;
			}
			// Wi-Fi toggle reply, read against wifiStep. A -21 answer to wifi_on (step 2) sets
			// pendingWifiRetry and sends wifi_off; the off reply (step 1) then clears it and sends
			// wifi_on again. Steps 4 and 3 run the same cycle for station mode through 8226 and
			// 8227.
			case 17444: {
		                 this.resultCode = remoteMessage.getInt("result");
		                 if (this.showProgress) {
		                      progressBar.setVisibility(View.VISIBLE);
		                 }
		                 apSelection = "2";
		                 String wifiStepLabelName = "";
		                 switch (this.wifiStep) {
		                     case 2: {
                                 if(this.resultCode == errorCodeNotAllowed) {
                                	 this.pendingWifiRetry = true;
                            		 sendUiCodeDelayed(8207, 0L);
                            	 }
                            	 wifiStepLabelName = "(wifi on)";
                                 break;
			                 }
		                     case 1: {
	                            if (this.pendingWifiRetry) {
	                                this.pendingWifiRetry = false;
	                                sendUiCodeDelayed(8203, 0L);
	                            }
	                            wifiStepLabelName = "(wifi off)";
	                            break;
		                     }
		                     case 4: {
                                   if (this.resultCode == errorCodeNotAllowed) {
                                       this.pendingWifiRetry = true;
                                       sendUiCodeDelayed(8226, 0L);
                                   }
                                    wifiStepLabelName = "(wifi station on)";
                                    break;
                             }
                             case 3: {
                                  if (this.pendingWifiRetry) {
                                       this.pendingWifiRetry = false;
                                       sendUiCodeDelayed(8227, 0L);
                                   }
                                   wifiStepLabelName = "(wifi station off)";
                                   break;
		                     }
		                 }
			             AppLog.writeLog(this.logView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI" +wifiStepLabelName  +" " +this.resultCode);
		                 break;
			}
			// SSID reply: an empty or null SSID stops with a warning; otherwise the password
			// request follows.
			case 17669:
		                 this.resultCode = remoteMessage.getInt("result");
		                 AppLog.writeLog(logView, "Result : MSG_REMOTE_BLE_GET_WLAN_SSID_NAME" +resultCode);
		                 if ( this.resultCode == 0 ) {
			                 this.apSsid = remoteMessage.getString("value");
							 AppLog.writeLog(logView, "Result : AP SSID:" + apSsid);
						     if (this.apSsid == null || this.apSsid.isEmpty()) {
	                            if (showProgress) {
	                        		progressBar.setVisibility(View.GONE);
	                        	}
	                        	AppLog.log ("Result : Get WLAN SSID is null.");
	                        	if(!isFinishing()) {
	                        		CustomDialog dialog = new CustomDialog(context, "Warning", "Get WLAN SSID is null.", false, 200);
	                        		dialog.setPrimaryButton("Confirm", null);
	                        		dialog.show();
	                        	}
		                       break;
		                     }
	                         RemoteMessage message = new RemoteMessage( 17671);
	                         sendCommand(message);
	                         break;
	                     }
	                      if(showProgress) {
		                 		progressBar.setVisibility(View.GONE);
	                      }
		                  AppLog.log("Result : Get AP SSID failed. Error code:" +resultCode);
		                  break;
			// Password reply: success opens the manual-join instructions; failure hides progress
			// and names the SSID in a dialog.
			case 17671:
		                 this.resultCode = remoteMessage.getInt("result");
		                 AppLog.writeLog(logView, "Result : MSG_REMOTE_BLE_GET_WLAN_PASSWORD" +resultCode);
		                 if( this.resultCode == 0 ) {
				        	 this.apPassword = remoteMessage.getString("value");
							 AppLog.writeLog(logView, "Result : AP Password received");
							 showWifiInstructions(false);
							 break;
						 }
		                 if(showProgress) {
		                    progressBar.setVisibility(View.GONE);
	                     }
		                 AppLog.log("Result : Get AP password failed. " +apSsid);
	                     if(!isFinishing()) {
	                    	 CustomDialog dialog = new CustomDialog(this, "Warning","Get AP password failed.\n" + this.apSsid, false, 120);
	                    	 dialog.setPrimaryButton("Confirm", null);
	                    	 dialog.show();
	                     }
	                     break;	                     
			// Recording started event: the app is marked as recording and the screen moves to live
			// view.
			case 17934:
	                     AppLog.log("Result : MSG_REMOTE_EVENT_RECORDING_START_OK on Category");
	                     app.setRecording(true);
	                     this.jumpToLiveView();
	                     break;
			// Mode-change event. Remote mode may start recording; gallery mode starts the
			// file-count query unless galleryModePending asks to skip it once.
			case 17951: {
	                     this.resultCode = remoteMessage.getInt("result");
						AppLog.writeLog(logView, "Category : MSG_REMOTE_EVENT_MODE_CHANGE_DONE " +this.resultCode);
	                     final String szTargetMode = remoteMessage.getString("target_mode");
						if (szTargetMode != null && szTargetMode.equals("remote")) {
	                         app.setRemoteMode(true);
	                         if (this.remoteModePending) {
	                             sendUiCodeDelayed(8200, 0L);
							}
	                     }
						else if (szTargetMode != null && szTargetMode.equals("gallery"))  {
	                         app.setRemoteMode(false);
							if(!galleryModePending) {
								sendUiCodeDelayed(8211, 0L);
							}else {
								galleryModePending = false;
							}
	                     }
	                    break;
			}
			// Access-point enable event: success starts the SSID then password requests that lead
			// to the manual-join dialog.
			case 17958:
	                     this.resultCode = remoteMessage.getInt("result");
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_WIFI_AP_MODE_ENABLE_DONE " +this.resultCode);

	                     if(this.resultCode == 0) {
	                    	 this.apModeEnabled = true;
	                    	 RemoteMessage request = new RemoteMessage( 17669);
	                    	 sendRemoteCommand(request, 0L);
	                     }
	                     else {
	                    	 if(showProgress) { progressBar.setVisibility(View.INVISIBLE); }
		                     AppLog.log("Result : AP Mode: WIFI connection fail.");
		                     if(!isFinishing()) {
		                    	 CustomDialog dialog = new CustomDialog(this, "Warning", "AP Mode: WIFI connection fail.", false, 120);
		                    	 dialog.setPrimaryButton("Confirm", null);
		                    	 dialog.show();
		                     }
	                     }
	                     break;
			case 17959:
	                     this.resultCode = remoteMessage.getInt("result");
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_WIFI_AP_MODE_DISABLE_DONE" +this.resultCode);
	                     this.apModeEnabled = false;
	                     if(showProgress) {progressBar.setVisibility(View.INVISIBLE); }
	                     break;
			case 17960:
	                     this.resultCode = remoteMessage.getInt("result");
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_WIFI_STATION_MODE_ENABLE_DONE " +this.resultCode);
	                     break;
			case 17961:
	                     this.resultCode = remoteMessage.getInt("result");
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_WIFI_STATION_MODE_DISABLE_DONE " +this.resultCode);
	                     apModeEnabled = false;
	                     if(showProgress) {
	                    	 progressBar.setVisibility(View.INVISIBLE);
	                     }
	                     break;
			// Host connection event. A status containing "fail" shows a timeout dialog; any other
			// status switches the app to connected mode and asks for the Wi-Fi information that
			// supplies the camera address. apModeEnabled is set whatever the result.
			case 17968: {
		                 this.resultCode = remoteMessage.getInt("result");
		                 final String sConnectStatus = remoteMessage.getString("connect_status");
		                 AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_HOST_CONNECTION_STATUS_INFORM " +this.resultCode +", Status: " + sConnectStatus);
		                 this.apModeEnabled = true;
		                 if ( this.resultCode == 0 ) {
		                    if ( sConnectStatus.contains("fail") ) {
	                            if (showProgress) {
	                            	progressBar.setVisibility(View.INVISIBLE);
	                            }
	                            if(!isFinishing()) {
	                            	CategoryOpenListener openListener = new CategoryOpenListener(this);
	                            	CustomDialog dialog = new CustomDialog(context, "Warning", "Camera WIFI connection timeout.please check AP or password.", false, 200);
	                            	dialog.setPrimaryButton("Confirm", openListener);
	                            	dialog.show();
	                            }
	                     	 } 
		 					 else {
		                		app.setConnectionMode(mobileapp.connectedMode);
		                		RemoteMessage message = new RemoteMessage( 17412);
		    					sendRemoteCommand(message, 0);
		                	 }
		                 }
		                 break;
			}
			// Recording finished event: galleryModePending is cleared before asking for gallery
			// mode, so the following gallery event starts a fresh file-count query.
			case 17976:
	                     galleryModePending = false;
		                 sendUiCodeDelayed(8233, 0L);
	                     AppLog.writeLog(logView, "Result : MSG_REMOTE_EVENT_RECORDING_DONE_2 on Category " +resultCode);
	                     this.resultCode = remoteMessage.getInt("result");
	                     app.setRecording(false);
	                     break;
            // Socket drop: the flag makes onResume show the network warning, and the dialog here
            // appears only when no departure is already under way.
            case 18179:
                 AppLog.writeLog(logView, "Result : categoryActivity MSG_REMOTE_WIFI_SOCKET_DISCONNECT ");
                 this.wifiDisconnected = true;
                 if (nextPage != 2 && nextPage != 1 && !((Activity)context).isFinishing() && !isFinishing()) {
                	 CategoryJumpListener jumpListener = new CategoryJumpListener(this);
                	 CustomDialog dialog = new CustomDialog(context, "Warning", "WIFI disconnected.", false, 200);
                	 dialog.setPrimaryButton("Confirm", jumpListener);
                	 dialog.show();
                 }
                 break;
			// Description-set reply: re-reads the group's local description file, names and types
			// the group, and requests the next description while the index stays below
			// longVideoTotal. The list is left not checkable afterwards.
			case 18183: {
                       this.resultCode = remoteMessage.getInt("result");
					   AppLog.log("Result : Set Video Description Done " +this.resultCode);
                       if (this.resultCode == 0) {
						   this.longVideoList.setGroupCategoryName(this.descriptionIndex, "Not Classified");
						   String szTempFilePath = mobileapp.categoryDir;
						   final String tempfilename = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
						   final String szTempDownloadNamel = tempfilename.substring(tempfilename.lastIndexOf("\\") + 1, tempfilename.length());
						   final String  incidentInfo2 = readCategoryFile(szTempFilePath,szTempDownloadNamel);
						   // Same Not Classified test as elsewhere, except non-empty text always
						   // goes through parseCategory here.
						   if ((incidentInfo2 == null) || (incidentInfo2.toUpperCase().equals("CN")) ||  (incidentInfo2.equals("")) || (incidentInfo2.toUpperCase().equals("C0"))) {
							   this.longVideoList.setGroupCategoryName(this.descriptionIndex, "Not Classified");
							   this.longVideoList.setGroupCategoryType( this.descriptionIndex, 0, "");
						   }
						   else
						   {
							   final String realData2 = app.parseCategory(incidentInfo2);
							   AppLog.log("Result : realData2="+realData2);
							   this.longVideoList.setGroupCategoryName(this.descriptionIndex, realData2);
							   this.longVideoList.setGroupCategoryType( this.descriptionIndex, this.longVideoList.getFolderIndex(), this.longVideoList.getFolderPath());
						   }
						   ++this.descriptionIndex;
						   if(this.descriptionIndex < this.longVideoTotal) {
							   RemoteMessage message = new RemoteMessage( 16903);
							   final String szTargetFilePath1 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
							   final String szTargetFilePatho = szTargetFilePath1.substring(0, szTargetFilePath1.lastIndexOf("\\") + 1);
							   final String szDownloadNamek = szTargetFilePath1.substring(szTargetFilePath1.lastIndexOf("\\") + 1, szTargetFilePath1.length());
							   message.putString("TargetFilePath", szTargetFilePatho);
							   message.putString("TargetFileName", szDownloadNamek);
							   message.putString("StorageFilePath", mobileapp.categoryDir);
							   message.putString("StorageFileName", szDownloadNamek);
							   this.sendCommand(message);
							   AppLog.writeLog(this.logView, "Result : MSG_REMOTE_UPDATE_SEND_FILE_DONE " +this.descriptionIndex);
						   }
						   this.fileListAdapter.setCheckable(false);
						   if (this.showProgress) {
							   progressBar.setVisibility(View.GONE);
						   }
						   fileListAdapter.refresh();
					   } else {
						    if (!isFinishing()) {
								CustomDialog dialog = new CustomDialog(this, "Warning", "SET_VIDEO_DESCRIPTION failed", false, 120);
								dialog.setPrimaryButton("Confirm", null);
								dialog.show();
							}
						   if (showProgress) { progressBar.setVisibility(View.GONE);   }
					     }
					   break;
			}
			// Thumbnail download reply: stores the remembered local path for thumbnailIndex,
			// advances it, and requests either the next thumbnail or, at a multiple of ten, the
			// description at descriptionIndex.
			case 18185: {
		                  this.resultCode = remoteMessage.getInt("result");
				          AppLog.writeLog(logView, "Result : DOWNLOAD_FILE_DONE "+this.resultCode);
			              if (this.resultCode == 0) {
							  this.longVideoList.setGroupCategoryPath(this.thumbnailIndex, this.thumbnailFilePath);
							  ++this.thumbnailIndex;
							  AppLog.log("Result : iDownlaodTinyFileCount=" +String.valueOf(thumbnailIndex )+ ",iNumPerPage="+ String.valueOf(10) +",(iDownlaodTinyFileCount % iNumPerPage)="+ String.valueOf(thumbnailIndex % 10));
							  if( (this.thumbnailIndex % 10) == 0) {
								  descriptionBatchDone = true;
							  }
							  AppLog.log("Result : (MSG_REMOTE_DOWNLOAD_FILE_DONE)mLongVideoList.mBackupAggreationNum=" + this.longVideoList.categoryCount);
							  // Example with 23 groups: after thumbnail 10 the page flag switches
							  // to descriptions; after thumbnail 23 the index is no longer below
							  // the count and the else branch starts descriptions.
							  if (this.thumbnailIndex < this.longVideoList.categoryCount) {
											RemoteMessage message;
											if(!descriptionBatchDone) {
												message = new RemoteMessage( 17028);
												final String szTargetFilePath3 = (String) this.longVideoList.thumbnails.get(thumbnailIndex);
												message.putString("TargetFilePath", szTargetFilePath3.substring(0, szTargetFilePath3.lastIndexOf("\\") + 1));
												message.putString("TargetFileName", szTargetFilePath3.substring(szTargetFilePath3.lastIndexOf("\\") + 1, szTargetFilePath3.length()));
												AppLog.log("Result : 2:TargetFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):" + szTargetFilePath3.substring(szTargetFilePath3.lastIndexOf("\\") + 1, szTargetFilePath3.length()));
												AppLog.log("Result : 2:TargetFilePath(MSG_REMOTE_DOWNLOAD_TINY_FILE):" + szTargetFilePath3.substring(0, szTargetFilePath3.lastIndexOf("\\") + 1));

												AppLog.log("Result : 2:StorageFileName(MSG_REMOTE_DOWNLOAD_TINY_FILE):thumbnail.thm" + this.thumbnailIndex);
												this.thumbnailFilePath = (mobileapp.thumbnailDir + "thumbnail.thm" + this.thumbnailIndex);
												message.putString("StorageFilePath", mobileapp.thumbnailDir);
												message.putString("StorageFileName", "thumbnail.thm" + this.thumbnailIndex);
											}else {
													
												message = new RemoteMessage( 16903);
												AppLog.log("Result : 4:iDownlaodDescFileCount(MSG_REMOTE_GET_VIDEO_DESCRIPTION):" + this.descriptionIndex);
												final String szTargetFilePath4 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
												final String szTargetFilePathNM = szTargetFilePath4.substring(0, szTargetFilePath4.lastIndexOf("\\") + 1);
												final String szDownloadNameO = szTargetFilePath4.substring(szTargetFilePath4.lastIndexOf("\\") + 1, szTargetFilePath4.length());
												AppLog.log("Result : 4:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION):" + szDownloadNameO);
												AppLog.log("Result : 4:StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION):" + mobileapp.categoryDir);
												message.putString("TargetFilePath", szTargetFilePathNM);
												message.putString("TargetFileName", szDownloadNameO);
												message.putString("StorageFilePath", mobileapp.categoryDir);
												message.putString("StorageFileName", szDownloadNameO);
												AppLog.writeLog(this.logView, "Result : TargetFileName2=" +szDownloadNameO);
											}
										    this.sendCommand(message);
											app.setLoadingFileNow(true);
	                              }
								else {									
									RemoteMessage message = new RemoteMessage( 16903);
									AppLog.log("Result : iDownlaodDescFileCount(MSG_REMOTE_GET_VIDEO_DESCRIPTION):" + this.descriptionIndex);
									final String szTargetFilePath4 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
									final String szTargetFilePathRT = szTargetFilePath4.substring(0, szTargetFilePath4.lastIndexOf("\\") + 1);
									final String szDownloadNameQ = szTargetFilePath4.substring(szTargetFilePath4.lastIndexOf("\\") + 1, szTargetFilePath4.length());
									message.putString("TargetFilePath", szTargetFilePathRT);
									message.putString("TargetFileName", szDownloadNameQ);
									message.putString("StorageFilePath", mobileapp.categoryDir);
									message.putString("StorageFileName", szDownloadNameQ);
									AppLog.writeLog(this.logView, "Result : TargetFileName3=" +szDownloadNameQ);	
									app.setLoadingFileNow(true);
									this.sendCommand(message);

							     }

			             	}
			                break;
			}
			case 18186:
                    	 this.resultCode = remoteMessage.getInt("result");
                    	AppLog.writeLog(logView, "Result : DOWNLOAD_FILE_CANCEL_DONE "+resultCode);
                    	break;
			// Description fetched reply: reads the saved file, classifies the group, advances
			// descriptionIndex and decides whether to continue, hand back to thumbnails or stop.
			case 18188: {
		                this.resultCode = remoteMessage.getInt("result");
		                AppLog.writeLog(logView, "Result : Get Video Description done " +this.resultCode);
				    	if (this.resultCode == 0) {
		                         String szFilePath = mobileapp.categoryDir;
		                         final String filename = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
		                         final String szDownloadName2 = filename.substring(filename.lastIndexOf("\\") + 1, filename.length());
		                         final String  incidentInfo1 = readCategoryFile(szFilePath,szDownloadName2);
		                         AppLog.log("Result : incidentInfo=" +incidentInfo1);
		                         String categoryName = "Not Classified";
		                         if ( (incidentInfo1 == null)  ||  (incidentInfo1.toUpperCase().equals("CN")) ||  (incidentInfo1.equals("")) || (incidentInfo1.toUpperCase().equals("C0"))) {	 
		                        	 if(this.longVideoList!= null) {
	    								this.longVideoList.setGroupCategoryType( this.descriptionIndex, 0, "");
	    							 }
		                         }
		                         else {
		                        	 String realData = incidentInfo1;
		                        	 if(app.isCategoryData(incidentInfo1) == true) {
		                        		 realData = app.parseCategory(incidentInfo1);
		                        	 }
		                        	 AppLog.log("Result : realData=" +realData);
		                         	if(realData.toUpperCase().equals("CN") == false) {
		                         		 if(this.longVideoList!= null) {
		                         			this.longVideoList.setGroupCategoryType(this.descriptionIndex, this.longVideoList.getFolderIndex(), this.longVideoList.getFolderPath());
		                         		}
		                         		 categoryName = realData;
		                         	}else 
		                         	{
		                         	    if(this.longVideoList!= null) {
			                         		this.longVideoList.setGroupCategoryType(this.descriptionIndex, 0, "");
			                         	}
		                         	}
		                         }

							 if(this.longVideoList != null) {
								 AppLog.log("Result : setCategoryString iDownlaodDescFileCount=" + this.descriptionIndex + ",realData=" + categoryName);
								 this.longVideoList.setGroupCategoryName(this.descriptionIndex, categoryName);
							 }
							 ++this.descriptionIndex;
							 if (this.descriptionIndex % 10 == 0 ) {
								 descriptionBatchFull = true;
							 }
							 AppLog.log("Result : iDownlaodDescFileCount=" +this.descriptionIndex +",iDownlaodTinyFileCount=" + this.thumbnailIndex +",mLongVideoList.mBackupAggreationNum=" + this.longVideoList.categoryCount);
							 if (this.descriptionIndex>= this.longVideoList.categoryCount) {
								 app.setLoadingFileNow(false);
							 }
	                         else if(this.thumbnailIndex <= this.descriptionIndex  &&  fileListView.getLastVisiblePosition() <= this.descriptionIndex )
							 {
								 if(this.thumbnailIndex<this.descriptionIndex) {
									 sendUiCodeDelayed(8246, 0L);
								 }else {
									 if(!descriptionBatchFull) {
										RemoteMessage message = new RemoteMessage( 16903);
										final String szTargetFilePath1 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
										final String szTargetFilePathI = szTargetFilePath1.substring(0, szTargetFilePath1.lastIndexOf("\\") + 1);
										final String szDownloadNamel = szTargetFilePath1.substring(szTargetFilePath1.lastIndexOf("\\") + 1, szTargetFilePath1.length());
										message.putString("TargetFilePath", szTargetFilePathI);
										message.putString("TargetFileName", szDownloadNamel);
										message.putString("StorageFilePath", mobileapp.categoryDir);
										message.putString("StorageFileName", szDownloadNamel);
										AppLog.writeLog(this.logView, "Result : 2:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFilePathI);
										AppLog.writeLog(this.logView, "Result : 2:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
										AppLog.writeLog(this.logView, "Result : 2:1StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + mobileapp.categoryDir);
										AppLog.writeLog(this.logView, "Result : 2:1StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
										this.sendCommand(message);
										AppLog.writeLog(this.logView, "Result : MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);
									 }
									else {
										app.setLoadingFileNow(false);
									}
								}
							}
	                         else {
								RemoteMessage message = new RemoteMessage( 16903);
								final String szTargetFilePath1 = this.longVideoList.getGroupCategoryFile(this.descriptionIndex);
								final String szTargetFilePathI = szTargetFilePath1.substring(0, szTargetFilePath1.lastIndexOf("\\") + 1);
								final String szDownloadNamel = szTargetFilePath1.substring(szTargetFilePath1.lastIndexOf("\\") + 1, szTargetFilePath1.length());
								message.putString("TargetFilePath", szTargetFilePathI);
								message.putString("TargetFileName", szDownloadNamel);
								message.putString("StorageFilePath", mobileapp.categoryDir);
								message.putString("StorageFileName", szDownloadNamel);
								AppLog.writeLog(this.logView, "Result : 2:TargetFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szTargetFilePathI);
								AppLog.writeLog(this.logView, "Result : 2:TargetFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
								AppLog.writeLog(this.logView, "Result : 2:1StorageFilePath(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + mobileapp.categoryDir);
								AppLog.writeLog(this.logView, "Result : 2:1StorageFileName(MSG_REMOTE_GET_VIDEO_DESCRIPTION)=" + szDownloadNamel);
								this.sendCommand(message);
								AppLog.writeLog(this.logView, "Result : MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);

							}
	                             this.fileListAdapter.setCheckable(true);
	                            if(showProgress) {
 		                            progressBar.setVisibility(View.GONE);
	                            }
	                            fileListAdapter.refresh();
	                            AppLog.log("Result : setisloadingfileNow1(false)");
	                            fileListView.setEnabled(true);
				      	}
				      	break;
			}
			// Outcome of the background access-point join; result 0 sends the Wi-Fi connect
			// request through 8202.
			case 24576:
	                     this.resultCode = remoteMessage.getInt("result");
	                     this.apModeEnabled = true;
	                     AppLog.log("Result : Wifi Connect AP Done " +resultCode);
	                     if(this.resultCode == 0) {
	                    	 sendUiCodeDelayed(8202, 0L);
	                     }
	                     break;
			// Battery poll tick: sends a request only while the app reports Wi-Fi as connected, so
			// the poll chain stops once the link is down.
			case 32768:
	                     if (app.isWifiConnected()) {
	                    	 AppLog.writeLog(logView, "Result : MSG_REMOTE_GET_BATTERY_LEVEL(CameraListActivity)");
	                         RemoteMessage request = new RemoteMessage(16992);
	                         sendCommand(request);
	                     }
	                     break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up views and state, starts the background handler thread, queues the first battery
		// poll and the gallery mode request, and registers the screen on/off receiver before
		// binding the buttons.
		super.onCreate(savedInstanceState);
		AppLog.log("Result : category: onCreate");
		// Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
		requestWindowFeature(1);   
		setContentView(R.layout.activity_categorize);
        overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
        bindViews();
        // Dialogs and the socket-disconnect check use context, so it must be set before any
        // handler branch can run.
        context = this;
		try {
			initAppState();
		} catch (ExecutionException e) {
		} catch (InterruptedException e) {
		}
		retryCount = 0;
		aidRequested = false;
		startAidThread();
	    // Reads cameraInfo, which initAppState fetched from the app.
	    bwcNameView.setText(cameraInfo.cameraName);
	    fwVersionView.setText("FW " +cameraInfo.bwcFwVersion);
		thumbnailListener = new CategoryNoopListener(this);
		app.setDeviceName(storedCameraId); 
    	// Both paths queue a battery poll one second later and clear galleryModePending, so the
    	// gallery-mode event below always starts a file-count query; only the loaded path also
    	// clears remoteModePending.
    	if(databaseLoaded == false) {  		
        	galleryModePending = false;
    		sendUiCodeDelayed(32768,1000L);
        }
        else {
    		sendUiCodeDelayed(32768,1000L);
        	remoteModePending = false;
        	galleryModePending = false;
        }
    	// The gallery mode request starts the whole loading chain.
    	sendUiCodeDelayed(8233,0L);
   	
		IntentFilter filter =new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		screenReceiver= new ScreenStateReceiver();
		// Unregistered on the way to another screen, or in onDestroy.
		registerReceiver(screenReceiver, filter);

   		bindBackButtons();
   		bindLiveviewButtons();
		bindLogoutButtons();
		
	}
	
	/**
	 * Unregisters the screen receiver only if jumpToCameraList has not already done so, and quits
	 * the background looper, which drops any messages still queued there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("Result : Category onDestroy!");
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		if (aidThread != null) {
			aidThread.quit();
		}
	}
	
	/**
	 * Back is always consumed; the disconnect confirmation appears only when the app is not busy
	 * and the activity is not finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode,    KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(app.isBusy() != true && !isFinishing()) {
	    		CategoryConfirmListener confirmListener = new CategoryConfirmListener(this);
	    		CustomDialog dialog = new CustomDialog(context, "Warning", "Disconnect WIFI and back to camera list?", false, 120);
	    		dialog.setPrimaryButton("Confirm", confirmListener);
	    		dialog.setSecondaryButton("Cancel", null);
	    		dialog.show();
	    	}
	    	return true;
	    } 
	    return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("Result : category: onPause");

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		AppLog.log("Result : category: onRestart");

	}

	/**
	 * After a socket drop, a dialog replaces the listener registration; otherwise the listener is
	 * attached again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("Result : category: onResume");
		if(this.wifiDisconnected){
			AppLog.log("Result : category: onResume(Wifi disconnect)");
			if(!isFinishing()) {
				CategoryDisableCallback disableListener = new CategoryDisableCallback(this);
				CustomDialog dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
				dialog.setPrimaryButton("Confirm", disableListener);
				dialog.show();
			}
		}else {
			registerRemoteListener();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.log("Result : category: onStop");
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}
}
