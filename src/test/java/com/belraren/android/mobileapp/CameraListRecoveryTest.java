package com.belraren.android.mobileapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import camera.CameraBle;

import com.belraren.android.mobileappBWC.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera that never takes the BLE link. */
@RunWith(RobolectricTestRunner.class)
public class CameraListRecoveryTest extends CameraListTestBase {

    @Test
    public void linkRefusedTwiceRestartsBluetoothAndLogoutWaits() throws Exception {
        turnOn(ble);
        // the camera is seen but out of reach: every link attempt ends in GATT error 133
        shadowOf(ble.device).setGattConnectionInterceptor(gatt -> new Thread(() -> shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED)).start());
        logIn("officer", "officer1234");
        see("[BWC-1001] [ON]", 15000);
        select("BWC-1001");

        list.findViewById(R.id.CameraListback1).performClick();
        see("Cannot logout when connecting to BWC.", 2000);
        confirm();

        // the first failure scans again and retries; the second turns Bluetooth off and on
        see("Bluetooth failed. Please wait at least 10 seconds later and connect camera again.", 30000);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(list.getClass().getSimpleName(), host.top() == list);
    }

    @Test
    public void cameraThatNeverAnswersTimesOutAndIsJoinedAfterTheCancel() throws Exception {
        // asleep and out of reach: the wake-up's link never comes up
        ble.asleep = true;
        turnOn(ble);
        shadowOf(ble.device).setGattConnectionInterceptor(gatt -> { });
        cam.start();
        logIn("officer", "officer1234");
        see("[BWC-1001] [OFF]", 15000);
        select("BWC-1001");
        see("BLE Fail. Please cancel BLE connect and reconnect.", 50000);
        // back in reach; the confirm cancels the waiting link and scans again
        new CameraBle(cam, MAC, "BWC-1001");
        confirm();
        assertTrue(host.texts(), host.runUntil(() -> !host.texts().contains("BWC-1001"), 15000));
        see("[BWC-1001] [OFF]", 15000);
        select("BWC-1001");
        see("AP:CAM01_AP", 15000);
    }
}
