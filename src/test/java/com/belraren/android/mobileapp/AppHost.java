package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.remote.RemoteMessage;

import camera.Camera;
import camera.CameraBle;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone around the app, for the start and the screen tests: grants the app's permissions as a
 * user would, turns Wi-Fi on (a connected Wi-Fi network), opens activities the way the system does when the app starts them
 * (the one started last is on top, the one below is paused and stopped, a finished one is
 * destroyed), and runs the main looper in real time.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ((android.net.wifi.WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setWifiEnabled(true);
        setOnline(true);
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    /** The phone on a connected Wi-Fi network (true) or on none (false). */
    public void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /** Opens the launcher activity through the launcher intent, as a phone's launcher does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Opens the activity that the intent names, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top();
    }

    /** The top activity's controller: the system's hand on it (configuration changes, leaving and coming back). */
    public ActivityController<? extends Activity> controller() {
        return stack.get(stack.size() - 1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms of real time, following the activities that the app starts and finishes. */
    public void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) {
                    open(started);
                } else {
                    // a system screen (settings, Bluetooth request): not the app's, the phone shows it
                    System.out.println("SYSTEM " + started.getAction());
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                    gone.pause().stop().destroy();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or ms pass; true when it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    /** A request through the app's RemoteController, as the camera list sends it; its reply. */
    public RemoteMessage request(RemoteMessage msg) throws Exception {
        LinkedBlockingQueue<RemoteMessage> replies = new LinkedBlockingQueue<>();
        ((mobileapp) app).setMessageCallback(replies::add);
        ((mobileapp) app).getRemoteController().sendMessage(msg);
        for (RemoteMessage reply; (reply = replies.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (reply.getWhat() == msg.getWhat()) {
                return reply;
            }
        }
        throw new AssertionError("no reply " + msg.getWhat());
    }

    /** The camera's BLE link, as the camera list made it and kept up (the camera's pages ask over it). */
    public void connectBle(Camera cam) throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        new CameraBle(cam, "AA:BB:CC:DD:EE:01", "BWC-CAM-0001");
        RemoteMessage ble = new RemoteMessage(17408);
        ble.putString("mac", "AA:BB:CC:DD:EE:01");
        assertEquals(0, request(ble).getInt("result"));
    }

    /** The dialog on top of the screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts that the screen (and its dialog) shows, in layout order. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(top().getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("| dialog:");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(' ').append('[').append(text.toString().trim()).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen (and its dialog) into a PNG file. */
    public void savePng(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = draw(root, 480, 800);
        Dialog dialog = dialog();
        if (dialog != null) {
            Bitmap over = draw(dialog.getWindow().getDecorView(), 440, 0);
            new Canvas(bitmap).drawBitmap(over, 20, (800 - over.getHeight()) / 2f, null);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap draw(View view, int width, int height) {
        int h = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
