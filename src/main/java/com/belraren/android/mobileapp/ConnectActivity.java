/*
 * Lets the user enter a server URL and passcode, contacts the server on a worker thread and stores
 * the host URLs it returns. onCreate restores the saved URL and Wi-Fi mode and starts the contacts
 * loader that fills URL suggestions. attemptConnect checks the URL, runs ConnectResultCallable in
 * a fresh pool and hands its string to applyServerResult on the UI thread. applyServerResult
 * either warns and offers the defaults, or saves the new settings and either closes the page or
 * sends the user to login after a server change. Setting 1 holds the server URL: it is read for
 * change detection and written by saveSetting.
 */
package com.belraren.android.mobileapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;

import com.belraren.android.mobileappBWC.R;
import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.support.CustomDialog;
import app.support.JsonParser;
import app.support.PreferenceUtils;
import app.ui.HostUrls;

public class ConnectActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

	private static final String[] DEFAULT_URLS = { "http://www.nimbus.example;1", "t;1" };
	
	private Context context;
	AutoCompleteTextView urlField;
	private EditText passcodeField;
	TextView connectButton;
	private View formView;
	View progressView;
	mobileapp app;
	HttpURLConnection connection = null;
	private CancellationSignal cancelSignal;
	private RadioButton apModeButton;
	RadioButton stationModeButton;	
	
	/**
	 * Stores the host URLs returned by the server and leaves the page, or
	 * offers the default setting when no result was received.
	 */
	private void applyServerResult(String result, String oldServerUrl, String newServerUrl) {
		// Hides the spinner first, so both the empty-result path and the parse path start from the
		// idle form.
		showProgress(false);
		
		// An empty or null answer never touches stored settings; the dialog's ConnectLoginListener
		// handles what follows.
		if (result == null || "".equals(result)) {
			AppLog.log("Result : result is empty on connect page!");
			final ConnectLoginListener connectLogin = new ConnectLoginListener(this);
			
			CustomDialog dialog = new CustomDialog(context, "Warning",
					"Connect server fail, use default setting.", false, 150);
			dialog.setPrimaryButton("Confirm", connectLogin);
			dialog.show();	
		} else {
			AppLog.log("Result : result is not empty on connect page!");

			try {				
				// All ten keys are read before anything is stored, and getString throws if a key
				// is absent, so one missing field jumps to the catch with nothing written.
				JSONObject jsnobject = JsonParser.parseObject(result);
				HostUrls hostUrls = new HostUrls();
				boolean changeToSelfSigned = false;

				hostUrls.unitConfigUrl = jsnobject.getString("UnitConfigURL");
				hostUrls.authServiceUrl = jsnobject.getString("AuthServiceURL");
				hostUrls.guestUrl = jsnobject.getString("GuestURL");
				hostUrls.autoUpdateServiceUrl = jsnobject.getString("AutoUpdateServiceURL");
				hostUrls.serverUrl = jsnobject.getString("ServerURL");
				hostUrls.carServiceUrl = jsnobject.getString("CarServiceURL");
				hostUrls.notificationServiceUrl = jsnobject.getString("NotificationServiceURL");
				hostUrls.webSocketServerUrl = jsnobject.getString("WebSocketServerURL");
				hostUrls.heartbeatUrl = jsnobject.getString("HeartbeatURL");
				hostUrls.loggerServiceUrl = jsnobject.getString("LoggerServiceURL");

				SqlDbHelper dbService = new SqlDbHelper(getBaseContext());
				
				// A first setup (no old URL: null or "") or the same URL keeps the account. Only a switch to
				// another URL clears the self-signed flag, purges the stored account and later
				// forces a login.
				if (oldServerUrl != null && !oldServerUrl.equals("") && !oldServerUrl.equals(newServerUrl)) {
					// For example, an old URL A and a new URL B purge the account and end in
					// jumpToLogin; an old "" or an old URL equal to the new one skips this, and
					// the page just finishes.
					PreferenceUtils.putBoolean("UseSelfsignedSettings", false, getBaseContext());
					dbService.purgeAccount();
					changeToSelfSigned = true;
				}

				// Host URLs go to the database whether or not the server changed; four of the same
				// values are then mirrored into preferences under their JSON key names.
				AppLog.log("Result :dbService.InsertHostUrls1 " + dbService.insertHostUrls(hostUrls));

				final String authServiceKey = "AuthServiceURL";
				final String carServiceKey = "CarServiceURL";
				final String guestUrlKey = "GuestURL";
				final String configUrlKey = "UnitConfigURL";
				
				PreferenceUtils.putString(authServiceKey, jsnobject.getString(authServiceKey), getBaseContext());
				PreferenceUtils.putString(carServiceKey, jsnobject.getString(carServiceKey), getBaseContext());
				PreferenceUtils.putString(guestUrlKey, jsnobject.getString(guestUrlKey), getBaseContext());
				PreferenceUtils.putString(configUrlKey, jsnobject.getString(configUrlKey), getBaseContext());

				final long settingBaseIndex = 1;
				// Index 1 is the slot that onCreate and attemptConnect read with getSetting(1), so
				// the next visit shows this URL; the Wi-Fi mode values come from mobileapp's
				// static fields, not from the radio buttons here.
				app.saveSetting(settingBaseIndex, newServerUrl, mobileapp.apMode, mobileapp.stationMode, null);

				// After a server change the session is torn down and login opens; otherwise the
				// page closes and returns to the activity below it.
				if (changeToSelfSigned) {
					jumpToLogin();
				} else {
					finish();
				}
			} catch (final Exception e) {
				// Also reached when a database or preference write fails, so some settings may
				// already be saved when this warning shows; the page stays open.
				CustomDialog dialog = new CustomDialog(context, "Warning", "Sync data fail.", false, 150);
				dialog.setPrimaryButton("Confirm", null);
				dialog.show();	
			}
			
		}
	}

	/**
	 * Replaces the URL field's suggestion adapter with the given strings, shown in a one-line
	 * dropdown.
	 */
	private void showEmailSuggestions(List emails) {
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, emails);
		urlField.setAdapter(adapter);
	}

	/**
	 * True only for BIOMETRIC_SUCCESS with strong authenticators; any other status, such as no
	 * hardware or nothing enrolled, gives false.
	 */
	private boolean canUseBiometric() {

		final BiometricManager biometricManager = BiometricManager.from(this);
		switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
			case BiometricManager.BIOMETRIC_SUCCESS:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Wi-Fi always counts as usable; a mobile network counts only for the subtypes that break out
	 * of the switch (EVDO 0/A/B, HSDPA, HSPA, HSPAP, HSUPA, LTE, UMTS, EHRPD), and every other
	 * network type is rejected. For example, (TYPE_MOBILE, LTE) gives true, while (TYPE_MOBILE,
	 * EDGE) and (TYPE_ETHERNET, any) give false.
	 */
	public static boolean isUsableNetwork(int networkType, int subNetworkType) {
		/*
		 * mobile TYPE_MOBILE = 0; TYPE_MOBILE_DUN = 4 ; TYPE_MOBILE_HIPRI = 5 ;
		 * TYPE_MOBILE_MMS = 2 ; TYPE_MOBILE_SUPL = 3 ; others
		 * TYPE_BLUETOOTH = 7 ; TYPE_DUMMY = 8 ; TYPE_ETHERNET = 9 ; TYPE_MOBILE
		 * TYPE_WIFI TYPE_WIMAX
		 */
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			AppLog.log("Result : ConnectivityManager.TYPE_WIFI!");
			return true;
		}

		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			switch (subNetworkType) {
			case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
				// ~ 50-100 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_1xRTT!");
				return false;
			case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
				// ~ 14-64 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_CDMA!");
				return false;
			case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
				// ~ 50-100 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EDGE!");
				return false;
			case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
				// ~ 400-1000 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_0!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
				// ~ 600-1400 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_A!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
				// ~ 100 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_GPRS!");
				return false;
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
				// ~ 2-14 Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSDPA!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
				// ~ 700-1700 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPA!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
				// ~ 10-20 Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSPAP!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
				// ~ 1-23 Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_HSUPA!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
				// ~25 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_IDEN!");
				return false;
			case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
				// ~ 10+ Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_LTE!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
				// ~ 400-7000 kbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UMTS!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
				// ~ 5 Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EVDO_B!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
				// ~ 1-2 Mbps
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_EHRPD!");
				break;
			case android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN:
				AppLog.log("Result : ConnectivityManager.NETWORK_TYPE_UNKNOWN!");
				return false;
			default:
				AppLog.log("Result : ConnectivityManager default!");
				return false;
			}
			// Reached only by the subtypes that used break; those with return never get here.
			return true;

		} else {
			return false;
		}
	}

	private boolean checkPermissions() {
		// Android M Permission check

		if (Build.VERSION.SDK_INT < 23) {
			// Below API 23 permissions are granted at install, so this returns true without
			// checking or requesting contacts access.
			return true;
		} else {
			canUseBiometric();

			// Location with storage is requested under code 2 and storage alone under code 3;
			// onRequestPermissionsResult takes no action for either, and neither affects the
			// return value.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				String[] needPermission = new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				};
				requestPermissions(needPermission, 2);
			}

			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
			}

		}

		// The return value depends only on contacts access: true lets initLoaderIfPermitted start
		// the loader now; false leaves the loader waiting for a grant under request code 0.
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
			Snackbar.make(urlField, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(android.R.string.ok, new ConnectPermissionClickListener(this));
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
		}
		return false;
	}

	private void initLoaderIfPermitted() {
		if (!checkPermissions())
			return;

		// Loader id 0 with this activity as callbacks leads to onCreateLoader, onLoadFinished and
		// readEmailCursor; initLoader reuses an existing loader with that id, so a second call
		// after a grant starts no duplicate.
		getLoaderManager().initLoader(0, null, this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(boolean show) {
		// Alpha fades to 1 when showing and to 0 when hiding, and ConnectFadeListener is told
		// which direction through show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			
	        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	        formView.setVisibility(show ? View.VISIBLE : View.VISIBLE);
	        progressView.setVisibility(show ? View.VISIBLE : View.GONE);		

			progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new ConnectFadeListener(this,show));
		} else {
			formView.setVisibility(View.VISIBLE);
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * ConnectResultCallable runs on a worker thread; its result is applied on the UI thread, which
	 * does not wait for it.
	 */
	public void attemptConnect() {
		// Clearing old errors first stops a corrected field from keeping its previous error.
		urlField.setError(null);
		passcodeField.setError(null);

		// Store values at the time of the connect attempt.
		String serverUrl = urlField.getText().toString();
		// Only an empty URL blocks the attempt; the passcode is passed on unchecked. For example,
		// a blank URL with any passcode sets the required-field error on the URL and starts no
		// request.
		String passval = passcodeField.getText().toString();

		// focusView is set exactly when cancel becomes true, so requestFocus below never sees
		// null.
		boolean cancel = false;
		View focusView = null;

		// Check for a server URL.
		if (TextUtils.isEmpty(serverUrl)) {
			urlField.setError(getString(R.string.error_field_required));
			AppLog.log("Result : Url " + getString(R.string.error_field_required));

			focusView = urlField;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt to connect and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner while the server request runs
			// on a worker thread.
			showProgress(true);
			
			// A new pool is created for each attempt. shutdown lets its thread end after the task.
			ExecutorService executor = Executors.newCachedThreadPool();
			executor.submit(() -> {
				// The callable runs synchronously on the pool thread, so its work never runs on
				// the UI thread.
				String resultCallable = new ConnectResultCallable(this, serverUrl, passval).call();
				// The old URL is read before applyServerResult saves the new one. This is how a
				// server change is detected. A page left meanwhile shows nothing.
				runOnUiThread(() -> {
					if (!isFinishing())
						applyServerResult(resultCallable, app.getSetting(1), serverUrl);
				});
			});
			executor.shutdown();
		}
	}

	/**
	 * Returns true for any connected, available network that isUsableNetwork accepts, including
	 * fast mobile subtypes such as LTE; no active network gives false.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo != null){
			if (activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
				int netType = activeNetInfo.getType();
				int netSubtype = activeNetInfo.getSubtype();
				if (isUsableNetwork(netType, netSubtype)) {
					result = true;
				}

			}

		}
		if(result == true){
			AppLog.log("Result : IsWifiConnected is true on connect page!");
		}
		
		return result;
	}

	/**
	 * Clears the logged-in flag, session token, session and services before login opens; finish
	 * removes this page from the back stack.
	 */
	public void jumpToLogin() {
		AppLog.log("Result : JumpToLoginPage on connect page!");
		Intent intent = new Intent(this, LoginActivity.class);
		app.setLoggedIn(false);
		app.setSessionToken(null);
		app.clearSession();
		app.stopServices();
		startActivity(intent);
		finish();
	}

	/**
	 * Collects the first column of ContactProjection.PROJECTION from each row as a suggestion; a
	 * null cursor still installs an empty adapter, which replaces any earlier suggestions.
	 */
	public void readEmailCursor(Loader cursorLoader, Cursor cursor) {
		List emails = new ArrayList();
		if (cursor != null) {
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				emails.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		showEmailSuggestions(emails);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_connect);
		AppLog.log("Result : Connect Activity create!");

		context = this;
		// Set up the server URL field.
		urlField = (AutoCompleteTextView) findViewById(R.id.URL);
		cancelSignal = new CancellationSignal();
		cancelSignal.setOnCancelListener(new ConnectCancelListener(this));

		try {
			// Cancelling right after the listener is set makes CancellationSignal call
			// ConnectCancelListener at once, still inside onCreate.
			cancelSignal.cancel();
			// populate auto suggestions
			initLoaderIfPermitted();
			// Set up the passcode field and the Wi-Fi mode selection.
			passcodeField = (EditText) findViewById(R.id.passcode);
			stationModeButton = (RadioButton) findViewById(R.id.wifi_mode_selection_station);
			apModeButton = (RadioButton) findViewById(R.id.wifi_mode_selection_ap);
			passcodeField
					.setOnEditorActionListener(new ConnectEditorActionListener(
							this));
			connectButton = (TextView) findViewById(R.id.connect_button);
			connectButton.setOnTouchListener(new ConnectTouchListener(this));
			connectButton.setOnClickListener(new ConnectButtonListener(this));
			formView = findViewById(R.id.connect_form);
			progressView = findViewById(R.id.connect_progress);
			// app is assigned only here, after the views, and is later used by applyServerResult,
			// attemptConnect and jumpToLogin.
			app = (mobileapp) getApplication();

			// initialize runs before getSetting(1), whose value is compared with equals("") and so
			// must not be null.
			app.initialize();
			String serverUrl = app.getSetting(1);
			// A saved URL restores the form with its saved Wi-Fi mode from setting 3, where "1"
			// selects station. With no saved URL, the static mobileapp.stationMode decides, and 1
			// again means station.
			if (!serverUrl.equals("")) {
				urlField.setText(serverUrl);
				RadioButton button = apModeButton;
				// For example, setting 3 equal to "1" checks stationModeButton, while "0" or any
				// other text checks apModeButton.
				String wifiMode = app.getSetting(3);
				if (!wifiMode.equals("1")){
					button = apModeButton;
				} else {
					button = stationModeButton;
				}

				button.setChecked(true);
			} else {
				RadioButton button = apModeButton;

				if (mobileapp.stationMode != 1) {
					button = apModeButton;
				} else {
					button = stationModeButton;
				}

				button.setChecked(true);
			}
			final Context appContext = getBaseContext();
			SqlDbHelper dbHelper = new SqlDbHelper(appContext);
			HostUrls globalServiceTable = dbHelper.getGlobalServices();
			if (globalServiceTable != null) {
				final String authServiceKey = "AuthServiceURL";
				PreferenceUtils.getString2(authServiceKey, appContext);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Queries the device owner's profile data rows of the email MIME type, primary addresses
		// first, returning the columns of ContactProjection.PROJECTION.
		return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
				ContactProjection.PROJECTION, ContactsContract.Contacts.Data.MIMETYPE + " = ?",
				new String[] {	ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
	}

	@Override
	public void onLoadFinished(Loader cursorLoader, Object cursor) {
		// The raw Loader type delivers the result as an Object, so it is cast to Cursor before
		// readEmailCursor.
		readEmailCursor(cursorLoader, (Cursor) cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 0, 2 and 3 match the requests in checkPermissions for contacts, location with
		// storage, and storage alone; code 1 shows a limited-function dialog when its first result
		// is denied.
		switch (requestCode) {
		case 1:

			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
				builder.setTitle("Functionality limited");
				builder.setMessage("Since location access has not been granted, this app will not be"
						+ " able to discover beacons when in the background.");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(new ConnectDismissListener(this));
				builder.show();
			}
			return;
		case 0:
			// Only a single granted result retries the loader; a denial or an empty result array
			// leaves suggestions off.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				initLoaderIfPermitted();
			return;
		case 3:
			if (grantResults.length > 0) {
				int aperiphery = grantResults[0];
			}
			return;
		case 2:
			return;
		}
	}
}
