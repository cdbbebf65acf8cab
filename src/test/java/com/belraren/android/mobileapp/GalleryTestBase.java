package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import app.ble.BleManager;
import app.remote.RemoteMessage;

import camera.Camera;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** The app hosted with the stand-in camera connected over Wi-Fi, as the camera list leaves it, and the gallery it opens. */
abstract class GalleryTestBase {
    static final String FOLDER = "DCIM/100MEDIA/";
    Camera cam;
    AppHost host;
    mobileapp app;
    CategoryActivity gallery;

    @Before
    public void setUp() throws Exception {
        // a fresh app process: no database helper or BLE manager left from an earlier test
        mobileapp.dbHelper = null;
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        cam = Camera.withSampleData();
    }

    @After
    public void tearDown() throws Exception {
        if (cam.card.exists()) {
            cam.stop();
        }
    }

    /** The app as the camera list leaves it: Wi-Fi session to the camera open, token accepted. */
    void connect() throws Exception {
        cam.start();
        host = new AppHost();
        app = (mobileapp) host.app;
        RemoteMessage connect = new RemoteMessage(16896);
        connect.putString("IP", "127.0.0.1");
        connect.putInt("timeout", 20000);
        assertEquals(0, request(connect).getInt("result"));
        app.setWifiConnected(true);
        app.setTokenAccepted(true);
    }

    /** A request through the app's RemoteController, as the camera list sends it; its reply. */
    RemoteMessage request(RemoteMessage msg) throws Exception {
        return host.request(msg);
    }

    /** The gallery opens and loads its first page. */
    void openGallery() throws Exception {
        if (host == null) {
            connect();
        }
        gallery = (CategoryActivity) host.open(new Intent(app, CategoryActivity.class));
        assertTrue(host.runUntil(this::pageLoaded, 20000));
    }

    /** The chains of the shown page are done: every shown group has its description. */
    boolean pageLoaded() {
        return gallery.longVideoList != null && gallery.longVideoList.groupCount > 0 && !app.isBusy()
                && gallery.descriptionIndex >= gallery.longVideoList.groupCount;
    }

    /** Runs the app until it asks the system for another screen; that screen is not opened. */
    Intent started() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return shadowOf(app).getNextStartedActivity();
    }

    void press(int button) {
        ((AlertDialog) AppHost.dialog()).getButton(button).performClick();
    }

    /** A command given at the camera itself (its buttons), as the app would send it. */
    void atCamera(String cgi, String type, String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        cam.process(cgi, type, params);
    }

}
