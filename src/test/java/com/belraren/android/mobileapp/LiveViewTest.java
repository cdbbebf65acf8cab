/*
 * Robolectric tests that drive LiveViewActivity against a Camera started on the local address,
 * with the phone's decoders replaced by fakes that record what they are fed. Before each test,
 * joinCamera registers the fake decoders and an AudioTrack listener, zeroes the app's static
 * state, loads the sample frame file and starts the camera and an AppHost. Each test then opens
 * the screen through AppHost, runs the main looper until a condition holds, and compares the
 * decoder input with frames parsed from the sample file. Camera settings are read back by querying
 * the camera directly. Replies are injected straight into the screen's message callback, and
 * dialogs are answered by pressing their buttons.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ble.BleManager;
import app.remote.RemoteMessage;

import camera.Camera;

import com.belraren.android.mobileappBWC.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live view from the screen as the app opens it after the camera list: the phone joined to the
 * stand-in camera over Wi-Fi, the decoders of the phone (Robolectric's MediaCodec and AudioTrack)
 * keeping what they are fed.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /** the frames each decoder was fed, one an input buffer */
    private final List<String> video = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Wrapped as a synchronized list because the codec callbacks add to it while the test clears
     * it, counts it and copies it.
     */
    private final List<String> audio = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every PCM buffer written to any AudioTrack, concatenated in write order; the audio test
     * searches it for a sample frame.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The format the audio decoder was configured with, captured in onConfigured; the audio test
     * reads csd-0, sample-rate, channel-count and is-adts from it.
     */
    private MediaFormat audioFormat;
    /**
     * The format of the most recent buffer written to an AudioTrack.
     */
    private AudioFormat playedFormat;
    private Camera cam;
    /**
     * Little-endian, so getInt reads the record lengths in the file as they are stored.
     */
    private ByteBuffer frames;
    private AppHost host;
    private mobileapp app;
    private LiveViewActivity screen;

    @Before
    public void joinCamera() throws Exception {
        // 65536-byte input and output buffers; the video fake only records its input and writes
        // nothing to the output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> keep(in, video)));
        // The audio fake copies each input unchanged to its output, so the "decoded" PCM that
        // reaches AudioTrack is the AAC frame bytes themselves.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(65536, 65536, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(keep(in, audio));
            }

            // Keeps the configured format so the AAC parameters the screen chose can be asserted.
            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                audioFormat = format;
            }
        }));
        // Stores each played chunk and its format as it is written.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.write(data, 0, data.length);
            playedFormat = format;
        });
        // These are static fields that a new AppHost does not reset, so they are zeroed here to
        // keep state from leaking between tests.
        LiveViewActivity.recordState = 0;
        mobileapp.apMode = mobileapp.stationMode = mobileapp.connectionMode = 0;
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        // Read relative to the working directory, so the tests must be run from the project root.
        frames = ByteBuffer.wrap(Files.readAllBytes(Paths.get("stubs/peers/camera/sample.frames"))).order(ByteOrder.LITTLE_ENDIAN);
        cam = Camera.withSampleData();
        cam.start();
        host = new AppHost();
        app = (mobileapp) host.app;
    }

    @After
    public void stopCamera() throws Exception {
        cam.stop();
    }

    /**
     * Copies the remaining bytes, which advances the input position so the codec sees the buffer
     * as consumed. ISO-8859-1 maps each byte to exactly one char, so byte sequences compare as
     * strings without loss.
     */
    private static byte[] keep(ByteBuffer in, List<String> to) {
        byte[] b = new byte[in.remaining()];
        in.get(b);
        to.add(new String(b, StandardCharsets.ISO_8859_1));
        return b;
    }

    /** What the camera list leaves: the Wi-Fi session to the camera up, its name known. */
    private void open() throws Exception {
        // The same connect request the camera list sends, aimed at the local camera with a 20000
        // timeout; a result of 0 means the session is open.
        RemoteMessage connect = new RemoteMessage(16896);
        connect.putString("IP", "127.0.0.1");
        connect.putInt("timeout", 20000);
        assertEquals(0, request(connect).getInt("result"));
        // Set before the screen opens, so its header shows [CAM01].
        app.setDeviceName("CAM01");
        openScreen();
    }

    /** A request through the app's RemoteController, as the camera list sends it; its reply. */
    private RemoteMessage request(RemoteMessage msg) throws Exception {
        return host.request(msg);
    }

    private void openScreen() {
        screen = (LiveViewActivity) host.open(new Intent(app, LiveViewActivity.class));
    }

    /** One loop of the sample's frames of a type. */
    private List<String> sample(char type) {
        List<String> all = new ArrayList<String>();
        // Record layout: a type byte at off, a payload length int at off+5, and the payload from
        // off+9. For example, a 'V' record of length 100 at offset 0 has its payload at bytes
        // 9..108, and the next record starts at 109.
        for (int off = 0; off < frames.limit(); off += 9 + frames.getInt(off + 5)) {
            if (frames.get(off) == type) {
                all.add(new String(frames.array(), off + 9, frames.getInt(off + 5), StandardCharsets.ISO_8859_1));
            }
        }
        return all;
    }

    /** Whether a whole loop of the sample's frames of the type reached the decoder, in order. */
    private boolean fed(List<String> decoder, char type) {
        // The sample's frames, joined with "|", must appear as one consecutive run inside the
        // decoder's joined input. This means no gaps and no reordering, while frames before or
        // after the run, such as from a later loop, are allowed.
        return String.join("|", decoder.toArray(new String[0])).contains(String.join("|", sample(type)));
    }

    private String setting(String cgi, String key) {
        // Queries the camera directly rather than through the app, then keeps only the text of the
        // <key> element. If nothing matches, the XML is returned unchanged.
        String xml = cam.process(cgi, key, new HashMap<String, String>()).xml;
        return xml.replaceAll(".*<" + key + ">([^<]*)</" + key + ">.*", "$1");
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String dialogText() {
        // Returns empty when no dialog is showing, so contains checks simply fail instead of
        // throwing.
        return AppHost.dialog() == null ? "" : host.texts();
    }

    private void press(int button) {
        ((AlertDialog) AppHost.dialog()).getButton(button).performClick();
    }

    private int icon(int id) {
        Drawable drawable = ((ImageButton) screen.findViewById(id)).getDrawable();
        // The resource id the button's drawable was inflated from, or 0 when it has none, so it
        // can be compared with R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void streamsTheCameraToTheDecoders() throws Exception {
        open();
        // The header texts in screen order: back, device name, then a zeroed record timer.
        assertTrue(host.texts(), host.texts().startsWith("[Back] [CAM01] [Rec : 00:00:00]"));
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        assertEquals("remote", setting("cgi_cfget", "mode"));
        // Opening the screen first reads the live view setting and then switches the camera's
        // mode, before anything else is requested.
        assertTrue(cam.requests.toString(), cam.requests.toString().startsWith("[10000 cgi_cfget cf_liveview_enable, 10000 cgi_cfset cf2_mode_switch"));
        // Waits until a whole in-order loop of both frame types has gone through the decoders.
        assertTrue(host.runUntil(() -> fed(video, 'V') && fed(audio, 'A'), 5000));
        // AAC-LC, 44.1 kHz, stereo, ADTS; its output played as 16-bit PCM
        assertEquals(0x12, audioFormat.getByteBuffer("csd-0").get(0));
        assertEquals(0x10, audioFormat.getByteBuffer("csd-0").get(1));
        assertEquals(44100, audioFormat.getInteger("sample-rate"));
        assertEquals(2, audioFormat.getInteger("channel-count"));
        assertEquals(1, audioFormat.getInteger("is-adts"));
        // This holds only because the audio fake copies its input to its output, so the first AAC
        // frame appears in the played bytes.
        assertTrue(new String(played.toByteArray(), StandardCharsets.ISO_8859_1).contains(sample('A').get(0)));
        assertEquals(44100, playedFormat.getSampleRate());
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, playedFormat.getChannelMask());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, playedFormat.getEncoding());
    }

    /** The phone creates (true) or destroys the surface of the screen's SurfaceView. */
    private void surface(boolean created) {
        // Calls every callback registered on Robolectric's fake holder directly, as the system
        // would when the surface appears or goes.
        SurfaceView view = screen.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** Whether the sample's frames reach both decoders (again). */
    private boolean streaming() throws InterruptedException {
        // Both lists are cleared first, so only frames fed after this call are counted.
        video.clear();
        audio.clear();
        // Every frame received must be a whole sample frame. The lists are copied into a snapshot
        // before containsAll because the codecs may still be adding to them.
        return host.runUntil(() -> video.size() > 5 && audio.size() > 5, 5000)
                && sample('V').containsAll(new ArrayList<String>(video)) && sample('A').containsAll(new ArrayList<String>(audio));
    }

    @Test
    public void rotationAndComingBack() throws Exception {
        open();
        // Waits for the decoders first, so the rotation has decoders to tear down.
        assertTrue(host.runUntil(() -> screen.decodersReady, 5000));
        // landscape: full screen, the record button dimmed; the new surface gets new decoders
        Configuration land = new Configuration(screen.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.controller().configurationChange(land);
        // Rotation drops the decoders; new ones come only once the new surface exists.
        assertFalse(screen.decodersReady);
        assertEquals(0.6f, screen.findViewById(R.id.Recordingbtn).getAlpha(), 0.01);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The test creates the surface itself, since nothing else calls the holder callbacks.
        surface(true);
        assertTrue(streaming());
        // away (the surface goes, the decoders with it) and back, still landscape
        host.controller().pause().stop();
        surface(false);
        assertTrue(screen.videoDecoder == null && screen.audioDecoder == null && !screen.decodersReady);
        host.controller().restart().start().resume();
        surface(true);
        assertEquals(0.6f, screen.findViewById(R.id.Recordingbtn).getAlpha(), 0.01);
        assertTrue(streaming());
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        host.controller().configurationChange(port);
        assertEquals(1f, screen.findViewById(R.id.Recordingbtn).getAlpha(), 0.01);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void recordStartAndStop() throws Exception {
        open();
        assertTrue(host.runUntil(() -> screen.decodersReady, 5000));
        click(R.id.Recordingbtn);
        // The timer reaching two seconds shows it advances while the looper runs.
        assertTrue(host.runUntil(() -> text(R.id.recordingtimer).equals("Rec : 00:00:02"), 5000));
        assertEquals("recording", setting("cgi_state", "s2_camera_status.camera_action"));
        assertEquals(R.drawable.recording, icon(R.id.Recordingbtn));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.recordingtimer)).getCurrentTextColor());
        // no video list while recording
        click(R.id.videolist);
        // Lets the click's handler run; the screen still being on top shows no other screen was
        // opened.
        host.run(200);
        assertTrue(host.top() == screen);
        click(R.id.Recordingbtn);
        assertEquals(R.drawable.recording_click1, icon(R.id.Recordingbtn));
        // The test treats static recordState reaching 5 as the stop having finished, then checks
        // the camera and the card.
        assertTrue(host.runUntil(() -> LiveViewActivity.recordState == 5, 5000));
        assertEquals("standby", setting("cgi_state", "s2_camera_status.camera_action"));
        // The clip recorded during the test, as the sample card numbers it.
        assertTrue(new File(cam.card, "DCIM/100MEDIA/A0000012.MP4").isFile());
        assertEquals(R.drawable.stoprec, icon(R.id.Recordingbtn));
        assertEquals("Rec : 00:00:00", text(R.id.recordingtimer));
        assertFalse(app.isRecording());
        assertTrue(streaming());
    }

    /** A command given at the camera itself (its buttons), as the app would send it. */
    private void atCamera(String cgi, String type, String... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        // The i+1 bound drops a trailing name that has no value; for example, ("a","1","b") puts
        // only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        cam.process(cgi, type, params);
    }

    @Test
    public void statusIndicatorsAndBattery() throws Exception {
        // as the video list leaves the camera: live view off; pre-buffer and second stream off, sound only
        atCamera("cgi_cfset", "cf_liveview_enable", "value", "1");
        atCamera("cgi_cfset", "cf_category_enable", "value", "1");
        atCamera("cgi_cfset", "cf_nth_stream_enable", "value", "1");
        atCamera("cgi_cfset", "s2_camera_status.liveview", "value", "audio_only");
        app.setLiveviewMode(1);
        open();
        assertTrue(host.runUntil(() -> host.texts().contains("[Audio only] [Pre-buffer OFF]"), 5000));
        assertTrue(host.texts().contains("[Second stream : OFF] [Pre-buffer : OFF]"));
        assertTrue(screen.findViewById(R.id.blackimage).isShown());
        assertFalse(host.texts().contains("Muted"));
        // live view turned on, then remote mode
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        // Live view enable becomes "2" once the screen has turned it on; leaving the screen sets
        // it back to "1".
        assertEquals("2", setting("cgi_cfget", "cf_liveview_enable"));
        // An unsolicited camera event carrying status fields; the screen must update its mute
        // indicator from it.
        cam.pushEvent("4D", "camera_action", "standby", "liveview", "audio_only", "mute", "on");
        assertTrue(host.runUntil(() -> host.texts().contains("[Muted]"), 5000));
        assertTrue(host.runUntil(() -> icon(R.id.Battery_level) == R.drawable.battery_75, 5000));
    }

    @Test
    public void networkFailureLeavesForTheCameraList() throws Exception {
        // the camera list left no Wi-Fi session: every request is answered -22
        openScreen();
        // No connect request was sent, so the screen's first requests fail and it offers to go
        // back to scanning.
        assertTrue(host.runUntil(() -> dialogText().contains("Network failure and App will scan camera again."), 5000));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
    }

    @Test
    public void backToTheCameraList() throws Exception {
        open();
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        click(R.id.CameraListback1);
        assertTrue(dialogText().contains("Disconnect WIFI and back to camera list?"));
        // Negative keeps the screen and resets the back icon; the hardware Back key below must
        // raise the same question.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.drawable.back01, icon(R.id.CameraListback));
        assertTrue(host.top() == screen);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("Disconnect WIFI and back to camera list?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
        // Confirming turns the camera's live view off again on the way out.
        assertTrue(host.runUntil(() -> "1".equals(setting("cgi_cfget", "cf_liveview_enable")), 5000));
    }

    @Test
    public void logout() throws Exception {
        open();
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        click(R.id.logout);
        assertEquals(R.drawable.logout_click, icon(R.id.logout));
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        assertEquals("1", setting("cgi_cfget", "cf_liveview_enable"));
        // Logging out closes every link to the camera and clears both the Wi-Fi and login flags.
        assertTrue(host.runUntil(() -> cam.connections() == 0, 5000));
        assertFalse(app.isWifiConnected());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void videoList() throws Exception {
        open();
        click(R.id.videolist1);
        assertEquals(R.drawable.videos_click, icon(R.id.videolist));
        assertTrue(host.runUntil(() -> host.top() instanceof CategoryActivity, 5000));
    }

    /** Live view on, then the camera gone: "WIFI disconnected." shows. */
    private void dropTheLink() throws Exception {
        open();
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        // The camera is stopped and replaced by a fresh, unstarted instance, so the app's session
        // to the old one is gone while stopCamera still has a camera to call.
        cam.stop();
        cam = Camera.withSampleData();
        assertTrue(host.runUntil(() -> dialogText().contains("WIFI disconnected."), 5000));
    }

    @Test
    public void linkLost() throws Exception {
        dropTheLink();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
    }

    @Test
    public void twoFailureDialogsConfirmed() throws Exception {
        dropTheLink();
        AlertDialog first = (AlertDialog) AppHost.dialog();
        // the user looks away and back: a second dialog over the first; both confirmed
        host.controller().pause().resume();
        answer("Network failure and App will scan camera again.", DialogInterface.BUTTON_POSITIVE);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
    }

    /** A reply or event as the controller hands it to the screen. */
    private void deliver(int what, int result, String... namesAndValues) {
        // The message is built as the controller would build it and handed straight to the
        // screen's callback, bypassing the camera. A trailing name with no value is skipped.
        RemoteMessage msg = new RemoteMessage(what);
        msg.putInt("result", result);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            msg.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        screen.messageCallback.onMessage(msg);
    }

    private void answer(String message, int button) throws InterruptedException {
        // The current dialog text is the failure message, so a wrong dialog shows what was
        // actually on screen.
        assertTrue(dialogText(), host.runUntil(() -> dialogText().contains(message), 5000));
        press(button);
    }

    @Test
    public void recordRefusals() throws Exception {
        // recording started on the camera itself before the screen opened
        atCamera("cgi_exec", "e_rec", "value", "1");
        open();
        click(R.id.Recordingbtn);
        answer("It is already recording.", DialogInterface.BUTTON_POSITIVE);
        // Each injected reply code and result below must produce its own refusal dialog.
        deliver(16932, -18);
        answer("It is stopping recording.", DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.stoprec, icon(R.id.Recordingbtn));
        deliver(16932, -1);
        answer("Reject recording.Please re-connect BLE.", DialogInterface.BUTTON_POSITIVE);
        deliver(16933, -6);
        answer("It is not recording.", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void frameWithoutPayloadIsSkipped() throws Exception {
        open();
        assertTrue(streaming());
        // An empty message of the frame type; the screen must ignore it and keep feeding the
        // decoders.
        screen.messageCallback.onMessage(new RemoteMessage(18176));
        assertTrue(streaming());
    }

    @Test
    public void otherLocalCodes() throws Exception {
        open();
        assertTrue(host.runUntil(() -> app.isRemoteMode(), 5000));
        // Posted with no delay; afterwards the camera is back in gallery mode and remote mode is
        // off.
        screen.sendCodeDelayed(8233, 0);
        assertTrue(host.runUntil(() -> !app.isRemoteMode(), 5000));
        assertEquals("gallery", setting("cgi_cfget", "mode"));
        screen.recordButton.setEnabled(false);
        // This code must re-enable the record button and restore its stopped icon.
        screen.sendCodeDelayed(8252, 0);
        host.run(100);
        assertTrue(screen.recordButton.isEnabled());
        assertEquals(R.drawable.stoprec, icon(R.id.Recordingbtn));
    }

    @Test
    public void fromTheVideoList() throws Exception {
        open();
        click(R.id.videolist);
        assertTrue(host.runUntil(() -> host.top() instanceof CategoryActivity, 5000));
        host.top().findViewById(R.id.liveview1).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof LiveViewActivity, 5000));
        // Returning from the video list creates a new LiveViewActivity, so the screen field is
        // pointed at it.
        screen = (LiveViewActivity) host.top();
        assertTrue(host.runUntil(() -> app.isRemoteMode() && screen.decodersReady, 5000));
        assertTrue(streaming());
    }

    /** The phone joins the camera's access point (the user does it in the phone's settings). */
    private void joinCameraAp() {
        // Sets the Wi-Fi manager's connection info to the camera's access point SSID, so the app
        // sees the phone as joined.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("CAM01_AP");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
    }

    /** The Wi-Fi session made again, the token exchange run, live view back. */
    private void rejoined(int links) throws Exception {
        // Waits for four links more than were counted before the change, showing the session was
        // rebuilt.
        assertTrue(host.runUntil(() -> cam.connections() == links + 4, 15000));
        assertTrue(host.runUntil(() -> screen.tokenAccepted && app.isLoggedIn(), 10000));
        // The decrypted token must be sent exactly once during the rejoin.
        assertEquals(1, cam.requests("cgi_cfset cf_decrypted_token"));
        assertTrue(streaming());
    }

    @Test
    public void cameraAccessPointRejoinedWithTheToken() throws Exception {
        host.connectBle(cam);
        open();
        assertTrue(streaming());
        // a user at the camera turns its access point on
        int links = cam.connections();
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_on");
        assertTrue(host.runUntil(() -> dialogText().contains("Please connect to WIFI AP manually.\nAP:CAM01_AP\nPassword:12345678"), 10000));
        // not joined yet: asked again
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("Please re-connect to WIFI AP manually."));
        joinCameraAp();
        press(DialogInterface.BUTTON_POSITIVE);
        rejoined(links);
    }

    @Test
    public void cameraStationLinkRejoinedAndRetriedOverBle() throws Exception {
        host.connectBle(cam);
        open();
        assertTrue(streaming());
        // a user at the camera turns its station mode on; it joins its favourite access point at an
        // address the phone cannot reach
        atCamera("cgi_cfset", "cf_regist_favorite_wifi_ap", "SSID", "HOME", "password", "secret12");
        // An address the phone cannot reach, so the first station attempt fails.
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.2");
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_station_on");
        answer("Enable WIFI connection fail! Try again?", DialogInterface.BUTTON_POSITIVE);
        // the retry: station off, then on (8227), its address asked again; now a reachable one
        atCamera("cgi_cfset", "w_ip_address", "value", "127.0.0.1");
        int links = cam.connections();
        // The retry asks the camera's Wi-Fi details over BLE a second time and now gets the
        // reachable address.
        assertTrue(host.runUntil(() -> cam.requests("ble cgi_wifi_info null") == 2, 15000));
        assertEquals("wifi_station_on", setting("cgi_cfget", "e_wifi_enable"));
        rejoined(links);
        // station link failing: back to the camera list
        atCamera("cgi_cfset", "cf_remove_favorite_wifi_ap", "SSID", "HOME");
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_station_on");
        answer("Camera WIFI connection timeout.please check AP or password.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
    }

    /**
     * The camera's access point turned on at the camera and its details shown; then an 8216 (only
     * the retry of its own dialog starts the join, so posted here). The Wi-Fi links made so far.
     */
    private int accessPointSetupTimedOut() throws Exception {
        host.connectBle(cam);
        open();
        int links = cam.connections();
        atCamera("cgi_exec", "e_wifi_enable", "value", "wifi_on");
        assertTrue(host.runUntil(() -> dialogText().contains("AP:CAM01_AP"), 10000));
        // Posted directly, because only the retry of the screen's own dialog would start the join.
        screen.sendCodeDelayed(8216, 0);
        return links;
    }

    @Test
    public void accessPointJoinedOnRetry() throws Exception {
        int links = accessPointSetupTimedOut();
        // No declines this once; the code is posted again and the phone joins before Yes is
        // pressed.
        answer("Setup WIFI AP timeout! Try again?", DialogInterface.BUTTON_NEGATIVE);
        screen.sendCodeDelayed(8216, 0);
        joinCameraAp();
        // Yes: the phone joins the access point (40960 on the aid thread)
        answer("Setup WIFI AP timeout! Try again?", DialogInterface.BUTTON_POSITIVE);
        rejoined(links);
    }

    /** The phone out of reach of the camera's access point: its join never comes about. */
    @Implements(WifiManager.class)
    public static class ApOutOfReach extends ShadowWifiManager {
        /**
         * reconnect always reports failure, so the phone's join to the access point never succeeds
         * in the test that uses this shadow.
         */
        @Implementation
        protected boolean reconnect() {
            return false;
        }
    }

    @Test
    @Config(shadows = ApOutOfReach.class)
    public void accessPointSetupTimeoutRetried() throws Exception {
        accessPointSetupTimedOut();
        // Yes: the phone tries to join the access point for 20 s (40960 on the aid thread) and times out
        answer("Setup WIFI AP timeout! Try again?", DialogInterface.BUTTON_POSITIVE);
        // Yes again: the camera's access point turned off, then on again
        answer("Setup WIFI AP timeout! Try again?", DialogInterface.BUTTON_POSITIVE);
        // Waits for the count of e_wifi_enable commands sent over BLE to reach two.
        assertTrue(host.runUntil(() -> cam.requests("ble cgi_exec e_wifi_enable") == 2, 10000));
        assertTrue(host.runUntil(() -> "wifi_on".equals(setting("cgi_cfget", "e_wifi_enable")), 5000));
    }

    @Test
    public void stationModeRefusedWhileTheAccessPointIsOn() throws Exception {
        // the phone found the camera in station mode; a user at the camera turns its access point on
        mobileapp.stationMode = 1;
        accessPointSetupTimedOut();
        // the retry asks for station mode: refused (-21), so station off first, then on
        answer("Setup WIFI AP timeout! Try again?", DialogInterface.BUTTON_POSITIVE);
        // Waits for three e_wifi_enable commands over BLE, then for the camera to end in station
        // mode.
        assertTrue(host.runUntil(() -> cam.requests("ble cgi_exec e_wifi_enable") == 3, 10000));
        assertTrue(host.runUntil(() -> "wifi_station_on".equals(setting("cgi_cfget", "e_wifi_enable")), 5000));
    }

    @Test
    public void tokenRefusalsLeaveForTheCameraList() throws Exception {
        open();
        // The first refusal's dialog is left open; the second reply's dialog is the one answered.
        deliver(17237, -1);
        assertTrue(host.runUntil(() -> dialogText().contains("RSA failed.Please reset camera device."), 5000));
        deliver(17236, 0, "value", "fail");
        answer("You can't access the Device.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof CameraListActivity, 5000));
    }

    @Test
    public void accessPointDetailsMissing() throws Exception {
        open();
        // An empty SSID value must be reported as a missing SSID, and a failed password reply as
        // its own dialog.
        deliver(17669, 0, "value", "");
        answer("Get WLAN SSID is null.", DialogInterface.BUTTON_POSITIVE);
        deliver(17671, -1);
        answer("Get AP password failed.", DialogInterface.BUTTON_POSITIVE);
    }
}
