/*
 * These Robolectric tests drive the app's screens through an AppHost helper, which launches
 * activities, advances the main looper and polls until a condition holds. Before each test the
 * database file is deleted and the static helper is cleared, so every test starts with no stored
 * data. One test checks the timing from splash to login. The other starts a local EvidenceServer
 * and Camera with sample data, logs in and waits for incidents to sync. It then opens each screen
 * with the intent extras that screen reads and checks that views and text appear; a finally block
 * stops the server and camera even when an assertion fails.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.remote.RemoteController;
import app.remote.RemoteMessage;

import camera.Camera;

import com.belraren.android.mobileappBWC.R;

import evidence.EvidenceServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The start and every screen opened as the code opens it, in the start's graphics mode (images decoded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private AppHost host;
    private mobileapp app;

    @Before
    public void setUp() throws Exception {
        // The file and the static dbHelper are both reset, so a later getter cannot return a
        // helper bound to the deleted file.
        new File(SqlDbHelper.databasePath).delete();
        mobileapp.dbHelper = null;
        host = new AppHost();
        app = (mobileapp) host.app;
    }

    /** Splash turns Bluetooth on, hands a SyncService to the app and after 3 s opens Login, which shows its fields. */
    @Test
    public void start() throws Exception {
        // launch() returns the first activity, which must be the splash screen.
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNotNull(ReflectionHelpers.getField(app, "syncService"));
        // 2900 ms is just short of the splash delay, so splash must still be on top; the further
        // 100 ms reaches 3000 ms, and run(50) lets the queued Login start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(host.top() instanceof SplashActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.run(50);
        assertTrue(host.top() instanceof LoginActivity);
        // The whole text of the screen is the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(host.texts(), host.texts().startsWith("[Remember password] [Login] [Settings] [About]"));
        assertTrue(host.top().findViewById(R.id.Name).isShown() && host.top().findViewById(R.id.password).isShown());
    }

    /**
     * Opens the intent, lets it settle for 300 ms and checks three things: the class on top, that
     * the opened activity's content view has at least one child, and that some text is shown. The
     * screen's simple name is used as the failure message.
     */
    private void shows(Intent intent, Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = host.open(intent);
        host.run(300);
        assertEquals(screen, host.top().getClass());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        assertTrue(screen.getSimpleName(), host.texts().length() > 0);
    }

    /** Each screen from the intent (and extras) that the code sends it, for a logged-in user with the camera up. */
    @Test
    public void eachScreenOpens() throws Exception {
        // Port 0 asks the system for any free port, and getUrl() reports the one in use.
        EvidenceServer server = new EvidenceServer(0, EvidenceServer.SAMPLE_DATA);
        server.start();
        Camera camera = Camera.withSampleData();
        camera.start();
        try {
            app.initialize();
            // The server must be saved and reachable (checkServer on a live fetch) before launch,
            // so that login can reach it.
            app.saveServerInfo("Stand-in", server.getUrl(), "", 1);
            assertTrue(app.checkServer(app.fetch(server.getUrl()), app));
            host.launch();
            // Three seconds covers the splash delay checked in start().
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 1000));
            ((TextView) host.top().findViewById(R.id.Name)).setText("admin");
            ((TextView) host.top().findViewById(R.id.password)).setText("admin1234");
            host.top().findViewById(R.id.ok_button).performClick();
            // A successful login moves on to CameraList; the test waits up to 5000 ms for it.
            assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
            // Each poll builds a new SqlDbHelper, so the count is read from the database as the
            // sync writes it; the sample data gives 3 incidents.
            assertTrue(host.runUntil(() -> new SqlDbHelper(app).getIncidentList().size() == 3, 10000));
            shows(new Intent(app, LoginActivity.class), LoginActivity.class);
            shows(new Intent(app, AboutActivity.class), AboutActivity.class);
            shows(new Intent(app, AwesomePagerActivity.class), AwesomePagerActivity.class);
            ((ViewPager) host.top().findViewById(R.id.viewpager)).setCurrentItem(1, false);
            host.run(100);
            assertTrue(host.texts(), host.texts().contains("[New] [Save] [Delete]") && host.texts().contains("[8 to 15 letters or numbers.]"));
            shows(new Intent(app, ConnectActivity.class), ConnectActivity.class);
            shows(new Intent(app, CameraListActivity.class), CameraListActivity.class);
            // the camera screens open once CameraList has joined the camera over Wi-Fi
            RemoteController rc = app.getRemoteController();
            RemoteMessage connect = new RemoteMessage(16896);
            connect.putString("IP", "127.0.0.1");
            connect.putInt("timeout", 20000);
            rc.sendMessage(connect);
            assertTrue(host.runUntil(rc::isWifiConnected, 5000));
            shows(new Intent(app, LiveViewActivity.class), LiveViewActivity.class);
            shows(new Intent(app, CategoryActivity.class), CategoryActivity.class);
            // a user picks a group once the gallery has loaded its page
            CategoryActivity gallery = (CategoryActivity) host.top();
            // The gallery has loaded when it has at least one group, the app is idle, and
            // descriptionIndex has reached groupCount, which means every group has been walked.
            assertTrue(host.runUntil(() -> gallery.longVideoList != null && gallery.longVideoList.groupCount > 0
                    && !app.isBusy() && gallery.descriptionIndex >= gallery.longVideoList.groupCount, 20000));
            // The Java escapes make the path DCIM\100MEDIA\A0000011.MP4, with single backslashes.
            String clip = "DCIM\\100MEDIA\\A0000011.MP4";
            // Playback receives a one-file list at index 0, a thumbnail under thumbnailDir, a
            // category, form id 0 and empty form values.
            Intent playback = new Intent(app, PlaybackActivity.class);
            playback.putStringArrayListExtra("CurrentSelectFile", new ArrayList<>(Arrays.asList(clip)));
            playback.putExtra("SelectedFileIndex", 0);
            playback.putExtra("ThumbnailPath", mobileapp.thumbnailDir + "thumbnail.thm0");
            playback.putExtra("SelectedCategory", "Traffic Stop");
            playback.putExtra("FormId", 0);
            playback.putExtra("FormIdValues", "");
            shows(playback, PlaybackActivity.class);
            // The editor gets position 0, a one-item category list and the same empty form extras.
            Intent editor = new Intent(app, CateEditor2Activity.class);
            editor.putExtra("EditVideoDescPosition", 0);
            editor.putStringArrayListExtra("SelectedCate", new ArrayList<>(Arrays.asList("Traffic Stop")));
            editor.putExtra("FormId", 0);
            editor.putExtra("FormIdValues", "");
            shows(editor, CateEditor2Activity.class);
        } finally {
            // The camera and then the server are stopped whether or not the try block passed.
            camera.stop();
            server.stop();
        }
    }
}
