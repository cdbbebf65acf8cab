package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;

import camera.CameraBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BLE scanner (0x41xx) and the BLE CGI session (0x44xx/0x45xx) through RemoteController. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteBleTest extends RemoteTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private CameraBle camera() {
        return new CameraBle(MAC, "BWC-CAM-0001", new CameraBle.State() {
            public boolean recording() {
                return true;
            }

            public boolean wifiOn() {
                return false;
            }
        }, (in, out) -> { }, (in, out) -> { });
    }

    @Test
    public void scannerFindsTheCameraWakesItAndCancels() throws Exception {
        camera().advertise();
        assertEquals(0, request(16640).getInt("result"));
        assertEquals(0, request(16641).getInt("result"));
        ScanDevice found = ((ScanResultBatch) await(18181).getResult("deviceList").getValue()).devices.get(0);
        assertEquals(MAC, found.address);
        assertEquals("BWC-CAM-00", found.name);
        assertEquals("BWC-CAM-00", found.record.text);
        assertEquals(0x11, found.record.timeout);
        assertEquals(0, request(16642).getInt("result"));

        RemoteMessage wake = new RemoteMessage(16643);
        wake.putString("mac", MAC);
        assertEquals(0, request(wake).getInt("result"));
        // a camera out of reach never answers: the pending wake-up is cancelled
        wake = new RemoteMessage(16643);
        wake.putString("mac", "AA:BB:CC:DD:EE:02");
        rc.sendMessage(wake);
        Thread.sleep(100);
        assertEquals(0, request(16644).getInt("result"));
        assertEquals(-1, await(16643).getInt("result"));
    }

    @Test
    public void scannerRefusesWithoutLocationPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(-99, request(16640).getInt("result"));
        assertEquals(-99, request(16641).getInt("result"));
    }
}
