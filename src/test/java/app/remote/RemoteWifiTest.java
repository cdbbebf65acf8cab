/*
 * Runs RemoteController's camera requests end to end over loopback against a Camera started with
 * sample data. Each test first connects, then sends requests and awaits both the replies and the
 * separate notices, matched by id. Files on the phone side go to a fresh temporary directory, and
 * files on the camera side are read back from camera.card so their bytes can be compared. The
 * tests cover settings, actions, the database, file transfers, live and playback frames, and the
 * loss of the camera. A -22 result marks a request made when there is no session.
 */
package app.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cgi.DatabaseHeader;
import app.cgi.FileInfo;
import app.cgi.FrameMessage;
import app.pool.Buffer2;

import camera.Camera;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Wi-Fi CGI requests (0x42xx/0x43xx) and the notices, through RemoteController against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteWifiTest extends RemoteTestBase {
    /**
     * Camera-side paths use backslashes. onCard turns them into '/' to find the same file under
     * camera.card.
     */
    private static final String FOLDER = "DCIM\\100MEDIA\\";
    private static final String CLIP = FOLDER + "A0000011.MP4";
    /**
     * The field is set to null by a test that stops the camera itself, so that stopCamera skips
     * it.
     */
    private Camera camera;
    private String phone;

    @Before
    public void connect() throws Exception {
        camera = Camera.withSampleData();
        camera.start();
        // The directory is new for each test, so files written in one test cannot satisfy another
        // test's comparison.
        phone = Files.createTempDirectory("phone").toString() + "/";
        // Before the connect request, 16992 is refused with -22, which shows that no session is
        // left over.
        assertEquals(-22, request(16992).getInt("result"));
        RemoteMessage connect = new RemoteMessage(16896);
        connect.putString("IP", "127.0.0.1");
        connect.putInt("timeout", 20000);
        assertEquals(0, request(connect).getInt("result"));
        assertTrue(rc.isWifiConnected());
    }

    @After
    public void stopCamera() throws Exception {
        if (camera != null) camera.stop();
    }

    private byte[] onCard(String path) throws Exception {
        return Files.readAllBytes(new File(camera.card, path.replace('\\', '/')).toPath());
    }

    /**
     * Builds a transfer request: a camera-side folder and file name, plus a storage name placed in
     * this test's phone directory.
     */
    private RemoteMessage files(int what, String target, String name, String storage) {
        RemoteMessage msg = new RemoteMessage(what);
        msg.putString("TargetFilePath", target);
        msg.putString("TargetFileName", name);
        msg.putString("StorageFilePath", phone);
        msg.putString("StorageFileName", storage);
        return msg;
    }

    @Test
    public void requestsInfoSettingsActionsAndStateThenDisconnects() throws Exception {
        // The reply carries the camera's own name and version, not the values sent: CAM01 comes
        // back for 14.
        RemoteMessage info = new RemoteMessage(16898);
        info.putString("DscName", "14");
        info.putString("DscVersion", "2.0");
        info.putString("DscGuid", "guid");
        RemoteMessage camInfo = request(info);
        assertEquals("CAM01", camInfo.getString("DscName"));
        assertEquals("1.0.3", camInfo.getString("DscVersion"));

        // A round trip: 17175 reads "0", 17176 writes "1", and a second read returns "1".
        assertEquals("0", request(17175).getString("value"));
        RemoteMessage eis = new RemoteMessage(17176);
        eis.putString("value", "1");
        assertEquals(0, request(eis).getInt("result"));
        assertEquals("1", request(17175).getString("value"));
        assertEquals("standby", request(17247).getString("camera_action"));

        // The first 16932 succeeds and is followed by a 17934 notice. A second 16932 while that
        // state holds gets -6. 16933 ends it, and a 17967 notice reports the new clip
        // A0000012.MP4, one past the sample card's A0000011.MP4, before 17976 arrives.
        assertEquals(0, request(16932).getInt("result"));
        await(17934);
        assertEquals(-6, request(16932).getInt("result"));
        assertEquals(0, request(16933).getInt("result"));
        FileInfo recorded = (FileInfo) await(17967).getResult("ReceiveFileInfo").getValue();
        assertEquals(FOLDER + "A0000012.MP4", recorded.fileName);
        await(17976);
        assertEquals("3", request(16992).getString("value"));

        // A 0 reply alone is not enough: the 18179 notice follows, after which the controller
        // reports no connection and 17175 gets -22.
        assertEquals(0, request(16897).getInt("result"));
        await(18179);
        assertFalse(rc.isWifiConnected());
        assertEquals(-22, request(17175).getInt("result"));
    }

    @Test
    public void failedReconnectLeavesNoSession() throws Exception {
        // Nothing listens on 127.0.0.2. The short timeout keeps the failure quick, and the -22
        // afterwards shows that the session from connect() is gone too.
        RemoteMessage elsewhere = new RemoteMessage(16896);
        elsewhere.putString("IP", "127.0.0.2");
        elsewhere.putInt("timeout", 2000);
        assertTrue(request(elsewhere).getInt("result") != 0);
        assertEquals(-22, request(16992).getInt("result"));
    }

    @Test
    public void transfersTheDatabaseFilesDescriptionsAndParts() throws Exception {
        // The reply only confirms the request. The parsed header comes in a 16900 notice: 3 files,
        // with CLIP at index 1.
        RemoteMessage db = new RemoteMessage(16899);
        db.putString("DatabasePath", phone);
        db.putString("DatabaseName", "CameraDatabase.bin");
        assertEquals(0, request(db).getInt("result"));
        RemoteMessage parsed = await(16900);
        assertTrue(parsed.getBoolean("bHaveFile"));
        DatabaseHeader header = (DatabaseHeader) parsed.getResult("ReplyDatabase").getValue();
        assertEquals(3, header.totalFile);
        assertEquals(CLIP, ((FileInfo) header.files.get(1)).fileName);

        // Asking for A0000011.MP4 brings the card's TN_A0000011.MP4 into thumbnail.thm0, and the
        // 18185 notice marks the end of the transfer.
        assertEquals(0, request(files(17028, FOLDER, "A0000011.MP4", "thumbnail.thm0")).getInt("result"));
        await(18185);
        assertArrayEquals(onCard(FOLDER + "TN_A0000011.MP4"), Files.readAllBytes(new File(phone, "thumbnail.thm0").toPath()));

        // The JSON is 17 bytes, which ChunkSize 8 does not divide evenly. After 18183 the copy on
        // the card must still match byte for byte.
        Files.write(new File(phone, "cat.txt").toPath(), "{\"category\":\"C2\"}".getBytes("UTF-8"));
        RemoteMessage upload = new RemoteMessage(17036);
        upload.putString("TargetFileFullPath", CLIP + "_Category.txt");
        upload.putString("FilePath", phone);
        upload.putString("FileName", "cat.txt");
        upload.putInt("ChunkSize", 8);
        assertEquals(0, request(upload).getInt("result"));
        await(18183);
        assertEquals("{\"category\":\"C2\"}", new String(onCard(CLIP + "_Category.txt"), "UTF-8"));

        // After 18189, the 200-byte buffer must hold the card's bytes 100 to 299; copyOfRange
        // excludes 300.
        Buffer2 part = new Buffer2(new byte[200]);
        RemoteMessage partial = new RemoteMessage(17037);
        partial.putString("TargetFileFullPath", CLIP);
        partial.getData().putLong("Offset", 100);
        partial.putInt("Size", 200);
        partial.putResult("Buffer", new ResultHolder(part));
        assertEquals(0, request(partial).getInt("result"));
        await(18189);
        assertArrayEquals(Arrays.copyOfRange(onCard(CLIP), 100, 300), part.getData());

        // a transfer still running keeps the file channel busy
        Files.write(new File(camera.card, "DCIM/100MEDIA/TN_BIG.MP4").toPath(), new byte[1 << 20]);
        // The 1 MiB TN_BIG.MP4 is what a request for BIG.MP4 fetches, following the TN_ rule
        // above. While it runs, the next 17028 is refused with -23, and the final await lets it
        // finish before the camera stops.
        assertEquals(0, request(files(17028, FOLDER, "BIG.MP4", "big")).getInt("result"));
        assertEquals(-23, request(files(17028, FOLDER, "A0000011.MP4", "thumbnail.thm1")).getInt("result"));
        await(18185);
    }

    /**
     * Only the mode and the live-view switch vary; the photo and video types stay fixed.
     */
    private static RemoteMessage mode(String mode, String liveView) {
        RemoteMessage msg = new RemoteMessage(17156);
        msg.putString("Mode", mode);
        msg.putString("Liveview_Enable", liveView);
        msg.putString("photo_type", "photo_single");
        msg.putString("video_type", "video_normal");
        return msg;
    }

    @Test
    public void framesAndALostSocketReachTheCallback() throws Exception {
        // Remote mode with live view on produces a 17951 notice naming the mode, then an 18176
        // frame of type "V" with data.
        assertEquals(0, request(mode("remote", "on")).getInt("result"));
        assertEquals("remote", await(17951).getString("target_mode"));
        FrameMessage live = (FrameMessage) await(18176).getResult("LiveViewFrame").getValue();
        assertEquals("V", live.frameType);
        assertTrue(live.buffer.length > 0);
        assertEquals(0, request(mode("gallery", "off")).getInt("result"));

        // Playback replies 0, then sends an 18178 frame and finally a 17948 notice.
        RemoteMessage play = new RemoteMessage(16950);
        play.putString("filePath", CLIP);
        assertEquals(0, request(play).getInt("result"));
        FrameMessage clip = (FrameMessage) await(18178).getResult("PlayVideoFrame").getValue();
        assertTrue(clip.buffer.length > 0);
        await(17948);

        // The camera is stopped under an open session: the next request fails with a negative
        // result, 18179 reports the loss, and later requests get -22.
        camera.stop();
        assertTrue(request(16992).getInt("result") < 0);
        await(18179);
        assertEquals(-22, request(16992).getInt("result"));
        camera = null;
    }
}
