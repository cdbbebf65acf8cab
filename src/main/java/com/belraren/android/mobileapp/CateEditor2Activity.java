/*
 * Lets the user pick a form for the incidents attached to one recorded video group, fill in that
 * form's fields, and save the result as a single JSON line in the group's category file before the
 * camera is told about it. onCreate reads the launching extras, loads incident names and the
 * selected incidents' categories from SqlDbHelper, and turns the distinct categories into spinner
 * entries. selectForm then builds a label and an EditText for each field of the chosen form,
 * prefilled from saved "id|value~id|value" strings kept in formRecords. Camera traffic runs
 * through mHandler: sendMessageCode posts a local code, its case in handleRemoteMessage sends a
 * RemoteMessage through the RemoteController, and the replies come back into the same switch. The
 * receiver, the remote callback and the index alignment of formDetails and inputFields are the
 * shared state that later steps rely on.
 */
package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;

import com.belraren.android.mobileappBWC.R;
import com.google.android.material.textfield.TextInputEditText;

import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import app.support.CustomDialog;
import app.support.InputCallback;
import app.support.ScreenStateReceiver;
import app.ui.IncidentListAdapter;
import app.ui.PlaybackListAdapter;
import app.ui.ReportLog;

public class CateEditor2Activity extends AppCompatActivity {

	ListView incidentList;
	TextView subItemTitle, saveText;
	private TextView formTitle;
	private Spinner formSpinner;
	private Button confirmButton;
	ImageButton backButton;
	private ImageButton recordingStatusIcon, batteryIcon;
	private LinearLayout categorizeEditorLayout;

	private SqlDbHelper mMyDbHelper;

	private VideoFileList fileStore;
	private PlaybackListAdapter playbackService;
	mobileapp application;
	private StatefulItem currentFormRecord;

	/**
	 * inputFields gets one EditText per form field, in formDetails order; writeCategoryFile and
	 * saveFormFieldValues pair the two lists by index. formRecords holds one StatefulItem per
	 * form: state is the form id, value is the saved "id|value~..." string and label is the form
	 * name.
	 */
	private ArrayList labelViews;
	ArrayList inputFields;
	private ArrayList formRecords;

	/**
	 * Both strings are rebuilt by buildReportLog; incidentNames is later stored with
	 * setGroupCategoryName when the camera confirms the save.
	 */
	private String incidentIds = "";
	private String incidentNames = "";

	private String batteryLevel = "";
	private boolean wifiDisconnected = false;
	boolean disconnectHandled = false;
	/**
	 * Holds the "result" integer of the latest reply that carries one; -1 is also its starting
	 * value.
	 */
	int lastResult = -1;
	/**
	 * A battery reply with this result shows the network-failure dialog, and no further battery
	 * poll is scheduled.
	 */
	private final int cConnErr = -22;
	private Integer formId = 0;
	int tempCounter = 0;

	private String selectedFormName;
	private int editVideoDescPosition;
	private int originalFormId = 0;
	/**
	 * categoryNames keeps the distinct categories of the selected incidents in first-seen order;
	 * formNames keeps those that are not a single space, and its positions match the spinner
	 * positions.
	 */
	ArrayList categoryNames = new ArrayList();
	ArrayList formNames = new ArrayList();
	private int newFormCount = 0;
	/**
	 * Saved field values from the launching intent; they seed the first entry of formRecords.
	 */
	private String FormIdValues = "";
	/**
	 * Read from the existing category file by writeCategoryFile. When true, the file is written
	 * back unchanged and the save reply shows a warning instead of leaving the screen.
	 */
	private boolean isProcessed = false;

	/**
	 * Set just before each exit path; the constants below are only used as values for it.
	 */
	int nextScreen = 0;
	private final int MAIN = 1, CAMERALIST = 2, SETTING = 3, SCAN = 4, LIVEVIEW = 5, CATEGORIZE = 6;
	public ArrayList selectedIncidents = new ArrayList();
	IncidentListAdapter UIList;
	ArrayList incidents = new ArrayList();
	ArrayList prmincidentItems = new ArrayList();

	ArrayList allSavedValues = new ArrayList();
	ArrayList selectedIncidentItems = new ArrayList();
	ArrayList formDetails = new ArrayList();
	ArrayList incidentData = new ArrayList();
	BroadcastReceiver mReceiver;
	Context mContext;

	private RemoteController remoteController = null;
	public int pendingCode = 0;

	/**
	 * Built on the main looper, so every message posted through postMessageDelayed is delivered on
	 * the UI thread.
	 */
	private Handler mHandler = new CateEditor2Handler(this, Looper.getMainLooper());
	private MessageCallback remoteCallback = new CateEditorResultListener(this);

	final private String TAG = CateEditor2Activity.class.getSimpleName();

	/**
	 * An entry is "fieldId|value" and entries are joined by "~", e.g. "3|abc~5|def".
	 */
	private static final String LINKER = "|";
	private static final String JOINER = "~";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here, then replaced by the list taken from the extras below.
		selectedIncidents.clear();
		labelViews = new ArrayList();
		inputFields = new ArrayList();

		// Resize mode shrinks the layout when the keyboard opens, so the generated input fields
		// can still be reached.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The platform only accepts requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cateeditor);
		overridePendingTransition(R.transition.pull_in_right,
				R.transition.push_out_left);
		try {
			mMyDbHelper = new SqlDbHelper(this);
		}
		catch(Exception mSql)
		{
			mSql.printStackTrace();
		}
		findViews();

		bindSpinnerListener();

