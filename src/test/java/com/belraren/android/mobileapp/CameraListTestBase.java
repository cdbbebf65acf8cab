package com.belraren.android.mobileapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.BleManager;

import camera.Camera;
import camera.CameraBle;

import com.belraren.android.mobileappBWC.R;

import evidence.EvidenceServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone with Bluetooth on and a connected Wi-Fi, the stand-in evidence server (its sample data
 * plus the administrator "mobileAD" and "cadet", who has no camera) and the stand-in camera BWC-1001,
 * advertising over BLE; a user logs in on the Login screen, which opens the camera list.
 */
abstract class CameraListTestBase {
    static final String MAC = "02:00:5E:10:10:01";
    EvidenceServer server;
    Camera cam;
    CameraBle ble;
    AppHost host;
    mobileapp app;
    CameraListActivity list;
    final List<CameraBle> advertising = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // each test is a fresh app process: no database, BLE manager or camera names left over
        mobileapp.dbHelper = null;
        // the database's path is fixed once per JVM (the first test's storage): start it empty
        for (String end : new String[] {"", "-journal", "-wal", "-shm"}) {
            new File(SqlDbHelper.databasePath + end).delete();
        }
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        AppLog.clearTempUnits();
        Path data = Files.createTempDirectory("evidence");
        for (String file : new String[] {"accounts.json", "units.json", "incidents.json", "forms.json"}) {
            Files.copy(EvidenceServer.SAMPLE_DATA.resolve(file), data.resolve(file));
        }
        String accounts = new String(Files.readAllBytes(data.resolve("accounts.json"))).trim();
        Files.write(data.resolve("accounts.json"), (accounts.substring(0, accounts.length() - 1)
                + ",{\"userName\": \"mobileAD\", \"password\": \"admin0000\", \"passwordExpiresOn\": \"2099-12-31\"}"
                + ",{\"userName\": \"cadet\", \"password\": \"cadet1234\", \"passwordExpiresOn\": \"2099-12-31\", \"SysSerial\": 5,"
                + " \"fullName\": \"Cody Cadet\", \"stationName\": \"Central Station\", \"stationId\": 10, \"listOfUnits\": \"\","
                + " \"userStatus\": 1, \"isActive\": true}]").getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
        server = new EvidenceServer(0, data);
        server.start();
        cam = Camera.withSampleData();
        host = new AppHost();
        app = (mobileapp) host.app;
        BluetoothAdapter.getDefaultAdapter().enable();
        ble = new CameraBle(cam, MAC, "BWC-1001");
        // the cameras that are on advertise every second
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                advertising.forEach(CameraBle::beacon);
                main.postDelayed(this, 1000);
            }
        });
    }

    /** A camera turned on: it advertises its name and state from now on. */
    void turnOn(CameraBle camera) {
        camera.advertise();
        advertising.add(camera);
    }

    @After
    public void tearDown() throws Exception {
        if (list != null && list.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // the list's timers outlive the test otherwise (only onPause cancels them)
            list.onPause();
        }
        // the app's threads at work (a camera-name read, a database helper thread) end before the
        // next test's database opens
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey()
                != Thread.currentThread() && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.belraren")))) {
            Thread.sleep(50);
        }
        server.stop();
        cam.stop();
    }

    /** The app started from the launcher; logs in on the Login screen with the stand-in server saved as the current one; the camera list opens. */
    void logIn(String user, String password) throws Exception {
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
        LoginActivity login = (LoginActivity) host.top();
        app.saveServerInfo("Stand-in", server.getUrl(), "", 1);
        ((TextView) login.findViewById(R.id.Name)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ok_button).performClick();
        assertTrue(host.texts(), host.runUntil(() -> host.top() instanceof CameraListActivity, 10000));
        list = (CameraListActivity) host.top();
    }

    /** Waits until the screen shows text (rows, dialog). */
    void see(String text, long ms) throws Exception {
        assertTrue(host.texts(), host.runUntil(() -> host.texts().contains(text), ms));
    }

    /** Taps the camera's row, then its name, as a user picks a camera to join. */
    void select(String name) throws Exception {
        ListView rows = list.findViewById(R.id.LV_ui_BLE_DeviceList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals(name)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                host.run(100);
                rows.getChildAt(i).findViewById(R.id.device_name).performClick();
                host.run(50);
                return;
            }
        }
        throw new AssertionError("no row " + name + ": " + host.texts());
    }

    /** The phone on the Wi-Fi network ssid, a WPA2 one in its scan results (what the user picks in the phone's settings). */
    void joinWifi(String ssid) {
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        wifi.setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        wifi.setScanResults(Collections.singletonList(network));
    }

    /** Types text into the dialog on top. */
    void type(String text) {
        collectEdits(AppHost.dialog().getWindow().getDecorView()).setText(text);
    }

    private static EditText collectEdits(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = collectEdits(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    /** Pulls the list down from its top and lets go, as a user asks for a fresh scan. */
    void pullDown() throws Exception {
        View swipe = list.findViewById(R.id.laySwipe);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 700; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 700, 0));
        // the spinner now animates to its place and its end calls the refresh listener; Robolectric
        // draws nothing, so no animation runs: its end is played here
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Presses a button of the dialog on top. */
    void press(int button) throws Exception {
        ((AlertDialog) AppHost.dialog()).getButton(button).performClick();
        host.run(50);
    }

    void confirm() throws Exception {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
