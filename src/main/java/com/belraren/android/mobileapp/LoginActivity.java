/*
 * Runs the login screen. onCreate wires the views and listeners, may open the system
 * battery-optimization prompt, warns when no location provider is on, and requests runtime
 * permissions. Once permissions are in place, restoreLoginFields fills in the remembered user,
 * refreshes the network note and binds the app's remote controller and message callback. A login
 * starts a LoginThread, blocks the UI thread for up to 3 s on that thread's monitor, and then
 * either opens the camera list or shows a dialog chosen by errorCode. The network check pings a
 * host and inspects the connection type, and on most mobile subtypes it can cycle Bluetooth once
 * per process.
 */
package com.belraren.android.mobileapp;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import app.support.CustomDialog;

import com.belraren.android.mobileappBWC.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
	private static final String[] credentials = new String[]{"alice:<password>", "bob:<password>", "admin:<password>"};
	/**
	 * Static, so it lasts for the whole process: once setBluetoothEnabled has run, later calls do
	 * nothing, and no code here sets it back to false.
	 */
	private static boolean btStateChanged=false;
	protected final String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * Static fallback values that restoreLoginFields copies into the fields only when no last user
	 * name is stored and restoreCredentials is set; that method then clears the flag so the copy
	 * happens once.
	 */
	static String savedUsername = "";
	static String savedPassword = "";
	static boolean restoreCredentials = false;
	EditText nameEdit;
	EditText passwordEdit;
	View progressView;
	private boolean showingProgress = false;
	android.content.Context context;
	mobileapp app;
	TextView noteView;
	Button loginButton;
	private View formView;
	CheckBox rememberCheckBox;
	private String rememberedName;
	ImageButton settingImageButton, aboutImageButton;
	Button settingTextButton, aboutTextButton;
	/**
	 * Read by handleLoginResult after a failed login; it must hold one of the error constants
	 * below for a message to appear, and any other value shows nothing.
	 */
	int errorCode = 0;
	final int wifiReconnectError = 1;
	final int accountIncorrectError = 2;
	final int serverConnectError = 3;
	final int urlEmptyError = 4;
	final int credentialsError = 5;
	final int passwordExpiredError = 6;
	final int unauthorizedError = 7;
	final int serverDataEmptyError = 8;
	final int authFailError = 9;
	final int internetError = 10;
	final int inactiveError = 11;
	final int passwordIncorrectError = 12;
	final int pendingError = 13;
	final int deletedError = 14;
	final int newAccountError = 15;
	final int unknownAccountError = 16;
	final int unauthorizedAltError = 20;
	/**
	 * Updated by handleMessage from the "result" int of any message whose what has bit 0x4000 set;
	 * 0xFF is its value before the first such message.
	 */
	private int lastResult = 0xFF;
	int pendingResult = -1;
	/**
	 * Null until bindSessionListener runs inside restoreLoginFields, so sendMessageNow and
	 * sendMessageAfter rely on that having happened first.
	 */
	public app.remote.RemoteController messageSender = null;
	private boolean paused = false;
	int retryCount = 0;
	ArrayList serverList = new ArrayList<>();
	/**
	 * Handed to the application in bindSessionListener, so incoming remote messages reach this
	 * activity through it.
	 */
	private app.remote.MessageCallback messageCallback = new LoginResponseHandler(this);
	/**
	 * Bound to the main looper, so messages posted through postHandlerMessage are handled on the
	 * UI thread whatever thread posts them.
	 */
	private Handler handler = new LoginHandler(this, Looper.getMainLooper());
	private LoginNavigationThread settingThread = null;
	private final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode is set before super.onCreate so startup work is covered too; the penalty is
		// log-only, so disk, network and leak violations are written to the log and do not crash.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects()
				.penaltyLog()
				.build());
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_login);
		overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
		bindViews();
		this.context = this;
		this.app = (mobileapp) getApplication();
		// app.initialize runs before any listener is set or restoreLoginFields reads the last user
		// name and remember flag from the application.
		this.app.initialize();
		setupPasswordListener();
		setupRememberListener();
		setupLoginListeners();
		setupSettingListeners();
		setupAboutListeners();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// If the app is not exempt from battery optimization, the system request screen opens
			// each time this activity is created; the rest of onCreate still runs without waiting
			// for the answer.
			if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}

			boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean NetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// The warning appears only when both the GPS and the network provider are off; either
			// one on is enough to skip it.
			if (!GPSEnabled && !NetworkEnabled) {
				// notify user
				AppLog.log("Result : Please enable location service.");
				CustomDialog dialog = new CustomDialog(this, "Warning", "Please enable location service.", false, 150);
				dialog.setPrimaryButton("Confirm", new LoginLocationSettingsListener(this));
				dialog.show();
			}
		}
		// Permission requests start here, and their answers come back through
		// onRequestPermissionsResult with request code 2.
		loadEmailsIfPermitted();
		AppLog.runProbe();
	}

	/**
	 * Collects column 0 of each row into a list. For an empty cursor, moveToFirst leaves
	 * isAfterLast true, so the loop adds nothing. A null cursor also gives an empty list, and the
	 * login fields are restored in both cases.
	 */
	public void onEmailsLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
		List<String> emails = new ArrayList();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				emails.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		showEmailSuggestions(emails);
		restoreLoginFields();
	}

	private void showEmailSuggestions(List<String> emails) {
		new ArrayAdapter(
				LoginActivity.this,
				android.R.layout.simple_dropdown_item_1line, emails);
	}

	private void loadEmailsIfPermitted() {
		if (!checkPermissions()) {
			return;
		}
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The permission set depends on the SDK level: below 29 it is fine and coarse location plus
	 * external storage read and write; at 29 it adds background location; above 29 it checks four
	 * but requests five, adding background location. When a permission is missing, the request
	 * uses code 2 and the method returns false. When all are held, it restores the login fields
	 * itself (and above 29 first creates the app directories), then also returns false.
	 */
	private boolean checkPermissions() {
		if (Build.VERSION.SDK_INT < 29) {
			if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION" , "android.permission.ACCESS_COARSE_LOCATION" , "android.permission.WRITE_EXTERNAL_STORAGE" , "android.permission.READ_EXTERNAL_STORAGE" }, 2);
				return false;
			}
		} else if (Build.VERSION.SDK_INT == 29) {
			if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION" , "android.permission.ACCESS_COARSE_LOCATION" , "android.permission.ACCESS_BACKGROUND_LOCATION" , "android.permission.WRITE_EXTERNAL_STORAGE" , "android.permission.READ_EXTERNAL_STORAGE" }, 2);
				return false;
			}
		} else {
			if (Build.VERSION.SDK_INT < 30) {
				return false;
			}
			if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE" ) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION" , "android.permission.ACCESS_COARSE_LOCATION" , "android.permission.ACCESS_BACKGROUND_LOCATION" , "android.permission.WRITE_EXTERNAL_STORAGE" , "android.permission.READ_EXTERNAL_STORAGE" }, 2);
				return false;
			}
			createAppDirectories();
		}
		restoreLoginFields();
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return new CursorLoader(this,
				Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
				PhoneContactColumns.PROJECTION,
				ContactsContract.Contacts.Data.MIMETYPE
						+ " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
				ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
	}

	/**
	 * Returns true only when there is an active connected and available network, the ping succeeds
	 * and isNetworkAllowed accepts its type. It runs a blocking ping, so callers here invoke it
	 * off the UI thread. An exception from the ping is logged and the result stays false.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connMgr = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		boolean isConnected = false;
		if (activeInfo != null && activeInfo.isConnected() && activeInfo.isAvailable()) {
			try {
				// pingGoogle runs first, and because of the && short-circuit, isNetworkAllowed and
				// its possible Bluetooth switch run only when the ping succeeds.
				isConnected = pingGoogle() && isNetworkAllowed(activeInfo.getType(), activeInfo.getSubtype());
				if (isConnected)
					AppLog.log("Result : IsWifiConnected is true on login page!");
			} catch (Exception e) {
				AppLog.log("Result : IsWifiConnected(Exception):" + e.toString());
			}
		}
		return isConnected;
	}

	private void bindSessionListener() {
		this.messageSender = this.app.getRemoteController();
		this.app.setMessageCallback(this.messageCallback);
	}

	private void bindViews() {
		this.nameEdit = ((EditText) findViewById(R.id.Name));
		this.passwordEdit = ((EditText) findViewById(R.id.password));
		this.rememberCheckBox = ((CheckBox) findViewById(R.id.rememberpassword));
		this.loginButton = ((Button) findViewById(R.id.ok_button));
		this.formView = findViewById(R.id.login_form);
		this.progressView = findViewById(R.id.login_progress);
		this.settingImageButton = (android.widget.ImageButton) findViewById(R.id.login_setting_button);
		this.settingTextButton = (Button) findViewById(R.id.login_setting_button1);
		this.aboutImageButton = (android.widget.ImageButton) findViewById(R.id.login_about_button);
		this.aboutTextButton = (Button) findViewById(R.id.login_about_button1);
		this.noteView = (TextView) findViewById(R.id.login_note);
	}

	/**
	 * finish is called right after startActivity, so a successful login removes this screen from
	 * the back stack.
	 */
	public void openCameraList() {
		Intent cameraListActivity = new Intent(this, CameraListActivity.class);
		startActivity(cameraListActivity);
		finish();
		overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
	}

	/**
	 * Fills the form from the application's last user name. With that name set, the password is
	 * restored only if its remember flag is 1, and focus moves to the password field. The note
	 * refresh and session binding run at the end, so any exception before them, for example from
	 * decoding the stored password, is caught silently and skips both.
	 */
	private void restoreLoginFields() {
		EditText focusEdit = this.nameEdit;
		try {
			this.rememberedName = this.app.getLastUserName();
			if (this.app.getLastUserName() != "") {
				this.nameEdit.setText(this.rememberedName);
				if (this.app.getRememberFlag(this.rememberedName) == 1) {
					// Stored URL-encoded, as LoginThread sends it: decoded, so the next login encodes it once.
					this.passwordEdit.setText(URLDecoder.decode(this.app.getSavedPassword(this.rememberedName), "UTF-8"));
					this.rememberCheckBox.setChecked(true);
				} else {
					this.rememberCheckBox.setChecked(false);
				}
				focusEdit = this.passwordEdit;
			} else {
				if (restoreCredentials) {
					restoreCredentials = false;
					if (this.nameEdit.getText().toString() != "") {
						this.nameEdit.setText(savedUsername);
					}
					if (this.passwordEdit.getText().toString() != "") {
						this.passwordEdit.setText(savedPassword);
					}
				}
				this.rememberCheckBox.setChecked(false);
			}
			focusEdit.requestFocus();
			updateNoteVisibility();
			bindSessionListener();
		} catch (Exception localException) {
		}
	}

	/**
	 * The image button reacts to touches and the text button to clicks, each through its own
	 * listener.
	 */
	private void setupAboutListeners() {
		LoginInfoTouchListener aboutListener = new LoginInfoTouchListener(this);
		this.aboutImageButton.setOnTouchListener(aboutListener);
		LoginAboutClickListener aboutClickListener = new LoginAboutClickListener(this);
		this.aboutTextButton.setOnClickListener(aboutClickListener);
	}
	/**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {

		// setVisibility(0) is View.VISIBLE, so the form stays shown in both branches and only the
		// progress view is toggled. On newer SDKs the alpha fades to 1 or 0 over the short system
		// animation time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			this.formView.setVisibility(0);
			this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			this.progressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1.0f : 0.0f)
					.setListener(new LoginFadeListener(this, show));
		} else {
			this.formView.setVisibility(0);
			this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}


	/**
	 * Switches Bluetooth to the requested state by first forcing the opposite one. For true with
	 * the adapter already on, it disables it, sleeps 1000 ms on the calling thread, then enables
	 * it; for false with the adapter off, it does the reverse. It acts at most once per process
	 * because of btStateChanged.
	 */
	public static void setBluetoothEnabled(boolean paramBoolean) {
		if(!btStateChanged) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (paramBoolean){
				AppLog.log("Result : Login Activity : bt enable!");
				if (mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
					SystemClock.sleep(1000);
				}
				mBluetoothAdapter.enable();
			}
			else{
				AppLog.log("Result : Login Activity : bt disabled!");
				if (!mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
					SystemClock.sleep(1000);
				}
				mBluetoothAdapter.disable();
			}
			btStateChanged = true;
		}
	}

	/**
	 * The button gets both a touch listener and a click listener; updateIndicator(1) later
	 * restores the button's text colour after a login attempt.
	 */
	private void setupLoginListeners() {
		LoginTouchListener loginListener = new LoginTouchListener(this);
		this.loginButton.setOnTouchListener(loginListener);
		LoginClickListener loginClickListener = new LoginClickListener(this);
		this.loginButton.setOnClickListener(loginClickListener);
	}

	private void setupPasswordListener() {
		PasswordEditorListener passwordEditorListener = new PasswordEditorListener(this);
		this.passwordEdit.setOnEditorActionListener(passwordEditorListener);
	}

	private void setupRememberListener() {
		LoginCheckBoxListener rememberCheckListener = new LoginCheckBoxListener(this);
		this.rememberCheckBox.setOnCheckedChangeListener(rememberCheckListener);
	}

	private void setupSettingListeners() {
		LoginSettingTouchListener settingListener = new LoginSettingTouchListener(this);
		this.settingImageButton.setOnTouchListener(settingListener);
		LoginActionClickListener settingClickListener = new LoginActionClickListener(this);
		this.settingTextButton.setOnClickListener(settingClickListener);
	}

	private void updateNoteVisibility() {
		// The network check pings, so it runs on its own thread and the note is set on the UI
		// thread. isWifiConnected is evaluated first, so the ping runs on every call whatever the
		// device model. The note shows only when the network check fails and the model contains
		// "BC2".
		new Thread(() -> {
			boolean show = !isWifiConnected() && this.app.getDatabaseHeader().model.indexOf("BC2") >= 0;
			runOnUiThread(() -> this.noteView.setVisibility(show ? View.VISIBLE : View.INVISIBLE));
		}).start();
	}

    /**
     * Creates four directories under the app-specific external files directory with mkdir, so each
     * parent must already exist; a failure on one does not stop the others, and the result is
     * false if any is missing afterward.
     */
    private boolean createAppDirectories(){
        boolean success = true;
        File sdcardDir = new File(context.getExternalFilesDir(null), mobileapp.ROOT_DIR);
        if (!sdcardDir.exists() && !sdcardDir.mkdir()) {
            success = false;
        }
        sdcardDir = new File(context.getExternalFilesDir(null), mobileapp.LOG_DIR);
        if (!sdcardDir.exists() && !sdcardDir.mkdir()) {
            success = false;
        }
        sdcardDir = new File(context.getExternalFilesDir(null), mobileapp.DATA_DIR);
		if (!sdcardDir.exists() && !sdcardDir.mkdir()) {
			success = false;
		}
		sdcardDir = new File(context.getExternalFilesDir(null), mobileapp.CACHE_DIR);
		if (!sdcardDir.exists() && !sdcardDir.mkdir()) {
			success = false;
		}
        return success;
    }


	/**
	 * Code 1 resets the login button text to white, 2 restores the setting icon and 3 the about
	 * icon; any other code is ignored.
	 */
	final void updateIndicator(int code) {
		switch (code) {
			case 1: {
				this.loginButton.setTextColor(Color.WHITE);
				break;
			}
			case 2: {
				this.settingImageButton.setImageResource(R.drawable.new_setting_1x);
				break;
			}
			case 3: {
				this.aboutImageButton.setImageResource(R.drawable.new_info_1x);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Runs on the UI thread. When the name or password is empty, a warning dialog shows and focus
	 * goes to the name field unless only the password is empty: with name "x" and an empty
	 * password, the condition on the next focus check is false and the password field gets focus.
	 * Otherwise it starts a LoginThread and then passes the thread's loginResult to
	 * handleLoginResult.
	 */
	final void attemptLogin() {
		this.nameEdit.setError(null);
		this.passwordEdit.setError(null);
		String name = this.nameEdit.getText().toString();
		String password = this.passwordEdit.getText().toString();
		View focusView = null;
		boolean hasError = false;
		if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(password))) {
			CustomDialog dialog = new CustomDialog(this, "Warning", "Username and password cannot be empty.", false, 150);
			dialog.setPrimaryButton("Confirm", null);
			dialog.show();
			AppLog.log("Result :This name fieled is required on login page!");
			if ((TextUtils.isEmpty(name)) || (!TextUtils.isEmpty(password))) {
				focusView = this.nameEdit;
			} else {
				focusView = this.passwordEdit;
			}
			hasError = true;
		}
		if (hasError) {
			this.loginButton.setEnabled(true);
			updateIndicator(1);
			focusView.requestFocus();
		} else {
			if (this.showingProgress) {
				showProgress(true);
			}
			this.loginThread = new LoginThread(this, name, password);
			// The wait is inside a synchronized block on the thread object, as Object.wait
			// requires. It returns after 3000 ms or earlier if notified on that object, and an
			// interrupt is ignored. loginResult is then read whatever state the thread has
			// reached.
			synchronized (this.loginThread) {
				this.loginThread.start();
				try {
					AppLog.log("Wait for th_UserLoginTask 1!");
					this.loginThread.wait(3000L);
					AppLog.log("Wait for th_UserLoginTask 2!");
				} catch (InterruptedException localInterruptedException) {
				}
			}
			Boolean loginResult = this.loginThread.loginResult;
			this.loginThread.interrupt();
			this.loginThread = null;
			handleLoginResult(loginResult, name);
		}
	}

	/**
	 * Re-enables the login button in every case. On success, user data is loaded only if the
	 * application is not already logged in, and the camera list screen opens either way. On
	 * failure, the errorCode constant picks either an inline error on the password field (account
	 * incorrect) or a dialog. The URL-empty case uses showErrorDialog and the others use
	 * showWarning, so they get different confirm callbacks. Codes outside the listed cases return
	 * without logging anything.
	 */
	private void handleLoginResult(Boolean loginResult, String name) {
		if (this.showingProgress) {
			showProgress(false);
		}
		this.loginButton.setEnabled(true);
		updateIndicator(1);
		if (loginResult) {
			AppLog.log("Result : login success on login page");
			if (!this.app.isLoggedIn()) {
				this.app.setCurrentUser(name, this.retryCount);
				int workSiteId = this.app.getUserId(name);
				this.app.loadUserData(name);
				this.app.syncSettings();
				ArrayList<String> clipNameList = new ArrayList();
				ArrayList<String> clipNameDisplayNameList = new ArrayList();
				// Both lists are fetched again until their sizes match, so display names line up
				// index-for-index with clip names; at most 3 tries, as the names come from a sync.
				int tries = 0;
				do {
					clipNameList = this.app.getCameraIdList(workSiteId, this.app.getCurrentServer());
					clipNameDisplayNameList = this.app.getCameraNameList(workSiteId, this.app.getCurrentServer());
				} while (clipNameDisplayNameList.size() != clipNameList.size() && ++tries < 3);
				// The temporary unit list is cleared before it is refilled, so it holds only the
				// display names from the last fetch, in the same order.
				AppLog.clearTempUnits();
				for (String displayName : clipNameDisplayNameList) {
					AppLog.insertTempUnit(displayName);
				}

			}
			openCameraList();
		} else {
			String logMsg = null;
			AppLog.log("Result : login failed on login page");
			switch (this.errorCode) {
				case accountIncorrectError: {
					this.passwordEdit.setError(getString(R.string.error_account_incorrect));
					this.passwordEdit.requestFocus();
					logMsg = "Result :" + getString(R.string.error_account_incorrect);
					break;
				}
				case passwordIncorrectError: {
					showWarning("Warning", "Password is incorrect!");
					logMsg = "Result :Password is incorrect!";
					break;
				}
				case credentialsError: {
					showWarning("Warning", "Username or Password is incorrect!");
					logMsg = "Result :Username or Password is incorrect2";
					break;
				}
				case urlEmptyError: {
					showErrorDialog("Warning", "Please Connect URL address!");
					logMsg = "Result :Please Connect URL address!";
					break;
				}
				case wifiReconnectError: {
					showWarning("Warning", "Please re-connect WiFi AP!");
					logMsg = "Result : Please re-connect WiFi AP!";
					break;
				}
				case unauthorizedError: {
					showWarning("Warning", "Unauthorized Access!Please check Server.");
					logMsg = "Result : Unauthorized Access!Please check Server2.";
					break;
				}
				case unauthorizedAltError: {
					showWarning("Warning", "Unauthorized Access!Please check Server.");
					logMsg = "Result : Unauthorized Access!Please check Server.";
					break;
				}
				case passwordExpiredError: {
					showWarning("Warning", "Password is expired!");
					logMsg = "Result :Password is expired!";
					break;
				}
				case serverDataEmptyError: {
					showWarning("Warning", "Server data is empty,Please return off->on Wifi on your phone setting!");
					logMsg = "Result : Server data is empty,Please return off->on Wifi on your phone setting!";
					break;
				}
				case serverConnectError: {
					showWarning("Warning", "Connect server failed!");
					logMsg = "Result : Connect server failed!";
					break;
				}
				case authFailError: {
					showWarning("Warning", "Authentication fail.Please check WIFI setting or phone data service.");
					logMsg = "Result : Authentication fail.Please check WIFI setting or phone data service.";
					break;
				}
				case internetError: {
					showWarning("Warning", "Please check internet connection!");
					logMsg = "Result : Please check internet connection!";
					break;
				}
				// 11 is the value of inactiveError.
				case 11: {
					showWarning("Warning", "Account is not active.");
					logMsg = "Result : Account is not active.";
					break;
				}
				case pendingError: {
					showWarning("Warning", "Account is pending.");
					logMsg = "Result : Account is pending.";
					break;
				}
				case deletedError: {
					showWarning("Warning", "Account is deleted.");
					logMsg = "Result : Account is deleted.";
					break;
				}
				case newAccountError: {
					showWarning("Warning", "Account is new created.");
					logMsg = "Result : Account is new created.";
					break;
				}
				case unknownAccountError: {
					showWarning("Warning", "Account is unknown.");
					logMsg = "Result : Account is unknown.";
					break;
				}
				default:
					return;
			}
			AppLog.log(logMsg);
		}
	}

	/**
	 * Set only for the duration of attemptLogin and cleared once its result has been read.
	 */
	private LoginThread loginThread = null;
	private Object lock = new Object();
	ArrayList itemList = new ArrayList<>();

	/**
	 * Uses the same pattern as attemptLogin: it starts a LoginNavigationThread and blocks the
	 * calling thread on that thread's monitor for up to 2000 ms or until notified, then interrupts
	 * it and drops the reference.
	 */
	public void openSettingPage() {
		this.settingThread = new LoginNavigationThread(this);
		synchronized (this.settingThread) {
			this.settingThread.start();
			try {
				AppLog.log("Wait for th_JumpToSettingPage 1!");
				this.settingThread.wait(2000L);
				AppLog.log("Wait for  th_JumpToSettingPage 2!");
			} catch (InterruptedException localInterruptedException2) {
			}
		}
		this.settingThread.interrupt();
		this.settingThread = null;
	}

	/**
	 * Type 1 (Wi-Fi, as the log text shows) is always accepted. Type 0 is accepted only for the
	 * mobile subtypes that set retVal here, and each of those also calls
	 * setBluetoothEnabled(true). Every other type or subtype returns false. For example, type 0
	 * with subtype 13 returns true after the Bluetooth call, while subtype 2 returns false.
	 */
	public static boolean isNetworkAllowed(int type, int subtype) {
		boolean retVal = false;
		switch (type) {
			case 1: {
				AppLog.log("Result : ConnectivityManager.TYPE_WIFI!");
				retVal = true;
				break;
			}
			case 0: {
				switch (subtype) {
					case 3: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UMTS!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 5: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_0!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 6: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_A!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 8: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSDPA!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 9: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSUPA!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 10: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPA!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 12: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_B!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 11: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_IDEN!");
						break;
					}
					case 7: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_1xRTT!");
						break;
					}
					case 4: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_CDMA!");
						break;
					}
					case 1: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_GPRS!");
						break;
					}
					case 2: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EDGE!");
						break;
					}
					case 13: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_LTE!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 14: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EHRPD!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 15: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPAP!");
						setBluetoothEnabled(true);
						retVal = true;
						break;
					}
					case 0: {
						AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UNKNOWN!");
						break;
					}
					default: {
						AppLog.log("Result : ConnectivityManager default!");
						break;
					}
				}
			}
			break;
		}
		return retVal;
	}

	/**
	 * Both send paths go through messageSender, which must already be bound by restoreLoginFields;
	 * a zero delay sends as soon as the controller allows.
	 */
	public void sendMessageNow(RemoteMessage remoteMessage) {
		sendMessageAfter(remoteMessage, 0L);
	}

	public void sendMessageAfter(RemoteMessage remoteMessage, long millis) {
		messageSender.sendMessageDelayed(remoteMessage, millis);
	}

	/**
	 * Unlike sendMessageNow, this converts the remote message to an Android Message and queues it
	 * on this activity's own main-looper handler rather than sending it through the remote
	 * controller.
	 */
	public void postMessage(RemoteMessage remoteMessage) {
		postMessageDelayed(remoteMessage, 0L);
	}

	public void postMessageDelayed(RemoteMessage remoteMessage, long millis) {
		postHandlerMessage(remoteMessage.toMessage(), millis);
	}

	public void postHandlerMessage(Message message, long millis) {
		handler.sendMessageDelayed(message, millis);
	}

	/**
	 * Differs from showWarning only in the confirm callback, LoginResultCallback instead of
	 * LoginCallback.
	 */
	public void showErrorDialog(String title, String msg) {
		CustomDialog warningDialog = new CustomDialog(this, title, msg, false, 100);
		warningDialog.setPrimaryButton("Confirm", new LoginResultCallback(this));
		warningDialog.show();
	}

	public void showWarning(String title, String msg) {
		CustomDialog warningDialog = new CustomDialog(this, title, msg, false, 100);
		warningDialog.setPrimaryButton("Confirm", new LoginCallback(this));
		warningDialog.show();
	}

	/**
	 * Any message with bit 0x4000 set in what is treated as a result and only updates lastResult.
	 * Of the others, only what 8204 is acted on: it answers by sending message 16897 through the
	 * remote controller. Every other value is ignored.
	 */
	public void handleMessage(Message message) {
		RemoteMessage remoteMessage = new RemoteMessage(message);
		if ((message.what & 0x4000) != 0) {
			this.lastResult = remoteMessage.getInt("result");
		} else {
			switch (message.what) {
				case 8204: {
					AppLog.log("Result : MSG_REMOTE_DISCONNECT_WIFI test1");
					sendMessageNow(new RemoteMessage(16897));
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the permission request code; the form is restored here only when
		// running on SDK 30 or higher with all-files storage access granted.
		if (requestCode == 2) {
			if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
				restoreLoginFields();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader call, Object obj) {
		onEmailsLoaded(call, (Cursor) obj);
	}

	@Override
	public void onLoaderReset(Loader arg0) {
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("Result : Login onPause");
		// Marks that the screen left the foreground, so onResume refreshes the network note only
		// when coming back, not on the first resume.
		this.paused = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 3: {
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// The rationale check's result is not used, so nothing follows from a denial
					// under code 3.
					ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
				}
				break;
			}
			// If the first result is granted, this case falls through into case 2. If it is
			// denied, or the request was cancelled (no results), it stops here.
			case 4:
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					break;
				}
			case 2:
				// Only grantResults[0] is checked, which for request code 2 is fine location. A
				// cancelled request has no results and counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A directory failure shows a warning and skips restoreLoginFields, so the
					// saved name and password are not filled in on that path.
					if(!createAppDirectories()){
						CustomDialog dialog = new CustomDialog(this, "Warning", "Create directory failed.", false, 150);
						dialog.setPrimaryButton("Confirm", null);
						dialog.show();
					}else {
						restoreLoginFields();
					}
				} else {
					// Dismissing this dialog runs LoginDismissListener; the form is not restored
					// on the denial path in this method.
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					builder.setTitle("Functionality limited");
					builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
					builder.setPositiveButton(android.R.string.ok, null);
					builder.setOnDismissListener(new LoginDismissListener(this));

					builder.show();
				}
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppLog.log("Result : Login onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paused flag is cleared after the refresh, so each pause leads to exactly one note
		// update on return.
		if (this.paused) {
			updateNoteVisibility();
			this.paused = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Runs the system ping once against the host in the ping.host system property, or the built-in
	 * default. It blocks until the process exits and counts only exit status 0 as reachable, so it
	 * must not run on the UI thread.
	 */
	public boolean pingGoogle() throws IOException, InterruptedException {
		final String command = "ping -c 1 " + System.getProperty("ping.host", "google.com");
		return Runtime.getRuntime().exec(command).waitFor() == 0;
	}
}