		//Category - get intent from Edit Category
		Bundle localBundle1 = getIntent().getExtras();
		// The launching intent must carry these extras; EditVideoDescPosition is the index of the
		// video group in fileStore and is used for every file lookup below.
		editVideoDescPosition = localBundle1.getInt("EditVideoDescPosition");
		selectedIncidents = localBundle1.getStringArrayList("SelectedCate");
		originalFormId = localBundle1.getInt("FormId");
		FormIdValues = localBundle1.getString("FormIdValues");

		// Must run before loadIncidentForms, because addMissingFormRecords skips any form whose
		// name already labels a record.
		initCurrentRecord();
		createIncidentAdapter();
		// Set before loadIncidentForms, whose warning dialog uses mContext.
		mContext = this;
		setButtonListeners();
		setSaveListeners();

		application = (mobileapp) getApplication();
		playbackService = application.getPlaybackListAdapter();
		fileStore = playbackService.getFileList();
		// Only posted here, so it is handled after onCreate returns. By then application and
		// fileStore are set, and code 8193 registers the callback and starts battery polling.
		sendMessageCode(8193, 0);

		incidentList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		incidentList.setAdapter(UIList);
		incidentList.setOnItemClickListener(new CateEditor2ItemClickListener(this));

		// Names are sorted before display. Each row gets a highlight flag of 0, so the adapter's
		// highlight list stays the same length as incidents.
		prmincidentItems = mMyDbHelper.getIncidentList();
		Collections.sort(prmincidentItems);
		incidents.clear();
		UIList.clear();
		for (int i = 0; i < prmincidentItems.size(); i++) {
			String incidentName = (String) prmincidentItems.get(i);
			incidents.add((String) prmincidentItems.get(i));
			UIList.addHighlight(0);
			AppLog.log("Result : psIncidentList:" + (String) prmincidentItems.get(i));
		}
		UIList.refresh();

		// Either shows the form spinner or warns that no incident was selected.
		loadIncidentForms();

