/*
 * Drives CgiManager against a Camera started with sample data on loopback, and checks each request
 * by the result it delivers and by the files left on the camera's card. Every result the listener
 * reports is put in a queue per result code, and tests block on await(code). Results of different
 * codes can therefore arrive in any order, while those of one code keep theirs. setUp must see
 * result 1 with code 0, then result 12288, then four camera connections before a test runs.
 * tearDown sends requestCgiStatus and waits for result 2 unless the test already disconnected.
 * Downloads land in a per-test temporary folder and are compared byte for byte with the card file
 * at the same path.
 */
package app.cgi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import app.pool.Buffer2;
import camera.Camera;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each camera job through CgiManager, against the stand-in camera on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgiManagerTest {
    /**
     * Card paths use backslashes as the manager and camera exchange them; onCard turns them into
     * slashes to find the file under camera.card.
     */
    private static final String FOLDER = "DCIM\\100MEDIA\\";
    private static final String CLIP = FOLDER + "A0000010.MP4";
    private static final String PHOTO = FOLDER + "P0000001.JPG";
    private static final String DESCRIPTION = FOLDER + "A0000011.MP4_Category.txt";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Either the listener's thread or the test thread may create a code's queue first;
     * computeIfAbsent on a ConcurrentHashMap makes both end up on the same queue.
     */
    private final Map<Integer, BlockingQueue<CgiResponse>> results = new ConcurrentHashMap<>();
    private Camera camera;
    private CgiManager manager;
    private String dir;

    @Before
    public void setUp() throws Exception {
        camera = Camera.withSampleData();
        camera.start();
        manager = new CgiManager(RuntimeEnvironment.getApplication());
        // Results are only queued here, not asserted, so a failing check always surfaces on the
        // test thread through await.
        manager.setResultListener((what, response) -> queue(what).add(response));
        // A static setter, called before connect so the connection uses socket type 0.
        CgiManager.setSocketType(0);
        manager.connect("127.0.0.1", 3000);
        // The connection counts as made only if result 1 carries code 0; result 12288 follows it
        // and is only awaited.
        assertEquals(0, await(1).resultCode);
        await(12288);
        // connectsOnFourChannelsAndDisconnects reads the count of four without polling, so setUp
        // must already have waited for it.
        poll(() -> camera.connections() == 4);
        // Ends in a slash because the manager gets the folder and the file name separately, and
        // tests also build paths as dir + name, e.g. dir + "db.bin".
        dir = tmp.getRoot() + "/";
    }

    @After
    public void tearDown() throws Exception {
        // After a disconnect no second result 2 would come, and await would fail after its 10
        // seconds.
        if (!manager.disconnected) {
            manager.requestCgiStatus();
            await(2);
        }
        manager.destroy();
        camera.stop();
    }

    private BlockingQueue<CgiResponse> queue(int what) {
        return results.computeIfAbsent(what, w -> new LinkedBlockingQueue<>());
    }

    private CgiResponse await(int what) throws InterruptedException {
        // A null from poll means ten seconds passed with no result of that code, reported as a
        // failure that names the code.
        CgiResponse response = queue(what).poll(10, TimeUnit.SECONDS);
        assertNotNull("no result " + what, response);
        return response;
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about five seconds; the final assert checks once more, so
        // a condition that turns true during the last sleep still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private byte[] onCard(String path) throws Exception {
        return Files.readAllBytes(new File(camera.card, path.replace('\\', '/')).toPath());
    }

    private byte[] local(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void connectsOnFourChannelsAndDisconnects() throws Exception {
        assertEquals(4, camera.connections());
        manager.requestCgiStatus();
        assertEquals(0, await(2).resultCode);
        // disconnected is already set when result 2 is read, but the camera sees its sockets close
        // later, hence the poll below.
        assertTrue(manager.disconnected);
        poll(() -> camera.connections() == 0);
    }

    @Test
    public void setsASettingAndReadsItBack() throws Exception {
        manager.setSound("0");
        assertEquals("0", await(4).text1);
        manager.requestSound();
        assertEquals("0", await(3).text1);
        manager.requestRemainNumber();
        // The remaining count comes back under the same code 3 as the sound value, with the sample
        // data's two numbers in text1 and text2.
        CgiResponse remain = await(3);
        assertEquals("950", remain.text1);
        assertEquals("1000", remain.text2);
    }

    @Test
    public void readsState() throws Exception {
        manager.requestVersion();
        assertEquals("1.0.3", await(6).text1);
        manager.requestCameraStatus();
        assertEquals("off", await(6).bundle.getString("mute"));
    }

    @Test
    public void recordingChangesTheCameraStateAndIsNotified() throws Exception {
        manager.sendRec("1");
        assertEquals(0, await(9).resultCode);
        // Starting also makes the camera send 37133; waiting for it before asking the status makes
        // sure the state has changed.
        await(37133);
        manager.requestCameraStatus();
        assertEquals("recording", await(6).bundle.getString("camera_action"));
        manager.sendRec("2");
        assertEquals(0, await(9).resultCode);
        // Stopping yields 37171 naming the new clip, numbered 12 after the card's A0000011, and
        // its bytes must equal A0000011.MP4.
        String clip = await(37171).fileInfo.fileName;
        assertEquals(FOLDER + "A0000012.MP4", clip);
        assertArrayEquals(onCard(FOLDER + "A0000011.MP4"), onCard(clip));
    }

    @Test
    public void exchangesAppAndCameraInfo() throws Exception {
        manager.sendClientInfo("14", "2.1", "guid-1", null, null);
        DeviceInfo info = await(13).deviceInfo;
        assertEquals("CAM01", info.dscName);
        assertEquals("1.0.3", info.dscVersion);
    }

    @Test
    public void readsWifiInfoPingsAndReadsAllSettings() throws Exception {
        // Codes 21 and 22 have no own method here: sendCommand with an empty Bundle sends them,
        // and the result comes under the same code.
        manager.sendCommand(21, new Bundle(), null);
        CgiResponse wifi = await(21);
        assertEquals("CAM01_AP", wifi.text1);
        assertEquals("127.0.0.1", wifi.text2);
        manager.sendCommand(22, new Bundle(), null);
        assertEquals(0, await(22).resultCode);
        manager.sendCommandType20();
        assertEquals("2", await(20).bundle.getString("cf_liveview_enable"));
    }

    @Test
    public void streamsLiveViewFrames() throws Exception {
        Bundle pool = new Bundle();
        // Four buffers of 0x10000 = 65536 bytes each for the frames.
        pool.putInt("buffer_number", 4);
        pool.putInt("buffer_size", 0x10000);
        manager.sendCommand(7, pool, null);
        assertEquals(0, await(7).resultCode);
        FrameMessage frame = await(4097).frame;
        // The sample frames file is read relative to the working directory; the first frame's
        // length is the little-endian int at offset 5, and its payload starts at offset 9, so the
        // expected bytes are sample[9, 9 + length).
        ByteBuffer sample = ByteBuffer.wrap(Files.readAllBytes(new File("stubs/peers/camera/sample.frames").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("V", frame.frameType);
        assertEquals(sample.getInt(5), frame.buffer.length);
        assertArrayEquals(Arrays.copyOfRange(sample.array(), 9, 9 + frame.buffer.length),
                Arrays.copyOf(frame.buffer.getData(), frame.buffer.length));
        manager.sendCommand(8, new Bundle(), null);
        assertEquals(0, await(8).resultCode);
        // Stopping with code 8 returns result 8, and manager.gpsStatus reaches 0 afterwards.
        poll(() -> manager.gpsStatus == 0);
    }

    @Test
    public void playsAClipOnTheCamera() throws Exception {
        manager.startPlayVideo(CLIP, 0, 0);
        assertEquals(0, await(9).resultCode);
        // Each code has its own queue, so these awaits check that 37149, a 4099 frame, 36865 and
        // 37150 all arrive, not their order across codes.
        await(37149);
        assertEquals("V", await(4099).frame.frameType);
        await(36865);
        await(37150);
    }

    @Test
    public void downloadsFilesByteForByte() throws Exception {
        manager.requestOriginalFile(CLIP, dir, "clip");
        // Result 8198 reports the chunk size, 512 here, and each download ends with 8200.
        assertEquals(512, await(8198).chunkSize);
        await(8200);
        assertArrayEquals(onCard(CLIP), local("clip"));
        // The SM, TN and LRG variants take folder and name apart; the camera serves the card file
        // with that prefix added to the name.
        manager.requestSmFile(FOLDER, "A0000010.MP4", dir, "sm");
        await(8200);
        assertArrayEquals(onCard(FOLDER + "SM_A0000010.MP4"), local("sm"));
        manager.requestTnFile(FOLDER, "A0000010.MP4", dir, "tn");
        await(8200);
        assertArrayEquals(onCard(FOLDER + "TN_A0000010.MP4"), local("tn"));
        manager.requestLrgFile(FOLDER, "A0000010.MP4", dir, "lrg");
        await(8200);
        assertArrayEquals(onCard(FOLDER + "LRG_A0000010.MP4"), local("lrg"));
    }

    @Test
    public void showsTheQuickViewDeletesItAndCancels() throws Exception {
        manager.requestFileStorage(dir, "quick.jpg");
        // The first storage request has a file, the quick view photo, which arrives with 8200.
        assertFalse(await(8196).noFileToGet);
        await(8200);
        assertArrayEquals(onCard(PHOTO), local("quick.jpg"));
        manager.requestFileInfo(PHOTO);
        // After result 11 the photo is gone from the card.
        assertEquals(0, await(11).resultCode);
        assertFalse(new File(camera.card, "DCIM/100MEDIA/P0000001.JPG").exists());
        manager.requestFileStorage(dir, "none.jpg");
        // With nothing left to send, the request ends straight with 8200 and noFileToGet set.
        assertTrue(await(8200).noFileToGet);
        manager.cancelSendingObject();
        assertEquals(0, await(12).resultCode);
        // camera.requests keeps one line per request the camera received, so this checks the exact
        // cancel request sent.
        assertTrue(camera.requests.contains("10000 cgi_cancelSendingObject null"));
    }

    @Test
    public void downloadsAndParsesTheFileDatabase() throws Exception {
        manager.requestStorageUpdate(dir, "db.bin");
        // The database download starts with 8209 and ends with 8212; parsing then runs on the
        // local copy.
        assertEquals(0, await(8209).resultCode);
        await(8212);
        DatabaseHeader db = new DatabaseHeader();
        manager.parseDatabase(db, dir + "db.bin");
        assertEquals(2048, db.version);
        assertEquals(3, db.totalFile);
        // Entries keep card order: index 1 is A0000011.MP4 and index 2 is the sample's file with
        // fileType 1.
        FileInfo clip = (FileInfo) db.files.get(1);
        assertEquals(FOLDER + "A0000011.MP4", clip.fileName);
        assertEquals(onCard(clip.fileName).length, clip.size);
        assertEquals(2, clip.duration);
        assertEquals(160, clip.width);
        assertEquals(1, ((FileInfo) db.files.get(2)).fileType);
    }

    @Test
    public void parsesDatabaseLayoutA() throws Exception {
        // Layout A: a 40-byte header, one 72-byte entry and a 4-byte zero trailer; the 72 written
        // in the header equals the entry's length.
        ByteBuffer a = ByteBuffer.allocate(40 + 72 + 4).order(ByteOrder.LITTLE_ENDIAN);
        a.putShort((short) 1280).put(Arrays.copyOf("CAM".getBytes(), 16)).putShort((short) 1).putShort((short) 1)
                .putShort((short) 72).put(new byte[16]);
        // Entry bytes: 7 of small fields, a 32-byte name, the 9-byte date string, a 4-byte size, a
        // byte, the 10-byte time string, the byte 3, then four shorts: 7+32+9+4+1+10+1+8 = 72.
        a.putShort((short) 0).putShort((short) 1).putShort((short) 0).put((byte) 0)
                .put(Arrays.copyOf("DCIM\\A0000001.MP4".getBytes(), 32)).put("20190305\0".getBytes()).putInt(4096)
                .put((byte) 0).put("013005250\0".getBytes()).put((byte) 3).putShort((short) 60)
                .putShort((short) 1920).putShort((short) 1080).putShort((short) 0);
        // putInt(0) fills the last 4 bytes, and array() writes the whole 116-byte buffer.
        Files.write(new File(dir, "a.bin").toPath(), a.putInt(0).array());
        DatabaseHeader db = new DatabaseHeader();
        manager.parseDatabase(db, dir + "a.bin");
        FileInfo file = (FileInfo) db.files.get(0);
        assertEquals("DCIM\\A0000001.MP4", file.fileName);
        assertEquals(2019, file.year);
        assertEquals(5, file.day);
        // "013005250" read as hh mm ss mmm gives 1*3600000 + 30*60000 + 5*1000 + 250 = 5405250.
        assertEquals(5405250, file.time);
        assertEquals(4096, file.size);
        // These three flags are expected from the byte 3 written after the time string.
        assertTrue(file.fileProtected && file.is360File && !file.have360Stitch);
        assertEquals(1080, file.height);
    }

    @Test
    public void downloadsTextObjects() throws Exception {
        manager.requestFileDisplay(DESCRIPTION, dir, "desc.txt");
        // The description text ends with 8229, the metadata text with 8236.
        await(8229);
        assertArrayEquals(onCard(DESCRIPTION), local("desc.txt"));
        manager.requestFileTransfer(CLIP + "_Metadata.txt", dir, "meta.txt");
        await(8236);
        assertArrayEquals(onCard(CLIP + "_Metadata.txt"), local("meta.txt"));
        Bundle markers = new Bundle();
        markers.putString("storage_path", dir);
        markers.putString("storage_name", "marks.txt");
        // No method wraps 8213; the Bundle's storage_path and storage_name give the target, and
        // TIMEMARK.TXT comes from the card's root.
        manager.sendFileReceiveMessage(8213, markers);
        await(8200);
        assertArrayEquals(onCard("TIMEMARK.TXT"), local("marks.txt"));
    }

    @Test
    public void readsAPartialObjectIntoABuffer() throws Exception {
        Buffer2 buffer = new Buffer2(new byte[700]);
        // Offset 100 and length 700 read card bytes [100, 800), exactly filling the 700-byte
        // buffer.
        manager.requestFileChunk(CLIP, 100, 700, buffer);
        await(8233);
        assertArrayEquals(Arrays.copyOfRange(onCard(CLIP), 100, 800), buffer.getData());
    }

    @Test
    public void uploadsFirmwareAndDescriptionInChunks() throws Exception {
        byte[] firmware = new byte[300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        Files.write(new File(dir, "fw.bin").toPath(), firmware);
        // 300 bytes in 64-byte chunks is 4 full chunks and one of 44; 8218 reports offset 64 after
        // the first chunk and 8220 marks the end.
        manager.startFirmwareUpdate(dir, "fw.bin", 64);
        assertEquals(0, await(18).resultCode);
        assertEquals(64, await(8218).bundle.getInt("CurrentFilePartialOffset"));
        await(8220);
        assertArrayEquals(firmware, onCard("fw.bin"));
        Files.write(new File(dir, "cat.txt").toPath(), "{\"IncidentIds\":\"3\",\"FormId\":1}".getBytes());
        // The 30-byte JSON goes up in 16-byte chunks, 16 then 14, and is written over the
        // description on the card.
        manager.requestDescription(DESCRIPTION, dir, "cat.txt", 16);
        assertEquals(0, await(23).resultCode);
        await(8225);
        assertArrayEquals(local("cat.txt"), onCard(DESCRIPTION));
    }

    @Test
    public void pingsKeepTheFileAndDataChannelsAlive() throws Exception {
        manager.requestBatteryStatus();
        assertEquals("3", await(6).text1);
        // No test call sends these pings; the camera's log must show cgi_pingpong lines under both
        // 15300 and 60152 within the poll's five seconds.
        poll(() -> camera.requests.contains("15300 cgi_pingpong null")
                && camera.requests.contains("60152 cgi_pingpong null"));
    }

    @Test
    public void notifiesCameraEvents() throws Exception {
        manager.setModeSwitch("gallery", "off", "photo_single", "video_normal");
        assertEquals(0, await(4).resultCode);
        // The mode change is also notified as 37152, carrying the new values.
        CgiResponse mode = await(37152);
        assertEquals("gallery", mode.text1);
        assertEquals("off", mode.text2);
        assertEquals("video_normal", mode.bundle.getString("video_type"));
        // An event pushed by the camera reaches the manager as 37126.
        camera.pushEvent("6");
        await(37126);
    }
}
