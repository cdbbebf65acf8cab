package app.remote;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import app.ble.BleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** RemoteController as the app makes it, with every reply and notice collected. */
abstract class RemoteTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<RemoteMessage> replies = new LinkedBlockingQueue<>();
    private final List<RemoteMessage> seen = new ArrayList<>();
    protected RemoteController rc;

    @Before
    public void startController() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // each test is a fresh app process: no BLE manager left from an earlier one
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        rc = new RemoteController(app, replies::add);
        rc.start2();
    }

    /** Waits for the message with this id, running the main looper (where system callbacks land) meanwhile. */
    protected RemoteMessage await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (RemoteMessage m : seen) {
                if (m.getWhat() == what) {
                    seen.remove(m);
                    return m;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            RemoteMessage m = replies.poll(10, TimeUnit.MILLISECONDS);
            if (m != null) seen.add(m);
        }
        assertNotNull("no message " + what, null);
        return null;
    }

    protected RemoteMessage request(RemoteMessage msg) throws InterruptedException {
        rc.sendMessage(msg);
        return await(msg.getWhat());
    }

    protected RemoteMessage request(int what) throws InterruptedException {
        return request(new RemoteMessage(what));
    }
}
