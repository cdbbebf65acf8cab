package com.belraren.android.mobileapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import camera.Camera;
import camera.CameraBle;

import evidence.EvidenceServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in camera and evidence server up with their sample data, then the
 * app hosted as a phone's launcher opens it, for start.seconds (default 60) of real time. Each
 * screen it shows is printed (activity and visible texts) and saved as target/screens/NN-Name.png.
 * It does the host's part and no more: no taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        EvidenceServer evidence = new EvidenceServer(Integer.getInteger("evidence.port", 8080), EvidenceServer.SAMPLE_DATA);
        evidence.start();
        Camera camera = Camera.withSampleData();
        camera.start();
        System.out.println("stand-in evidence server: " + evidence.getUrl() + "   stand-in camera: 127.0.0.1");
        try {
            AppHost host = new AppHost();
            BluetoothAdapter.getDefaultAdapter().enable();
            // the camera is on: its BLE face advertises BWC-1001, again every second
            CameraBle ble = new CameraBle(camera, "02:00:5E:10:10:01", "BWC-1001");
            ble.advertise();
            host.launch();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 60);
            String shown = "";
            int n = 0;
            int beats = 0;
            while (System.currentTimeMillis() < end) {
                host.run(250);
                if (++beats % 4 == 0) {
                    ble.beacon();
                }
                Activity top = host.top();
                String screen = top.getClass().getSimpleName() + ": " + host.texts();
                if (!screen.equals(shown)) {
                    shown = screen;
                    System.out.println("SCREEN " + screen);
                    host.savePng(new File(String.format("target/screens/%02d-%s.png", ++n, top.getClass().getSimpleName())));
                }
            }
        } finally {
            camera.stop();
            evidence.stop();
        }
    }
}
