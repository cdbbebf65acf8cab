/*
 * Logs the administrator in while two cameras advertise, one of them recording, and checks that
 * both rows show their state, that the name filter hides the other row and that the internet check
 * ends without a dialog. The second camera is stopped in the finally block, even when an assertion
 * fails.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import camera.Camera;
import camera.CameraBle;

import com.belraren.android.mobileappBWC.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The administrator's camera list: every camera, its state, the name filter, the internet check. */
@RunWith(RobolectricTestRunner.class)
public class CameraListAdminTest extends CameraListTestBase {

    @Test
    public void administratorSeesEveryCameraWithItsStateFiltersByNameAndChecksTheInternet() throws Exception {
        Camera recording = Camera.withSampleData();
        try {
            // Recording starts before this camera advertises, so its row should read Recording
            // from the start.
            recording.process("cgi_exec", "e_rec", new HashMap<>(Map.of("value", "1")));
            turnOn(new CameraBle(recording, "02:00:5E:10:10:02", "BWC-1002"));
            turnOn(ble);
            logIn("mobileAD", "admin0000");
            see("[BWC-1001] [ON]", 15000);
            see("[BWC-1002] [Recording]", 5000);

            EditText filter = list.findViewById(R.id.filter_bar);
            // Lower case and a trailing space must still match BWC-1002 alone.
            filter.setText("bwc-1002 ");
            host.run(100);
            assertTrue(host.texts(), host.texts().contains("[BWC-1002] [Recording]") && !host.texts().contains("BWC-1001"));
            filter.setText("");
            see("[BWC-1001] [ON]", 1000);

            // the internet check pings its host 5 s after the list is published: it answers, no warning
            assertTrue(host.runUntil(() -> list.pingLatency > 0, 12000));
            host.run(200);
            // No dialog on top means the ping's answer raised no warning.
            assertEquals(null, AppHost.dialog());
        } finally {
            recording.stop();
        }
    }
}
