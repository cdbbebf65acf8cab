package com.belraren.android.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;

import app.remote.RemoteMessage;

import camera.Camera;

import com.belraren.android.mobileappBWC.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The gallery (CategoryActivity) from the screen as the camera list opens it, against the stand-in camera over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private static final String FOLDER = "DCIM/100MEDIA/";
    private Camera cam;
    private AppHost host;
    private mobileapp app;
    private CategoryActivity gallery;

    @Before
    public void setUp() throws Exception {
        mobileapp.dbHelper = null;
        cam = Camera.withSampleData();
    }

    @After
    public void tearDown() throws Exception {
        cam.stop();
    }

    /** The app as the camera list leaves it (Wi-Fi session to the camera open, token accepted); then the gallery opens and loads. */
    private void openGallery() throws Exception {
        cam.start();
        host = new AppHost();
        app = (mobileapp) host.app;
        LinkedBlockingQueue<RemoteMessage> replies = new LinkedBlockingQueue<>();
        app.setMessageCallback(replies::add);
        RemoteMessage connect = new RemoteMessage(16896);
        connect.putString("IP", "127.0.0.1");
        connect.putInt("timeout", 20000);
        app.getRemoteController().sendMessage(connect);
        assertEquals(0, replies.poll(10, TimeUnit.SECONDS).getInt("result"));
        app.setWifiConnected(true);
        app.setTokenAccepted(true);
        gallery = (CategoryActivity) host.open(new Intent(app, CategoryActivity.class));
        assertTrue(host.runUntil(this::pageLoaded, 20000));
    }

    /** The chains of the shown page are done: every shown group has its description. */
    private boolean pageLoaded() {
        return gallery.longVideoList != null && gallery.longVideoList.groupCount > 0 && !app.isBusy()
                && gallery.descriptionIndex >= gallery.longVideoList.groupCount;
    }

    private int requests(String what) {
        return (int) cam.requests.stream().filter(r -> r.endsWith(what)).count();
    }

    @Test
    public void galleryShowsTheCameraClipsWithNamesThumbnailsAndBattery() throws Exception {
        openGallery();
        assertTrue(requests("cgi_cfset cf2_mode_switch") == 1);
        assertEquals(1, gallery.fileListView.getCount());
        assertEquals("A000", gallery.fileListAdapter.getItem(0));
        assertEquals(1, requests("cgi_cfset cf_video_category"));
        // the description file on the card names the incident
        assertEquals("Traffic stop", gallery.longVideoList.getGroupCategoryName(0));
        assertEquals(3, gallery.longVideoList.getGroupCategoryType(0));
        assertEquals("1|Main St & 5th~2|Warning issued", gallery.longVideoList.getGroupCategoryLabel(0));
        assertArrayEquals(Files.readAllBytes(new File(cam.card, FOLDER + "TN_A0000010.MP4").toPath()),
                Files.readAllBytes(new File(gallery.longVideoList.getGroupCategoryPath(0)).toPath()));
        assertTrue(host.texts(), host.texts().contains("[A000] [Traffic stop]"));
        assertTrue(host.runUntil(() -> shadowOf(gallery.batteryIcon.getDrawable()).getCreatedFromResId() == R.drawable.battery_75, 3000));
    }

    /** A user's scroll: the list moves, then settles (idle). */
    private void scrollTo(int row) throws Exception {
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
        for (char c = 'B'; c <= 'L'; c++) {
            Files.copy(new File(cam.card, FOLDER + "A0000010.MP4").toPath(), new File(cam.card, FOLDER + c + "0000010.MP4").toPath());
            Files.copy(new File(cam.card, FOLDER + "TN_A0000010.MP4").toPath(), new File(cam.card, FOLDER + "TN_" + c + "0000010.MP4").toPath());
        }
        openGallery();
        assertEquals(10, gallery.fileListView.getCount());
        assertEquals(10, requests("cf_video_category"));
        // a scroll that stops short of the end loads nothing
        scrollTo(3);
        assertEquals(10, gallery.fileListView.getCount());
        scrollTo(9);
        assertTrue(host.runUntil(() -> gallery.longVideoList.groupCount == 12 && pageLoaded(), 20000));
        assertEquals(12, requests("cf_video_category"));
        assertEquals(12, requests("cgi_getVideoDescription null"));
        assertEquals("Not Classified", gallery.longVideoList.getGroupCategoryName(11));
        assertTrue(new File(gallery.longVideoList.getGroupCategoryPath(11)).isFile());
    }
}
