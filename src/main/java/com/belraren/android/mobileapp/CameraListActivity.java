package com.belraren.android.mobileapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;
import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import com.belraren.android.mobileappBWC.R;
import app.support.CustomDialog;
import app.support.InputCallback;
import app.support.ScreenStateReceiver;
import app.ui.CameraListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

/**
 * Screen that holds the scan list and the whole connect state machine for one selected camera; all
 * its state is instance fields read and written by the handler cases below, so a change to one
 * case usually affects the cases that post to it or read its fields.
 */
public class CameraListActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult; together with a cancelled result and the
     * IsStartRecording extra it makes this screen start recording through 8200.
     */
    private static int recordingRequestCode = 1;
    /**
     * Counts re-sends of the wifi connect command 16896 after a failed reply; 16896 allows two
     * re-sends and resets it to 0 on success or when it gives up. Being static, the count outlives
     * a single instance of this screen.
     */
    private static int wifiRetryCount;
    private DrawerLayout drawerLayout;
    EditText filterBar;
    /**
     * One-shot 40 s timeout armed by 12291 and 12292, each replacing the previous one; the 17408
     * reply, 12294, rescanDevices and the wrong-band paths cancel it. Created as a daemon timer so
     * it never keeps the process alive.
     */
    Timer connectTimer;
    /**
     * Phone-side AP details loaded from app.getWifiApInfo() in the 17506 case right before
     * checkWifiAndConnect reads its ssid and password, so that method must not run before this is
     * set.
     */
    MobileAppInfo wifiAp;
    int userId;
    Context context;
    mobileapp app;
    SwipeRefreshLayout swipeLayout;
    ProgressBar progressBar;
    /**
     * Deduplicated list of scan results merged by handleScanMessage; created in startBleScanThread
     * and cleared under lock by stopScanTimer and swipeScan. onCreate queues 12288, which clears
     * it, before creating it, but that message can only run on the main looper after onCreate
     * returns, by which time the list exists.
     */
    ArrayList bleScanList;
    /**
     * Row in deviceList of the camera being connected, or -1 for none; most cases check for -1
     * before touching the adapter. While a reconnect is in progress the 18181 case re-points it at
     * the row whose address equals bleMac.
     */
    int selectIndex;
    /**
     * Repeating timer created by startScanTask (first run after 3 s, then every 3 s) and cancelled
     * by stopScanTimer.
     */
    private Timer scanTimer;
    /**
     * Repeating 5 s timer created by startPingTimer and cancelled by stopPingTimer, which
     * stopScanTimer also calls.
     */
    private Timer scanRefreshTimer;
    ListView deviceListView;
    CameraListAdapter adapter;
    TextView resultView;
    ImageButton backButton;
    Timer apTimer;
    Button logoutButton;
    final String logTag = "CameraListActivity";
    /**
     * Records which wifi command was sent last so the shared 17444 reply can be read: 8207 sets 1
     * (wifi_off), 8203 sets 2 (wifi_on), 8226 sets 3 (wifi_station_off), 8206 sets 4 (station on).
     * Cases 1 and 3 of 17444 take the off path, 2 and 4 the on path.
     */
    private int wifiMode = 0;
    /**
     * Camera AP name, filled by the 17669 and 17412 replies; with apPassword it feeds
     * showManualWifiDialog and connectWifi.
     */
    String apSsid = "";
    /**
     * Camera AP password, filled by a successful 17671 reply just before the manual-connect dialog
     * shows it.
     */
    String apPassword = "";
    String cameraIp = System.getProperty("camera.ip", "192.168.1.1");
    /**
     * Set just before wifi-off (8207) is sent so the off branch of the 17444 reply turns wifi back
     * on, in the mode app.getWifiMode() asks for, and then clears it; this gives an off-then-on
     * cycle.
     */
    boolean wifiRestorePending = false;
    /**
     * Keeps the wifi password prompt to one showing: checkWifiAndConnect and the 17968 timeout
     * branch both return without a dialog once it is true, and nothing in this class sets it back.
     */
    boolean passwordPrompted = false;
    private final int stationModeFailedCode = -21;
    private final int networkFailureCode = -22;
    boolean showProgress = false;
    /**
     * Set by rescanDevices; while true, a successful 16641 scan start does not queue a wake-up or
     * connect, and failed 16643 or 17408 replies neither count a failure nor retry. The next
     * successful 16641 reply clears it.
     */
    private boolean rescanRequested = false;
    boolean scanStopped = false;
    /**
     * Set by swipeScan so the 16642 scan-stop reply re-initialises (12288) instead of connecting
     * the selected row; that reply clears it again.
     */
    private boolean swipeScanPending = false;
    /**
     * True when stopScanTimer cancelled a running scan timer; onResume restarts scanning only
     * then. onPause clears it before calling stopScanTimer, so after a pause it means exactly that
     * a scan was running.
     */
    private boolean resumeScanPending = false;
    /**
     * Favourite-AP slot number sent as "group" by 8206, 8227 and the 17708 and 17449 commands; all
     * must use the same value so the readback in 17707 sees what 17708 stored.
     */
    private String favoriteGroup = "3";
    /**
     * Assigned by registerMessageCallback; sendCommandDelayed dereferences it, so no command can
     * be sent before that call.
     */
    private RemoteController remoteController = null;
    /**
     * Set while handleScanMessage merges a batch; a second batch arriving while it is true is
     * logged and dropped.
     */
    private boolean scanWorking = false;
    /**
     * Rows the adapter shows, passed to it in initViews so adapter.refresh reflects changes made
     * here; rebuilt from each 18181 batch and indexed by selectIndex, so it must stay aligned with
     * the adapter's per-row arrays.
     */
    ArrayList deviceList = new ArrayList();
    ArrayList knownDevices = new ArrayList();
    /**
     * Monitor shared by handleScanMessage, handleUiMessage, stopScanTimer and swipeScan, so scan
     * merging and UI handling never run at the same time and bleScanList is only cleared under it.
     */
    Object lock = new Object();
    boolean apTimerStarted = false;
    int lastSelectIndex = -1;
    int pendingCount = 0;
    /**
     * True once the selected camera is known to be awake, either from a successful 16643 reply or
     * because its row already shows a BLE state; connectSelectedDevice uses it to choose a connect
     * (12291) over a wake-up (12292).
     */
    boolean bleWakeUp = false;
    /**
     * True after a successful 17408 connect reply or when a wifi command is sent; the 17409
     * disconnect reply and a failed connect clear it, and 12294 shows its failure dialog only
     * while it is false.
     */
    boolean bleConnected = false;
    boolean connectPending = false;
    boolean stationModePending = false;
    boolean wifiReady = false;
    boolean bleDisconnectPending = false;
    boolean listReady = false;
    boolean scanStopRequested = false;
    boolean rescanPending = false;
    int connectState = 0;
    int lastResult = 255;
    private final int resultSuccess = 0;
    private final int recordingStateOn = 17;
    private final int recordingStateOff = 16;
    private final int wifiModeOff = 1;
    private final int wifiModeOn = 2;
    private final int errorCodeStopping = -18;
    private final int errorCodeRecording = -6;
    /**
     * Result of the last reply; handleUiMessage refreshes it for every code with bit 0x4000 set,
     * and several cases read it again themselves.
     */
    int resultCode = -1;
    /**
     * Set by the 16642 scan-stop reply and cleared by 12289; while set, the 18181 case drops
     * incoming batches so deviceList and selectIndex stay fixed during a connect.
     */
    boolean scanStopping = false;
    /**
     * Assigned camera names for a non-admin user, taken from AppLog's temp units in onCreate;
     * isAssignedDevice matches scan names against it ignoring case.
     */
    ArrayList assignedNames = new ArrayList();
    int tempScanCount = 0;
    ArrayList cachedDevices = new ArrayList();
    /**
     * Default adapter, or null on a device without Bluetooth; 12296 and 12297 do nothing when it
     * is null.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Failed wake-up or connect attempts in the current cycle; at 2 the 16643 and 17408 failure
     * paths reset Bluetooth (12296). Also decides in 12288, 16641 and 18181 whether a reconnect is
     * in progress; rescanDevices and onCreate reset it to 0.
     */
    private int bleInitCount = 0;
    private int btRetryCount = 0;
    /**
     * True while retrying after a failed wake-up or connect: 12288 then marks the row with BLE
     * state 1, 12289 keeps the lists, and the 16641 reply stops the scan so the 16642 reply
     * connects again. openCategoryPage and rescanDevices clear it.
     */
    boolean bleInitRetry = false;
    /**
     * Address of the selected camera, copied from deviceList in connectSelectedDevice and sent
     * with each wake-up and connect; the 18181 case finds the row again by it. rescanDevices sets
     * it to null.
     */
    private String bleMac = null;
    private int scanRetryCount = 0;
    /**
     * Average ping time written by checkHost; 0.0 means no answer and makes 8240 show a failure
     * dialog.
     */
    double pingLatency = 0.0;
    private ArrayList userCameraList = new ArrayList();
    private ArrayList pendingList = new ArrayList();
    private ArrayList cameraHistory = new ArrayList();
    /**
     * Number of cameras assigned to the user, fixed in onCreate; for a non-admin user 12289
     * refuses to scan while it is 0 or below.
     */
    private int assignedDeviceCount = 0;
    private CameraListToLiveViewThread jumpToLiveViewThread = null;
    private CameraListExitThread jumpToLoginThread = null;
    /**
     * Handler on the main looper that receives every UI code and reply queued through
     * postUiMessage.
     */
    Handler uiHandler = new CameraListHandler(this, Looper.getMainLooper());
    private HandlerThread bleScanThread = null;
    Handler bleScanHandler = null;
    boolean newCameraToUpdate = false;
    /**
     * Passed to app.setMessageCallback by registerMessageCallback.
     */
    private MessageCallback messageCallback = new CameraListResponseHandler(this);
    /**
     * Read only by 8240, where it decides between the internet-failed dialog and the unstable-wifi
     * dialog when the ping got no answer.
     */
    boolean internetAvailable = false;
    /**
     * Keeps the unstable-wifi dialog of 8240 to one showing; set even when the screen is finishing
     * and no dialog is shown.
     */
    boolean wifiUnstableShown = false;
    /**
     * Keeps the internet-failed dialog of 8240 to one showing; set even when the screen is
     * finishing and no dialog is shown.
     */
    boolean internetFailedShown = false;
    /**
     * Set in onDestroy; CameraListMessageHandler drops scan messages after it.
     */
    boolean destroyed = false;
    boolean refreshLocked = false;
    int searchTextLength = 0;
    boolean keepConnected = false;
    boolean connectRequested = false;
    boolean connectStarted = false;
    boolean scanning = false;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new CameraListRefreshListener2(this);
    private AbsListView.OnScrollListener scrollListener = new CameraListScrollListener(this);

    /**
     * Merges scan messages into bleScanList under lock: 12290 stops the scan, and 18181 adds each
     * new camera with the fixed UUID label in its record, while a known camera only gets its
     * timeout copied.
     */
    final void handleScanMessage(Message msg) {
        // Wraps the raw message so the 18181 case can read the "deviceList" result.
        RemoteMessage resp = new RemoteMessage(msg);

        ScanResultBatch newList;
        int i;
        boolean isNewCamera;

        synchronized (lock) {
        switch (msg.what) {
            case 12290:
                if (bleScanList != null) {
                    bleScanList.clear();
                }
                // Clears the merged list and stops scanning; stopScanTimer clears bleScanList
                // again, this time taking lock a second time, which Java monitors allow for the
                // same thread.
                sendCommand(new RemoteMessage(16642));
                stopScanTimer();
                break;
            case 18181:
                // Reentry guard: a batch arriving while another merge is running is logged and
                // dropped rather than queued.
                if (scanWorking) {
                    AppLog.log("Result : IsWorking true.............................");
                } else {
                    AppLog.log("Result : set IsWorking true.............................");
                    scanWorking = true;

                    try {
                        newList = new ScanResultBatch();
                        // The batch built on the line above is replaced by the one carried in the
                        // message; a missing result throws and is handled by the catch below.
                        newList = (ScanResultBatch) resp.getResult("deviceList").getValue();
                        AppLog.log("Result : sTempList.GetDeviceNumber() = " + newList.getDeviceNumber());

                        for (i = 0; i < newList.getDeviceNumber(); i++) {
                            if (newList.devices.size() > 0) {
                                // Only devices whose record label contains this fixed UUID text
                                // are taken; any other device in the batch is ignored.
                                if (((ScanDevice) newList.devices.get(i)).record.label.contains("00000000-0000-1000-1b7f-430ea194e6cf")) {
                                    // A non-admin user only sees cameras whose name is in
                                    // assignedNames; an admin sees every matching camera.
                                    if (!app.isAdminUser()) {
                                        AppLog.log("Result : --->" + ((ScanDevice) newList.devices.get(i)).name);

                                        if (isAssignedDevice(((ScanDevice) newList.devices.get(i)).name)) {

                                            isNewCamera = true;

                                            // Linear search by name; the first match stops the
                                            // loop, so a duplicate name already in the list is
                                            // never checked.
                                            for (int j = 0; j < bleScanList.size(); ++j) {
                                                AppLog.log("Result : j=" + j + ",bgBleScanList.size()=" + bleScanList.size());
                                                if ((j < bleScanList.size()) && ((ScanDevice) bleScanList.get(j)).name.equals(((ScanDevice) newList.devices.get(i)).name)) {

                                                    AppLog.log("Result : [User]isNewCamera = false");

                                                    isNewCamera = false;

                                                    if (newList.devices.size() > 0 & bleScanList.size() > 0) {
                                                        // Only the timeout is refreshed for a known camera,
                                                        // and the list refresh (999) is posted only when it
                                                        // changed. Example: stored timeout 20, batch timeout
                                                        // 30: the stored entry becomes 30 and 999 is posted;
                                                        // the next batch with 30 posts nothing.
                                                        if (((ScanDevice) newList.devices.get(i)).record.timeout != ((ScanDevice) bleScanList.get(j)).record.timeout) {
                                                            ((ScanDevice) bleScanList.get(j)).record.timeout = ((ScanDevice) newList.devices.get(i)).record.timeout;

                                                            RemoteMessage remMsg = new RemoteMessage(999);
                                                            AppLog.log("Result : MSG_UI_BLE_UPDATE_CAMERA_LIST");
                                                            sendUiCommand(remMsg);
                                                        }
                                                    }

                                                    break;
                                                }
                                            }

                                            // A name not yet listed is appended and
                                            // newCameraToUpdate is raised.
                                            if (isNewCamera == true) {
                                                AppLog.log("Result : isNewCameraToUpdate = true");
                                                newCameraToUpdate = true;
                                                bleScanList.add((ScanDevice) newList.devices.get(i));
                                            }
                                        }
                                    } else {

                                        isNewCamera = true;

                                        // Admin path: same name check as above but without the
                                        // timeout update.
                                        for (int j = 0; j < bleScanList.size(); ++j) {
                                            if (((ScanDevice) bleScanList.get(j)).name.equals(((ScanDevice) newList.devices.get(i)).name)) {

                                                AppLog.log("Result : [Admin]isNewCamera = false");

                                                isNewCamera = false;
                                                break;
                                            }
                                        }

                                        if (isNewCamera == true) {

                                            AppLog.log("Result : isNewCameraToUpdate = true");
                                            newCameraToUpdate = true;
                                            bleScanList.add((ScanDevice) newList.devices.get(i));
                                        }
                                    }
                                }
                            }
                        }

                        scanWorking = false;
                        AppLog.log("Result : set IsWorking false.............................");
                        // Empties the incoming batch once its devices are merged.
                        newList.clear();
                    } catch (Exception ex) {
                        AppLog.log("update scan list : " + ex.toString());
                        scanWorking = false;
                        return;
                    }
                }
                break;
        }
        }
    }

    /**
     * Starts the repeating scan task; stopScanTimer runs first so at most one scan timer exists,
     * and it also empties bleScanList and stops the ping timer.
     */
    final void startScanTask() {
        this.stopScanTimer();
        this.scanStopped = false;
        scanTimer = new Timer();
        CameraListBleScanTask scanTask = new CameraListBleScanTask(this);
        // First run 3 s after the call, then every 3 s until stopScanTimer cancels the timer.
        scanTimer.schedule(scanTask, 3000, 3000);
    }

    /**
     * Stops periodic scanning and pinging and empties bleScanList under lock. resumeScanPending is
     * raised only when a live timer was cancelled, which is what onResume relies on to restart
     * scanning.
     */
    private void stopScanTimer() {
        this.stopPingTimer();
        synchronized (lock) {
            bleScanList.clear();
        }

        if (scanTimer != null) {
            resumeScanPending = true;
            scanTimer.cancel();
            scanTimer = null;
        }
        this.scanStopped = true;
    }

    /**
     * Creates a fresh bleScanList and a dedicated looper thread whose handler is bleScanHandler;
     * onDestroy ends the thread with quitSafely. Calling it again would replace the list and start
     * a second thread.
     */
    private void startBleScanThread() {
        this.bleScanList = new ArrayList();
        this.bleScanThread = new HandlerThread("BleScanServer");
        this.bleScanThread.start();
        this.bleScanHandler = new CameraListMessageHandler(this, this.bleScanThread.getLooper());
    }

    /**
     * Caches the app's RemoteController for sendCommandDelayed and routes remote replies to
     * messageCallback; also run again on 8193.
     */
    private void registerMessageCallback() {
        remoteController = app.getRemoteController();
        app.setMessageCallback(messageCallback);
    }

    /**
     * Starts connecting the row at selectIndex after the scan-stop reply: a row with BLE state 0
     * needs a wake-up first (12292) unless already woken, in which case a connect (12291) follows
     * after 5 s; any other state counts as awake and connects at once unless already connected.
     * Example: state 17 sets bleWakeUp, connectState 2, queues 12291 and marks the app as
     * recording.
     */
    private void connectSelectedDevice() {
        if (this.selectIndex == -1) {
            return;
        }

        if (deviceList.size() != 0) {
            // bleMac keeps its old value when deviceList is empty.
            bleMac = ((ScanDevice) deviceList.get(selectIndex)).address;
        }
        // 0: not connected, 17: recording
        int bleState = adapter.getBleState(selectIndex);
        if (bleState == 0) {
            if (bleWakeUp == false) {
                postUiCommand(new RemoteMessage(12292), 0);
            } else {
                postUiCommand(new RemoteMessage(12291), 5000);
            }
        } else {
            // A row already reporting a BLE state needs no wake-up, so bleWakeUp is set here and
            // later failures take the connect path.
            bleWakeUp = true;
            connectState = 2;
            if (bleConnected == false) {
                sendUiCommand(new RemoteMessage(12291));
            }
        }

        // 17 is the row state set when recording starts (17440 success, 17934), so any other state
        // clears the app's recording flag.
        if (bleState == 17) {
            app.setRecording(true);
        } else {
            app.setRecording(false);
        }
    }

    /**
     * Binds the list, swipe-to-refresh and scroll listeners to deviceList through the adapter;
     * runs first in onCreate, before context and app are set, so it must not use either.
     */
    private void initViews() {
        listReady = true;
        this.adapter = new CameraListAdapter(this, deviceList,
                new CameraListItemSelectListener(this));
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.laySwipe);
        swipeLayout.setOnRefreshListener(refreshListener);
        deviceListView = (ListView) findViewById(R.id.LV_ui_BLE_DeviceList);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new CameraListItemClickListener(this));
        deviceListView.setOnScrollListener(scrollListener);

        this.progressBar = (ProgressBar) findViewById(R.id.pbScanDeviceProgress);
        // showProgress starts false and every progressBar visibility change in this class is
        // guarded by it, so the bar is only touched when it is true.
        if (this.showProgress == true) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Case-insensitive linear search of assignedNames; returns false for an empty list or no
     * match. Example: with assignedNames [cam-01], a scan name CAM-01 returns true and CAM-02
     * false.
     */
    private boolean isAssignedDevice(String DeviceName) {
        boolean isAssignedDevice = false;
        int i;

        AppLog.log("Result(IsAssignUser) : psDeviceNameList.size=" + assignedNames.size() + ",DeviceName=" + DeviceName);

        if (assignedNames.size() > 0) {
            for (i = 0; i < assignedNames.size(); i++) {
                if ((i < assignedNames.size()) && (DeviceName).equalsIgnoreCase((String) assignedNames.get(i))) {

                    isAssignedDevice = true;

                    break;
                }
            }
        }
        return isAssignedDevice;
    }

    /**
     * Restarts the 5 s repeating task; the first run comes 5 s after the call.
     */
    final void startPingTimer() {
        this.stopPingTimer();
        scanRefreshTimer = new Timer();
        CameraListScanTask scanTask = new CameraListScanTask(this);
        scanRefreshTimer.schedule(scanTask, 5000, 5000);
    }

    private void stopPingTimer() {
        if (scanRefreshTimer != null) {
            scanRefreshTimer.cancel();
        }
    }

    /**
     * Logs at error level only when level is below Log.WARN (5); the 12296 case passes 3, so its
     * message is logged.
     */
    private void logError(String msg, int level) {
        if (level < Log.WARN) {
            Log.e(getClass().getSimpleName(), msg);
        }
    }

    /**
     * Reads the user's camera ids and names, retrying while the two lists differ in size, then
     * replaces AppLog's temp units with the names and returns them.
     */
    final ArrayList loadCameraNames() {
        CameraInfo user = app.getCameraInfo();
        int userId = app.getUserId(user.userName);
        ArrayList camera_id = new ArrayList();
        ArrayList camera_name = new ArrayList();

        // the id and name lists are read until they agree in size, at most 3 times (the names
        // come from a sync)
        int tries = 0;
        do {
            camera_id = app.getCameraIdList(userId, app.getCurrentServer());
            camera_name = app.getCameraNameList(userId, app.getCurrentServer());
        } while (camera_name.size() != camera_id.size() && ++tries < 3);

        // The temp units become the new assigned names that onCreate reads into assignedNames.
        AppLog.clearTempUnits();
        for (int i = 0; i < camera_name.size(); i++) {
            AppLog.insertTempUnit((String) camera_name.get(i));
        }
        return camera_name;
    }

    /**
     * Drops the current attempt and starts over. It clears the BLE retry state and the selected
     * mac, disconnects BLE (12293), re-initialises 2 s later (12288), and restarts the scan timer
     * 2 s later on the main thread, after that init. rescanRequested keeps the next scan start from
     * waking or connecting on its own.
     */
    final void rescanDevices(int required) {
        // Raised first so the scan start that follows neither wakes nor connects, and failures in
        // flight do not count toward the Bluetooth reset.
        this.rescanRequested = true;
        this.scanStopped = false;
        AppLog.log("Result : RescanDevice " + String.valueOf(required));
        if (showProgress == true) {
            progressBar.setVisibility(View.GONE);
        }

        if (connectTimer != null) {
            connectTimer.cancel();
        }
        // Resets the retry counters, the chosen address and the connect flags so the next cycle
        // starts from scratch.
        bleInitCount = 0;
        btRetryCount = 0;
        bleMac = null;
        bleConnected = false;
        bleInitRetry = false;
        app.setConnectingState(false);
        // Clears the status text of the selected row; updateConnectStatus also posts a list
        // refresh.
        if (selectIndex != -1) {
            updateConnectStatus(selectIndex, "");
        }
        // Type 2 also turns camera wifi off (8207) ahead of the BLE disconnect; the 16644 and
        // 17414 replies pass 1 and skip this.
        if (required == 2) {
            AppLog.log("Result : RescanDevice : type =" + String.valueOf(required));
            sendUiCodeDelayed(8207, 0);
        }
        // disconnect BLE, re-initialise and restart scanning
        sendUiCodeDelayed(12293, 0);
        sendUiCodeDelayed(12288, 2000);
        uiHandler.postDelayed(() -> startScanTask(), 2000);
        AppLog.log("Result : ui_MsgDef.MSG_UI_BLE_INIT_2.");
    }

    /**
     * Starts camera wifi according to app.getWifiMode(). Mode 0 or 1 sends 8203 (wifi on).
     * Mode 2 sends 8227 only once the phone has an AP SSID, is on the expected band and has the AP
     * password; each missing prerequisite shows one dialog and sends nothing. Any other mode does
     * nothing.
     */
    private void checkWifiAndConnect() {
        // Checks the conditions for camera wifi in order and queues the single resulting code; see
        // the method comment above for the modes.
        CustomDialog dialog;
        InputCallback listener;
        int connectCode;

        int cameraWifiMode = app.getWifiMode();
        if (cameraWifiMode != 1 && cameraWifiMode != 0) {
            if (cameraWifiMode != 2) {
                return;
            }
            // Clears the restore flag first so a later 17444 wifi-off reply does not turn wifi on
            // a second time.
            wifiRestorePending = false;
            if (wifiAp.ssid.equals("")) {
                AppLog.log("Result : Please connect with a WIFI AP.");
                if (this.isFinishing()) {
                    return;
                }
                // The empty-SSID dialog leaves the flow stopped; its listener decides what
                // follows.
                listener = new CameraListRefreshListener(this);
                dialog = new CustomDialog(context, "Warning", "Please connect with a WIFI AP.", false, 200);
                dialog.setPrimaryButton("Confirm", listener);
                dialog.show();
                return;
            }
            // On the wrong band the pending connect timeout is cancelled so it cannot fire behind
            // the warning dialog.
            if (app.isWrongWifiBand()) {
                if (connectTimer != null) {
                    connectTimer.cancel();
                }
                AppLog.log("Result : Please check your WiFi networking environment again or connect to correct 2.4GHz WiFi.");
                if (this.isFinishing()) {
                    return;
                }
                listener = new CameraListReloadListener(this);
                dialog = new CustomDialog(context, "Warning", "Please check your WiFi networking environment again or connect to correct 2.4GHz WiFi.", false, 200);
                dialog.setPrimaryButton("Confirm", listener);
                dialog.show();
                return;
            }
            if (wifiAp.password.equals("")) {
                // The password prompt shows once; every later call with an empty password returns
                // without sending anything.
                if (passwordPrompted) {
                    return;
                }
                passwordPrompted = true;
                AppLog.log("Result : WIFI AP: " + wifiAp.ssid);
                if (isFinishing()) {
                    return;
                }
                listener = new CameraListSsidListener(this);
                dialog = new CustomDialog(context, "Enter Password", "WIFI AP: " + wifiAp.ssid, true, 150);
                dialog.setPrimaryButton("Confirm", listener);
                dialog.show();
                return;
            }
            connectCode = 8227;
        } else {
            wifiRestorePending = false;
            connectCode = 8203;
        }
        // Queued through uiHandler, so 8203 or 8227 runs after the current handler case returns.
        sendUiCodeDelayed(connectCode, 0);
    }

    /**
     * Shows the camera AP name and password so the user can join it by hand; isFailed only changes
     * the wording, and connectWifi passes true after a failed join. The log line masks the
     * password.
     */
    final void showManualWifiDialog(boolean isFailed) {
        String prefix;
        if (showProgress == true) {
            progressBar.setVisibility(View.GONE);
        }
        if (isFailed == false) {
            prefix = "Please connect to WIFI AP manually.\nAP:";
        } else {
            prefix = "Please re-connect to WIFI AP manually.\nAP:";
        }
        // apSsid and apPassword come from the 17669 and 17671 replies; showing the dialog before
        // both are set shows their empty defaults.
        String msg1 = prefix + apSsid + "\nPassword:" + apPassword;
        AppLog.log("Result : " + prefix + apSsid + "\nPassword:****");
        // Dialogs are skipped while the screen is finishing, as everywhere in this class.
        if (!isFinishing()) {
            InputCallback callback = new ApModeWifiConfirmListener(this);
            InputCallback cancel = new CameraApCancelListener(this);
            CustomDialog dialog = new CustomDialog(context, "Warning", msg1, false, 120);
            dialog.setPrimaryButton("Confirm", callback);
            dialog.setSecondaryButton("Cancel", cancel);
            dialog.show();
        }
    }

    /**
     * Pull-to-refresh handler: empties both lists and the adapter, clears the connecting state and
     * row text, then stops the scan; the 16642 reply sees swipeScanPending and re-initialises
     * (12288), which in turn starts a new scan. The 16641 case also calls it when a scan start
     * fails.
     */
    final void swipeScan() {
        AppLog.writeLog(resultView, "Result : Swipe_Scan");

        deviceList.clear();
        synchronized (lock) {
            // Only bleScanList is cleared under lock because handleScanMessage writes it;
            // deviceList is written only by the UI handler cases.
            bleScanList.clear();
        }

        adapter.clearAll();

        app.setConnectingState(false);

        if (selectIndex != -1) {
            updateConnectStatus(selectIndex, "");
        }

        swipeScanPending = true;
        postUiCommand(new RemoteMessage(12290), 0);
        // Hides the refresh spinner at once; the rescan goes on without it.
        swipeLayout.setRefreshing(false);
    }

    /**
     * Marks the row selected with the app's connecting state, sets its status text and posts 999,
     * so the list redraws when that message is handled, not during this call.
     */
    final void updateConnectStatus(int index, String msg) {
        AppLog.writeLog(resultView, "CameraList : Result : UpdateConnectStatus ");
        adapter.selectItem(index, app.isConnectingToCamera());
        adapter.setOverrideText(index, msg);
        sendUiCommand(new RemoteMessage(999));
    }

    /**
     * Runs three pings and returns the average round-trip time in ms, or 0 when no summary line
     * appears or the process cannot be started. It blocks the calling thread until ping ends its
     * output.
     */
    public double pingHost(String host) {
        Runtime runtime = Runtime.getRuntime();
        String Command = "ping -c 3 " + host;
        double avgTime = 0;
        Process proc = null;
        try {
            proc = runtime.exec(Command);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String s = "";
            // the summary line holds min/avg/max; take the average
            while ((s = stdInput.readLine()) != null) {
                // Example summary line: rtt min/avg/max/mdev = 10.1/20.5/30.2/4.0 ms; the first
                // cut keeps from = on, the second drops the minimum, giving 20.5/30.2/4.0 ms, and
                // the value before the next slash, 20.5, is parsed.
                if (s.length() > 0 && s.contains("avg")) {
                    s = s.substring(s.indexOf("="), s.length()).trim();
                    s = s.substring(s.indexOf('/') + 1, s.length()).trim();
                    avgTime = Double.valueOf(s.substring(0, s.indexOf('/')));
                    break;
                }
            }
            stdInput.close();
        } catch (IOException e) {
            Log.v("test ping", "getLatency: EXCEPTION");
        } finally {
            // The process is destroyed on every path, including after an early break.
            if (proc != null) {
                proc.destroy();
            }
        }

        return avgTime;
    }

    /**
     * Pings host into pingLatency (0.0 = no answer, read by 8240) and returns whether the phone has
     * a connected network at all, which picks the dialog 8240 shows when the ping fails.
     */
    final boolean checkHost(String host) {
        pingLatency = pingHost(host);
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Joins the phone to the camera's AP (apSsid, apPassword) on a worker thread. Success posts
     * 24576, which goes on to the wifi connect; a failure shows the manual-connect dialog again
     * when askAgain is set.
     */
    final void connectWifi(final boolean askAgain) {
        // connectWifiAp runs on a new thread so the join does not block the caller; the UI code it
        // posts goes through uiHandler.
        new Thread(() -> {
            if (app.connectWifiAp(this, apSsid, apPassword)) {
                sendUiCodeDelayed(24576, 0);
            } else if (askAgain) {
                // The dialog is built on the UI thread because this runs on the worker thread.
                runOnUiThread(() -> showManualWifiDialog(true));
            }
        }).start();
    }

    /**
     * Clears bleInitRetry and opens the category page with the slide-in transition; this screen
     * stays in the back stack.
     */
    public void openCategoryPage() {
        bleInitRetry = false;
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
    }

    /**
     * Starts the live-view thread while holding its monitor and waits up to 2 s; wait releases the
     * monitor, so the thread can synchronise on itself and notify. Either a notify or the 2 s
     * limit ends the wait, and the caller's thread is blocked for that time; an interrupt is
     * ignored.
     */
    public void jumpToLiveView() {
        jumpToLiveViewThread = new CameraListToLiveViewThread(this);
        synchronized (jumpToLiveViewThread) {
            jumpToLiveViewThread.start();
            try {
                AppLog.log("Wait for th_JumpToLiveViewPage complete!");
                jumpToLiveViewThread.wait(2000);
                AppLog.log("Thread th_JumpToLiveViewPage complete!");
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Same start-and-wait pattern as jumpToLiveView with a 2 s limit, then the thread is
     * interrupted whether or not it finished and the reference is dropped.
     */
    public void jumpToLogin() {
        jumpToLoginThread = new CameraListExitThread(this);
        synchronized (jumpToLoginThread) {
            jumpToLoginThread.start();
            try {
                AppLog.log("Wait for th_JumpToLoginPage 1!");
                jumpToLoginThread.wait(2000);
                AppLog.log("Wait for  th_JumpToLoginPage 2!");
            } catch (InterruptedException ie) {
            }
        }
        jumpToLoginThread.interrupt();
        jumpToLoginThread = null;
    }

    /* ---Remote commands--- */

    public void sendCommand(RemoteMessage remoteMsg) {
        // Sends a command to the camera side at once; see sendCommandDelayed.
        this.sendCommandDelayed(remoteMsg, 0);
    }

    /**
     * Delegates to the RemoteController; remoteController is null until registerMessageCallback
     * has run.
     */
    public void sendCommandDelayed(RemoteMessage remoteMsg, long l) {
        remoteController.sendMessageDelayed(remoteMsg, l);
    }

    /**
     * Posts a UI message to uiHandler, not a remote command. The case for that code then decides
     * what, if anything, to send to the camera.
     */
    public void sendUiCodeDelayed(int what, long l) {
        // Example: sendUiCodeDelayed(12289, 5000) makes the 12289 case run 5 s later on uiHandler.
        this.postUiCommand(new RemoteMessage(what), l);
    }

    /* ---UI Commands--- */
    public void sendUiCommand(RemoteMessage remoteMsg) {
        this.postUiCommand(remoteMsg, 0);
    }

    /**
     * Converts the wrapper to an android Message before queuing it.
     */
    public void postUiCommand(RemoteMessage remoteMsg, long l) {
        this.postUiMessage(remoteMsg.toMessage(), l);
    }

    /**
     * Delay in ms; 0 still queues the message, so it runs after the current handler case returns.
     */
    public void postUiMessage(Message msg, long l) {
        uiHandler.sendMessageDelayed(msg, l);
    }

    /**
     * One switch over UI codes and remote replies, run with lock held so it never overlaps scan
     * merging. Most cases log, send one command or queue the next code, so a flow is followed by
     * reading the case that each queued code lands in.
     */
    public void handleUiMessage(Message msg) {
        RemoteMessage resp = new RemoteMessage(msg);

        CustomDialog dialog;
        InputCallback listener;
        RemoteMessage remMsg;

        synchronized (this.lock) {
            // replies from the remote side carry a result code
            if ((msg.what & 0x4000) != 0) {
                this.resultCode = resp.getInt("result");
            }

            switch (msg.what) {
                case 999:
                    AppLog.writeLog(resultView, "Result : MSG_UI_BLE_UPDATE_CAMERA_LIST");
                    // Redraws the rows from the adapter's current arrays; posted by
                    // updateConnectStatus and by scan merging.
                    adapter.refresh();
                    break;

                case 8193:
                    // Re-routes remote replies to this screen, used when the remote side needs the
                    // callback set again.
                    registerMessageCallback();
                    break;

                case 8200:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_START_RECORDING");
                    // Queued by onActivityResult when the recording screen returns cancelled with
                    // IsStartRecording set; the reply is 17440.
                    sendCommand(new RemoteMessage(17440));
                    break;

                case 8202:
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    AppLog.writeLog(resultView, "Result : MSG_UI_CONNECT_WIFI szIpAddress=" + cameraIp);
                    // Queued after the phone joined the camera AP (24576); asks the remote side to
                    // connect to cameraIp with a 20 s timeout, answered by 16896.
                    remMsg = new RemoteMessage(16896);
                    remMsg.putInt("timeout", 20000);
                    remMsg.putString("IP", cameraIp);
                    sendCommand(remMsg);
                    break;

                case 8203:
                    // Sending a wifi command implies the BLE link is up, so bleConnected is set
                    // here.
                    bleConnected = true;
                    AppLog.writeLog(resultView, "Result : AP_Mode : MSG_REMOTE_BLE_ENABLE_WIFI(Wifi on)");
                    remMsg = new RemoteMessage(17444);
                    remMsg.putString("value", "wifi_on");
                    sendCommand(remMsg);
                    if (selectIndex != -1) {
                        updateConnectStatus(selectIndex, "WIFI Connecting");
                    }
                    // Makes the 17444 reply take the wifi-on branch.
                    wifiMode = 2;
                    break;

                case 8204:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_DISCONNECT_WIFI ");
                    break;

                case 8206:
                    bleConnected = true;
                    AppLog.writeLog(resultView, "Result : Station Mode : MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_on)");
                    // If the app is already in station mode, the stored favourite AP is connected
                    // directly (17449); otherwise station wifi is enabled with ap_selection 2.
                    if (app.isStationMode()) {
                        remMsg = new RemoteMessage(17449);
                        remMsg.putString("group", favoriteGroup);
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_CONNECT_AP(group " + favoriteGroup + ")");
                    } else {
                        remMsg = new RemoteMessage(17444);
                        remMsg.putString("value", "wifi_station_on");
                        remMsg.putString("ap_selection", "2");
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(ap_selection 2)");
                    }
                    if (selectIndex != -1) {
                        updateConnectStatus(selectIndex, "WIFI Connecting");
                    }
                    // Set before the send so the 17444 reply is read on the wifi-on branch.
                    this.wifiMode = 4;
                    this.sendCommand(remMsg);
                    break;

                case 8207:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(Wifi off)");
                    remMsg = new RemoteMessage(17444);
                    remMsg.putString("value", "wifi_off");
                    // With wifiRestorePending set by the sender, the 17444 reply to this turns
                    // wifi on again.
                    this.wifiMode = 1;
                    this.sendCommand(remMsg);
                    break;

                case 8224:
                    AppLog.writeLog(resultView, "Result : send MSG_REMOTE_GET_ENCRYPTED_TOKEN");
                    // Queued after the wifi link succeeds; the token request goes out 500 ms later
                    // and its reply 17237 decrypts and answers the token.
                    sendCommandDelayed(new RemoteMessage(17237), 500);
                    if (selectIndex != -1) {
                        updateConnectStatus(selectIndex, "Verify RSA");
                    }
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;

                case 8226:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_off)");
                    remMsg = new RemoteMessage(17444);
                    remMsg.putString("value", "wifi_station_off");
                    // Makes the 17444 reply take the wifi-off branch.
                    this.wifiMode = 3;
                    this.sendCommand(remMsg);
                    break;

                case 8227:
                    AppLog.writeLog(resultView, "Result : MSG_UI_SET_STATION_AP2");
                    // Stores the phone's current AP in the camera's favourite slot (17708 with
                    // group, SSID, password and encryption type); the reply reads the slot back
                    // with 17707, which queues station mode 8206.
                    if (!"".equals(mobileapp.connectedWifiAp.ssid)) {
                        try {
                            RemoteMessage favoriteMsg = new RemoteMessage(17708);
                            favoriteMsg.putString("group", favoriteGroup);
                            AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SET_ADD_FAVORITE_AP(group " + favoriteGroup + ")");
                            favoriteMsg.putString("SSID", mobileapp.connectedWifiAp.ssid);
                            favoriteMsg.putString("password", mobileapp.connectedWifiAp.password);

                            String encryptionType = app.getEncryptionType(mobileapp.connectedWifiAp.authentication);
                            // An authentication type reported as No Support sends nothing and
                            // shows a connect-to-AP dialog instead.
                            if (!"No Support".equals(encryptionType)) {
                                favoriteMsg.putString("encryption_type", encryptionType);
                                this.sendCommand(favoriteMsg);
                            } else {
                                if (showProgress == true) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                AppLog.log("Result : Please connect with a WIFI AP(isInternetAvailable) .");
                                if (!this.isFinishing()) {
                                    listener = new CameraListModeOneCallback(this);
                                    dialog = new CustomDialog(context, "Warning", "Please connect with a WIFI AP.", false, 200);
                                    dialog.setPrimaryButton("Confirm", listener);
                                    dialog.show();
                                }
                            }

                            AppLog.writeLog(resultView, "Result : MSG_UI_SET_STATION_AP2(mGlobalApp.mConnectedWifiAP.ssid,password) :" + mobileapp.connectedWifiAp.ssid + ",****," + mobileapp.connectedWifiAp.authentication);
                        } catch (Exception ex) {
                            AppLog.log("Result : MSG_UI_SET_STATION_AP2(Execption):" + ex.toString());
                        }
                    } else {
                        if (showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        AppLog.writeLog(resultView, "Result : MSG_UI_SET_STATION_AP2 ssid is empty!");
                        if (!this.isFinishing()) {
                            listener = new CameraListPageListener(this);
                            dialog = new CustomDialog(context, "Warning", "SSID is empty.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 8228:
                    sendCommand(new RemoteMessage(17505));
                    break;

                case 8232:
                    // Queued 1 s after a successful BLE connect; the reply 17506 checks the
                    // firmware and continues to the wifi setup.
                    sendCommandDelayed(new RemoteMessage(17506), 0);
                    break;

                case 8234:
                    // Switches the camera to remote mode with live view on and single-photo and
                    // normal-video types.
                    RemoteMessage startModeMsg = new RemoteMessage(17156);
                    startModeMsg.putString("Mode", "remote");
                    startModeMsg.putString("Liveview_Enable", "on");
                    startModeMsg.putString("photo_type", "photo_single");
                    startModeMsg.putString("video_type", "video_normal");
                    sendCommand(startModeMsg);
                    break;

                case 8235:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_STOP_RECORDING");
                    sendCommand(new RemoteMessage(17446));
                    break;

                case 8236:
                    AppLog.writeLog(resultView, "Cameralist:MSG_UI_GET_LIVEVIEW_STATUS ");
                    sendCommand(new RemoteMessage(17241));
                    break;

                case 8237:
                    AppLog.writeLog(resultView, "Cameralist:MSG_REMOTE_SET_LIVEVIEW_ENABLE on");
                    remMsg = new RemoteMessage(17240);
                    // Live view value 2 turns it on here and 1 turns it off in 8238, matching the
                    // check in 17241.
                    remMsg.putString("value", "2");
                    sendCommand(remMsg);
                    break;

                case 8238:
                    AppLog.writeLog(resultView, "Cameralist:MSG_REMOTE_SET_LIVEVIEW_ENABLE off");
                    remMsg = new RemoteMessage(17240);
                    remMsg.putString("value", "1");
                    sendCommand(remMsg);
                    break;

                case 8240:
                    // 0.0 means the ping got no answer; each failure dialog is shown at most once,
                    // chosen by internetAvailable. A non-zero latency is only logged.
                    if (pingLatency == 0.0) {
                        AppLog.writeLog(resultView, "Result : Internet Connection is failed!!!");
                        if (!internetAvailable) {
                            if (!internetFailedShown) {
                                AppLog.log("Result : Internet Connection is failed!");
                                if (!isFinishing()) {
                                    listener = new CameraRetryListener(this);
                                    dialog = new CustomDialog(context, "Warning", "Internet Connection is failed!", false, 200);
                                    dialog.setPrimaryButton("Retry", listener);
                                    dialog.show();
                                }
                                internetFailedShown = true;
                            }
                        } else if (!wifiUnstableShown) {
                            AppLog.log("Result : Wifi connect unstable, please re-connect Wifi!");
                            if (!isFinishing()) {
                                listener = new CameraDialogConfirmListener(this);
                                dialog = new CustomDialog(context, "Warning", "Wifi connect unstable, please re-connect Wifi!", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }
                            wifiUnstableShown = true;
                        }
                    } else {
                        AppLog.writeLog(resultView, "Result of Ping: tw.yahoo.com: " + String.valueOf(pingLatency));
                    }
                    break;

                case 8248:
                    // Part of the station-mode chain after the date-time reply: 16928, 12300 then
                    // 17262, 8248 then 17162, 8249 then 17175, which disconnects BLE and leaves
                    // the screen.
                    sendCommand(new RemoteMessage(17162));
                    break;

                case 8249:
                    sendCommand(new RemoteMessage(17175));
                    break;

                case 12288:
                    AppLog.writeLog(resultView, "Result : MSG_UI_BLE_INIT");
                    if (selectIndex != -1) {
                        // On a retry the selected row is marked with BLE state 1, otherwise with
                        // 0.
                        adapter.setBleState(selectIndex, (bleInitRetry ? 1 : 0));
                    }
                    adapter.refresh();
                    // Lists are cleared on a first init or once fully connected; during a
                    // reconnect they are kept so selectIndex and bleMac still point at the same
                    // row.
                    if ((this.bleInitCount == 0) || (bleWakeUp && bleConnected)) {
                        bleScanList.clear();
                        adapter.clearAll();
                    }
                    // Initialises BLE; the 16640 reply starts the scan 5 s later, whatever its
                    // result.
                    sendCommand(new RemoteMessage(16640));
                    swipeLayout.setEnabled(true);
                    break;

                case 12289:
                    AppLog.writeLog(resultView, "Result : MSG_UI_BLE_START_SCAN");
                    this.scanStopping = false;
                    // A retry keeps the lists so the selected row survives the new scan.
                    if (!bleInitRetry) {
                        deviceList.clear();
                        bleScanList.clear();
                        adapter.refresh();
                    }
                    if (app.isAdminUser() == true) {
                        this.sendCommand(new RemoteMessage(16641));
                    } else {
                        // A non-admin user with no assigned cameras gets a dialog and no scan or
                        // scan timer.
                        if (assignedDeviceCount <= 0) {
                            AppLog.writeLog(resultView, "Result : There is no assigned BWC.");
                            if (!isFinishing()) {
                                listener = new CameraListRetryListener2(this);
                                dialog = new CustomDialog(context, "Warning", "There is no assigned BWC.", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }

                            if (this.showProgress == true) {
                                progressBar.setVisibility(View.GONE);
                            }
                            break;
                        }
                        this.sendCommand(new RemoteMessage(16641));
                    }
                    // The repeating scan task starts together with the remote scan.
                    startScanTask();
                    break;

                case 12290:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SCAN_STOP");
                    this.sendCommand(new RemoteMessage(16642));
                    // The 16642 reply decides the next step: connect the selected row, or
                    // re-initialise after a swipe.
                    this.stopScanTimer();
                    break;

                case 12291: {
                    app.setConnectingState(true);
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_CONNECT_BLE");
                    // Connects to bleMac; the 17408 reply reports the result.
                    RemoteMessage connectMsg = new RemoteMessage(17408);
                    connectMsg.putString("mac", bleMac);
                    sendCommand(connectMsg);
                    if (selectIndex != -1) {
                        updateConnectStatus(selectIndex, "BLE Connecting");
                    }
                    // BLE connect timeout; it replaces the wake-up timeout
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    connectTimer = new Timer(true);
                    CameraStatusTimerTask bleTask = new CameraStatusTimerTask(this);
                    connectTimer.schedule(bleTask, 40000);
                    break;
                }

                case 12292: {
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DEVICE_WAKE_UP");
                    // Wakes the camera at bleMac; the 16643 reply either connects (12291) or
                    // counts a failure.
                    RemoteMessage remMsgWake = new RemoteMessage(16643);
                    remMsgWake.putString("mac", bleMac);
                    sendCommand(remMsgWake);
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DEVICE_WAKE_UP " + resultCode);

                    // BLE wake-up timeout; it replaces the timeout of an earlier wake-up
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    connectTimer = new Timer(true);
                    CameraStatusTimerTask bleTask = new CameraStatusTimerTask(this);
                    connectTimer.schedule(bleTask, 40000);
                    break;
                }

                case 12293:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DISCONNECT");
                    // Disconnects BLE; the 17409 reply clears bleConnected.
                    sendCommand(new RemoteMessage(17409));
                    break;

                case 12294:
                    // The dialog only appears while BLE is still not connected; with bleConnected
                    // true this case only stops the timeout.
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    if (this.bleConnected == false) {
                        AppLog.log("Result : BLE Fail. Please cancel BLE connect and reconnect4.");
                        if (!isFinishing()) {
                            listener = new CameraListDownloadListener(this);
                            dialog = new CustomDialog(context, "Warning", "BLE Fail. Please cancel BLE connect and reconnect.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 12295:
                    AppLog.log("Result : BLE Fail. Please check camera list and reconnect3.");
                    break;

                case 12296:
                    // Reached after two failed attempts; turns Bluetooth off and queues
                    // re-enabling 3 s later. Nothing is queued when the device has no adapter.
                    logError("REOPEN BT S", 3);
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.disable();
                            AppLog.log("Result : MSG_UI_BLE_CLOSE_BLUETOOTH");
                        } else {
                            AppLog.log("Result : BT is disabled.");
                        }
                        sendUiCodeDelayed(12297, 3000);
                    }
                    break;

                case 12297:
                    if (bluetoothAdapter != null) {
                        // The wake-up and connect flags are reset only when Bluetooth was really
                        // off and is being turned back on.
                        if (!bluetoothAdapter.isEnabled()) {
                            bleWakeUp = false;
                            bleConnected = false;
                            bluetoothAdapter.enable();
                            AppLog.log("Result : MSG_UI_BLE_OPEN_BLUETOOTH");
                        } else {
                            AppLog.log("Result : BT is enabled");
                        }
                        // Ends the cycle with a dialog asking the user to wait and connect again;
                        // no scan is started from here.
                        btRetryCount = 0;
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        adapter.refresh();
                        AppLog.log("Result : Bluetooth failed. Please connect camera again.");
                        if (!isFinishing()) {
                            listener = new CameraRetryListener(this);
                            dialog = new CustomDialog(context, "Warning", "Bluetooth failed. Please wait at least 10 seconds later and connect camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 12299:
                    sendCommand(new RemoteMessage(17709));
                    break;

                case 12300:
                    AppLog.writeLog(resultView, "Result : MSG_UI_GET_BLACKBOX_STATUS ");
                    sendCommand(new RemoteMessage(17262));
                    break;

                case 16640:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_INITIAL " + resultCode);
                    // The scan starts 5 s after the BLE init reply, whatever its result.
                    sendUiCodeDelayed(12289, 5000);
                    break;

                case 16641:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SCAN_START " + resultCode);
                    if (resultCode == 0) {
                        // Successful scan start: during a reconnect a retry stops the scan (12290)
                        // so the 16642 reply reconnects; otherwise a camera not yet awake gets a
                        // wake-up 3 s later and an awake one a connect, neither while
                        // rescanRequested is set. A first scan or a fully connected state just
                        // empties the lists.
                        if (bleInitCount != 0 && (!bleWakeUp || !bleConnected)) {
                            if (bleInitRetry) {
                                sendUiCodeDelayed(12290, 0);
                            } else if (!bleWakeUp) {
                                if (!rescanRequested) {
                                    sendUiCodeDelayed(12292, 3000);
                                }
                            } else if (bleConnected == false && !rescanRequested) {
                                sendUiCodeDelayed(12291, 3000);
                            }
                        } else {
                            deviceList.clear();
                            bleScanList.clear();
                            adapter.clearAll();
                        }
                        // Any successful scan start clears the rescan hold, so only the first
                        // start after rescanDevices is held back.
                        rescanRequested = false;
                        break;
                    }
                    // A failed scan start falls back to a full swipe rescan.
                    swipeScan();
                    break;

                case 16642:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SCAN_STOP " + resultCode);
                    // From here until the next 12289, incoming 18181 batches are ignored so the
                    // selected row stays put.
                    this.scanStopping = true;

                    if (!this.swipeScanPending) {
                        // A normal stop leads into connecting the selected row.
                        this.connectSelectedDevice();
                        break;
                    }
                    this.sendUiCodeDelayed(12288, 0);
                    // This sleep blocks the handler thread for 3 s while holding lock; the queued
                    // 12288 runs only after it returns.
                    SystemClock.sleep(3000);
                    AppLog.log("Result : ui_MsgDef.MSG_UI_BLE_INIT_5.");
                    this.swipeScanPending = false;
                    break;

                case 16643: {
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DEVICE_WAKE_UP " + resultCode);
                    RemoteMessage tempMsg;
                    // Successful wake-up: marks the row with state 16 and connects at once
                    // (12291).
                    if (resultCode == 0) {
                        bleWakeUp = true;
                        AppLog.writeLog(resultView, "Result : MSG_UI_BLE_CONNECT ");
                        if (selectIndex != -1) {
                            adapter.setRecordingState(selectIndex, 16);
                            adapter.refresh();
                        }
                        tempMsg = new RemoteMessage(12291);
                        tempMsg.putString("mac", bleMac);
                    } else {
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DEVICE_WAKE_UP (lSelectIndex) : " + selectIndex);
                        // Failed wake-up on a row with BLE state 0 counts a failure; a row with
                        // any other state is treated as awake and connected anyway. Example: first
                        // failure takes bleInitCount from 0 to 1 and retries the init; the second
                        // reaches 2 and resets Bluetooth (12296).
                        int wakeState = selectIndex != -1 ? adapter.getBleState(selectIndex).intValue() : 0;
                        if (wakeState == 0) {
                            bleWakeUp = false;
                            // While a rescan is pending, failures are neither counted nor retried.
                            boolean rescan = rescanRequested;
                            if (!rescan) {
                                bleInitCount++;
                            }
                            if (bleInitCount >= 2) {
                                sendUiCodeDelayed(12296, 0);
                                break;
                            }
                            if (!rescan) {
                                bleInitRetry = true;
                                sendUiCodeDelayed(12288, 0);
                                // Same 3 s blocking pause as in the 16642 case; the queued init
                                // runs after it.
                                SystemClock.sleep(3000);
                                AppLog.log("Result : ui_MsgDef.MSG_UI_BLE_INIT_4.");
                            }
                            break;
                        }
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "ON");
                        }
                        bleWakeUp = true;
                        AppLog.writeLog(resultView, "Result : MSG_UI_BLE_CONNECT ");
                        tempMsg = new RemoteMessage(12291);
                        tempMsg.putString("mac", bleMac);
                    }
                    sendUiCommand(tempMsg);
                    break;
                }

                case 16644:
                    // A non-zero result re-sends 16644 at once, repeating until it reports 0, then
                    // the list is rescanned.
                    if (resp.getInt("result") != 0) {
                        sendCommand(new RemoteMessage(16644));
                        break;
                    }
                    rescanDevices(1);
                    break;

                case 16896:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_CONNECT_WIFI " + resultCode);
                    // Wifi link up: clears the retry count and starts the token check (8224).
                    if (resultCode == 0) {
                        app.setWifiConnected(true);
                        wifiRetryCount = 0;

                        sendUiCodeDelayed(8224, 0);

                        app.setConnectingState(true);
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "WIFI Connected");
                        }
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListSyncListener(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    } else {
                        if (wifiRetryCount < 2) {
                            wifiRetryCount++;
                            AppLog.writeLog(resultView, "Result : MSG_REMOTE_CONNECT_WIFI retrywifi SSID:" + apSsid + "\nIP Address:" + cameraIp);
                            if (cameraIp != null && !cameraIp.equals("0.0.0.0")) {
                                RemoteMessage remMsgConnectWifi = new RemoteMessage(16896);
                                remMsgConnectWifi.putInt("timeout", 20000);
                                remMsgConnectWifi.putString("IP", cameraIp);
                                sendCommand(remMsgConnectWifi);
                            }
                        } else {
                            wifiRetryCount = 0;
                            app.setConnectingState(false);
                            if (selectIndex != -1) {
                                updateConnectStatus(selectIndex, "WIFI Connection failed");
                            }

                            AppLog.writeLog(resultView, "Result : WIFI Connection failed ");
                            if (!this.isFinishing()) {
                                listener = new CameraListCallback2(this);
                                dialog = new CustomDialog(context, "Warning", "WIFI Connection failed", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }
                        }
                    }
                    break;

                case 16897:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_DISCONNECT_WIFI " + resultCode);
                    if (resultCode == 0) {
                        app.setWifiConnected(false);
                    }
                    break;

                case 16928:
                    // Date-time reply of the station-mode chain; success continues to the
                    // black-box status (12300).
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_SET_DATE_TIME(result) " + resultCode);
                    if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListOkListener(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                        break;
                    }
                    sendUiCodeDelayed(12300, 0);
                    break;

                case 16992:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_GET_BATTERY_LEVEL(CameraListActivity) " + resultCode);
                    // -1 is ignored without polling again.
                    if (resultCode == -1) {
                        break;
                    }
                    if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListBackListener(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                        break;
                    }
                    // Polls the battery again 6 s later through 32768, which sends only while wifi
                    // is connected, so the loop stops once wifi drops.
                    sendUiCodeDelayed(32768, 6000);
                    break;

                case 17156:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_SET_MODE " + resultCode);
                    break;

                case 17162:
                    if ((resultCode = resp.getInt("result")) == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListReloadListener2(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    } else {
                        // Stores the video resolution and asks for the next setting (8249).
                        String VideoResolution = resp.getString("value");
                        AppLog.log("Result : MSG_REMOTE_GET_VIDEO_RESOLUTION " + VideoResolution);
                        app.setVideoResolution(VideoResolution);
                        sendUiCodeDelayed(8249, 0);
                    }
                    break;

                case 17175:
                    resultCode = resp.getInt("result");
                    String eisResult = resp.getString("value");
                    AppLog.log("Result : MSG_REMOTE_GET_EIS " + eisResult);
                    // Last step of the station chain: stores the setting, disconnects BLE and
                    // leaves for live view or the category page.
                    app.setEis(eisResult);
                    sendUiCodeDelayed(12293, 0);
                    if (app.isLiveViewEnabled()) {
                        jumpToLiveView();
                    } else {
                        openCategoryPage();
                    }
                    break;

                case 17236:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_SET_DECRYPTED_TOKEN(result): " + resultCode);
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (resultCode == 0) {
                        String value = resp.getString("value");
                        // A successful reply without a value stops the flow here with the
                        // connecting state left set.
                        if (value == null) {
                            break;
                        }
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_SET_DECRYPTED_TOKEN(value): " + value);
                        // Only a value containing success accepts the token; any other value shows
                        // the access dialog and marks the row failed.
                        if (value.contains("success")) {

                            app.setTokenAccepted(true);

                            // In wifi mode 2 the phone's current AP is saved to the wifi history.
                            if (app.getWifiMode() == 2) {
                                app.prepareWifiHistory();
                                MobileAppInfo g_wifi_info = mobileapp.connectedWifiAp;
                                app.saveWifiHistory(g_wifi_info.ssid, g_wifi_info.password, g_wifi_info.authentication, 1);
                            }
                            app.setConnectingState(false);
                            // Station mode continues with setting the date and time (16928), which
                            // leads through the settings chain; otherwise BLE is disconnected and
                            // the screen is left at once.
                            if (app.isStationMode()) {
                                String dateTime = app.getDateTime();
                                remMsg = new RemoteMessage(16928);
                                remMsg.putString("value", dateTime);
                                sendCommand(remMsg);
                            } else {
                                sendUiCodeDelayed(12293, 0);

                                if (app.isLiveViewEnabled()) {
                                    jumpToLiveView();
                                } else {
                                    openCategoryPage();
                                }
                            }
                        } else {
                            if (!isFinishing()) {
                                listener = new CameraListRetryCallback3(this);
                                dialog = new CustomDialog(context, "RSA Information", "You can't access the Device.", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }
                            app.setConnectingState(false);
                            if (selectIndex != -1) {
                                updateConnectStatus(selectIndex, "Verify RSA failed");
                            }
                        }
                    } else {
                        app.setConnectingState(false);
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "Verify RSA failed");
                        }
                    }
                    break;

                case 17237:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_GET_ENCRYPTED_TOKEN:" + resultCode);
                    if (resultCode == 0) {

                        // The token is decrypted by the app and sent back as 17236; the log masks
                        // it.
                        String decryptedToken = app.decryptToken(resp.getString("value"));

                        RemoteMessage tokenMsg = new RemoteMessage(17236);
                        tokenMsg.putString("value", decryptedToken);
                        sendCommand(tokenMsg);
                        AppLog.writeLog(resultView, "Result : SET_DECRYPTED_TOKEN:****");
                    } else {
                        AppLog.log("Result : RSA failed.Please reset camera device.");
                        if (!isFinishing()) {
                            listener = new CameraListRetryCallback(this);
                            dialog = new CustomDialog(context, "RSA Information", "RSA failed.Please reset camera device.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "Verify RSA failed");
                        }
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 17240:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Cameralist:MSG_REMOTE_SET_LIVEVIEW_ENABLE " + resultCode);
                    if (resultCode == 0) {
                        // Success queues 8204, which only logs in this class.
                        sendUiCodeDelayed(8204, 0);
                    }
                    break;

                case 17241: {
                    resultCode = resp.getInt("result");
                    String liveViewEnable = resp.getString("value");
                    AppLog.writeLog(resultView, "Cameralist:MSG_REMOTE_GET_LIVEVIEW_ENABLE " + liveViewEnable);
                    // A live-view value containing 2 is switched to 1 through 8238.
                    if (liveViewEnable.contains("2")) {
                        sendUiCodeDelayed(8238, 0);
                    }
                    break;
                }

                case 17262: {
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_GET_BLACK_BOX_STATUS(result): " + resultCode);
                    String g_blackbox_status = resp.getString("value");
                    if (g_blackbox_status != null) {
                        // Value 1 means black box off, any other non-null value on; a null value
                        // ends the chain without asking for the video resolution.
                        if (g_blackbox_status.equals("1")) {
                            app.setBlackBoxEnabled(false);
                            AppLog.writeLog(resultView, "BLACKBOX_STATUS: OFF");
                        } else {
                            app.setBlackBoxEnabled(true);
                            AppLog.writeLog(resultView, "BLACKBOX_STATUS: ON");
                        }
                        sendUiCodeDelayed(8248, 0);
                    }
                    break;
                }

                case 17408:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_CONNECT_BLE " + resultCode);
                    // Any reply stops the connect timeout first.
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    // Successful connect: stores the device name, marks the row with BLE state 1
                    // and asks for the firmware version 1 s later (8232).
                    if (resultCode == 0) {
                        bleConnected = true;
                        if (selectIndex != -1) {
                            if (deviceList.size() != 0) {
                                app.setDeviceName(((ScanDevice) deviceList.get(selectIndex)).name);
                            }

                            adapter.setBleState(selectIndex, 1);
                            updateConnectStatus(selectIndex, "BLE Connected");
                        }
                        AppLog.log("Result : MSG_REMOTE_CONNECT_BLE success(setBleConnectState) " + selectIndex + " 1");
                        sendUiCodeDelayed(8232, 1000);
                    } else {
                        bleConnected = false;
                        AppLog.log("Result : MSG_REMOTE_CONNECT_BLE failed(setBleConnectState) " + selectIndex + " 0");
                        if (selectIndex != -1) {
                            adapter.setBleState(selectIndex, 0);
                            adapter.refresh();
                        }
                        // Failure counting matches the 16643 case: the second counted failure
                        // resets Bluetooth, and a first one retries the init after 3 s unless a
                        // rescan is pending.
                        boolean rescan = rescanRequested;
                        if (!rescan) {
                            bleInitCount++;
                        }
                        if (bleInitCount >= 2) {
                            this.sendUiCodeDelayed(12296, 0);
                        } else if (!rescan) {
                            bleInitRetry = true;
                            this.sendUiCodeDelayed(12288, 3000);
                            AppLog.log("Result : ui_MsgDef.MSG_UI_BLE_INIT_3.");
                        }
                    }
                    break;

                case 17409:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_DISCONNECT_BLE " + resultCode);
                    bleConnected = false;
                    // The bar is hidden on BLE disconnect only when wifi is not connected.
                    if (!app.isWifiConnected() && this.showProgress == true) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 17412: {
                    String ipAddress = resp.getString("w_ip_address");
                    apSsid = resp.getString("w_ssid");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_WIFI_INFORMATIONSSID:" + apSsid + "\nIP Address:" + cameraIp + ",mszIpAddress:" + ipAddress);
                    if (ipAddress != null && !ipAddress.equals("0.0.0.0")) {
                        cameraIp = ipAddress;
                        remMsg = new RemoteMessage(16896);
                        remMsg.putInt("timeout", 20000);
                        remMsg.putString("IP", cameraIp);
                        sendCommand(remMsg);
                    } else {
                        if (showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (!isFinishing()) {
                            listener = new CameraListRefreshListener3(this);
                            dialog = new CustomDialog(context, "Warning", "Get WIFI IpAddress is 0.0.0.0.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;
                }

                case 17414:
                    // A failed cancel only logs through 12295; a successful one rescans the list.
                    if (resp.getInt("result") != 0) {
                        AppLog.log("Result : MSG_REMOTE_CANCEL_CONNECT_BLE.");
                        sendUiCodeDelayed(12295, 0);
                    } else {
                        AppLog.log("Result : RescanDevice.");
                        rescanDevices(1);
                    }
                    break;

                case 17440:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_START_RECORDING" + resultCode);
                    // resultCode here comes from the 0x4000 rule above. 0 marks the row as
                    // recording (17) and updates its text; -1, -6 and -18 each show a dialog; any
                    // other value does nothing.
                    switch (resultCode) {
                        case 0:
                            app.setRecording(true);
                            adapter.setRecordingState(selectIndex, 17);
                            adapter.updateRecordingText(selectIndex);
                            adapter.refresh();
                            break;
                        case -1:
                            AppLog.log("Result : Reject recording.Please re-connect BLE.");
                            if (!this.isFinishing()) {
                                dialog = new CustomDialog(context, "Warning", "Reject recording.Please re-connect BLE.", false, 200);
                                dialog.setPrimaryButton("Confirm", null);
                                dialog.show();
                            }
                            break;
                        case -6: // camera already recording
                            AppLog.log("Result : It is already recording.");
                            if (!this.isFinishing()) {
                                dialog = new CustomDialog(context, "Warning", "It is already recording.", false, 200);
                                dialog.setPrimaryButton("Confirm", null);
                                dialog.show();
                            }
                            break;
                        case -18: // camera is stopping a recording
                            AppLog.log("Result : It is stopping recording.");
                            if (!this.isFinishing()) {
                                dialog = new CustomDialog(context, "Warning", "It is stopping recording.", false, 200);
                                dialog.setPrimaryButton("Confirm", null);
                                dialog.show();
                            }
                            break;
                    }
                    break;

                case 17444: {
                    // Reply to every wifi on/off command; wifiMode, set by the sender, decides how
                    // resultCode is read.
                    String value = "";
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    switch (wifiMode) {
                        case 1:
                        case 3:
                            value = "(wifi off)";
                            // Off branch: with a restore pending, wifi is turned on again in the
                            // mode the app asks for: 0 or 1 sends 8203, 2 sends 8227 when the band
                            // is right, else the band warning.
                            if (this.wifiRestorePending) {
                                this.wifiRestorePending = false;

                                if (app.getWifiMode() == 0 || app.getWifiMode() == 1) {
                                    sendUiCodeDelayed(8203, 0);
                                } else if (!app.isWrongWifiBand()) {
                                    sendUiCodeDelayed(8227, 0);
                                } else {
                                    if (connectTimer != null) {
                                        connectTimer.cancel();
                                    }
                                    AppLog.log("Result : Please check your WiFi networking environment again or connect to correct 2.4GHz WiFi.");
                                    if (!isFinishing()) {
                                        listener = new CameraDialogConfirmListener(this);
                                        dialog = new CustomDialog(context, "Warning", "Please check your WiFi networking environment again or connect to correct 2.4GHz WiFi.", false, 200);
                                        dialog.setPrimaryButton("Confirm", listener);
                                        dialog.show();
                                    }
                                }
                            }
                            break;
                        case 2:
                        case 4:
                            value = "(wifi on)";
                            // Example: 8206 sets wifiMode 4; a reply of -21 sets
                            // wifiRestorePending and sends 8207 (mode 1); that reply takes the off
                            // branch and, in app wifi mode 2 on the right band, queues 8227.
                            if (resultCode == -21) { // station mode could not be enabled
                                wifiRestorePending = true;
                                sendUiCodeDelayed(8207, 0);
                            } else if (resultCode == -1) {
                                AppLog.log("Result : Ble Enable Wifi failed. Please scan camera and connect camera again.");
                                if (!isFinishing()) {
                                    listener = new CameraListOpenListener(this);
                                    dialog = new CustomDialog(context, "Warning", "Enable WiFi failed and App will scan camera again.", false, 200);
                                    dialog.setPrimaryButton("Confirm", listener);
                                    dialog.show();
                                }
                            } else if (resultCode == -22) {
                                AppLog.log("Result : Network failure -22");
                                if (!isFinishing()) {
                                    listener = new CameraListRefreshCallback2(this);
                                    dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                                    dialog.setPrimaryButton("Confirm", listener);
                                    dialog.show();
                                }
                            } else if (resultCode == 0) {
                                apTimer = new Timer(true);
                                apTimer.schedule(new WifiConnectTimeoutTask(this), 60000);
                                apTimerStarted = true;
                            }
                            break;
                    }
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_ENABLE_WIFI" + value + " " + resultCode);
                    break;
                }

                case 17446:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_START_RECORDING" + resultCode);
                    // -6 and -22 show dialogs; any other result is only logged.
                    if (resultCode == -6) { // camera not recording
                        AppLog.log("Result : It is not recording.");
                        if (!this.isFinishing()) {
                            dialog = new CustomDialog(context, "Warning", "It is not recording.", false, 200);
                            dialog.setPrimaryButton("Confirm", null);
                            dialog.show();
                        }
                    } else if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListRetryListener(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 17449:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_CONNECT_AP " + resultCode);
                    break;

                case 17505: {
                    resultCode = resp.getInt("result");
                    String uuit_id = resp.getString("unit_id");
                    String host_id = resp.getString("host_id");
                    String user_name = resp.getString("user_name");
                    String user_id = resp.getString("user_id");
                    String user_number = resp.getString("user_number");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_USER_INFO " + resultCode);
                    AppLog.writeLog(resultView, "Result : str_uuit_id=" + uuit_id + ",str_host_id=" + host_id + ",str_user_name=" + user_name + ",str_user_id=" + user_id + ",str_user_number=" + user_number + ",str_password=****");
                    break;
                }

                case 17506:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_FIRMWARE_VERSION " + resultCode);
                    if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListRetryCallback2(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    } else if (resultCode == 0) {
                        // The version is stored before the empty check; an empty string shows a
                        // dialog and stops the flow.
                        String mszFwVersionS = resp.getString("value");
                        app.setFirmwareVersion(mszFwVersionS);

                        AppLog.log("Result : FW Ver : " + mszFwVersionS.toString() + ".");
                        if (mszFwVersionS.isEmpty() || mszFwVersionS.equals("")) {
                            if (!isFinishing()) {
                                listener = new CameraListRetryCallback2(this);
                                dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }
                        } else {
                            AppLog.log("Result : FW Ver : mFw != null");
                            app.setFirmwareVersion(mszFwVersionS);

                            // Camera wifi setup starts only with a selected row; a row whose wifi
                            // state is 1 is first turned off with a restore pending, which cycles
                            // it through the 17444 off branch.
                            if (selectIndex != -1) {
                                int wifiState = adapter.getWifiState(selectIndex);

                                wifiAp = app.getWifiApInfo();
                                if (wifiState == 1) {
                                    wifiRestorePending = true;
                                    sendUiCodeDelayed(8207, 0);
                                } else {
                                    checkWifiAndConnect();
                                }
                            }
                        }
                    } else {
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "BLE Connection failed");
                        }
                        AppLog.log("Result : BLE Fail. Please check camera list and reconnect1.");
                        if (!this.isFinishing()) {
                            listener = new CameraListCallback(this);
                            dialog = new CustomDialog(context, "Warning", "Network failed and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 17669:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_WLAN_SSID_NAME" + resultCode);
                    if (resultCode == 0) {
                        apSsid = resp.getString("value");
                        AppLog.writeLog(resultView, "Result : AP SSID:" + apSsid);
                        if (apSsid != null && !apSsid.isEmpty()) {
                            // In station mode with a stored AP password, that password is written
                            // first (17672), whose reply then asks for the password; otherwise the
                            // password is asked for directly.
                            if (app.isStationMode()) {
                                String aPassword = app.getApPassword();
                                if (!"".equals(aPassword)) {
                                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SET_WLAN_PASSWORD ");
                                    remMsg = new RemoteMessage(17672);
                                    remMsg.putString("value", aPassword);
                                    sendCommand(remMsg);
                                } else {
                                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_WLAN_PASSWORD ");
                                    sendCommand(new RemoteMessage(17671));
                                }
                            } else {
                                AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_WLAN_PASSWORD ");
                                sendCommand(new RemoteMessage(17671));
                            }
                        } else {
                            AppLog.log("Result : Get WLAN SSID is null.");
                            if (!this.isFinishing()) {
                                listener = new CameraListReloadCallback(this);
                                dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                                dialog.setPrimaryButton("Confirm", listener);
                                dialog.show();
                            }
                        }
                    } else if (resultCode == -22) {
                        AppLog.log("Result : Network failure -22");
                        if (!isFinishing()) {
                            listener = new CameraListRefreshCallback(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    } else {
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        app.setConnectingState(false);
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "Get AP SSID failed");
                        }

                        AppLog.log("Result : Get AP SSID failed.Error code:" + resultCode);
                        if (!this.isFinishing()) {
                            listener = new CameraListSearchListener(this);
                            dialog = new CustomDialog(context, "Warning", "Get AP SSID failed.\nPlease check camera list and reconnect.", false, 120);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 17671:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_WLAN_PASSWORD " + resultCode);
                    if (resultCode == 0) {
                        // The password completes apSsid and apPassword, and the manual-connect
                        // dialog shows both.
                        apPassword = resp.getString("value");
                        showManualWifiDialog(false);
                    } else {
                        if (this.showProgress == true) {
                            progressBar.setVisibility(View.GONE);
                        }
                        app.setConnectingState(false);
                        if (selectIndex != -1) {
                            updateConnectStatus(selectIndex, "Get AP password failed");
                        }
                        AppLog.log("Result : Get AP password failed. " + apSsid);

                        if (!this.isFinishing()) {
                            listener = new CameraListCallback3(this);
                            dialog = new CustomDialog(context, "Warning", "Get AP password failed.\n" + apSsid, false, 120);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 17672:
                    resultCode = resp.getInt("result");
                    // The write result is recorded but not checked; the password is read back in
                    // every case.
                    sendCommand(new RemoteMessage(17671));
                    break;

                case 17707: {
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_ADD_FAVORITE_AP " + resultCode);
                    String sGetFavoriteSsidInfo = "SSID:" + resp.getString("SSID") + "\n password:****" + "\n encryption_type:" + resp.getString("encryption_type");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_GET_ADD_FAVORITE_AP " + sGetFavoriteSsidInfo);

                    // Station mode (8206) follows only when the stored favourite has SSID,
                    // password and encryption type; a null field passes this check because the
                    // comparison is against an empty string.
                    if (!"".equals(resp.getString("SSID")) && !"".equals(resp.getString("password")) && !"".equals(resp.getString("encryption_type"))) {
                        sendUiCodeDelayed(8206, 0);
                    }
                    break;
                }

                case 17708:
                    // A stored favourite is read back (17707); any non-zero result shows the
                    // network-failure dialog.
                    if ((resultCode = resp.getInt("result")) == 0) {
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_SET_ADD_FAVORITE_AP " + resultCode + ",group=" + favoriteGroup);
                        remMsg = new RemoteMessage(17707);
                        remMsg.putString("group", favoriteGroup);
                        sendCommand(remMsg);
                    } else {
                        AppLog.log("Result : Network failure " + resultCode);
                        if (!isFinishing()) {
                            listener = new CameraListWifiListener(this);
                            dialog = new CustomDialog(context, "Warning", "Network failure and App will scan camera again.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    }
                    break;

                case 17709: {
                    resultCode = resp.getInt("result");
                    String action = resp.getString("camera_action");
                    String liveview = resp.getString("liveview");
                    String mute = resp.getString("mute");
                    AppLog.writeLog(resultView, "Result(cameralist) : MSG_REMOTE_BLE_GET_CAMERA_STATUS:\n camera_action:" + action + "\n liveview:" + liveview + "\n mute:" + mute);
                    // Only non-null status fields overwrite the app's stored values.
                    if (liveview != null) {
                        app.setLiveviewStatus(liveview);
                    }
                    if (mute != null) {
                        app.setMuteStatus(mute);
                    }
                    break;
                }

                case 17934:
                    // Camera-side event: recording started, so the selected row is marked with 17.
                    app.setRecording(true);
                    if (selectIndex != -1) {
                        adapter.setRecordingState(selectIndex, 17);
                        adapter.updateRecordingText(selectIndex);
                        adapter.refresh();
                    }
                    AppLog.log("Result : MSG_REMOTE_EVENT_RECORDING_START_OK");
                    break;

                case 17951:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_MODE_CHANGE_DONE " + resultCode);
                    break;

                case 17958:
                    // AP mode is up, so the 60 s wifi timeout is stopped; on success the AP name
                    // is asked for (17669), then its password (17671), then the manual-connect
                    // dialog.
                    if (apTimer != null) {
                        apTimer.cancel();
                    }

                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_WIFI_AP_MODE_ENABLE_DONE " + resultCode);
                    if (resultCode == 0) {
                        sendCommandDelayed(new RemoteMessage(17669), 0);
                    }
                    break;

                case 17959:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_WIFI_AP_MODE_DISABLE_DONE " + resultCode);
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;

                case 17960:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_WIFI_STATION_MODE_ENABLE_DONE " + resultCode);
                    if (resultCode == 0) {
                        // Station mode is up, so the phone's current AP is saved as the connected
                        // AP.
                        app.saveConnectedWifiAp(mobileapp.connectedWifiAp);
                    }
                    break;

                case 17961:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_WIFI_STATION_MODE_DISABLE_DONE " + resultCode);
                    if (this.showProgress == true) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 17968:
                    // Handled only in app wifi mode 2: a status without fail saves the AP and asks
                    // for the camera's wifi details (17412), while a status containing fail asks
                    // once for the password again.
                    if (app.getWifiMode() == 2) {
                        resultCode = resp.getInt("result");
                        String szConnectStatus = resp.getString("connect_status");
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_HOST_CONNECTION_STATUS_INFORM " + resultCode + ", Status: " + szConnectStatus);
                        if (resultCode == 0) {
                            if (!szConnectStatus.contains("fail")) {
                                app.saveConnectedWifiAp(mobileapp.connectedWifiAp);
                                sendCommandDelayed(new RemoteMessage(17412), 0);
                            } else if (!passwordPrompted) {
                                String configMsg = "WIFI connection timeout! Re-enter password.\nWIFI AP: " + mobileapp.connectedWifiAp.ssid;
                                AppLog.writeLog(resultView, "Result : " + configMsg);
                                if (!isFinishing()) {
                                    InputCallback passwordCallback = new CameraListConnectCallback(this);
                                    InputCallback cancelCallback = new CameraListSyncListener(this);
                                    dialog = new CustomDialog(context, "Warning", configMsg, true, 200);
                                    dialog.setPrimaryButton("Confirm", passwordCallback);
                                    dialog.setSecondaryButton("Cancel", cancelCallback);
                                    dialog.show();
                                }
                                passwordPrompted = true;
                            }
                        }
                    }
                    break;

                case 17976:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_EVENT_RECORDING_DONE_2 " + resultCode);
                    // Camera-side event: recording finished, so the row goes back to state 16 and
                    // the app's recording flag is cleared.
                    adapter.setRecordingState(selectIndex, 16);
                    adapter.updateRecordingText(selectIndex);
                    adapter.refresh();
                    app.setRecording(false);
                    break;

                case 17977: {
                    String action = resp.getString("camera_action");
                    String liveview = resp.getString("liveview");
                    String mute = resp.getString("mute");
                    AppLog.writeLog(resultView, "Result(cameralist) : MSG_REMOTE_EVENT_STATUS_OF_DSC2:\n camera_action:" + action + "\n liveview:" + liveview + "\n mute:" + mute);
                    if (liveview != null) {
                        app.setLiveviewStatus(liveview);
                    }
                    if (mute != null) {
                        app.setMuteStatus(mute);
                    }
                    break;
                }

                case 18180:
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_BLE_DISCONNECT lSelectIndex " + resultCode + " " + selectIndex);
                    if (resultCode == 0) {
                        // A successful disconnect event puts the selected row back to BLE state 0.
                        if (selectIndex != -1) {
                            adapter.setBleState(selectIndex, 0);
                        }
                        AppLog.log("Result : MSG_REMOTE_BLE_DISCONNECT(setBleConnectState) " + selectIndex + " 0");
                    }
                    break;

                case 18181: {
                    ScanResultBatch newList = new ScanResultBatch();
                    newList = (ScanResultBatch) resp.getResult("deviceList").getValue();
                    AppLog.writeLog(resultView, "Result : sTempList size:" + newList.getDeviceNumber());
                    int t;
                    // Batches are ignored between a scan stop and the next scan start.
                    if (this.scanStopping) {
                        break;
                    }
                    // During a reconnect the list is left unchanged and only searched for bleMac,
                    // so selectIndex follows the camera. Example: if bleMac is now at row 2 of
                    // deviceList, selectIndex becomes 2.
                    if (bleInitCount != 0 && (bleWakeUp == false || bleConnected == false)) {
                        // while reconnecting, only locate the selected device again
                        if (deviceList.size() != 0) {
                            for (t = 0; t < deviceList.size(); t++) {
                                if (((ScanDevice) deviceList.get(t)).address.equals(bleMac)) {
                                    selectIndex = t;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Otherwise the list is rebuilt from the batch, replacing all rows and their
                    // states.
                    deviceList.clear();
                    knownDevices.clear();
                    adapter.clearAll();
                    cachedDevices.clear();
                    for (t = 0; t < newList.getDeviceNumber(); t++) {
                        AppLog.writeLog(resultView, "Result : sTempList.psDeviceList(" + t + ")=" + ((ScanDevice) newList.devices.get(t)).name);
                        deviceList.add((ScanDevice) newList.devices.get(t));
                        cachedDevices.add((ScanDevice) newList.devices.get(t));
                        // Each row gets one entry in each of the adapter's five parallel arrays,
                        // all zeroed, so selectIndex indexes all of them alike.
                        adapter.addBleState(0);
                        adapter.addBleRecordingState(0);
                        adapter.addWifiState(0);
                        adapter.addOverrideText("");
                        adapter.addSelectedFlag(false);
                    }
                    adapter.refresh();
                    AppLog.writeLog(resultView, "Result : iAssignDeviceListCount=" + assignedDeviceCount + ",psBleDeviceList.size()=" + deviceList.size());
                    break;
                }

                case 24576:
                    resultCode = resp.getInt("result");
                    AppLog.writeLog(resultView, "Result : Wifi Connect AP Done " + resultCode);
                    // The phone joined the camera AP; 8202 then connects to cameraIp.
                    if (resultCode == 0) {
                        sendUiCodeDelayed(8202, 0);
                    }
                    break;

                case 32768:
                    // Battery polling continues only while wifi is connected.
                    if (app.isWifiConnected()) {
                        AppLog.writeLog(resultView, "Result : MSG_REMOTE_GET_BATTERY_LEVEL(CameraListActivity)");
                        sendCommand(new RemoteMessage(16992));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires an Intent with extras; the recording screen's cancelled result with
        // IsStartRecording true starts recording here.
        if (requestCode == recordingRequestCode && resultCode == RESULT_CANCELED
                && data.getExtras().getBoolean("IsStartRecording")) {
            sendUiCodeDelayed(8200, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {

        super.onCreate(savedState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_camera_list);
        this.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);

        AppLog.log("Result : camera list start");
        // Runs before context and app are set; initViews uses neither.
        initViews();
        context = this;

        this.app = (mobileapp) this.getApplication();
        app.loadUserData(app.getUserName());

        try {
            // An interrupted or failed lookup leaves userId at 0.
            this.userId = app.getCurrentUserId();
        } catch (ExecutionException | InterruptedException e) {
        }

        app.setConnectingState(false);
        AppLog.writeLog(resultView, "Result : muserid=" + userId);

        userCameraList = app.getCameraIdList(userId, app.getCurrentServer());

        // Compares the length of the comma-separated assigned string with the id count. Example:
        // assigned "A1,B2" (length 5) with one id gives 2 assigned cameras; otherwise the id count
        // is used.
        if (app.getAssignedCameras().length() > userCameraList.size()) {
            assignedDeviceCount = app.getAssignedCameras().split(",").length;
        } else {
            assignedDeviceCount = userCameraList.size();
        }
        assignedNames.clear();
        // Replaces the list with AppLog's temp units, the names loadCameraNames stores.
        assignedNames = AppLog.getTempUnits();

        // No row is selected and the retry state is empty until the user picks a camera.
        selectIndex = -1;
        app.initialize();
        bleInitCount = 0;
        btRetryCount = 0;
        bleMac = null;
        connectState = 1;

        resultView = (TextView) findViewById(R.id.CameraListResult);
        backButton = (ImageButton) findViewById(R.id.CameraListback);
        logoutButton = (Button) findViewById(R.id.CameraListback1);
        filterBar = (EditText) findViewById(R.id.filter_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_nav_menu_layout);

        filterBar.addTextChangedListener(new CameraListSearchWatcher(this));
        backButton.setOnTouchListener(new BackButtonTouchListener(this));
        logoutButton.setOnClickListener(new CameraLogoutClickListener(this));

        // Must come before the first command: 12288 sends 16640 through remoteController.
        this.registerMessageCallback();

        // Queued on the main looper, so it runs only after onCreate returns, after the scan thread
        // below exists.
        this.sendUiCodeDelayed(12288, 0);
        AppLog.log("Result : ui_MsgDef.MSG_UI_BLE_INIT_1.");
        // Blocks onCreate for 500 ms before the scan thread starts.
        SystemClock.sleep(500);
        this.startBleScanThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here the scan handler drops scan messages.
        destroyed = true;
        AppLog.log("Result : Camera list onDestroy!");
        sendUiCodeDelayed(8204, 0);
        if (bleScanThread != null) {
            // quitSafely lets messages already due finish, then stops the scan thread's looper.
            bleScanThread.quitSafely();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops scanning and goes to the login page unless a connect is in progress, in
            // which case a dialog explains why; the key is consumed either way.
            if (!app.isConnectingToCamera()) {
                sendUiCodeDelayed(12290, 0);
                jumpToLogin();
            } else {
                AppLog.log("Result : Cannot logout when connecting to BWC from keydown.");
                CustomDialog dialog = new CustomDialog(context, "Warning", "Cannot logout when connecting to BWC.", false, 150);
                dialog.setPrimaryButton("Confirm", null);
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The home item goes to the login page without the connecting check or scan stop that the
        // back key applies.
        jumpToLogin();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log("Result : Camera list onPause");
        // Cleared first so stopScanTimer raises it again only when a scan timer was running, which
        // decides whether onResume restarts scanning.
        resumeScanPending = false;
        stopScanTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.log("Result : Camera list onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log("Result : Camera list onResume");

        // Scanning resumes only if a pause cancelled a running scan timer.
        if (resumeScanPending) {
            resumeScanPending = false;
            startScanTask();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.log("Result : Camera list onStop");
        // While finishing with ScreenStateReceiver.isScreenOn true, asks for the live-view status
        // (8236); the 17241 reply switches live view to 1 if it reports 2.
        if (isFinishing()) {
            if (ScreenStateReceiver.isScreenOn) {
                AppLog.log("Result : Camera list: screen off");
                sendUiCodeDelayed(8236, 0);
            } else {
                AppLog.log("Result : cameralist: screen on");
            }
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Passes straight through; onCreate, openCategoryPage and the activity's transitions use
        // it.
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