		// Every exit path unregisters this receiver before finishing. onDestroy ignores the
		// IllegalArgumentException thrown when it has already been removed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.SCREEN_OFF");
		mReceiver = new ScreenStateReceiver();
		registerReceiver(mReceiver, filter);
		// ConfigEntry list that buildReportLog uses to map incident names to their numeric ids.
		incidentData = application.getIncidentData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered by a navigation path
		}
		AppLog.log("Result : CateEditor2 onDestroy!");
	}

	@Override
	protected void onResume(){
		super.onResume();
		AppLog.log("Result : category: onResume");
		// After a socket-disconnect reply, resuming shows a confirmation dialog instead of
		// re-attaching the remote callback.
		if (wifiDisconnected == true) {
			AppLog.log("Result : CateEditor2(Wifi disconnect)");
			if (!CateEditor2Activity.this.isFinishing()){
				InputCallback listener = new CateEditor2Callback(this);
				CustomDialog dialog = new CustomDialog(mContext, "Warning", "Network failure and App will scan camera again.", false, 200);
				dialog.setPrimaryButton("Confirm", listener);
				dialog.show();
			}
		}
		else{
			// Re-attaches this activity's listener to the application each time the activity comes
			// back to the foreground.
			registerRemoteCallback();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("Result : categoryedit2 onPause ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves for live view when it is enabled, otherwise just finishes. It returns true
		// so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			subItemTitle.setVisibility(View.GONE);

			if (application.isLiveViewEnabled()){
				nextScreen = LIVEVIEW;
				unregisterReceiver(mReceiver);
				startActivity(new Intent(CateEditor2Activity.this, LiveViewActivity.class));
				CateEditor2Activity.this.finish();
				overridePendingTransition(R.transition.pull_in_left,
						R.transition.push_out_right);
			}
			else{
				nextScreen = CATEGORIZE;
				unregisterReceiver(mReceiver);
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The spinner stays hidden until loadIncidentForms finds at least one form.
	 */
	private void findViews() {
		subItemTitle = (TextView) findViewById(R.id.Catsubitemtitle);
		subItemTitle.setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.Editorback);
		confirmButton = (Button)findViewById(R.id.Editorback1);
		categorizeEditorLayout = (LinearLayout)findViewById(R.id.categorize_editor);

		formSpinner = (Spinner) findViewById(R.id.spinner);
		formSpinner.setVisibility(View.GONE);
		formTitle = (TextView) findViewById(R.id.Cateformtitle);
		incidentList = (ListView) findViewById(R.id.LV_ui_IncidentList);
		saveText = (TextView) findViewById(R.id.formsave);
		incidentList = (ListView) findViewById(R.id.LV_ui_IncidentList);
		batteryIcon = (ImageButton)findViewById(R.id.Battery_level);
		recordingStatusIcon = (ImageButton)findViewById(R.id.RecordingStatus);
	}

	private void setButtonListeners() {
		// The back button and the confirm button share the same exit listener; only the back
		// button also gets a touch listener.
		backButton.setOnTouchListener(new CateEditorBackTouchListener(this));
		backButton.setOnClickListener(new CateEditorExitListener(this));
		confirmButton.setOnClickListener(new CateEditorExitListener(this));
	}

	private void setSaveListeners() {
		saveText.setOnTouchListener(new CateEditor2TouchListener(this));
		saveText.setOnClickListener(new CateEditor2SaveClickListener(this));
	}

	/**
	 * Builds a local time "yyyy-MM-ddTHH:mm:ss" with no zone, each part zero-padded; for example
	 * hour 7, minute 5 and second 3 become "07:05:03".
	 */
	private String currentTimestamp() {
		final Calendar mCal = Calendar.getInstance();
		int mYear = mCal.get(Calendar.YEAR);
		int mMonth = mCal.get(Calendar.MONTH) + 1; // zero-based
        int mDay = mCal.get(Calendar.DAY_OF_MONTH);
        int mHour = mCal.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCal.get(Calendar.MINUTE);
        int mSecond = mCal.get(Calendar.SECOND);
        String ret_time = String.format("%04d", mYear) + "-"
        		+ String.format("%02d", mMonth) + "-"
        		+ String.format("%02d", mDay) + "T"
        		+ String.format("%02d", mHour) + ":"
        		+ String.format("%02d", mMinute) + ":"
        		+ String.format("%02d", mSecond);
        return ret_time;
	}

	/**
	 * If the model already starts with the manufacturer (case-sensitive), only the model is used.
	 * For example, manufacturer "maker" with model "M1" gives "Maker M1", and model "maker M1"
	 * also gives "Maker M1".
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}

	/**
	 * Returns "" for null or empty input and upper-cases only the first character, leaving the
	 * rest as given.
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	}

	/**
	 * Seeds formRecords with the record the video already uses, labelled with the form name from
	 * the database.
	 */
	private void initCurrentRecord() {
		formRecords = new ArrayList();
		currentFormRecord = new StatefulItem();
		currentFormRecord.setState(originalFormId);
		currentFormRecord.setValue(FormIdValues);
		String formName = mMyDbHelper.getFormNameById(originalFormId);
		currentFormRecord.setLabel(formName);
		formRecords.add(currentFormRecord);
	}

	private void bindSpinnerListener() {
		formSpinner.setOnItemSelectedListener(new CategorySpinnerListener(this));
	}

	private void loadIncidentForms() {
		selectedIncidentItems = mMyDbHelper.getIncidentDetails(selectedIncidents);

		// No details means no form can be offered, so the spinner stays hidden and only a warning
		// is shown.
		if (selectedIncidentItems.size() == 0) {

			if (!CateEditor2Activity.this.isFinishing()){
                final CustomDialog mDialog = new CustomDialog(mContext, "Warning", "Please select incident.", false, 200);
                mDialog.setPrimaryButton("Confirm", null);
                mDialog.show();
			}
		} else {
			LinearLayout localLinearLayout = (LinearLayout)CateEditor2Activity.this.findViewById(R.id.categorize_edit_listview);
			localLinearLayout.setVisibility(View.GONE);

			if (categoryNames.size() != 0)
				categoryNames.clear();

			// Removes duplicate categories while keeping first-seen order; for example categories
			// A, B, A give [A, B].
			for (int i = 0; i < selectedIncidentItems.size(); i++)   //To loop selected incident items list
			{
				boolean nameExist = false;
				for (int j = 0; j < categoryNames.size(); j++)   //To loop form category which containing the items
				{
					if (((String)categoryNames.get(j)).equals(((IncidentItem)selectedIncidentItems.get(i)).category))
					{
						nameExist = true;
					}
				}

				if (nameExist == false)
				{
					categoryNames.add(((IncidentItem)selectedIncidentItems.get(i)).category);   //Get Category Name
				}
			}

			for (int i = 0; i < categoryNames.size(); i++)
			{
				if (!((String)categoryNames.get(i)).equals(" ") && !((String)categoryNames.get(i)).equals(null))
				{
					formNames.add((String)categoryNames.get(i));
				}
			}

			// Gives every form name a record, so selectForm and saveFormFieldValues can find one
			// by form id.
			addMissingFormRecords();

			if (formNames.size() > 0) {

				ArrayAdapter localArrayAdapter = new ArrayAdapter(this,
						R.layout.myspinner, formNames);

				// The default is position 0. When the video already has a form id, the spinner
				// position whose database id matches it is chosen instead.
				int mDefaultSet = 0;
				// look up the position of the form the record already uses
				if (originalFormId != 0) {
					for (int iValuItr = 0; iValuItr < formNames.size(); iValuItr++) {
						if (mMyDbHelper.getFormIdByName((String) formNames
								.get(iValuItr)) == originalFormId) {
							// select corresponding index
							mDefaultSet = iValuItr;
							break;
						}
					}
				}
					localArrayAdapter
						.setDropDownViewResource(R.layout.myspinner);
					formSpinner.setVisibility(View.VISIBLE);
					formSpinner.setAdapter(localArrayAdapter);

					// Position 0 is already the adapter's initial selection, so only a different
					// position needs setSelection.
					if (mDefaultSet != 0) {
						// and set the selection
						formSpinner.setSelection(mDefaultSet);
					}

					selectedFormName = formSpinner.getSelectedItem().toString();
					formTitle.setText("Form Select:");

			} else {
				// With no forms, the field area is emptied and selectForm only shows the "press
				// Save" message, because formNames is empty.
				clearFormFields();
				selectForm(0, false);
			}

		}
	}

	private void createIncidentAdapter() {
		UIList = new IncidentListAdapter(this, incidents, new CateEditorAdapterListener(this));
	}

	/**
	 * sendRemote goes straight to the RemoteController. It needs registerRemoteCallback to have
	 * run first, because remoteController starts as null.
	 */
	public void sendRemote(RemoteMessage message) {
		sendRemoteDelayed(message, 0L);
	}

	public void sendRemoteDelayed(RemoteMessage paramRemoteMessage, long paramLong)
	{
		remoteController.sendMessageDelayed(paramRemoteMessage, paramLong);
	}

	public void sendMessageCode(int what, long delay) {
		postRemote(new RemoteMessage(what), delay);
	}

	public void postRemoteNow(RemoteMessage message) {
		postRemote(message, 0L);
	}

	/**
	 * postRemote only queues a local message on mHandler; the matching case in handleRemoteMessage
	 * decides what to send to the camera.
	 */
	public void postRemote(RemoteMessage message, long delay) {
		postMessageDelayed(message.toMessage(), delay);
	}

	public void postMessageDelayed(Message msg, long delay) {
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Clears the disconnect flag, asks for the live view status now, and queues the code-8204
	 * disconnect request 100 ms later.
	 */
	final void startLiveViewCheck()
	{
		wifiDisconnected = false;
		sendMessageCode(8236, 0);
		sendMessageCode(8204, 100);
	}

	private void registerRemoteCallback() {
		remoteController = application.getRemoteController();
		application.setMessageCallback(this.remoteCallback);
	}

	/**
	 * Local codes (8193 to 8238 and 32768) turn into requests to the camera; the other cases
	 * handle replies and events, mostly by reading "result" into lastResult.
	 */
	public void handleRemoteMessage(Message msg) {
		RemoteMessage remoteMessage = new RemoteMessage(msg);
		int msgType = msg.what;

		switch (msgType) {

		case 8193: {
			// register the remote callback and start polling the battery level
			registerRemoteCallback();
			// The first battery request goes out 1 s after registration; later ones are scheduled
			// from the reply case.
			sendMessageCode(32768, 1000);
			break;
		}
		case 8204: {
			RemoteMessage disconnectMessage = new RemoteMessage(16897);
			sendRemote(disconnectMessage);
			break;
		}
		case 8215: { // MSG_UI_SYSTEM_SET_VIDEO_DESCRIPTION
			// strFile is the part after the last backslash; with no backslash lastIndexOf gives
			// -1, so the whole name is kept. For example "a\b\c.txt" gives "c.txt".
			String fileName1 = mobileapp.categoryDir;
			String strTargetFileName= fileStore.getGroupCategoryFile(editVideoDescPosition);
			String strFile = strTargetFileName.substring(strTargetFileName.lastIndexOf("\\")+1, strTargetFileName.length());
			AppLog.log("Result : MSG_UI_SYSTEM_SET_VIDEO_DESCRIPTION ");
	        RemoteMessage remoteMessage3 = new RemoteMessage(17036);
			remoteMessage3.putString("TargetFileFullPath", fileStore.getGroupCategoryFile(editVideoDescPosition));
			remoteMessage3.putString("FilePath", fileName1);
			remoteMessage3.putString("FileName", strFile);
			AppLog.log("Result : TargetFileFullPath1="+fileStore.getGroupCategoryFile(editVideoDescPosition));
			AppLog.log("Result : FilePath1="+fileName1);
			AppLog.log("Result : FileName1="+strFile);
			sendRemote(remoteMessage3);
			break;
		}
		case 8234: {
			// switch the camera to remote mode with live view enabled
			RemoteMessage modeMessage = new RemoteMessage(17156);
			modeMessage.putString("Mode", "remote");
			modeMessage.putString("Liveview_Enable", "on");
			modeMessage.putString("photo_type", "photo_single");
			modeMessage.putString("video_type", "video_normal");
			sendRemote(modeMessage);
			break;
		}
		case 8236: { // MSG_UI_GET_LIVEVIEW_STATUS
			AppLog.log("cateeditor2:MSG_UI_GET_LIVEVIEW_STATUS ");
		    RemoteMessage remoteMessage1 = new RemoteMessage(17241);
			sendRemote(remoteMessage1);
			break;
		}
		case 8237: {
			AppLog.log("cateeditor2:MSG_REMOTE_SET_LIVEVIEW_ENABLE on");
		    RemoteMessage remoteMessage0 = new RemoteMessage(17240);
		    // Code 8237 sends value "2" and code 8238 sends value "1", both with the same remote
		    // code 17240.
		    remoteMessage0.putString("value", "2");
			sendRemote(remoteMessage0);
			break;
		}
		case 8238: {
			AppLog.log("cateeditor2:MSG_REMOTE_SET_LIVEVIEW_ENABLE off");
		    RemoteMessage remoteMessage2 = new RemoteMessage(17240);
		    remoteMessage2.putString("value", "1");
			sendRemote(remoteMessage2);
			break;
		}
		case 16897: // MSG_REMOTE_DISCONNECT_WIFI
			AppLog.log("Result : cateeditor2 MSG_REMOTE_DISCONNECT_WIFI " + lastResult);
			// Unless disconnectHandled is set, the device and Wi-Fi are marked disconnected and
			// the camera list opens.
			if (!disconnectHandled) {
				application.setDeviceConnected(false);
				application.setWifiConnected(false);
				openCameraList();
			}
			break;
		case 16992: // MSG_REMOTE_GET_BATTERY_LEVEL
			lastResult = remoteMessage.getInt("result");
			AppLog.log("Result : MSG_REMOTE_GET_BATTERY_LEVEL(CateEditor2Activity) " + lastResult);
            // A -1 reply is not rescheduled, so polling stops.
            if (lastResult == -1) {
                break;
            }
			// A connection-error result shows the dialog and does not reschedule polling; any
			// other result falls through to the next poll.
			if (lastResult == cConnErr){
				AppLog.log("Result : CateEditor2Activity : Network failure " + cConnErr);
				if (!CateEditor2Activity.this.isFinishing()) {
					final InputCallback listener = new CateEditor2ConfirmListener(this);
					CustomDialog dialog = new CustomDialog(mContext, "Warning", "Network failure and App will scan camera again.", false, 200);
					dialog.setPrimaryButton("Confirm", listener);
					dialog.show();
				}
			}
			else {
				// The next poll is scheduled before the value is read, so polling continues
				// whatever the value is. Values "0" to "6" choose an icon, and any other value
				// leaves the icon unchanged.
				sendMessageCode(32768, 6000);
				batteryLevel = remoteMessage.getString("value");
				AppLog.log("Result : MSG_REMOTE_GET_BATTERY_LEVEL(CateEditor2Activity) " + lastResult + "battery_level:" + batteryLevel);
				if(batteryLevel != null && batteryLevel != "'")
				{
					switch(batteryLevel)
					{
						case "0":
							batteryIcon.setImageResource(R.drawable.battery_00);
							break;
						case "1":
							batteryIcon.setImageResource(R.drawable.battery_25);
							break;
						case "2":
							batteryIcon.setImageResource(R.drawable.battery_50);
							break;
						case "3":
							batteryIcon.setImageResource(R.drawable.battery_75);
							break;
						case "4":
							batteryIcon.setImageResource(R.drawable.battery_100);
							break;
						case "5":
							batteryIcon.setImageResource(R.drawable.battery_charging);
							break;
						case "6":
							batteryIcon.setImageResource(R.drawable.battery_100);
							break;
					}
				}
			}
			break;
		case 17036: // MSG_REMOTE_SEND_VIDEO_DESCRIPTION_DATA
            lastResult = remoteMessage.getInt("result");
            AppLog.log("Result : MSG_REMOTE_SEND_VIDEO_DESCRIPTION_DATA " + lastResult);
            // A non-zero result shows the warning if the activity is still open, and sets the save
            // label back to white in both branches.
            if (lastResult != 0){
                if (!CateEditor2Activity.this.isFinishing()){
                    final CustomDialog mDialog2 = new CustomDialog(mContext, "Warning", "Update incident fail(" + lastResult + ").", false, 200);
                    mDialog2.setPrimaryButton("Confirm", null);
                    mDialog2.show();
                    saveText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    saveText.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            break;
		case 17156: // MSG_REMOTE_SET_MODE
			lastResult = remoteMessage.getInt("result");
			AppLog.log("Result : MSG_REMOTE_SET_MODE " + lastResult);
			break;
		case 17241: { // MSG_REMOTE_GET_LIVEVIEW_ENABLE
			lastResult = remoteMessage.getInt("result");
			String live = remoteMessage.getString("value");
			AppLog.log("cateeditor2:MSG_REMOTE_GET_LIVEVIEW_ENABLE "+live);
			if(live == null)
				break;
			// "1" is tested first, so a value containing both digits sets mode 1. Mode 2 also
			// queues code 8238, which sends value "1" to the camera.
			if(live.contains("1"))
			{
				application.setLiveviewMode(1);
			}
			else if(live.contains("2"))
			{
				application.setLiveviewMode(2);
				sendMessageCode(8238, 0);
			}
			else
			{
				if (!CateEditor2Activity.this.isFinishing())
				{
					final CustomDialog mDialog4 = new CustomDialog(mContext, "Warning", "Unknown status("+live+")", false, 200);
					mDialog4.setPrimaryButton("Confirm", null);
					mDialog4.show();
				}
			}
			break;
		}
		case 17934: // MSG_REMOTE_EVENT_RECORDING_START_OK
			AppLog.log("Result : " + "MSG_REMOTE_EVENT_RECORDING_START_OK" + " on Category");
			// The recording flag and the red-dot icon follow the camera's start event; the done
			// event below reverses both.
			application.setRecording(true);
            application.setRecording(true);
			recordingStatusIcon.setVisibility(View.VISIBLE);
			break;
		case 17951: // MSG_REMOTE_EVENT_MODE_CHANGE_DONE
			lastResult = remoteMessage.getInt("result");
			AppLog.log("Result : MSG_REMOTE_EVENT_MODE_CHANGE_DONE " + lastResult);
			break;
		case 17976: // MSG_REMOTE_EVENT_RECORDING_DONE_2
			AppLog.log("Result : " + "MSG_REMOTE_EVENT_RECORDING_DONE_2" + " on Category " + lastResult);
			application.setRecording(false);
            application.setRecording(false);
			recordingStatusIcon.setVisibility(View.INVISIBLE);
			break;
		case 18179: // MSG_REMOTE_WIFI_SOCKET_DISCONNECT
			AppLog.log("Result : cateeditor2 MSG_REMOTE_WIFI_SOCKET_DISCONNECT ");
			// The flag makes onResume show the network dialog instead of re-attaching the
			// callback.
			wifiDisconnected = true;

			if (!((Activity) mContext).isFinishing()) {
				final InputCallback listener = new CateEditor2BackListener(this);
				final CustomDialog m1Dialog = new CustomDialog(mContext, "Warning", "WIFI disconnected.", false, 200);
				m1Dialog.setPrimaryButton("Confirm", listener);
				m1Dialog.show();
			}
			break;
		case 18183: // set video description done
			lastResult = remoteMessage.getInt("result");
			AppLog.log("Result : Set Video Description Done " + lastResult);
			// On success, an unprocessed record stores the new incident names in the file list,
			// then leaves for live view or the category screen. isProcessed was set by
			// writeCategoryFile when it read the file.
			if(lastResult == 0){
				if (isProcessed) {
					AppLog.log("Result : This evidence is processed.Incident cannot be changed.");
	                if (!CateEditor2Activity.this.isFinishing()){
	                    final CustomDialog mDialog5 = new CustomDialog(mContext, "Warning", "This evidence is processed.Incident cannot be changed.", false, 200);
	                    mDialog5.setPrimaryButton("Confirm", null);
	                    mDialog5.show();
	                    saveText.setTextColor(Color.parseColor("#ffffff"));
	                } else {
	                    saveText.setTextColor(Color.parseColor("#ffffff"));
	                }
				} else {
	                fileStore.setGroupCategoryName(editVideoDescPosition, incidentNames);
	                if (application.isLiveViewEnabled()){
						openLiveView();
					}
					else{
	                    application.setEditingCategory(false);
						returnToCategory();
					}
				}
			}
			else{
				AppLog.log("Result : Send Video Description failed.");
	            if (!CateEditor2Activity.this.isFinishing()){
	                final CustomDialog mDialog5 = new CustomDialog(mContext, "Warning", "Send Video Description failed.", false, 200);
	                mDialog5.setPrimaryButton("Confirm", null);
	                mDialog5.show();
	                saveText.setTextColor(Color.parseColor("#ffffff"));
	            } else {
	                saveText.setTextColor(Color.parseColor("#ffffff"));
	            }
			}
			break;
		case 32768: {
			// ask the camera for its battery level
			RemoteMessage batteryMessage = new RemoteMessage(16992);
			sendRemote(batteryMessage);
			break;
		}
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

	private void openLiveView() {
		// The mode request is only queued here; the handler processes it after this method
		// returns, on the main looper.
		sendMessageCode(8234, 0);
        nextScreen = LIVEVIEW;
        unregisterReceiver(mReceiver);
        startActivity(new Intent(CateEditor2Activity.this, LiveViewActivity.class));
        CateEditor2Activity.this.finish();
        overridePendingTransition(R.transition.pull_in_right,
                R.transition.push_out_left);
	}

	private void returnToCategory() {
		nextScreen = CATEGORIZE;
		unregisterReceiver(mReceiver);
		startActivity(new Intent(CateEditor2Activity.this, CategoryActivity.class));
		this.finish();
	}

	/**
	 * Clears the disconnect flag and marks the device disconnected before it leaves, so the next
	 * screen starts from a disconnected state.
	 */
	public void openCameraList() {
		wifiDisconnected = false;
		application.setDeviceConnected(false);
		nextScreen = CAMERALIST;
		unregisterReceiver(mReceiver);
		startActivity(new Intent(CateEditor2Activity.this, CameraListActivity.class));
		CateEditor2Activity.this.finish();
		overridePendingTransition(R.transition.pull_in_left,
				R.transition.push_out_right);
	}

	/**
	 * Finds the first record whose state equals the form id and parses its saved values into
	 * allSavedValues. If no record matches, allSavedValues keeps its previous contents.
	 */
	private void loadFormFields(int paramInt) {
		for (int localInt = 0;; localInt++) {
			if (localInt >= formRecords.size())
				return;
			if (((StatefulItem) formRecords.get(localInt)).getState() != paramInt)
				continue;
			Object localObject = ((StatefulItem) formRecords.get(localInt))
					.getValue();
			allSavedValues = parseFieldValues(((StatefulItem) formRecords
					.get(localInt)).getValue());
			return;
		}
	}

	/**
	 * Turns "3|abc~5|def" into holders (3,"abc") and (5,"def"), and "7|x" into one holder (7,"x").
	 * Entries with no "|" or with "|" first are skipped, a non-numeric id makes parseInt throw,
	 * and input with neither separator gives an empty list.
	 */
	private ArrayList parseFieldValues(String formIdValues) {
		ArrayList localArrayList = new ArrayList();
		String valueType = "";
		String labelName = "";
		// a single "id|value" entry without a joiner
		int valueIndex = formIdValues.indexOf(JOINER);
		if (valueIndex < 0) {
			// check this pattern
			if (formIdValues != "") {
				int linkIndex = formIdValues.indexOf(LINKER);
				if (linkIndex > 0) {
					CateEditorHolder localCateEditorHolder = new CateEditorHolder(this);
					String keyText = formIdValues.substring(0, linkIndex);
					String valueText = formIdValues.substring(linkIndex
							+ LINKER.length(), formIdValues.length());
					localCateEditorHolder.index = Integer.parseInt(keyText);
					localCateEditorHolder.text = valueText;
					localArrayList.add(localCateEditorHolder);
				}
			}
			formIdValues = "";
		}

		// for pattern xxx~xxx~xxxx
		while (valueIndex >= 0) {
			labelName = formIdValues.substring(0, valueIndex);
			formIdValues = formIdValues.substring(valueIndex + JOINER.length(),
					formIdValues.length());
			int linkIndex = labelName.indexOf(LINKER);
			if (linkIndex > 0) {
				CateEditorHolder localCateEditorHolder = new CateEditorHolder(this);
				String keyText = labelName.substring(0, linkIndex);
				valueType = labelName.substring(linkIndex + LINKER.length(),
						labelName.length());
				localCateEditorHolder.index = Integer.parseInt(keyText);
				localCateEditorHolder.text = valueType;
				localArrayList.add(localCateEditorHolder);
			}
			valueIndex = formIdValues.indexOf(JOINER);
			if (valueIndex == -1 && formIdValues != "") {
				// last entry after the final joiner
				linkIndex = formIdValues.indexOf(LINKER);
				if (linkIndex > 0) {
					CateEditorHolder localCateEditorHolder = new CateEditorHolder(this);
					String keyText = formIdValues.substring(0, linkIndex);
					valueType = formIdValues.substring(linkIndex
							+ LINKER.length(), formIdValues.length());
					localCateEditorHolder.index = Integer.parseInt(keyText);
					localCateEditorHolder.text = valueType;
					localArrayList.add(localCateEditorHolder);
				}
			}
		}
		return localArrayList;
	}

	/**
	 * Only the generated views are removed; labelViews and inputFields keep their entries.
	 */
	final void clearFormFields() {
		((LinearLayout) CateEditor2Activity.this
				.findViewById(R.id.catesubitemlayout)).removeAllViews();
	}

	/*find a form in the list and change display data*/
	final void selectForm(int paramInt, boolean haveFields) {
		// paramInt is a position in formNames. showFormFields appends views, so callers clear the
		// layout before switching forms.
		if (formNames.size() > 0) {
			String formName = ((String) formNames.get(paramInt));
			formId = mMyDbHelper.getFormIdByName(formName);
			if (formDetails.size() != 0)
				formDetails.clear();
			formDetails = mMyDbHelper.getFormFields(formName);
			incidentList.setVisibility(View.GONE);
			showFormFields(formId);
		}

		if (!haveFields) {
			subItemTitle.setText("No form to fill in.Please press Save.");
			subItemTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The category file keeps the name after the last backslash of the group's path and is looked
	 * up inside categoryDir.
	 */
	final boolean generateCategoryFile() {
		String filePath = mobileapp.categoryDir;
		String strTargetFileName= fileStore.getGroupCategoryFile(editVideoDescPosition);
		String strFile = strTargetFileName.substring(strTargetFileName.lastIndexOf("\\")+1, strTargetFileName.length());
		AppLog.log("Result : generateCategoryFile="+strFile);

        return writeCategoryFile(filePath, strFile);
	}

	/**
	 * Matches each selected incident to incidentData by name, collects the numeric counts, sorts
	 * them with the application, then rebuilds ids and names in that order. For example, if counts
	 * 7 and 3 come back as 3 then 7, the ids become "3,7" and the names follow the same order.
	 */
	private ReportLog buildReportLog() {
        ReportLog uiMessage 	= new ReportLog();
		// Both are reset because the loops below append to them.
		incidentIds = incidentNames = "";
		ArrayList 		mCur 	= new ArrayList();
		ArrayList mJurisdictionName = new ArrayList();
		String joinedIds = "";

		for (int i = 0; i < selectedIncidentItems.size(); ++i)
		{
			for (int j = 0; j<incidentData.size(); j++)
			{
				if (((ConfigEntry)incidentData.get(j)).name.equals(((IncidentItem)selectedIncidentItems.get(i)).name))
				{
					mCur.add(String.valueOf(((ConfigEntry)incidentData.get(j)).count));
					mJurisdictionName.add(((ConfigEntry)incidentData.get(j)).name);
					joinedIds += ((ConfigEntry)incidentData.get(j)).count;
					incidentIds += ((IncidentItem)selectedIncidentItems.get(i)).name;

					if (i != selectedIncidents.size()-1)
					{
						joinedIds += ",";
						incidentIds += ",";
					}
					break;
				}
			}
		}
		ArrayList psIncidentId = application.sortIncidentIds(mCur);
		String mIncidentIds = "";
		for (int j=0; j<psIncidentId.size(); j++) {
			for (int i = 0; i<incidentData.size(); i++)
			{
			  String sortedId = (String) psIncidentId.get(j);
			  if (((ConfigEntry)incidentData.get(i)).count == Integer.valueOf(sortedId).intValue())
			  {
				  // Adds a comma before every item except the first.
				  if (mIncidentIds != "")
				  {
					  mIncidentIds += ",";
					  incidentNames += ",";
				  }
				  mIncidentIds += ((ConfigEntry)incidentData.get(i)).count;
				  incidentNames += ((ConfigEntry)incidentData.get(i)).name;
			  }
			}
		}
		AppLog.log("Result : Sort_mIncidentIds="+mIncidentIds);
		AppLog.log("Result : Sort_mIncidentNames="+incidentNames);
		uiMessage.logTime = currentTimestamp();
		uiMessage.logDeviceName = getDeviceName();
		uiMessage.fileName = fileStore.getGroupKey(editVideoDescPosition);
		uiMessage.mediaId = "";
		uiMessage.userSerial = 33;
		uiMessage.userName = application.getUserName();
		uiMessage.incidentIds = mIncidentIds;
		uiMessage.incidentNames = incidentNames;
		uiMessage.formId = formId;
		uiMessage.isProcessed = false;
        return uiMessage;
	}

	/**
	 * The file must already exist; otherwise the method returns false before writing. Only its
	 * first line is read. If that line holds IncidentIds and IsProcessed is true, it is written
	 * back as is; otherwise a fresh JSON record replaces it. Any JSON or I/O exception returns
	 * false.
	 */
	private boolean writeCategoryFile(String mDir ,String mFileName) {
	 	File directory = new File(mDir);
	    JSONObject jObject = new JSONObject();
	    if (!directory.isDirectory())
	    {
	    	// Creating the directory does not create the file, so a missing file still ends in the
	    	// false return below.
	    	directory.mkdirs();
	    }
	    File file = new File(directory, mFileName);
	    BufferedReader methodStream;
		try
		{
			methodStream = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return false;
		}

		String FormIdtempValues = null;

        // Stays null when no fields exist, and is then written as a JSON null. Otherwise entries
        // are "infoId|text", joined by "~", pairing inputFields with formDetails by index.
        if (inputFields.size() > 0)
        {
        	FormIdtempValues = "";
        	for (int i= 0; i<inputFields.size(); i++)
        	{
        		if (i != 0)
        		{
        			FormIdtempValues +="~";
        		}

        		FormIdtempValues += String.valueOf(((FormField)formDetails.get(i)).infoId) + "|" + ((EditText)inputFields.get(i)).getText();
        	}
        }

        String methodID = null;

        try
        {
        	methodID = methodStream.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			try {
				methodStream.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

        FileWriter writer;
		try {
			// Opened with append false, so the file ends up holding only the one JSON line written
			// below.
			writer = new FileWriter(file, false);
			BufferedWriter stream = new BufferedWriter(writer);
			if (methodID != null && methodID.contains("IncidentIds")){
				JSONObject obj = new JSONObject(methodID);
				if (methodID.contains("IsProcessed")) {
					// Only updated when the key is present; otherwise the value from an earlier
					// call is kept.
					isProcessed = obj.getBoolean("IsProcessed");
				}
				if(isProcessed){
					stream.write(methodID);
				} else {
					ReportLog uiMessage = null;
					uiMessage = buildReportLog();
					jObject.put("LogTime", uiMessage.logTime);
					jObject.put("LogDeviceName", uiMessage.logDeviceName);
					jObject.put("FileName", uiMessage.fileName);
					jObject.put("MediaId", uiMessage.mediaId);
					jObject.put("UserSerial", uiMessage.userSerial);
					jObject.put("UserName", uiMessage.userName);
					jObject.put("IncidentIds", uiMessage.incidentIds);
					jObject.put("IncidentNames", uiMessage.incidentNames);
					jObject.put("FormId", uiMessage.formId);
					if(FormIdtempValues == null){
						jObject.put("FormIdValues", JSONObject.NULL);
					}
					else
					{
						jObject.put("FormIdValues", FormIdtempValues);
					}
					jObject.put("IsProcessed", uiMessage.isProcessed);
					String jsonMessage = jObject.toString();
					stream.write(jsonMessage);
				}
			} else {
				ReportLog uiMessage = null;
				uiMessage = buildReportLog();
				jObject.put("LogTime", uiMessage.logTime);
				jObject.put("LogDeviceName", uiMessage.logDeviceName);
				jObject.put("FileName", uiMessage.fileName);
				jObject.put("MediaId", uiMessage.mediaId);
				jObject.put("UserSerial", uiMessage.userSerial);
				jObject.put("UserName", uiMessage.userName);
				jObject.put("IncidentIds", uiMessage.incidentIds);
				jObject.put("IncidentNames", uiMessage.incidentNames);
				jObject.put("FormId", uiMessage.formId);
				if(FormIdtempValues == null)
				{
					jObject.put("FormIdValues", JSONObject.NULL);
				}
				else
				{
					jObject.put("FormIdValues", FormIdtempValues);
				}
				jObject.put("IsProcessed", uiMessage.isProcessed);
				String jsonMessage = jObject.toString();
				stream.write(jsonMessage);
			}
			stream.close();
			methodStream.close();
			AppLog.log("Result : SetLocalCategoryFile: formidValueContent " + FormIdtempValues);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * index is a form id, passed to loadFormFields to fetch saved values. Required fields
	 * (required == 1) get a trailing "*" on their label.
	 */
	private void showFormFields(int index) {
		LinearLayout layout = (LinearLayout) CateEditor2Activity.this
				.findViewById(R.id.catesubitemlayout);

		TextView fieldLabel = new TextView(this);
		fieldLabel.setTypeface(null, Typeface.BOLD_ITALIC);
		fieldLabel.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

		fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
		fieldLabel.setLayoutParams(params1);
		loadFormFields(index);

		for (int fieldIdx = 0; fieldIdx < formDetails.size(); fieldIdx++) {
			{
				TextView localTextView1 = new TextView(this);
				localTextView1
						.setText(((FormField) formDetails.get(fieldIdx)).required == 1 ? ((FormField) formDetails
								.get(fieldIdx)).label + "*"
								: ((FormField) formDetails.get(fieldIdx)).label);
                params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

				localTextView1.setLayoutParams(params1);
				layout.addView(localTextView1);
				labelViews.add(localTextView1);
			}

			EditText mEdittext = new TextInputEditText(this);
            // When saved values exist, they are read by field position, so allSavedValues must
            // have at least as many entries as formDetails.
            if (allSavedValues.size()>0) {
                mEdittext.setText(((CateEditorHolder)allSavedValues.get(fieldIdx)).text);
            }
            params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

			mEdittext.setLayoutParams(params1);
			// Text-area fields show 3 lines at first and grow to at most 10, with text starting at
			// the top.
			if (((FormField) formDetails.get(fieldIdx)).type
					.equals("FieldTextAreaType")) {
				mEdittext.setSingleLine(false);
				mEdittext.setLines(3);
				mEdittext.setMaxLines(10);
				mEdittext.setGravity(Gravity.TOP);
			}

			layout.addView(mEdittext);
			// Appended in formDetails order, which keeps both lists index-aligned.
			inputFields.add(mEdittext);
		}
	}

	final void saveFormFieldValues() {
		currentFormRecord = new StatefulItem();
		int i = 0, j = 0;
		// Finds the record for the current form id. If none matches, j is reset to 0 and the first
		// record is overwritten.
		while (true) {
			if (j >= formRecords.size()) {
				j = 0;
				break;
			}
			if (formId.intValue() == ((StatefulItem) formRecords.get(j))
					.getState()) {
				break;
			}
			j++;
		}
		String tempValues = "";
		// For example, fields with infoId 3 and 5 holding "abc" and "" give "3|abc~5|".
		for (; i < formDetails.size(); i++) {
			if (i != 0)
			{
				tempValues += "~";
			}
			tempValues += String.valueOf(((FormField) formDetails.get(i)).infoId) + "|"
					+ ((EditText) inputFields.get(i)).getText().toString();
		}
		currentFormRecord.setState(formId);
		currentFormRecord.setValue(tempValues);
		currentFormRecord.setLabel(mMyDbHelper.getFormNameById(formId));
		//Edit values
		formRecords.set(j, currentFormRecord);
	}

	/**
	 * Adds an empty record, with its database id, for each form name that no record has as its
	 * label; newFormCount counts how many were added.
	 */
	private void addMissingFormRecords() {
		for (int i = 0; i < formNames.size(); ++i) {
			String formName = (String) formNames.get(i);
			boolean valueMissing = true;
			for (int j = 0; j < formRecords.size(); ++j) {
				if (formName.equals(((StatefulItem) formRecords.get(j))
						.getLabel())) {
					valueMissing = false;
					break;
				}
			}

			if (valueMissing) {
				newFormCount += 1;

				currentFormRecord = new StatefulItem();
				int formId = mMyDbHelper.getFormIdByName(formName);
				currentFormRecord.setState(formId);
				currentFormRecord.setValue("");
				currentFormRecord.setLabel(formName);

				formRecords.add(currentFormRecord);
			}
		}
	}
}
