/*
 * Tests PlaybackActivity against a Camera running the sample data on loopback, with Robolectric's
 * shadow MediaCodec decoders recording every input buffer. setUp resets the static database helper
 * and the BleManager instance, starts the camera and loads the incidents from the evidence sample
 * data. galleryOpens replays the gallery's exchange over the RemoteController. open starts the
 * page and wraps its callback and command sender, so received codes land in got and sent requests
 * in sent. Tests press controls, drive the camera with process, pushEvent or stop, and wait with
 * until. count reads the camera's request log.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import app.ble.BleManager;
import app.cgi.DatabaseHeader;
import app.cgi.FileInfo;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import camera.Camera;

import com.belraren.android.mobileappBWC.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playback page's jobs against the stand-in camera, from the screen as the gallery opens it: the
 * app joined to the camera with its file database read and the group list built, the page opened
 * with the extras the gallery sends for the group the user picked.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    /**
     * The group's two clips, written as the page sends them to the camera. plays() compares
     * against these strings.
     */
    private static final String CLIP0 = "DCIM\\100MEDIA\\A0000010.MP4", CLIP1 = "DCIM\\100MEDIA\\A0000011.MP4";
    /**
     * Copy-on-write lists, because decoder callbacks, message callbacks and the sender add to them
     * while the test thread streams over them.
     */
    private final List<byte[]> video = new CopyOnWriteArrayList<>(), audio = new CopyOnWriteArrayList<>();
    private final List<RemoteMessage> sent = new CopyOnWriteArrayList<>();
    private final List<Integer> got = new CopyOnWriteArrayList<>();
    /**
     * Replies collected while the app's callback points here, in galleryOpens and connectBle.
     * await removes each reply it returns.
     */
    private final LinkedBlockingQueue<RemoteMessage> replies = new LinkedBlockingQueue<>();
    private Camera cam;
    private AppHost host;
    private mobileapp app;
    private PlaybackActivity page;
    /**
     * Passed to setTokenAccepted in galleryOpens. A test sets it to false before open to make the
     * page run the token exchange.
     */
    private boolean tokenAccepted = true;

    @Before
    public void setUp() throws Exception {
        mobileapp.dbHelper = null;
        // Clears the singleton through reflection, so no BLE session carries over from an earlier
        // test.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        // Decoders for the H.264 and AAC MIME types with 512 KiB buffers. Each callback copies the
        // input, so tests can compare what was fed in with the sample frames.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(524288, 524288, (in, out) -> video.add(bytes(in))));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(524288, 524288, (in, out) -> audio.add(bytes(in))));
        cam = Camera.withSampleData();
        cam.start();
        host = new AppHost();
        app = (mobileapp) host.app;
        // the incidents that the login's sync leaves in the database
        JSONArray incidents = new JSONArray(new String(Files.readAllBytes(new File("stubs/peers/evidence/data/incidents.json").toPath()), "UTF-8"));
        // initialize must come first: it leaves mobileapp.dbHelper set, and the loop inserts
        // through it.
        app.initialize();
        for (int i = 0; i < incidents.length(); i++) {
            JSONObject o = incidents.getJSONObject(i);
            mobileapp.dbHelper.insertIncident(o.getInt("sysSerial"), o.getString("Name"), o.getString("Color"), o.getInt("StationId"),
                    o.getString("FormAssigned"), o.getInt("RetentionPolicyId"), o.getInt("UploadPolicyId"));
        }
    }

    @After
    public void tearDown() throws Exception {
        if (cam.card.exists()) cam.stop();
    }

    private static byte[] bytes(ByteBuffer in) {
        // Copies the remaining bytes, which advances the buffer's position to its limit.
        byte[] b = new byte[in.remaining()];
        in.get(b);
        return b;
    }

    /** The first frame of this type in the stand-in's sample stream. */
    private static byte[] sampleFrame(char type) throws Exception {
        // Record lengths are read little-endian.
        ByteBuffer s = ByteBuffer.wrap(Files.readAllBytes(new File("stubs/peers/camera/sample.frames").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int off = 0;
        while (s.get(off) != type) off += 9 + s.getInt(off + 5);
        // Returns only the payload, after the 9-byte header.
        return Arrays.copyOfRange(s.array(), off + 9, off + 9 + s.getInt(off + 5));
    }

    private RemoteMessage request(RemoteMessage msg) throws InterruptedException {
        // The reply is matched on the request's own code, so the app's callback must already feed
        // the queue.
        app.getRemoteController().sendMessage(msg);
        return await(msg.getWhat());
    }

    private RemoteMessage await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Scans the whole queue, so replies with other codes stay for later calls. The queue
            // is polled every 20 ms until a 10 s deadline, then an AssertionError names the
            // missing code.
            for (RemoteMessage m : replies) {
                if (m.getWhat() == what && replies.remove(m)) return m;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + what);
    }

    /** What the gallery leaves (camera joined, database read, groups built, the group's thumbnail fetched) and the intent it sends. */
    private Intent galleryOpens(String category) throws Exception {
        // Routed to the queue only for this exchange, and reset to null before returning, so later
        // messages go to the page's callback.
        app.setMessageCallback(replies::add);
        RemoteMessage connect = new RemoteMessage(16896);
        connect.putString("IP", "127.0.0.1");
        connect.putInt("timeout", 3000);
        assertEquals(0, request(connect).getInt("result"));
        // Set by hand to match the state the gallery's connection leaves.
        app.setWifiConnected(true);
        app.setTokenAccepted(tokenAccepted);
        // The value of this reply bounds the loop over the header's file entries below.
        int total = request(new RemoteMessage(17152)).getInt("value");
        RemoteMessage db = new RemoteMessage(16899);
        db.putString("DatabasePath", mobileapp.databaseDir);
        db.putString("DatabaseName", "CameraDatabase.bin");
        assertEquals(0, request(db).getInt("result"));
        // A second reply, 16900, carries the DatabaseHeader.
        DatabaseHeader header = (DatabaseHeader) await(16900).getResult("ReplyDatabase").getValue();
        for (int i = 0; i < total; i++) {
            FileInfo f = (FileInfo) header.files.get(i);
            // Excluded and secondary files are left out, so only the remaining files form groups.
            if (!app.isExcludedFile(f.fileName) && !app.isSecondaryFile(f.fileName)) app.getFileList().add(f);
        }
        app.setDatabaseHeader(header);
        app.buildVideoList();
        VideoFileList list = app.getPlaybackListAdapter().getFileList();
        // The groups are cleared and then rebuilt by sortFiles over categoryCount, and the same
        // count is stored as the total.
        list.clearGroups();
        app.getPlaybackListAdapter().sortFiles(list.categoryCount);
        app.setTotalFileNum(list.categoryCount);
        app.setFileListLoaded(true);
        String thumb = (String) list.thumbnails.get(0);
        RemoteMessage tn = new RemoteMessage(17028);
        // The first thumbnail path is split at its last backslash: a\b\c.thm gives folder a\b\ and
        // name c.thm.
        tn.putString("TargetFilePath", thumb.substring(0, thumb.lastIndexOf('\\') + 1));
        tn.putString("TargetFileName", thumb.substring(thumb.lastIndexOf('\\') + 1));
        tn.putString("StorageFilePath", mobileapp.thumbnailDir);
        tn.putString("StorageFileName", "thumbnail.thm0");
        request(tn);
        // After the request's own reply, waits for 18185 before pointing group 0 at the stored
        // file.
        await(18185);
        list.setGroupCategoryPath(0, mobileapp.thumbnailDir + "thumbnail.thm0");
        list.setGroupCategoryName(0, category);
        app.setMessageCallback(null);
        Intent intent = new Intent(app, PlaybackActivity.class);
        Bundle b = new Bundle();
        // The extras the page reads. The form id 3 and the form values come back later in the
        // editor's intent.
        b.putStringArrayList("CurrentSelectFile", app.orderFileList(list.getGroupFiles(0)));
        b.putInt("SelectedFileIndex", 0);
        b.putString("ThumbnailPath", list.getGroupCategoryPath(0));
        b.putString("SelectedCategory", list.getGroupCategoryName(0));
        b.putInt("FormId", 3);
        b.putString("FormIdValues", "1|Main St");
        intent.putExtras(b);
        return intent;
    }

    /**
     * Opens the page for the first group (its picture's surface created, as the window shows),
     * recording what it asks of the camera and what comes back.
     */
    private PlaybackActivity open(String category) throws Exception {
        page = (PlaybackActivity) host.open(galleryOpens(category));
        // The short run lets the page finish starting. Creating the surface then gives it the
        // decoders that surfaceCreatedAndDestroyed checks.
        host.run(50);
        surface(true);
        app.remote.MessageCallback screen = page.messageCallback;
        // Records each code, then forwards to the page's own callback. The wrapper is also set on
        // the app, so camera messages reach it.
        page.messageCallback = m -> {
            got.add(m.getWhat());
            screen.onMessage(m);
        };
        app.setMessageCallback(page.messageCallback);
        RemoteController real = page.remoteCommandSender;
        // Only sendMessageDelayed is overridden, so sent holds just what the page sends through
        // it, each message recorded before it is forwarded.
        page.remoteCommandSender = new RemoteController(app, null) {
            @Override
            public void sendMessageDelayed(RemoteMessage msg, long delay) {
                sent.add(msg);
                real.sendMessageDelayed(msg, delay);
            }
        };
        return page;
    }

    /** The clips the page asked the camera to play, as path@start seconds. */
    private List<String> plays() {
        // Keeps requests with code 16950. A request for CLIP0 from second 2 reads as CLIP0
        // followed by "@2".
        return sent.stream().filter(m -> m.getWhat() == 16950).map(m -> m.getString("filePath") + "@" + m.getInt("startTime"))
                .collect(Collectors.toList());
    }

    private int count(String request) {
        // Locks the camera's request list while streaming it, since camera threads append to it.
        synchronized (cam.requests) {
            return (int) cam.requests.stream().filter(request::equals).count();
        }
    }

    private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue("asked " + plays() + ", camera got " + cam.requests, host.runUntil(condition, 8000));
    }

    /** Waits until the camera has started the files-th clip and the page has its answer. */
    private void playing(int files) throws InterruptedException {
        // Counts the 16950 replies the page has received, then runs 40 ms so the page acts on the
        // last one.
        until(() -> got.stream().filter(w -> w == 16950).count() == files);
        host.run(40);
    }

    /** The system's side of the picture's surface: created when the window shows it, destroyed when it goes. */
    private void surface(boolean created) {
        android.view.SurfaceView view = page.findViewById(R.id.surface_view);
        // Calls each callback the page registered on the shadow holder directly, as the system
        // does.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) c.surfaceCreated(view.getHolder());
            else c.surfaceDestroyed(view.getHolder());
        }
    }

    /** A handled configuration change, as the system makes it (the manifest names orientation). */
    private void rotate(int orientation) throws InterruptedException {
        // A copy of the current configuration with only the orientation changed, passed in as the
        // system does for a handled change.
        Configuration config = new Configuration(page.getResources().getConfiguration());
        config.orientation = orientation;
        page.onConfigurationChanged(config);
        host.run(50);
    }

    private void tapIncident(int position) {
        ListView list = page.fileListView;
        // The position is also used as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void opensWithTheGroupItsIncidentsAndThumbnail() throws Exception {
        open("Traffic stop");
        // The group's name and its 3 s length are on screen.
        assertTrue(host.texts().contains("[Name : A000] [Length : 00:00:03]"));
        ListView incidents = page.fileListView;
        // The incidents are listed by name. Traffic Stop, the group's own, is selected and
        // highlighted at position 2, and the thumbnail is 32 px wide.
        assertEquals(Arrays.asList("Arrest", "Patrol", "Traffic Stop"),
                Arrays.asList(incidents.getItemAtPosition(0), incidents.getItemAtPosition(1), incidents.getItemAtPosition(2)));
        assertEquals(Arrays.asList("Traffic Stop"), page.selectedIncidentNames);
        assertEquals(1, (int) page.fileAdapter.getHighlight(2));
        assertEquals(32, ((BitmapDrawable) page.incidentsPreview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void playsTheGroupFileByFileIntoTheDecoders() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        assertEquals(View.VISIBLE, page.pauseButton.getVisibility());
        until(() -> !page.elapsedTimeView.getText().toString().equals("00:00:00"));
        // Waits until both clips were requested and the page released its decoder after the last
        // one.
        until(() -> plays().size() == 2 && page.videoDecoder == null && !page.isPlayingFileNow);
        assertEquals(Arrays.asList(CLIP0 + "@0", CLIP1 + "@0"), plays());
        // The camera started playback once per clip.
        assertEquals(2, count("10000 cgi_exec e_playvideo_start"));
        byte[] v = sampleFrame('V'), a = sampleFrame('A');
        assertTrue(video.stream().anyMatch(b -> Arrays.equals(b, v)));
        assertTrue(audio.stream().anyMatch(b -> Arrays.equals(b, a)));
        // past the last file: back at the start
        assertEquals("00:00:00", page.elapsedTimeView.getText().toString());
        // 00:00:03 is the group's full length, shown again after the reset.
        assertEquals("00:00:03", page.remainTimeView.getText().toString());
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
        assertEquals(0, app.getPlayFileCount());
    }

    @Test
    public void pausesAndResumesInTheFileItStopped() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        // playing(2) waits for the second clip, so the pause happens in CLIP1.
        playing(2);
        page.pauseButton.performClick();
        until(() -> count("10000 cgi_exec e_playvideo_stop") == 1 && page.videoDecoder == null && !page.stoppingPlay);
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
        assertEquals(View.GONE, page.pauseButton.getVisibility());
        // The stop position is kept: resuming asks for CLIP1 from that second, not from the start
        // of the group.
        int at = page.currentPlayTime;
        page.playButton.performClick();
        until(() -> plays().size() == 3);
        assertEquals(CLIP1 + "@" + at, plays().get(2));
    }

    @Test
    public void seekReplaysTheFileFromTheNewPosition() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        playing(1);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(page.seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(page.seekBar);
        // Dragging to 2 s of the 3 s group shows 00:00:02 elapsed and 00:00:01 remaining. The
        // replay asks for CLIP0 from second 2 after one stop.
        page.seekBar.setProgress(2);
        drag.onProgressChanged(page.seekBar, 2, true);
        drag.onStopTrackingTouch(page.seekBar);
        assertEquals("00:00:02", page.elapsedTimeView.getText().toString());
        assertEquals("00:00:01", page.remainTimeView.getText().toString());
        // the replay asked (the next file may follow at once: the sample stream has nothing past 1 s)
        until(() -> plays().size() >= 2);
        assertEquals(CLIP0 + "@2", plays().get(1));
        assertEquals(1, count("10000 cgi_exec e_playvideo_stop"));
    }

    @Test
    public void selectsClearsAndEditsIncidents() throws Exception {
        open("Traffic stop");
        // a rotation and back rebuilds the list with the group's incidents, once
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        // Tapping Arrest at 0 adds it after Traffic Stop. A second tap removes it, and clear
        // empties the selection.
        tapIncident(0);
        assertEquals(Arrays.asList("Traffic Stop", "Arrest"), page.selectedIncidentNames);
        assertEquals(1, (int) page.fileAdapter.getHighlight(0));
        tapIncident(0);
        page.clearSelectionButton.performClick();
        assertEquals(0, page.selectedIncidentNames.size());
        assertEquals(0, (int) page.fileAdapter.getHighlight(2));
        // Edit with nothing selected is refused with a dialog. With Patrol selected, it starts
        // CateEditor2Activity with the extras checked below.
        page.editFormButton.performClick();
        assertTrue(host.texts().contains("Please select at least one incident."));
        AppHost.dialog().dismiss();
        tapIncident(1);
        page.editFormButton.performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(CateEditor2Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList("Patrol"), editor.getStringArrayListExtra("SelectedCate"));
        assertEquals(0, editor.getIntExtra("EditVideoDescPosition", -1));
        assertEquals(3, editor.getIntExtra("FormId", 0));
        assertEquals("1|Main St", editor.getStringExtra("FormIdValues"));
    }

    @Test
    public void editWhilePlayingStopsPlaybackFirst() throws Exception {
        open("Traffic stop");
        page.playButton.performClick();
        playing(1);
        page.editFormButton.performClick();
        // The preview shows at once. The camera gets a single stop and the decoder is released
        // before the editor is on top.
        assertEquals(View.VISIBLE, page.incidentsPreview.getVisibility());
        until(() -> host.top() instanceof CateEditor2Activity);
        assertEquals(1, count("10000 cgi_exec e_playvideo_stop"));
        assertNull(page.videoDecoder);
    }

    @Test
    public void backWhilePlayingStopsThenLeaves() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        playing(1);
        // Return while playing sends one stop before finishing, with jumpPage 6.
        page.returnButton.performClick();
        until(() -> page.isFinishing());
        assertEquals(1, count("10000 cgi_exec e_playvideo_stop"));
        assertEquals(6, page.jumpPage);
    }

    @Test
    public void backKeyWhenIdleLeavesAtOnce() throws Exception {
        open("Not Classified");
        // An idle back key finishes synchronously and sends no stop.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(0, count("10000 cgi_exec e_playvideo_stop"));
    }

    @Test
    public void showsTheCameraBattery() throws Exception {
        open("Not Classified");
        // The camera's battery answer must pick the battery_75 drawable.
        until(() -> page.batteryButton.getDrawable() != null && shadowOf(page.batteryButton.getDrawable()).getCreatedFromResId() == R.drawable.battery_75);
    }

    @Test
    public void rotationWhilePlayingReplaysOnTheNewLayout() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        playing(1);
        // Rotating while playing sends one stop, then replays CLIP0 from some position on the new
        // layout.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        until(() -> plays().size() == 2 && page.isPlayingFileNow);
        assertTrue(plays().get(1).startsWith(CLIP0 + "@"));
        assertEquals(1, count("10000 cgi_exec e_playvideo_stop"));
        // after the replay a tap on the picture offers the pause button again
        page.pauseButton.setVisibility(View.GONE);
        page.findViewById(R.id.surface_view).performClick();
        assertEquals(View.VISIBLE, page.pauseButton.getVisibility());
    }

    @Test
    public void surfaceCreatedAndDestroyed() throws Exception {
        open("Not Classified");
        assertNotNull(page.videoDecoder);
        assertNotNull(page.audioDecoder);
        // Destroying the surface releases the video decoder and the audio track.
        surface(false);
        assertNull(page.videoDecoder);
        assertNull(page.audioTrack);
    }

    @Test
    public void recordingStartedOnTheCameraJumpsToLiveView() throws Exception {
        open("Not Classified");
        page.playButton.performClick();
        playing(1);
        // A recording started at the camera itself, while the page plays.
        cam.process("cgi_exec", "e_rec", new java.util.HashMap<>(java.util.Collections.singletonMap("value", "1")));
        until(() -> host.top() instanceof LiveViewActivity);
        assertTrue(page.isFinishing());
        assertTrue(app.isRecording());
        assertEquals(1, count("10000 cgi_exec e_playvideo_stop"));
    }

    @Test
    public void lostCameraLeavesForTheCameraList() throws Exception {
        open("Not Classified");
        // Losing the camera shows the dialog. Confirming it leads to the camera list with jumpPage
        // 2 and clears the Wi-Fi, token and file-list flags.
        cam.stop();
        until(() -> host.texts().contains("WIFI disconnected."));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> host.top() instanceof CameraListActivity);
        assertTrue(page.isFinishing());
        assertEquals(2, page.jumpPage);
        assertTrue(!app.isWifiConnected() && !app.isTokenAccepted() && !app.isFileListLoaded());
    }

    @Test
    public void recordingDoneReloadsTheGroupListFiveAtATime() throws Exception {
        // six more recordings on the card, each a group of its own
        File folder = new File(cam.card, "DCIM/100MEDIA");
        // B to G copy the first clip and its thumbnail six times. Together with the A group, that
        // makes seven groups.
        for (char g = 'B'; g <= 'G'; g++) {
            Files.copy(new File(folder, "A0000010.MP4").toPath(), new File(folder, g + "0000001.MP4").toPath());
            Files.copy(new File(folder, "TN_A0000010.MP4").toPath(), new File(folder, "TN_" + g + "0000001.MP4").toPath());
        }
        open("Not Classified");
        // The event that makes the page reload its list from the camera.
        cam.pushEvent("4B");
        // the list reloaded from the camera's database, five groups and a footer, then their categories, thumbnails and
        // descriptions (the first group's names its incident, the second group has none: the chain ends there)
        until(() -> count("15300 cgi_getVideoDescription null") == 2);
        // Six rows: five groups plus the footer.
        assertEquals(6, page.fileListView.getAdapter().getCount());
        android.view.ViewGroup row = (android.view.ViewGroup) page.listAdapter.getView(0, null, page.fileListView);
        assertEquals("A000", ((android.widget.TextView) row.findViewById(R.id.playbackfilename)).getText().toString());
        assertEquals("00:00:03", ((android.widget.TextView) row.findViewById(R.id.playbacktimestamp)).getText().toString());
        assertEquals("Traffic stop", ((android.widget.TextView) row.findViewById(R.id.playback_cate)).getText().toString());
        android.widget.ImageView thumbnail = row.findViewById(R.id.playbackimglogo);
        // The first row's thumbnail is 32 px wide.
        assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        page.footerView.findViewById(R.id.bt_load).performClick();
        // Load more adds the last two of the seven groups, giving 8 rows with the footer. Its
        // button is hidden because nothing is left.
        assertEquals(8, page.fileListView.getAdapter().getCount());
        assertEquals(View.GONE, page.footerView.findViewById(R.id.bt_load).getVisibility());
    }

    @Test
    public void playRefusedWhileRecordingAndSwitchesTheCameraOutOfRemoteMode() throws Exception {
        open("Not Classified");
        // Play is refused while recording. In remote mode, confirming switches the camera once and
        // sends no play request, and the next press plays.
        app.setRecording(true);
        page.playButton.performClick();
        assertTrue(host.texts().contains("Please stop recording."));
        AppHost.dialog().dismiss();
        app.setRecording(false);
        app.setRemoteMode(true);
        page.playButton.performClick();
        assertTrue(host.texts().contains("It will set gallery mode."));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !app.isRemoteMode());
        assertEquals(1, count("10000 cgi_cfset cf2_mode_switch"));
        assertEquals(0, plays().size());
        page.playButton.performClick();
        playing(1);
    }

    @Test
    public void settingsAreWrittenOnTheirThread() throws Exception {
        app.saveSetting(1L, "http://127.0.0.1:8080", 1, 0, null);
        app.saveSetting(1L, "http://127.0.0.1:8081", 1, 0, null);
        // The later URL is returned, so the second save with id 1 replaced the first.
        assertEquals("http://127.0.0.1:8081", app.getSetting(1));
        assertEquals("1", app.getSetting(2));
    }

    /** The camera's BLE session, as the camera list leaves it. */
    private void connectBle() throws Exception {
        // The BLE peer is registered on the camera under this MAC. The 17408 request with the same
        // MAC must answer 0.
        new camera.CameraBle(cam, "AA:BB:CC:DD:EE:01", "BWC-CAM-0001");
        app.setMessageCallback(replies::add);
        RemoteMessage ble = new RemoteMessage(17408);
        ble.putString("mac", "AA:BB:CC:DD:EE:01");
        assertEquals(0, request(ble).getInt("result"));
    }

    /** A command given at the camera itself (its buttons). */
    private void atCamera(String cgi, String type, String... namesAndValues) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // Reads names and values as pairs, so an odd count throws.
        for (int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
        cam.process(cgi, type, params);
    }

    @Test
    public void cameraAccessPointUpIsRejoinedWithAFreshTokenAndPlaysAgain() throws Exception {
        // The BLE session exists before open, so the page can ask the camera over BLE.
        connectBle();
        // no token accepted yet on this link: the rejoin runs the exchange
        tokenAccepted = false;
        open("Not Classified");
        // the camera's access point comes up: the page asks its name and password over BLE
        cam.pushEvent("2A");
        // The access point's name and password, read over BLE, are shown to the user.
        until(() -> host.texts().contains("AP:CAM01_AP\nPassword:12345678"));
        // the user joins it by hand, then confirms
        android.net.wifi.WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The shadow's connection info makes the app see the phone joined to that SSID.
        shadowOf(joined).setSSID("CAM01_AP");
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(joined);
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the camera's fresh token decrypted and accepted, gallery mode, the group list read again
        until(() -> app.isTokenAccepted() && count("15300 cgi_getVideoDescription null") == 1);
        // One decrypted token was sent. The total was asked twice, once in galleryOpens and once
        // on the rejoin.
        assertEquals(1, count("10000 cgi_cfset cf_decrypted_token"));
        assertEquals(2, count("10000 cgi_cfget cf_total_number"));
        page.playButton.performClick();
        playing(1);
        assertTrue(app.isWifiConnected());
    }

    @Test
    public void cameraStationModeIsRejoinedAndRetriedOnFailure() throws Exception {
        connectBle();
        open("Not Classified");
        // the first battery poll answered: the next (6 s on) stays clear of the failed link below
        until(() -> got.contains(16992));
        // a user at the camera turns its station mode on; it joins its favourite access point at an
        // address the phone cannot reach
        atCamera("cgi_cfset", "cf_regist_favorite_wifi_ap", "SSID", "HOME", "password", "secret12");
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.2");
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_station_on");
        // The failed station join offers a retry.
        until(() -> host.texts().contains("Enable WIFI connection fail! Try again?"));
        // the camera gets a reachable address; the retry turns station mode off and on again (8227)
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.1");
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // its address asked again over BLE, and a new Wi-Fi session to it that plays
        until(() -> count("ble cgi_exec e_wifi_enable") == 2 && count("ble cgi_wifi_info null") == 2
                && got.stream().filter(w -> w == 16896).count() == 2);
        // The new session must carry playback as before.
        page.playButton.performClick();
        playing(1);
    }
}
