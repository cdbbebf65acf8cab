/*
 * Drives the gallery, CategoryActivity, against the camera over Wi-Fi, using GalleryTestBase's
 * openGallery, connect, atCamera and started helpers. The tests cover group names from description
 * files, thumbnails and battery, paging on scroll and playback. They also cover blocks during
 * recording or remote mode, live view, logout, back, a lost link, and the camera turning its
 * access point or station mode on. cam.requests counts the commands the camera received, so
 * several tests take a count before an action and compare it afterwards.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.AbsListView;

import app.remote.RemoteMessage;

import com.belraren.android.mobileappBWC.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The gallery (CategoryActivity) from the screen as the camera list opens it, against the stand-in camera over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends GalleryTestBase {
    @Test
    public void galleryShowsTheCameraClipsWithNamesThumbnailsAndBattery() throws Exception {
        openGallery();
        // Opening sends one mode switch, and later tests count further switches from this one.
        assertEquals(1, cam.requests("cgi_cfset cf2_mode_switch"));
        // Both A000 clips form a single row labeled A000; the playback test shows the group holds
        // A0000010 and A0000011.
        assertEquals(1, gallery.fileListView.getCount());
        assertEquals("A000", gallery.fileListAdapter.getItem(0));
        assertEquals(1, cam.requests("cgi_cfset cf_video_category"));
        // the description file on the card names the incident
        assertEquals("Traffic stop", gallery.longVideoList.getGroupCategoryName(0));
        // The form id and its id|value label come from the same description file as the group
        // name.
        assertEquals(3, gallery.longVideoList.getGroupCategoryType(0));
        assertEquals("1|Main St & 5th~2|Warning issued", gallery.longVideoList.getGroupCategoryLabel(0));
        // The group's thumbnail path points to a local file identical to the card's TN_ file.
        assertArrayEquals(Files.readAllBytes(new File(cam.card, FOLDER + "TN_A0000010.MP4").toPath()),
                Files.readAllBytes(new File(gallery.longVideoList.getGroupCategoryPath(0)).toPath()));
        assertTrue(host.texts(), host.texts().contains("[A000] [Traffic stop]"));
        assertTrue(host.runUntil(() -> gallery.batteryIcon.getDrawable() != null
                && shadowOf(gallery.batteryIcon.getDrawable()).getCreatedFromResId() == R.drawable.battery_75, 3000));
    }

    /** A user's scroll: the list moves, then settles (idle). */
    private void scrollTo(int row) throws Exception {
        // setSelection alone reports no scroll state, so reportScrollStateChange is called by
        // reflection with touch scroll and then idle. The listener sees the same scroll end a
        // finger would produce.
        gallery.fileListView.setSelection(row);
        host.run(100);
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, gallery.fileListView, "reportScrollStateChange",
                    ReflectionHelpers.ClassParameter.from(int.class, state));
        }
        host.run(100);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Copies clips B through L, eleven more groups, for twelve in all with A.
        for (char c = 'B'; c <= 'L'; c++) {
            Files.copy(new File(cam.card, FOLDER + "A0000010.MP4").toPath(), new File(cam.card, FOLDER + c + "0000010.MP4").toPath());
            Files.copy(new File(cam.card, FOLDER + "TN_A0000010.MP4").toPath(), new File(cam.card, FOLDER + "TN_" + c + "0000010.MP4").toPath());
        }
        // a description file that says "no category"
        Files.write(new File(cam.card, FOLDER + "B0000010.MP4_Category.txt").toPath(), "CN\r\n".getBytes());
        openGallery();
        assertEquals("Not Classified", gallery.longVideoList.getGroupCategoryName(1));
        // The first page holds 10 groups, and each sends its own category request.
        assertEquals(10, gallery.fileListView.getCount());
        assertEquals(10, cam.requests("cf_video_category"));
        // a scroll that stops short of the end loads nothing
        scrollTo(3);
        assertEquals(10, gallery.fileListView.getCount());
        // Scrolling to row 9, the last one loaded, triggers the next page. The wait ends once the
        // group count reaches 12 and the page is loaded.
        scrollTo(9);
        assertTrue(host.runUntil(() -> gallery.longVideoList.groupCount == 12 && pageLoaded(), 20000));
        assertEquals(12, cam.requests("cf_video_category"));
        // All 12 groups asked for their description. Group 11 (L) has no description file, so it
        // shows Not Classified, but it still gets a thumbnail file.
        assertEquals(12, cam.requests("cgi_getVideoDescription null"));
        assertEquals("Not Classified", gallery.longVideoList.getGroupCategoryName(11));
        assertTrue(new File(gallery.longVideoList.getGroupCategoryPath(11)).isFile());
    }

    @Test
    public void openingAGroupStartsItsPlayback() throws Exception {
        openGallery();
        // Tapping row 0 starts playback with both clip paths in backslash card form, plus the
        // group's category name, form id and thumbnail path.
        gallery.fileListView.performItemClick(gallery.fileListView.getChildAt(0), 0, 0);
        Intent playback = started();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("[DCIM\\100MEDIA\\A0000010.MP4, DCIM\\100MEDIA\\A0000011.MP4]",
                playback.getStringArrayListExtra("CurrentSelectFile").toString());
        assertEquals("Traffic stop", playback.getStringExtra("SelectedCategory"));
        assertEquals(3, playback.getIntExtra("FormId", 0));
        assertEquals(gallery.longVideoList.getGroupCategoryPath(0), playback.getStringExtra("ThumbnailPath"));
    }

    @Test
    public void recordingAtTheCameraBlocksOpeningAndStartingItLeadsToLiveView() throws Exception {
        // the camera records since before the link; live view, where the app saw it start, opens the gallery
        atCamera("cgi_exec", "e_rec", "value", "1");
        connect();
        app.setRecording(true);
        openGallery();
        gallery.fileListView.performItemClick(gallery.fileListView.getChildAt(0), 0, 0);
        // While the app counts as recording, opening a group only shows this warning.
        assertTrue(host.texts().contains("It is recording.You cannot edit incidents."));
        press(DialogInterface.BUTTON_POSITIVE);
        atCamera("cgi_exec", "e_rec", "value", "2");
        // The stop clears the app's flag, and the gallery switches mode again: the second
        // cf2_mode_switch after the one sent on opening.
        assertTrue(host.runUntil(() -> !app.isRecording() && cam.requests("cf2_mode_switch") == 2, 5000));
        atCamera("cgi_exec", "e_rec", "value", "1");
        // A new recording at the camera sends the gallery to live view and finishes it.
        assertEquals(LiveViewActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(app.isRecording() && gallery.isFinishing());
    }

    @Test
    public void inRemoteModeAGroupAsksToSwitchToGalleryMode() throws Exception {
        openGallery();
        atCamera("cgi_cfset", "cf2_mode_switch", "Mode", "remote", "Liveview_Enable", "on");
        assertTrue(host.runUntil(app::isRemoteMode, 5000));
        // The list-load count is taken before the tap, to show that the switch back to gallery
        // mode loads nothing.
        int loads = cam.requests("cf_total_number");
        gallery.fileListView.performItemClick(gallery.fileListView.getChildAt(0), 0, 0);
        assertTrue(host.texts().contains("It wil set gallery mode."));
        press(DialogInterface.BUTTON_POSITIVE);
        // galleryModePending clears once the switch back to gallery mode is done.
        assertTrue(host.runUntil(() -> !app.isRemoteMode() && !gallery.galleryModePending, 5000));
        // the switch back reloads nothing and opens nothing
        assertEquals(loads, cam.requests("cf_total_number"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void liveViewButtonOpensLiveView() throws Exception {
        openGallery();
        gallery.liveviewTextButton.performClick();
        assertEquals(LiveViewActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void logoutClosesTheCameraLinkAndOpensLogin() throws Exception {
        openGallery();
        gallery.logoutButton.performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
        // After logout, both the app's and the remote controller's Wi-Fi flags read disconnected.
        assertFalse(app.isWifiConnected() || app.getRemoteController().isWifiConnected());
        // the live view status read first: the camera's "2" is answered by setting it to "1"
        assertTrue(cam.requests.contains("10000 cgi_cfget cf_liveview_enable"));
        // The camera's stored value, read back directly, now holds 1.
        assertTrue(cam.process("cgi_cfget", "cf_liveview_enable", new HashMap<>()).xml.contains(">1<"));
    }

    @Test
    public void backIconConfirmedReturnsToTheCameraList() throws Exception {
        openGallery();
        gallery.backButton.performClick();
        assertTrue(host.texts().contains("Disconnect WIFI and back to camera list?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CameraListActivity.class.getName(), started().getComponent().getClassName());
        // The confirm drops the remote controller's Wi-Fi link before the camera list opens.
        assertFalse(app.getRemoteController().isWifiConnected());
    }

    @Test
    public void lostCameraLinkLeadsBackToTheCameraList() throws Exception {
        openGallery();
        // Stopping the camera ends its Wi-Fi session; the gallery notices within 15 s.
        cam.stop();
        assertTrue(host.runUntil(() -> host.texts().contains("WIFI disconnected."), 15000));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CameraListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void cameraAccessPointOnIsJoinedAndTheTokenHandshakeRuns() throws Exception {
        connect();
        host.connectBle(cam);
        // A BLE link is added beside Wi-Fi, and token acceptance is cleared so the handshake has
        // to run again.
        app.setTokenAccepted(false);
        openGallery();
        // a user at the camera turns its access point on
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_on");
        assertTrue(host.runUntil(() -> host.texts().contains("AP:CAM01_AP\nPassword:12345678"), 10000));
        // the user joins it in the phone's settings, then confirms
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("CAM01_AP");
        // The phone reports CAM01_AP as its network before the dialog is confirmed.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        press(DialogInterface.BUTTON_POSITIVE);
        // Token acceptance plus a second mode switch show the gallery reconnected. Exactly one
        // decrypted token was set.
        assertTrue(host.runUntil(() -> app.isTokenAccepted() && cam.requests("cf2_mode_switch") == 2, 15000));
        assertEquals(1, cam.requests("cgi_cfset cf_decrypted_token"));
        assertTrue(host.runUntil(this::pageLoaded, 10000));
    }

    @Test
    public void cameraJoiningAnAccessPointIsReconnectedAndRetriedOnFailure() throws Exception {
        connect();
        host.connectBle(cam);
        openGallery();
        // a user at the camera turns its station mode on; it joins its favourite access point at an
        // address the phone cannot reach
        atCamera("cgi_cfset", "cf_regist_favorite_wifi_ap", "SSID", "HOME", "password", "secret12");
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.2");
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_station_on");
        assertTrue(host.runUntil(() -> host.texts().contains("Enable WIFI connection fail! Try again?"), 30000));
        // the camera gets a reachable address; the retry turns station mode off and on again
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.1");
        // BLE toggle and Wi-Fi connection counts are taken just before the retry, so only the
        // retry's requests are counted.
        int toggles = cam.requests("ble cgi_exec e_wifi_enable");
        int links = cam.connections();
        press(DialogInterface.BUTTON_POSITIVE);
        // station off, station on, its address asked again (BLE), and a new Wi-Fi session to it
        assertTrue(host.runUntil(() -> cam.requests("ble cgi_exec e_wifi_enable") == toggles + 2
                && cam.requests("ble cgi_wifi_info null") == 2 && cam.connections() == links + 4, 15000));
    }
}
