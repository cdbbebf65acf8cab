/*
 * Checks the camera list's BLE scan. A user sees only the camera assigned to them, and a pull
 * refresh empties and refills the list. Nothing is published while the list is paused, and a user
 * with no camera gets a notice that comes back after each scan.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import camera.Camera;
import camera.CameraBle;

import com.belraren.android.mobileappBWC.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera list finding cameras over BLE. */
@RunWith(RobolectricTestRunner.class)
public class CameraListScanTest extends CameraListTestBase {

    @Test
    public void userSeesTheAssignedCameraOnlyRefreshesAndLogsOut() throws Exception {
        // BWC-1002 is assigned to admin, not to officer
        Camera other = Camera.withSampleData();
        try {
            turnOn(new CameraBle(other, "02:00:5E:10:10:02", "BWC-1002"));
            turnOn(ble);
            logIn("officer", "officer1234");
            see("[BWC-1001] [ON]", 15000);
            // This is checked once BWC-1001 shows, so BWC-1002 has had the same scan time to
            // appear.
            assertFalse(host.texts(), host.texts().contains("BWC-1002"));

            // pulled down, the list starts over and finds the camera again; the refresh does not
            // hold the UI thread
            long pulled = SystemClock.uptimeMillis();
            pullDown();
            assertTrue(SystemClock.uptimeMillis() - pulled < 1000);
            // The row must vanish first, which shows the list was emptied rather than left as it
            // was.
            assertTrue(host.texts(), host.runUntil(() -> !host.texts().contains("BWC-1001"), 5000));
            see("[BWC-1001] [ON]", 15000);

            ImageButton back = list.findViewById(R.id.CameraListback);
            // ACTION_DOWN is sent without ACTION_UP, so the icon stays pressed and its pressed
            // drawable can be checked.
            back.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertEquals(R.drawable.back01_click, shadowOf(back.getDrawable()).getCreatedFromResId());
            list.findViewById(R.id.CameraListback1).performClick();
            assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        } finally {
            // The second camera is stopped even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void pausedListPublishesNothingUntilResumed() throws Exception {
        logIn("officer", "officer1234");
        host.controller().pause();
        turnOn(ble);
        host.run(5000);
        host.controller().resume();
        // This is checked before any looper time passes after the resume, so rows heard while
        // paused were not published.
        assertFalse(host.texts(), host.texts().contains("BWC-1001"));
        see("[BWC-1001] [ON]", 15000);
    }

    @Test
    public void userWithoutCameraIsToldAndTheListScansAgain() throws Exception {
        turnOn(ble);
        logIn("cadet", "cadet1234");
        see("There is no assigned BWC.", 12000);
        confirm();
        // Null means the confirm closed the dialog and it did not reopen at once; the notice
        // returns only after the next scan.
        assertEquals(null, AppHost.dialog());
        see("There is no assigned BWC.", 12000);
        assertFalse(host.texts(), host.texts().contains("BWC-1001"));
    }
}
