/*
 * Drives RemoteController by message codes against a CameraBle built on a sample-data Camera,
 * covering scanning, wake-up and a BLE session's requests. Codes 16640 to 16644 (0x4100 to 0x4104)
 * go to the scanner, and 17408 (0x4400) onward to the session. Each test that calls camera()
 * leaves its Camera in a field so the @After can stop it.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import app.ble.ScanDevice;
import app.ble.ScanResultBatch;

import camera.Camera;
import camera.CameraBle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BLE scanner (0x41xx) and the BLE CGI session (0x44xx/0x45xx) through RemoteController. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteBleTest extends RemoteTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String FAR = "AA:BB:CC:DD:EE:02";
    private Camera camera;

    private CameraBle camera() throws Exception {
        camera = Camera.withSampleData();
        // The scan below reports only the first 10 characters of this name.
        return new CameraBle(camera, MAC, "BWC-CAM-0001");
    }

    @After
    public void stopCamera() throws Exception {
        if (camera != null) camera.stop();
    }

    private RemoteMessage request(int what, String key, String value) throws InterruptedException {
        RemoteMessage msg = new RemoteMessage(what);
        msg.putString(key, value);
        return request(msg);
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
        // Besides the name, the scan record carries a timeout of 0x10.
        assertEquals(0x10, found.record.timeout);
        assertEquals(0, request(16642).getInt("result"));

        assertEquals(0, request(16643, "mac", MAC).getInt("result"));
        // a camera out of reach never answers: the wake-up calling it is cancelled
        CountDownLatch calling = new CountDownLatch(1);
        // The interceptor fires when a GATT connection to the far address is tried, proving the
        // wake-up is under way before it is cancelled.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FAR))
                .setGattConnectionInterceptor(g -> calling.countDown());
        RemoteMessage wake = new RemoteMessage(16643);
        wake.putString("mac", FAR);
        // Sent without waiting, since its reply comes only after the cancel below.
        rc.sendMessage(wake);
        assertTrue(calling.await(10, TimeUnit.SECONDS));
        assertEquals(0, request(16644).getInt("result"));
        // The cancelled wake-up still answers its own code, with -1.
        assertEquals(-1, await(16643).getInt("result"));
    }

    @Test
    public void scannerRefusesWithoutLocationPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without location permission both scanner requests answer -99.
        assertEquals(-99, request(16640).getInt("result"));
        assertEquals(-99, request(16641).getInt("result"));
    }

    @Test
    public void sessionRunsTheCameraListRequestsAndReportsALostLink() throws Exception {
        CameraBle ble = camera();
        // Before any connection the session answers -1.
        assertEquals(-1, request(17669).getInt("result"));
        assertEquals(0, request(17408, "mac", MAC).getInt("result"));
        assertTrue(rc.isBleConnected());

        assertEquals(0, request(17444, "value", "wifi_on").getInt("result"));
        // The camera logs the BLE command each request turned into.
        assertTrue(camera.requests.contains("ble cgi_exec e_wifi_enable"));
        RemoteMessage info = request(17412);
        assertEquals("CAM01_AP", info.getString("w_ssid"));
        assertEquals("127.0.0.1", info.getString("w_ip_address"));
        assertEquals("CAM01_AP", request(17669).getString("value"));
        assertEquals(0, request(17672, "value", "87654321").getInt("result"));
        assertEquals("87654321", request(17671).getString("value"));
        assertEquals("1.0.3", request(17506).getString("value"));
        RemoteMessage ap = new RemoteMessage(17708);
        ap.putString("group", "3");
        ap.putString("SSID", "HOME");
        ap.putString("password", "secret12");
        ap.putString("encryption_type", "WPA2");
        assertEquals(0, request(ap).getInt("result"));
        assertEquals("1", request(17707, "group", "3").getString("cf_regist_favorite_wifi_ap"));
        // the writes went in pieces the settled MTU carries
        assertEquals(CameraBle.MTU - 3, ble.longestWrite);

        camera.pushEvent("6");
        await(17927);

        // A requested disconnect and a lost link both end with 18180 and isBleConnected false.
        assertEquals(0, request(17409).getInt("result"));
        await(18180);
        assertFalse(rc.isBleConnected());

        assertEquals(0, request(17408, "mac", MAC).getInt("result"));
        ble.loseLink();
        await(18180);
        assertEquals(-1, request(17669).getInt("result"));
        assertFalse(rc.isBleConnected());
    }
}
