/*
 * Runs the camera live-view screen. It binds a shared remote controller and sends numbered request
 * codes through one main-thread switch, handleMessage, whose replies drive the token login,
 * live-view enable and remote-mode steps. It then decodes H.264 video onto a SurfaceView and AAC
 * audio into an AudioTrack. Frames pass through background HandlerThreads: handleFrameMessage
 * forwards each frame by type as code 8244 or 8245, the only codes that handleVideoMessage and
 * handleAudioMessage accept. Local codes posted with sendCodeDelayed queue on the main looper in
 * post order, so the controller binding (8193) posted by the portrait layout is handled before
 * later commands. Leaving sends live-view-off and disconnect codes, and the 16897 reply opens the
 * page stored in nextPage.
 */
package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cgi.FrameMessage;
import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import app.support.CustomDialog;
import app.support.ScreenStateReceiver;

import com.belraren.android.mobileappBWC.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

/**
 Function: LiveViewActivity
 Explain: This is Live view activity.
 1 set the sps and pps for the video decoder
 2 show the liveview and play its audio
 3 set the record button.
 4 jump to camera list, category or login page
 */

public class LiveViewActivity extends AppCompatActivity {
    /**
     * Static, so the value outlives this instance and is shared by all of them. updateRecordButton
     * maps 2 to 5 onto button images. Replies set 4 when a recording is saved and 5 after the
     * confirm step, a stopping error or code 8252.
     */
    static int recordState;
    private static boolean layoutFlag;
    /**
     * Static copies of the surface view's layout width and height, overwritten by
     * saveSurfaceLayout each time a layout is applied.
     */
    private static int savedWidth, savedHeight;
    mobileapp app;
    /**
     * Created and started by initVideoDecoder, fed by showVideoFrame and stopped, released and
     * nulled by releaseDecoders. handleFrameMessage drops video frames while it is null.
     */
    MediaCodec videoDecoder;
    TextView resultView;
    MediaFormat videoFormat;
    TextView cameraNameView;
    TextView videoListText;
    TextView logoutText;
    /**
     * Stopped, released and nulled by releaseDecoders, and flushed with the video decoder on the
     * category-confirm reply. handleFrameMessage drops audio frames while it is null.
     */
    MediaCodec audioDecoder;
    TextView recordingTimer;
    /**
     * Receives the PCM bytes that decodeAudioFrame takes from each decoded output buffer.
     */
    AudioTrack audioTrack;
    TextView audioOnlyView;
    MediaFormat audioFormat;
    TextView muteStatusView;
    TextView preBufferView;
    TextView liveviewInfo1;
    /**
     * Loaded from the application in the portrait layout and used to fill the camera name and info
     * text views.
     */
    CameraInfo cameraInfo;
    TextView liveviewInfo2;
    TextView liveviewInfo3;
    TextView liveviewInfo4;
    /**
     * Set to false only in the portrait layout and not read by this class's methods.
     */
    private boolean pendingLandscape;
    TextView liveviewInfo5;
    TextView liveviewInfo6;
    TextView liveviewInfo7;
    TextView liveviewInfo8;
    ImageButton videoListButton;
    ImageButton logoutButton;
    private boolean apModeActive;
    ImageButton backButton;
    ImageButton batteryButton;
    ImageButton recordButton;
    Button backTextButton;
    Button videoListTextButton;
    Button logoutTextButton;
    RelativeLayout topBar;
    ImageView blackImage;
    /**
     * Registered in onCreate. Each jump method unregisters it, and onDestroy unregisters it too,
     * ignoring the exception when a jump already did.
     */
    BroadcastReceiver screenReceiver;
    /**
     * One-shot 20 s timer created only on the first token request (8224) and cancelled when the
     * 17237 token reply arrives.
     */
    Timer tokenTimer;
    /**
     * Daemon timer that runs LiveViewCounterTask every 1000 ms while a recording is shown. It is
     * cancelled on the recording-done and confirm replies and in onDestroy.
     */
    Timer recordTimer;
    /**
     * Reset to 0 when the 16896 connect reply reports success.
     */
    int connectAttempts;
    FrameLayout frameLayout;
    ViewGroup.LayoutParams surfaceParams;
    /**
     * Context passed to most dialogs. Only the portrait layout sets it, so the portrait layout
     * must run before any dialog that uses it, and before the 18179 reply, which casts it to
     * Activity.
     */
    Context dialogContext;
    LinearLayout upBar;
    SurfaceHolder surfaceHolder;
    ProgressBar progressBar;
    /**
     * Cancelled on the category-confirm reply and in onDestroy when it is not null.
     */
    Timer recordStopTimer;
    /**
     * Handler on the "playframeServer" thread. That thread is quit in onDestroy.
     */
    Handler frameHandler = null;
    private HandlerThread frameThread = null;
    /**
     * Handler on the video thread that handleFrameMessage posts 8244 frames to. releaseDecoders
     * sets it to null, which makes the layout methods create a new thread.
     */
    private Handler videoHandler = null;
    /**
     * Audio counterpart of videoHandler: it receives 8245 frames and is nulled by releaseDecoders,
     * so a layout method recreates its thread.
     */
    private Handler audioHandler = null;
    private HandlerThread videoThread = null;
    private HandlerThread audioThread = null;
    /**
     * Battery-level result that makes the reply show a network-failure dialog instead of updating
     * the icon and scheduling the next poll.
     */
    private final int networkFailureCode = -22;
    /**
     * Set by the 18179 socket-disconnect reply and checked in onResume, which then shows the
     * rescan dialog.
     */
    private boolean wifiDisconnected = false;
    /**
     * True only after code 8237 asks for live view on. The 17240 reply then follows with a switch
     * to remote mode. Turning live view off, exitLiveView, leavePage and jumpToCameraList clear
     * it.
     */
    private boolean liveviewRequested = false;
    private SurfaceView surfaceView = null;
    int statusCodeA = 0;
    int statusCodeB = 0;
    int recordSeconds = 0;
    private int resultFlags = 0xff;
    /**
     * Last result reported by the camera. It is copied for every code with bit 0x4000 and read by
     * later cases. Example: the 16992 battery case relies on that copy and does not read "result"
     * itself.
     */
    int resultCode = -1;
    /**
     * Returned for start requests when the camera is already recording, and for stop requests when
     * it is not.
     */
    private final int errorCodeRecording = -6;
    private final int errorCodeStopping = -18;
    /**
     * Reply result that makes the 17444 handler turn Wi-Fi, or station mode, off before retrying.
     */
    private final int errorCodeNotAllowed = -21;
    private String batteryLevel = "";
    /**
     * Gates every change to progressBar visibility in this class. While it is false the progress
     * bar is never touched.
     */
    boolean showProgress = false;
    /**
     * The 16897 disconnect reply is acted on only while this is false.
     */
    boolean disconnecting = false;
    /**
     * Codec-specific data passed as "csd-0" together with ppsData when the 17951 reply starts a
     * 640x360 decoder.
     */
    byte[] spsData = new byte[]{0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x00, 0x28,
            (byte) 0xAC, (byte) 0xB4, 0x05, 0x01, 0x7F, (byte) 0xCB, 0x37,
            (byte) 0x01, 0x01, 0x01, 0x02};
    /**
     * Codec-specific data passed as "csd-1" with spsData to initVideoDecoder.
     */
    byte[] ppsData = new byte[]{0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xCE, 0x38, 0x28};
    int frameWidth = 0;
    int frameHeight = 0;
    private HandlerThread uiThread = null;
    private Handler uiHandler = null;
    String cameraIp = System.getProperty("camera.ip", "192.168.1.1");
    /**
     * Access-point name taken from the 17669 reply. It is used in the password request, the
     * manual-connection dialog, handleAidMessage's join and removeWifiNetwork.
     */
    String apSsid = null;
    /**
     * Counts token requests so that only the first 8224 starts the 20 s tokenTimer.
     */
    int tokenRequestCount = 0;
    /**
     * Password taken from the 17671 reply and shown in the manual-connection dialog.
     */
    String apPassword = null;
    /**
     * Set when turning Wi-Fi or station mode on is refused with -21. The 17444 reply for the
     * following "off" step then sends the matching "on" request again.
     */
    boolean wifiRetryNeeded = false;
    /**
     * Copied from the application in each layout. It becomes true on a "success" token reply, and
     * while it is true a successful connect does not ask for a token again.
     */
    boolean tokenAccepted = false;
    /**
     * True only after the video decoder has started. releaseDecoders does nothing while it is
     * false, and the 17951 reply creates decoders only while it is false.
     */
    boolean decodersReady = false;
    /**
     * Records which 17444 request was sent last, so that its reply is labelled and the right retry
     * follows. 1 means wifi off, 2 wifi on, 3 station off and 4 station on.
     */
    private int wifiAction = 0;
    public RemoteController remoteController = null;
    /**
     * Same value as errorCodeNotAllowed. Here it marks a set-mode reply refused while live view is
     * disabled.
     */
    private final int errorCodeLiveviewOff = -21;
    /**
     * Sent as "ap_selection" with every station-on request and set back to "2" on each 17444
     * reply.
     */
    String apSelection = "2";
    private final int pageLogin = 1;
    private final int pageCameraList = 2;
    private final int pageCategory = 6;
    /**
     * Page chosen by the last jump method. The 16897 reply opens the camera list or login page
     * from it, and the 18179 reply skips its dialog when it already names one of those pages.
     */
    int nextPage = 0;
    private Object lock = new Object();
    private final String logTag = "liveviewActivity";
    /**
     * Thread started by startAudioDecoderThread. The starting thread waits on its monitor for up
     * to 2 s.
     */
    private AudioDecoderThread audioDecoderThread = null;
    /**
     * Handler on the main looper that receives every local code posted through sendCodeDelayed,
     * sendUiCommand and postUiMessageDelayed.
     */
    private Handler messageHandler;
    /**
     * Registered with the application by bindRemoteController and removed again in jumpToLogin.
     */
    MessageCallback messageCallback;
    boolean returnToCameraList = false;
    int sampleRate;
    int channelCount;

    public LiveViewActivity() {
        // Both objects are built in the constructor, so codes can be posted as soon as onCreate
        // starts. Because messageHandler uses the main looper, view updates made while handling
        // codes run on the UI thread.
        messageHandler = new LiveViewMessageHandler(this, Looper.getMainLooper());
        messageCallback = new LiveViewMessageListener(this);
    }

    /**
     * Function: initAudioServer
     * Explain: This is initAudioServer to init the handler thread
     */
    private void initAudioServer() {
        // Every call starts a new thread. The layout methods call this only when audioHandler is
        // null, which is the state releaseDecoders leaves after quitting the old thread.
        audioThread = new HandlerThread("playAudioframeServer");
        audioThread.start();
        // Audio frames posted here are decoded on this thread, so a blocking dequeue in
        // decodeAudioFrame stalls only audio.
        audioHandler = new LiveViewHandlerTwo(this, audioThread.getLooper());
    }

    /**
     * Function: initVideoServer
     * Explain: This is initVideoServer to start the handler thread
     */

    private void initVideoServer() {
        // Like initAudioServer, this runs again only when releaseDecoders has nulled videoHandler.
        videoThread = new HandlerThread("playVideoframeServer");
        videoThread.start();
        // Video frames are decoded on this thread, so the up-to-100 ms waits in showVideoFrame do
        // not block the UI.
        videoHandler = new LiveViewHandlerOne(this, videoThread.getLooper());
    }

    /**
     * Function: bindBackListeners
     * Explain: This is bindBackListeners to add back action listener for back button
     */
    private void bindBackListeners() {
        // Touch and click go to separate listeners: the image button gets a touch listener and the
        // text button a click listener.
        backButton.setOnTouchListener(new LiveViewBackTouchListener(this));//back touch event
        backTextButton.setOnClickListener(new LiveViewDisconnectClickListener(this));//back click event
    }

    /**
     * Function: initFrameServer
     * Explain: This is initFrameServer to start the handler thread
     */
    private void initFrameServer() {
        // Unlike the video and audio threads, this one is not quit by releaseDecoders, only by
        // onDestroy.
        frameThread = new HandlerThread("playframeServer");
        frameThread.start();
        frameHandler = new LiveViewHandler(this, frameThread.getLooper());
    }

    /**
     * Function: initUiServer
     * Explain: This is initUiServer to start the thread that joins the phone to the camera AP (40960)
     */
    private void initUiServer() {
        uiThread = new HandlerThread("AidServer");
        uiThread.start();
        // Reached only through sendUiCodeDelayed, postUiCommandDelayed and postHandlerMessage.
        // sendCodeDelayed goes to messageHandler instead, despite the similar names.
        uiHandler = new Handler(uiThread.getLooper(), this::handleAidMessage);
    }

    /**
     * Function: handleAidMessage
     * Explain: 40960 joins the camera AP (apSsid, apPassword), waiting up to 20 s; 24576 follows when joined, 8216 when not.
     */
    final boolean handleAidMessage(Message msg) {
        // Runs on the background thread, so the blocking join does not freeze the UI. The
        // resulting code is posted to messageHandler with no delay and handled on the main thread.
        if (msg.what == 40960) {
            sendCodeDelayed(app.connectWifiAp(this, apSsid, apPassword) ? 24576 : 8216, 0L);
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is
        // never called, whatever its code.
        return true;
    }

    /**
     * Function: exitLiveView
     * Explain: This is exitLiveView to disconnect wifi and exit liveview
     */
    final void exitLiveView() {
        // Clears the request flag first, so a late 17240 reply does not switch the camera to
        // remote mode again.
        liveviewRequested = false;
        if (!app.isWifiConnected()) {
            // With Wi-Fi already down, decoders are released and the off and disconnect codes are
            // queued. The 100 ms delay keeps live-view-off ahead of the disconnect.
            releaseDecoders();
            sendCodeDelayed(8238, 0);//set liveview off
            sendCodeDelayed(8204, 100);//disconnect wifi
        } else {
            AppLog.writeLog(resultView, "Result :liveview jump to camera list page ");
            // With Wi-Fi still connected, jumpToCameraList is called at once. It sends
            // live-view-off itself before leaving.
            jumpToCameraList();
        }
    }

    /**
     * Function: leavePage
     * Explain: This is leavePage to set liveview off and disconnect wifi; the 16897 reply goes to nextPage
     */
    final void leavePage() {
        // Callers must set nextPage before the disconnect reply arrives, or the 16897 handler
        // opens no page.
        liveviewRequested = false;
        sendCodeDelayed(8238, 0);//set liveview off
        sendCodeDelayed(8204, 100);//disconnect wifi
    }

    /**
     * Function: startAudioDecoderThread
     * Explain: This is startAudioDecoderThread to start audio decoder thread
     */
    final void startAudioDecoderThread() {
        // Synchronizing on the thread object before start lets wait release the monitor, so the
        // new thread can take it and call notify. If no notify comes within 2000 ms, the caller
        // continues anyway.
        audioDecoderThread = new AudioDecoderThread(this);
        synchronized (audioDecoderThread) {
            audioDecoderThread.start();
            try {
                AppLog.log("Wait for th_initAudioDecoder 1!");
                // Runs on whichever thread calls this method. From the 17951 reply that is the
                // main thread, which can block for up to 2 s here.
                audioDecoderThread.wait(2000);
                AppLog.log("Wait for  th_initAudioDecoder 2!");
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Function: updateRecordButton
     * Explain: This is showing the button status
     */
    private void updateRecordButton() {
        // The button is enabled before any other check, so every exit path leaves it clickable.
        recordButton.setEnabled(true);
        if (app.isRecording()) {
            recordButton.setImageResource(R.drawable.recording);//recording
            recordingTimer.setTextColor(Color.parseColor("#FF0000"));//red color
        } else {
            // Runs only while the application reports no recording. Values 0, 1 and any unknown
            // value leave the current image as it is.
            switch (recordState) {
                case 0:
                case 1:
                default:
                    return;
                case 2:
                    recordButton.setImageResource(R.drawable.recording_click1);
                    return;
                case 3:
                    recordButton.setImageResource(R.drawable.stoprec_click1);
                    return;
                case 4:
                    recordButton.setImageResource(R.drawable.recording_save);
                    return;
                case 5:
                    recordButton.setImageResource(R.drawable.stoprec);
            }
        }
    }

    /**
     * Function: initVideoDecoder
     * Explain: This is initVideoDecoder to init video decoder
     */
    final void initVideoDecoder(int width, int height, ByteBuffer spsBuffer, ByteBuffer ppsBuffer) {
        // The surface must exist before this call, because the decoder renders straight to
        // surfaceHolder's surface. The 17951 reply checks surfaceHolder before calling.
        logDebug("liveview initVideoDecoder", 4);
        try {
            videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            videoFormat.setByteBuffer("csd-0", spsBuffer);
            videoFormat.setByteBuffer("csd-1", ppsBuffer);
            String mime = videoFormat.getString("mime");
            // The MIME type was just set to "video/avc", so this branch always runs. If no decoder
            // can be created, the IOException skips the start and decodersReady stays false.
            if (mime.startsWith("video/")) {
                videoDecoder = MediaCodec.createDecoderByType(mime);
                videoDecoder.configure(videoFormat, surfaceHolder.getSurface(), null, 0);
            }

            if (videoDecoder == null) {
                Log.e("DecodeActivity", "Can't find video info!");
                return;
            }
            videoDecoder.start();
            // Set only after start succeeds. releaseDecoders and the 17951 guard depend on it to
            // avoid releasing twice or starting twice.
            decodersReady = true;
        } catch (IOException e) {
            // Only IOException is caught here. Other codec exceptions from configure or start
            // reach the caller.
            AppLog.log("Result : initVideoDecoder " + e.toString());
        }
    }

    /**
     * Function: formatTime
     * Explain: This is formatTime to convert integer seconds to (hh:mm:ss) format
     */
    private String formatTime(int seconds) {
        // Splits the seconds into hours, minutes and seconds, each printed with two digits.
        // Example: 3725 gives second 5 and minute 62, so 62 % 60 = 2 and hour 1, which makes
        // "01:02:05". Hours do not wrap, so 360000 gives "100:00:00".
        int second = seconds % 60;
        int minute = seconds / 60;
        String hms = String.format("%02d", second);
        second = minute % 60;
        hms = String.format("%02d", second) + ":" + hms;
        int hour = minute / 60;
        hms = String.format("%02d", hour) + ":" + hms;
        return hms;
    }

    /**
     * Function: createAacFormat
     * Explain: This is createAacFormat to Create AAC mediaFormat
     */
    final MediaFormat createAacFormat(int profile, int samplingRateIndex, int channelCount) {
        // The second argument is used as the sample rate in hertz, not as an index. The index is
        // looked up below from the preset table.
        MediaFormat audioformat = new MediaFormat();
        audioformat.setString("mime", "audio/mp4a-latm");
        audioformat.setInteger("sample-rate", samplingRateIndex);
        audioformat.setInteger("channel-count", channelCount);
        int[] sampleRatePreset = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
        int samplingFreq = -1;

        // Searches the 12 standard AAC sampling frequencies for the rate. A rate not in the table
        // returns null, and callers must handle that.
        for (int buffer = 0; buffer < sampleRatePreset.length; ++buffer) {
            if (sampleRatePreset[buffer] == samplingRateIndex) {
                logDebug("samplingFreq " + sampleRatePreset[buffer] + "i: " + buffer, 4);
                samplingFreq = buffer;
            }
        }

        if (samplingFreq == -1) {
            return null;
        } else {
            // Builds the two-byte AudioSpecificConfig: a 5-bit object type, a 4-bit frequency
            // index and a 4-bit channel count, packed from the high bits down.
            ByteBuffer csd = ByteBuffer.allocate(2);
            // First byte holds the profile in its top 5 bits and the top 3 bits of the index.
            // Example: profile 2 and 44100 Hz (index 4) give 2<<3 | 4>>1 = 16 | 2 = 18.
            csd.put((byte) (profile << 3 | samplingFreq >> 1));
            csd.position(1);
            // Second byte holds the low bit of the index in bit 7 and the channels in bits 6 to 3.
            // Example: index 4 and 2 channels give (4<<7 & 128) | 2<<3 = 0 | 16 = 16.
            csd.put((byte) ((byte) (samplingFreq << 7 & 128) | channelCount << 3));
            // After two puts the position is 2. flip sets the limit to 2 and the position to 0, so
            // the codec reads both bytes.
            csd.flip();
            audioformat.setByteBuffer("csd-0", csd);

            // array() works because ByteBuffer.allocate gives a heap buffer with a backing array.
            for (int i = 0; i < csd.capacity(); ++i) {
                logDebug("playaudio: csd:" + csd.array()[i], 4);
            }
            return audioformat;
        }
    }

    /**
     * Function: bindRemoteController
     * Explain:This is bindRemoteController to initialize remoteController and set messageCallback
     */

    private void bindRemoteController() {
        // Runs only through code 8193, which the portrait layout posts with no delay. Every
        // sendCommand needs remoteController set, so codes that send commands must be queued after
        // 8193.
        remoteController = app.getRemoteController();
        // Registering the callback lets camera replies and frames reach this activity's listener.
        app.setMessageCallback(messageCallback);
    }

    /**
     * Function: handleAudioMessage
     * Explain: This is handleAudioMessage to decode the audio from the frameMsg.
     */
    final void handleAudioMessage(Message frameMsg) {
        RemoteMessage received = new RemoteMessage(frameMsg);
        // Only code 8245, which handleFrameMessage posts for "A" frames, is handled. Any other
        // code is ignored.
        if (frameMsg.what == 8245) {
            FrameMessage msg = (FrameMessage) received.getResult("LiveViewFrame").getValue();
            if (audioDecoder != null) {
                // The whole byte array of the frame is passed as the length, so each queued input
                // holds exactly one received frame.
                decodeAudioFrame(msg.buffer.getData().length, msg.buffer.getData());
            } else {
                AppLog.log("liveview : AudioDecoder=null");
            }
        }

    }

    /**
     * Function: decodeAudioFrame
     * Explain: This is decodeAudioFrame to decode audio frame
     */
    private void decodeAudioFrame(int length, byte[] frameData) {
        // Pushes one encoded frame in and makes one non-blocking attempt to take decoded audio
        // out. If the decoder runs behind, output lags by one or more frames rather than piling up
        // in this call.
        try {
            audioDecoder.getInputBuffers();
            ByteBuffer[] decbuf = audioDecoder.getOutputBuffers();
            MediaCodec.BufferInfo decinfo = new MediaCodec.BufferInfo();
            // A timeout of -1 waits with no limit for a free input buffer, so a stalled decoder
            // blocks this audio thread.
            int inputBufIndex = audioDecoder.dequeueInputBuffer(-1L);
            if (inputBufIndex >= 0) {
                ByteBuffer buffer = audioDecoder.getInputBuffer(inputBufIndex);
                if (buffer != null) {
                    buffer.clear();
                    // A frame longer than the buffer's capacity throws, the catch below swallows
                    // it and the frame is lost.
                    buffer.put(frameData, 0, length);
                    audioDecoder.queueInputBuffer(inputBufIndex, 0, length, 0L, 0);
                }
            }

            // A timeout of 0 returns at once. INFO_TRY_AGAIN_LATER (-1) falls through with nothing
            // written.
            int res = audioDecoder.dequeueOutputBuffer(decinfo, 0L);
            if (res >= 0) {
                ByteBuffer outputBuffer = decbuf[res];
                if (outputBuffer != null) {
                    byte[] outData = new byte[decinfo.size];
                    // The byte count comes from decinfo.size, and the bytes are copied before the
                    // buffer is handed back to the codec.
                    outputBuffer.get(outData);
                    outputBuffer.clear();
                    if (outData.length > 0) {
                        audioTrack.write(outData, 0, outData.length);
                    }

                    if (audioDecoder != null) {
                        audioDecoder.releaseOutputBuffer(res, true);
                    }
                }
            } else if (res == -3) {
                audioDecoder.getOutputBuffers();
            } else if (res == -2) {
                audioDecoder.getOutputFormat();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Function: bindRecordButtons
     * Explain: This is to set the record button event.
     */
    private void bindRecordButtons() {
        // The touch listener and the click listener on the record button are separate objects.
        recordButton.setOnTouchListener(new LiveViewNoopTouchListener(this));//recording touch event
        recordButton.setOnClickListener(new LiveViewRecordClickListener(this));//recording click event
    }

    /**
     * Function: releaseDecoders
     * Explain: This is just to dispose the decoder.
     */
    final void releaseDecoders() {
        // Does nothing unless the video decoder was started. Each member is nulled after release,
        // so a second call in the same cycle finds nothing left to free.
        if (decodersReady) {
            try {
                if (videoDecoder != null) {
                    AppLog.log("Result : VideoDecoder be released.");
                    // Stopping before release follows the MediaCodec lifecycle. Nulling the field
                    // afterwards makes handleFrameMessage drop further video frames.
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;
                }

                if (audioDecoder != null) {
                    AppLog.log("Result : AudioDecoder be released.");
                    audioDecoder.stop();
                    audioDecoder.release();
                    AppLog.log("Result : mPlayerAudio be released5.");
                    audioDecoder = null;
                }

                // The AudioTrack is freed after its decoder, so no decoded audio is written after
                // release.
                if (audioTrack != null) {
                    AppLog.log("Result : mPlayerAudio be released.");
                    audioTrack.stop();
                    audioTrack.release();
                    AppLog.log("Result : mPlayerAudio be released2.");
                    audioTrack = null;
                }

                if (audioHandler != null) {
                    AppLog.log("Result : mPlayerAudio be released3.");
                    if (audioThread != null) {
                        // quit ends the looper without delivering messages still queued, so frames
                        // waiting for decoding are dropped.
                        audioThread.quit();
                    }

                    // Nulling the handler makes the next layout method start a fresh audio thread.
                    audioHandler = null;
                }

                if (videoHandler != null) {

                    if (videoThread != null) {
                        videoThread.quit();
                    }
                    videoHandler = null;
                }
                decodersReady = false;
            } catch (Exception e) {
                AppLog.log("Result : ReleaseDecoder " + e.toString());
                // Any failure during release shows a dialog with the exception text, and
                // decodersReady is cleared below anyway.
                CustomDialog customDialog = new CustomDialog(this, "Warning", "Exception : " + e, false, 120);
                customDialog.setPrimaryButton("Confirm", null);
                customDialog.show();
            }

            decodersReady = false;
        }

    }

    /**
     * Function: initState
     * Explain: This is initialize variables for this page.
     */
    private void initState() {
        // Called from onCreate after the portrait layout, because it uses recordButton and
        // recordingTimer bound there.
        recordSeconds = 0;
        app.setWifiConnected(true);//connect wifi
        // Starts the battery polling loop after 1 s. The 16992 reply then keeps it going every 6
        // s.
        sendCodeDelayed(32768, 1000);//get battery level code
        // Queued behind the 8193 binding that the portrait layout posted, so remoteController is
        // set when the status request is sent.
        sendCodeDelayed(8236, 0);//get liveview status
        // If a recording is already running when the page opens, the red display and the
        // one-second counter are restored.
        if (app.isRecording()) {
            recordButton.setImageResource(R.drawable.recording);//home recording btn
            recordingTimer.setTextColor(Color.parseColor("#FF0000"));//red color
            // A daemon timer does not keep the process alive, and onDestroy cancels it.
            recordTimer = new Timer(true);
            recordTimer.schedule(new LiveViewCounterTask(this), 0, 1000);
        }
    }

    /**
     * Function: showWifiInstructions
     * Explain:This is showWifiInstructions to show message about wifi instruction
     */

    final void showWifiInstructions(boolean reconnection) {
        // Builds the manual-connection text from apSsid and apPassword. The reconnect flag only
        // changes the first sentence.
        String wifiSettingssid = "Please connect to WIFI AP manually.\nAP:";
        if (reconnection) {
            wifiSettingssid = "Please re-connect to WIFI AP manually.\nAP:";
        }
        wifiSettingssid += apSsid + "\nPassword:" + apPassword;
        AppLog.log("Result : WIFI AP:" + apSsid);
        if (!isFinishing()) {
            // Confirm runs LiveViewPlayCallback and Cancel runs LiveViewRetryCallback2. Both
            // receive this activity.
            LiveViewPlayCallback resume = new LiveViewPlayCallback(this);
            LiveViewRetryCallback2 cancel = new LiveViewRetryCallback2(this);
            CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", wifiSettingssid, false, 120);
            customDialog.setPrimaryButton("Confirm", resume);
            customDialog.setSecondaryButton("Cancel", cancel);
            customDialog.show();
        }
    }

    /**
     * Function: showVideoFrame
     * Explain: This is showVideoFrame to get the video data from bwc and show it.
     */
    private void showVideoFrame(int length, byte[] frameData) {
        // Unlike audio, both the input and the output dequeue use a 100 ms limit, so one call can
        // block this video thread for about 200 ms.
        try {
            ByteBuffer[] buffers = videoDecoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long startTime = System.currentTimeMillis();
            // If no input buffer frees up within 100 ms, the frame is dropped without a log.
            int inputBufferIndex = videoDecoder.dequeueInputBuffer(100000L);
            if (inputBufferIndex >= 0) {
                ByteBuffer result = videoDecoder.getInputBuffer(inputBufferIndex);
                if (result != null) {
                    // getInputBuffer returns a cleared buffer, so the data starts at position 0.
                    // Every frame is queued with presentation time 0.
                    result.put(frameData, 0, length);
                    videoDecoder.queueInputBuffer(inputBufferIndex, 0, length, 0L, 0);
                }
            }

            int outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 100000L);
            // -3 is INFO_OUTPUT_BUFFERS_CHANGED, -2 INFO_OUTPUT_FORMAT_CHANGED and -1
            // INFO_TRY_AGAIN_LATER. Only a real index reaches the render path.
            if (outputBufferIndex == -3) {
                videoDecoder.getOutputBuffers();
            } else if (outputBufferIndex != -2 && outputBufferIndex != -1) {
                ByteBuffer outputBuffer = buffers[outputBufferIndex];

                // wait until the presentation time of the frame
                while (bufferInfo.presentationTimeUs / 1000L > System.currentTimeMillis() - startTime) {
                    SystemClock.sleep(10L);
                }

                if (videoDecoder != null) {
                    // Releasing with true renders the frame to the surface given in
                    // initVideoDecoder.
                    videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so one bad frame does not stop later frames.
            AppLog.log("ShowVideo(Exception):" + e.toString());
        }

    }

    /**
     * Function: bindVideoListButtons
     * Explain: This is bindVideoListButtons to add action listener for video buttons
     */

    private void bindVideoListButtons() {
        // The image button gets one click listener and one touch listener. The text button beside
        // it gets a separate click listener.
        videoListButton.setOnClickListener(new LiveViewStartListener(this));//video list click event
        videoListButton.setOnTouchListener(new LiveViewVideosTouchListener(this));//video list touch event
        videoListTextButton.setOnClickListener(new LiveViewStopClickListener(this));//video list text click event

    }

    /**
     * Function: jumpToCameraList
     * Explain: This is intent to cameraListActivity
     */
    public void jumpToCameraList() {
        // Left already (a second leave dialog confirmed): the receiver is unregistered only once.
        if (isFinishing()) {
            return;
        }
        // The flags and nextPage are set before unregistering and finishing, so a disconnect reply
        // arriving later sees pageCameraList.
        liveviewRequested = false;
        app.setLoggedIn(false);
        tokenAccepted = false;
        // Queued on the main looper, so it is handled after this method returns, while the
        // activity is already finishing.
        sendCodeDelayed(8238, 0);//set liveview off
        nextPage = pageCameraList;
        unregisterReceiver(screenReceiver);
        Intent intent = new Intent(this, CameraListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
    }

    /**
     * Function: jumpToCategory
     * Explain: This is intent to CategoryActivity
     */
    public void jumpToCategory() {
        // Sets pageCategory, which the 16897 reply does not act on, so a disconnect reply opens no
        // other page. Unlike jumpToCameraList there is no isFinishing guard here.
        nextPage = pageCategory;
        unregisterReceiver(screenReceiver);
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
    }

    /**
     * Function: jumpToLogin
     * Explain: This is intent to Login.
     */
    public void jumpToLogin() {
        // The callback is cleared before the Wi-Fi code is queued, so camera replies stop reaching
        // this activity's listener.
        app.setLoggedIn(false);
        tokenAccepted = false;
        app.setMessageCallback(null);
        app.clearSession();
        // When apMode is 1 the Wi-Fi-off code 8207 is queued, otherwise the station-off code 8226.
        sendCodeDelayed(mobileapp.apMode == 1 ? 8207 : 8226, 0);//wifi off or wifi station off
        nextPage = pageLogin;
        unregisterReceiver(screenReceiver);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
    }

    /**
     * Function: sendUiCodeDelayed
     * Explain: send ui command delayed
     */

    public void sendUiCodeDelayed(int code, long delayMillis) {
        // Posts to uiHandler, where only code 40960 is acted on. Codes meant for handleMessage
        // must use sendCodeDelayed instead.
        postUiCommandDelayed(new RemoteMessage(code), delayMillis);
    }

    /**
     * Function: postUiCommandDelayed
     * Explain: post ui command delayed
     */

    public void postUiCommandDelayed(RemoteMessage msg, long delayMillis) {
        // Converts the RemoteMessage to a Message for the background uiHandler.
        postHandlerMessage(msg.toMessage(), delayMillis);
    }

    /**
     * Function: postHandlerMessage
     * Explain: post handler message delayed
     */

    public void postHandlerMessage(Message msg, long delayMillis) {
        // Uses uiHandler, which initUiServer must have created before any call.
        uiHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Function: sendCommand
     * Explain: send command
     */

    public void sendCommand(RemoteMessage msg) {
        // Sends at once through the remote controller, which must already be bound through 8193.
        sendCommandDelayed(msg, 0);
    }

    /**
     * Function: sendCommandDelayed
     * Explain: send command delayed
     */

    public void sendCommandDelayed(RemoteMessage msg, long delayMillis) {
        // Delays here are kept by the controller, not by this activity's loopers.
        remoteController.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Function: sendCodeDelayed
     * Explain: send code delayed
     */

    public void sendCodeDelayed(int code, long delayMillis) {
        // The usual way to queue a local code. It reaches messageHandler on the main thread, with
        // the same delay as given.
        sendUiCommandDelayed(new RemoteMessage(code), delayMillis);
    }

    /**
     * Function: sendUiCommand
     * Explain: send ui command
     */

    public void sendUiCommand(RemoteMessage msg) {
        // A zero delay still goes through the looper, so the code runs after the current message
        // has finished.
        sendUiCommandDelayed(msg, 0);
    }

    /**
     * Function: sendUiCommandDelayed
     * Explain: send ui command delayed
     */

    public void sendUiCommandDelayed(RemoteMessage msg, long delayMillis) {
        // Converts the RemoteMessage before posting it to the main-thread handler.
        postUiMessageDelayed(msg.toMessage(), delayMillis);
    }

    /**
     * Function: postUiMessageDelayed
     * Explain: post ui message delayed
     */

    public void postUiMessageDelayed(Message msg, long delayMillis) {
        // Messages with equal delays run in the order posted, which keeps 8193 ahead of later
        // commands posted in the same pass.
        messageHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Function: handleMessage
     * Explain:This is handleMessage to process  different message code from bwc
     */
    public void handleMessage(Message frameMsg) {
        // Runs on the main thread for local codes (0x2000 range and others) and for camera
        // replies. Cases that return instead of break behave the same, because nothing follows the
        // switch.
        RemoteMessage received = new RemoteMessage(frameMsg);
        // Codes with bit 0x4000 set carry a result that is copied into resultCode, for example
        // 17669 = 0x4505 and 16896 = 0x4200. Local codes such as 8193 = 0x2001 do not.
        if ((frameMsg.what & 16384) != 0) {
            resultCode = received.getInt("result");
        }

        String message;
        RemoteMessage sendMsg;
        int level;
        switch (frameMsg.what) {
            // First step of the access-point chain: an SSID triggers the password request 17671.
            // An empty SSID stops the chain with a dialog.
            case 17669://MSG_REMOTE_BLE_GET_WLAN_SSID_NAME
                AppLog.writeLog(resultView, "MSG_REMOTE_BLE_GET_WLAN_SSID_NAME" + resultCode);
                if (resultCode == 0) {
                    apSsid = received.getString("value");
                    AppLog.writeLog(resultView, "AP SSID:" + apSsid);
                    if (apSsid != null && !apSsid.isEmpty()) {
                        sendMsg = new RemoteMessage(17671);//get ap password
                        sendCommand(sendMsg);
                    } else {
                        if (showProgress) {
                            progressBar.setVisibility(View.GONE);//hide progressbar
                        }
                        AppLog.log("Result : Get WLAN SSID is null.");
                        if (!isFinishing()) {
                            CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "Get WLAN SSID is null.", false, 200);
                            customDialog.setPrimaryButton("Confirm", null);
                            customDialog.show();
                        }
                    }
                } else {
                    if (showProgress) {
                        progressBar.setVisibility(View.GONE);//hide progressbar
                    }
                    message = "Result : Get AP SSID failed. Error code:" + resultCode;
                    AppLog.log(message);
                }
                break;
            // Second step: a password shows the manual-connection dialog. A failure shows the SSID
            // in a warning.
            case 17671://MSG_REMOTE_BLE_GET_WLAN_PASSWORD
                AppLog.writeLog(resultView, "MSG_REMOTE_BLE_GET_WLAN_PASSWORD" + resultCode);
                if (resultCode == 0) {
                    apPassword = received.getString("value");
                    AppLog.writeLog(resultView, "AP Password received");
                    showWifiInstructions(false);
                } else {
                    if (showProgress) {
                        progressBar.setVisibility(View.GONE);//hide progressbar
                    }
                    AppLog.log("Result : Get AP password failed. " + apSsid);
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(this, "Warning", "Get AP password failed.\n" + apSsid, false, 120);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                }
                break;
            // The status is acted on only when connectionMode is 1 and the result is 0. A status
            // containing "fail" offers a restart. Any other status sets connected mode and
            // requests Wi-Fi information (17412).
            case 17968://MSG_REMOTE_EVENT_HOST_CONNECTION_STATUS_INFORM
                resultCode = received.getInt("result");
                message = received.getString("connect_status");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_EVENT_HOST_CONNECTION_STATUS_INFORM " + resultCode + ", Status: " + message);
                apModeActive = true;
                // Any other connection mode, or a non-zero result, leaves apModeActive set and
                // does nothing more.
                if (mobileapp.connectionMode == 1 && resultCode == 0) {
                    if (message.contains("fail")) {
                        if (showProgress) {
                            progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                        }

                        if (!isFinishing()) {
                            LiveViewStartCallback restart = new LiveViewStartCallback(this);
                            CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "Camera WIFI connection timeout.please check AP or password.", false, 200);
                            customDialog.setPrimaryButton("Confirm", restart);
                            customDialog.show();
                        }
                    } else {
                        app.setConnectionMode(mobileapp.connectedMode);
                        sendMsg = new RemoteMessage(17412);//get wifi information
                        sendCommandDelayed(sendMsg, 0L);
                    }
                }
                break;
            case 17961://MSG_REMOTE_EVENT_WIFI_STATION_MODE_DISABLE_DONE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_EVENT_WIFI_STATION_MODE_DISABLE_DONE " + resultCode);
                apModeActive = false;
                if (showProgress) {
                    progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                }
                break;
            case 17960://MSG_REMOTE_EVENT_WIFI_STATION_MODE_ENABLE_DONE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_EVENT_WIFI_STATION_MODE_ENABLE_DONE " + resultCode);
                if (resultCode == 0) {
                    app.setConnectionMode(mobileapp.connectedMode);
                    if (showProgress) {
                        progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                    }
                }
                break;
            // On success the SSID request starts the chain 17669, then 17671, then the
            // manual-connection dialog. On failure a warning is shown.
            case 17958://MSG_REMOTE_EVENT_WIFI_AP_MODE_ENABLE_DONE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_EVENT_WIFI_AP_MODE_ENABLE_DONE " + resultCode);
                if (resultCode == 0) {
                    apModeActive = true;
                    sendMsg = new RemoteMessage(17669);//get AP SSID
                    sendCommandDelayed(sendMsg, 0L);
                } else {
                    if (showProgress) {
                        progressBar.setVisibility(View.GONE);//hide progressbar
                    }
                    AppLog.log("Result : AP Mode: WIFI connection fail.");
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(this, "Warning", "AP Mode: WIFI connection fail.", false, 120);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                }
                break;
            case 17959://MSG_REMOTE_EVENT_WIFI_AP_MODE_DISABLE_DONE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_EVENT_WIFI_AP_MODE_DISABLE_DONE" + resultCode);
                apModeActive = false;
                if (showProgress) {
                    progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                }
                break;
            // Only the target modes "remote" and "gallery" are acted on. Remote mode marks the app
            // remote and, once a surface exists, starts decoding.
            case 17951://MSG_REMOTE_EVENT_MODE_CHANGE_DONE
                resultCode = received.getInt("result");
                message = received.getString("target_mode");
                AppLog.writeLog(resultView, "MSG_REMOTE_EVENT_MODE_CHANGE_DONE " + resultCode + ", mode: " + message);
                if (null != message && message.equals("remote")) {
                    if (showProgress) {
                        progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                    }
                    app.setRemoteMode(true);
                    // The guard stops a second decoder being created when remote mode is confirmed
                    // again. After releaseDecoders clears the flag, the next confirmation builds
                    // new decoders.
                    if (!decodersReady && surfaceHolder != null) {
                        initVideoDecoder(640, 360, ByteBuffer.wrap(spsData), ByteBuffer.wrap(ppsData));
                        startAudioDecoderThread();
                    }
                } else if (null != message && message.equals("gallery")) {
                    AppLog.writeLog(resultView, "Result:MSG_REMOTE_EVENT_MODE_CHANGE_DONE gallery mode ");
                    app.setRemoteMode(false);
                }
                break;
            // Ignored unless live view is enabled. A null liveview or mute value leaves the stored
            // status unchanged.
            case 17977://MSG_REMOTE_EVENT_STATUS_OF_DSC2
                if (app.isLiveViewEnabled()) {
                    String result2 = received.getString("camera_action");
                    message = received.getString("liveview");
                    String result = received.getString("mute");
                    AppLog.writeLog(resultView, "Result(liveview) : MSG_REMOTE_EVENT_STATUS_OF_DSC2:\n" +
                            " camera_action:" + result2 + "\n liveview:" + message + "\n mute:" + result);
                    if (message != null) {
                        app.setLiveviewStatus(message);
                    }
                    if (result != null) {
                        app.setMuteStatus(result);
                        if (result.contains("on")) {
                            muteStatusView.setVisibility(View.VISIBLE);//liveview mute
                        } else {
                            muteStatusView.setVisibility(View.INVISIBLE);//liveview mute
                        }
                    }
                }

                break;
            // Start confirmation from the camera: overlays are hidden, the counter restarts at 0
            // and the one-second timer starts.
            case 17934://MSG_REMOTE_EVENT_RECORDING_START_OK
                AppLog.log("MSG_REMOTE_EVENT_RECORDING_START_OK on liveview");
                preBufferView.setVisibility(View.INVISIBLE);//liveview pre-buffer
                blackImage.setVisibility(View.INVISIBLE);//liveview black
                // Switches to remote mode only when the second stream is disabled.
                if (!app.isSecondStreamEnabled() == true) {
                    sendCodeDelayed(8234, 0L);//switch remote mode
                }
                recordSeconds = 0;
                //show the record time
                sendCodeDelayed(12298, 0L);
                recordButton.setImageResource(R.drawable.recording);// Change the rec image
                recordingTimer.setTextColor(Color.parseColor("#ff0000"));// Change the text color
                recordTimer = new Timer(true);
                recordTimer.schedule(new LiveViewCounterTask(this), 0, 1000);
                app.setRecording(true);
                if (app.isLiveViewEnabled() == true) {
                    sendCodeDelayed(8250, 0L);//get camera status
                }
                break;
            // Recording finished: the timer stops, the button shows the saving image and is
            // disabled, and the overlays are hidden.
            case 17967://MSG_REMOTE_EVENT_RECORDING_DONE_2
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result:MSG_REMOTE_EVENT_RECORDING_DONE_2 " + resultCode);
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                recordButton.setImageResource(R.drawable.recording_save);//home recording save
                recordState = 4;
                recordButton.setEnabled(false);
                audioOnlyView.setVisibility(View.INVISIBLE);//liveview audio only
                muteStatusView.setVisibility(View.INVISIBLE);//liveview mute
                // Posts the confirm code to itself, so the confirm branch below runs next on the
                // main thread and re-enables the button.
                sendCodeDelayed(17976, 0L);
                break;
            // Resets the recording display and chooses the overlay text from the live-view,
            // pre-buffer and second-stream flags. Example: live view on, pre-buffer off and second
            // stream on show "<second stream> OFF" over the black image.
            case 17976://MSG_REMOTE_EVENT_CATEGORY_CONFIRM_DONE
                if (recordStopTimer != null) {
                    recordStopTimer.cancel();
                }
                AppLog.writeLog(resultView, "Result:ui_RemoteMsgDef.MSG_REMOTE_EVENT_CATEGORY_CONFIRM_DONE ");
                recordingTimer.setTextColor(Color.parseColor("#aaaaaa"));//rec timer change
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                if (app.isLiveViewEnabled() == true) {
                    // Overlays are hidden only when live view is enabled and both the second
                    // stream and pre-buffer are on. Every other combination here shows one of the
                    // "OFF" texts.
                    if (app.isSecondStreamEnabled() != true || app.isPreBufferEnabled() != true) {
                        if (app.isPreBufferEnabled() != true) {//liveview change for pre-buffer=off
                            if (liveviewInfo5 != null) {
                                liveviewInfo5.setText(getString(R.string.second_stream) + " : " + "OFF");
                            }
                            if (app.isSecondStreamEnabled() == true) {//liveview change for second stream = on
                                preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                                preBufferView.setText(getString(R.string.second_stream) + " " + "OFF");
                            } else {
                                preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                                preBufferView.setText("Pre-buffer OFF");
                            }
                        } else {//liveview buffer set off
                            if (liveviewInfo6 != null) {
                                liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "OFF");
                            }
                            preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                            preBufferView.setText("Pre-buffer OFF");
                        }
                        blackImage.setVisibility(View.VISIBLE);//liveview black
                        AppLog.log("mblackimage1");
                    } else {
                        preBufferView.setVisibility(View.INVISIBLE);//liveview pre-buffer
                        blackImage.setVisibility(View.INVISIBLE);//liveview black
                    }
                } else {
                    if (app.isSecondStreamEnabled() != true) {
                        if (liveviewInfo6 != null) {
                            liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "OFF");
                        }
                        preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                        preBufferView.setText("Pre-buffer OFF");
                        blackImage.setVisibility(View.VISIBLE);//liveview black
                        AppLog.log("mblackimage2");
                    } else {
                        preBufferView.setVisibility(View.INVISIBLE);//liveview pre-buffer
                        blackImage.setVisibility(View.INVISIBLE);//liveview black
                    }
                }
                recordingTimer.setText("Rec : " + "00:00:00");
                // Both decoders are flushed so frames from before the recording are not played.
                // The audio decoder is flushed only when a video decoder exists.
                if (videoDecoder != null) {
                    videoDecoder.flush();
                    if (audioDecoder != null) audioDecoder.flush();
                }
                app.setRecording(false);
                recordButton.setEnabled(true);
                recordButton.setImageResource(R.drawable.stoprec);// Change the stoprec image
                recordState = 5;
                break;
            case 17412://MSG_REMOTE_BLE_GET_WIFI_INFORMATION
                String ip_address = received.getString("w_ip_address");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_GET_WIFI_INFORMATIONSSID:" +
                        received.getString("w_ssid") + "\nIP Address:" + cameraIp);
                if (ip_address != null && !ip_address.equals("0.0.0.0")) {
                    cameraIp = ip_address;
                    sendMsg = new RemoteMessage(16896);//connect wifi
                    sendMsg.putInt("timeout", 20000);
                    sendMsg.putString("IP", cameraIp);
                    sendCommand(sendMsg);
                } else {
                    if (showProgress) {
                        progressBar.setVisibility(View.GONE);//hide progressbar
                    }
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "Get WIFI IpAddress is 0.0.0.0.", false, 200);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                }
                break;
            // Result -22 shows a rescan dialog. Any other result except -1 schedules the next poll
            // and updates the icon.
            case 16992://MSG_REMOTE_GET_BATTERY_LEVEL
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL " + resultCode);
                // A -1 skips the update and stops the 6 s polling, and so does -22.
                if (resultCode != -1) {
                    if (resultCode == networkFailureCode) {
                        AppLog.log("Result : PlaybackActivity : Network failure " + networkFailureCode);
                        if (!isFinishing()) {
                            LiveViewNavigateCallback start = new LiveViewNavigateCallback(this);
                            CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "Network failure and App will scan camera again.", false, 200);
                            customDialog.setPrimaryButton("Confirm", start);
                            customDialog.show();
                        }
                    } else {
                        // The next poll is scheduled before parsing, so 32768 → 16992 → 32768
                        // repeats every 6000 ms while app.isWifiConnected() holds. When it does not,
                        // 32768 sends nothing and the loop ends.
                        sendCodeDelayed(32768, 6000);//batttery level info
                        batteryLevel = received.getString("value");
                        AppLog.writeLog(resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL " + resultCode + "battery_level:" + batteryLevel);
                        if (batteryLevel != null && batteryLevel != "'") {
                            level = 1;
                            // Maps the reported string to an icon level. Example: "4" and "6" both
                            // give full, "1" keeps the default 25 %, "5" means charging, and any
                            // other string gives -1, which leaves the icon unchanged.
                            switch (batteryLevel) {
                                case "0":
                                    level = 0;
                                    break;
                                case "1":
                                    break;
                                case "2":
                                    level = 2;
                                    break;
                                case "3":
                                    level = 3;
                                    break;
                                case "4":
                                case "6":
                                    level = 4;
                                    break;
                                case "5":
                                    level = 5;
                                    break;
                                default:
                                    level = -1;
                            }

                            switch (level) {
                                case 0:
                                    batteryButton.setImageResource(R.drawable.battery_00);//home battery level 0
                                    // These returns leave handleMessage at once. Nothing follows
                                    // the switch, so they act like break.
                                    return;
                                case 1:
                                    batteryButton.setImageResource(R.drawable.battery_25);//home battery level 25
                                    return;
                                case 2:
                                    batteryButton.setImageResource(R.drawable.battery_50);//home battery level 50
                                    return;
                                case 3:
                                    batteryButton.setImageResource(R.drawable.battery_75);//home battery level 75
                                    return;
                                case 4:
                                case 6:
                                    batteryButton.setImageResource(R.drawable.battery_100);//home battery level 100
                                    return;
                                case 5:
                                    batteryButton.setImageResource(R.drawable.battery_charging);//home battery level charging
                                    break;
                            }
                        }
                    }
                }
                break;
            // The watchdog is cancelled as soon as any reply arrives. On success the decrypted
            // token goes back as 17236; on failure a reset dialog is shown.
            case 17237://MSG_REMOTE_GET_ENCRYPTED_TOKEN
                resultCode = received.getInt("result");
                if (tokenTimer != null) {
                    tokenTimer.cancel();
                }
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_GET_ENCRYPTED_TOKEN:" + resultCode);
                if (resultCode == 0) {
                    String token = app.decryptToken(received.getString("value"));
                    sendMsg = new RemoteMessage(17236);
                    sendMsg.putString("value", token);
                    sendCommand(sendMsg);
                    AppLog.writeLog(resultView, "Result :SET_DECRYPTED_TOKEN");
                } else {
                    if (!isFinishing()) {
                        LiveViewResetCallback reset = new LiveViewResetCallback(this);
                        CustomDialog customDialog = new CustomDialog(dialogContext, "RSA Information", "RSA failed.Please reset camera device.", false, 200);
                        customDialog.setPrimaryButton("Confirm", reset);
                        customDialog.show();
                    }
                    AppLog.writeLog(resultView, "Result :MSG_REMOTE_GET_ENCRYPTED_TOKEN(value): -1!");
                }
                break;
            // Only a reply with result 0 and value "success" logs in. It then restarts battery
            // polling after 6 s and queues the live-view status and remote-mode requests.
            case 17236://MSG_REMOTE_SET_DECRYPTED_TOKEN
                resultCode = received.getInt("result");
                if (resultCode == 0) {
                    String value = received.getString("value");
                    if (value.equals("success")) {
                        sendCodeDelayed(32768, 6000);// get battery level info.
                        AppLog.writeLog(resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN(value): success!");
                        tokenAccepted = true;
                        app.setLoggedIn(true);
                        sendCodeDelayed(8236, 0);//get liveview status
                        sendCodeDelayed(8234, 0);//move to remote mode
                    } else {
                        if (!isFinishing()) {
                            LiveViewRestartCallback restart = new LiveViewRestartCallback(this);
                            CustomDialog customDialog = new CustomDialog(dialogContext, "RSA Information", "You can't access the Device.", false, 200);
                            customDialog.setPrimaryButton("Confirm", restart);
                            customDialog.show();
                        }
                        AppLog.writeLog(resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN(value): fail!");
                    }
                } else {
                    AppLog.writeLog(resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN failed!");
                }
                break;
            // Reply to any Wi-Fi or station request. Example retry: wifi on refused with -21 sets
            // wifiRetryNeeded and queues 8207, the wifi-off reply (action 1) then queues 8203, and
            // wifi on is sent again.
            case 17444://MSG_REMOTE_BLE_ENABLE_WIFI
                if (showProgress) {
                    progressBar.setVisibility(View.VISIBLE);//show progressbar
                }
                apSelection = "2";
                message = "";
                switch (wifiAction) {
                    case 0:
                        message = "";
                        break;
                    case 1:
                        message = "(wifi off)";
                        if (wifiRetryNeeded) {
                            sendCodeDelayed(8203, 0L);// enable wifi on
                        }
                        break;
                    case 2:
                        message = "(wifi on)";
                        if (resultCode == errorCodeNotAllowed) {
                            wifiRetryNeeded = true;
                            sendCodeDelayed(8207, 0L);//wifi off
                        }
                        break;
                    case 3:
                        message = "(wifi station off)";
                        if (wifiRetryNeeded) {
                            sendCodeDelayed(8227, 0L);
                        }
                        break;
                    case 4:
                        message = "(wifi station on)";
                        if (resultCode == errorCodeNotAllowed) {
                            wifiRetryNeeded = true;
                            sendCodeDelayed(8226, 0L);//wifi station off
                        }
                        break;
                }
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI" + message + " " + resultCode);
                break;
            case 8203://enable wifi on
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(Wifi on)");
                sendMsg = new RemoteMessage(17444);//enable wifi
                sendMsg.putString("value", "wifi_on");
                // wifiAction is set before sending, so the 17444 reply knows this was a wifi-on
                // request.
                wifiAction = 2;
                sendCommand(sendMsg);
                if (showProgress) {
                    progressBar.setVisibility(View.VISIBLE);//show progressbar
                }
                break;
            case 8207://enable wifi off
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(Wifi off)");
                sendMsg = new RemoteMessage(17444);//enable wifi
                sendMsg.putString("value", "wifi_off");
                wifiAction = 1;
                sendCommand(sendMsg);
                break;
            case 12293://MSG_REMOTE_BLE_DISCONNECT
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_DISCONNECT");
                sendMsg = new RemoteMessage(17409);
                sendCommand(sendMsg);
                break;
            // Two codes share this branch: station on is requested directly (8206) or again after
            // station off (8227). Both send the current apSelection.
            case 8227://station off done: station on again
            case 8206://enable wifi station on
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_on)");
                sendMsg = new RemoteMessage(17444);//enable wifi
                sendMsg.putString("value", "wifi_station_on");
                sendMsg.putString("ap_selection", apSelection);//ap selection
                wifiAction = 4;
                sendCommand(sendMsg);
                break;
            case 8226://enable wifi station off
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_off)");
                sendMsg = new RemoteMessage(17444);//enable wifi
                sendMsg.putString("value", "wifi_station_off");
                wifiAction = 3;
                sendCommand(sendMsg);
                break;
            // Shows a dialog only when the page is not already leaving for the camera list or
            // login, and neither activity is finishing.
            case 18179://MSG_REMOTE_WIFI_SOCKET_DISCONNECT
                AppLog.writeLog(resultView, "Result :Liveview MSG_REMOTE_WIFI_SOCKET_DISCONNECT ");
                wifiDisconnected = true;
                // dialogContext is cast to Activity, so it must be set by the portrait layout
                // before this reply arrives.
                if (nextPage != pageCameraList && nextPage != pageLogin && !((Activity) dialogContext).isFinishing() && !isFinishing()) {
                    LiveViewBackListener backListener = new LiveViewBackListener(this);
                    CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "WIFI disconnected.", false, 200);
                    customDialog.setPrimaryButton("Confirm", backListener);
                    customDialog.show();
                }
                break;
            // Success marks Wi-Fi connected and requests a token 1 s later unless one was already
            // accepted. Failure offers a retry dialog.
            case 16896://MSG_REMOTE_CONNECT_WIFI
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_CONNECT_WIFI " + resultCode);
                if (resultCode == 0) {
                    app.setWifiConnected(true);//connect wifi
                    if (!tokenAccepted) {
                        sendCodeDelayed(8224, 1000);//get token
                    }
                    connectAttempts = 0;
                } else {
                    if (showProgress) {
                        progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                    }
                    AppLog.log("Result : Enable WIFI connection fail! Try again?");
                    if (!isFinishing()) {
                        LiveViewResultCallback result2 = new LiveViewResultCallback(this);
                        LiveViewModeCallback mode1 = new LiveViewModeCallback(this);
                        CustomDialog customDialog = new CustomDialog(this, "Warning", "Enable WIFI connection fail! Try again?", false, 120);
                        customDialog.setPrimaryButton("Yes", result2);
                        customDialog.setSecondaryButton("No", mode1);
                        customDialog.show();
                    }
                }
                break;
            // Only three error results get a dialog. Success gets no UI change here; the 17934
            // start confirmation shows the recording.
            case 16932://MSG_REMOTE_START_RECORDING
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_START_RECORDING on liveview " + resultCode);
                switch (resultCode) {
                    // A stop is still in progress, so the button shows the stop image and the
                    // state becomes 5.
                    case errorCodeStopping:
                        if (!isFinishing()) {
                            CustomDialog customDialog = new CustomDialog(this, "Warning", "It is stopping recording.", false, 200);
                            customDialog.setPrimaryButton("Confirm", null);
                            customDialog.show();
                            recordButton.setImageResource(R.drawable.stoprec);// Change the stoprec image
                            recordState = 5;
                        }
                        break;
                    case errorCodeRecording:
                        if (!isFinishing()) {
                            CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "It is already recording.", false, 200);
                            customDialog.setPrimaryButton("Confirm", null);
                            customDialog.show();
                            recordButton.setImageResource(R.drawable.recording);//home recording
                        }
                        break;
                    case -1:
                        if (!isFinishing()) {
                            CustomDialog customDialog = new CustomDialog(this, "Warning", "Reject recording.Please re-connect BLE.", false, 200);
                            customDialog.setPrimaryButton("Confirm", null);
                            customDialog.show();
                        }
                        break;
                }
                break;
            // Only -6, meaning not recording, gets a dialog. Other results are logged only.
            case 16933://MSG_REMOTE_STOP_RECORDING
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_STOP_RECORDING on liveview " + resultCode);
                if (resultCode == errorCodeRecording) {
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "It is not recording.", false, 200);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                }
                break;
            // Gallery mode is requested with live view off.
            case 8233://switch gallery mode
                AppLog.writeLog(resultView, "Result:MSG_UI_SWITCH_GALLERY_MODE on Liveview ");
                sendMsg = new RemoteMessage(17156);//set mode gallery
                sendMsg.putString("Mode", "gallery");
                sendMsg.putString("Liveview_Enable", "off");
                sendCommand(sendMsg);
                break;
            // Remote mode is requested with live view on and single-photo and normal-video types.
            // The camera's 17951 event then starts decoding.
            case 8234://switch remote mode
                AppLog.writeLog(resultView, "Result:MSG_UI_SWITCH_REMOTE_MODE on Liveview ");
                sendMsg = new RemoteMessage(17156);//set mode remote
                sendMsg.putString("Mode", "remote");
                sendMsg.putString("Liveview_Enable", "on");
                sendMsg.putString("photo_type", "photo_single");
                sendMsg.putString("video_type", "video_normal");
                sendCommand(sendMsg);
                break;
            // Result -21 while live view is disabled marks pre-buffer off and resets the recording
            // display. Other results are only logged.
            case 17156://MSG_REMOTE_SET_MODE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Liveview:MSG_REMOTE_SET_MODE " + resultCode);
                if (resultCode == errorCodeLiveviewOff && !app.isLiveViewEnabled()) {
                    AppLog.log("liveview:MSG_REMOTE_SET_MODE -21.(Live view is off.)");
                    if (liveviewInfo6 != null) {
                        liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "OFF");
                    }
                    recordingTimer.setText("Rec : " + "00:00:00");
                    app.setPreBufferEnabled(false);
                    return;
                }
                break;
            // "1" is checked before "2", so a value that contains both selects mode 1. Mode 1
            // turns live view on first; mode 2 goes straight to remote mode.
            case 17241://MSG_REMOTE_GET_LIVEVIEW_ENABLE
                resultCode = received.getInt("result");
                String liveviewStatus = received.getString("value");
                AppLog.writeLog(resultView, "liveview:MSG_REMOTE_GET_LIVEVIEW_ENABLE " + liveviewStatus);
                if (liveviewStatus == null || liveviewStatus.isEmpty()) {
                    return;
                } else if (liveviewStatus.contains("1")) {
                    app.setLiveviewMode(1);
                    sendCodeDelayed(8237, 0L);//set liveview on
                    return;
                } else if (liveviewStatus.contains("2")) {
                    app.setLiveviewMode(2);
                    sendCodeDelayed(8234, 0L);//switch remote mode
                } else {
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", ("Unknown status(" + liveviewStatus + ")"), false, 200);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                    return;
                }
                return;
            // Sets liveviewRequested before sending, so the 17240 reply continues with the switch
            // to remote mode.
            case 8237://set liveview on
                AppLog.writeLog(resultView, "ui_MsgDef:liveview:MSG_REMOTE_SET_LIVEVIEW_ENABLE on");
                sendMsg = new RemoteMessage(17240);//on liveview
                liveviewRequested = true;
                sendMsg.putString("value", "2");
                sendCommand(sendMsg);
                break;
            // Clears the request flag, so the 17240 reply does not switch to remote mode.
            case 8238://set liveview off
                AppLog.writeLog(resultView, "liveview:MSG_REMOTE_SET_LIVEVIEW_ENABLE off");
                sendMsg = new RemoteMessage(17240);//off liveview
                liveviewRequested = false;
                sendMsg.putString("value", "1");
                sendCommand(sendMsg);
                break;
            // Success leads to remote mode only if live view was turned on. Failure shows a
            // dialog.
            case 17240://MSG_REMOTE_SET_LIVEVIEW_ENABLE
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "ui_RemoteMsgDef:liveview:MSG_REMOTE_SET_LIVEVIEW_ENABLE12 " + resultCode);
                if (resultCode == 0) {
                    if (liveviewRequested) {
                        sendCodeDelayed(8234, 0L);//switch remote mode
                    }
                } else {
                    AppLog.writeLog(resultView, "Result : MSG_REMOTE_SET_LIVEVIEW_ENABLE1 " + resultCode);
                    if (!isFinishing()) {
                        CustomDialog customDialog = new CustomDialog(dialogContext, "Warning", "MSG_REMOTE_SET_LIVEVIEW_ENABLE failed.", false, 200);
                        customDialog.setPrimaryButton("Confirm", null);
                        customDialog.show();
                    }
                }
                break;
            // A switch value containing "1" means the second stream is off. A null value marks
            // both the second stream and pre-buffer as unknown.
            case 17258://MSG_REMOTE_GET_SECOND_STREAM_ENABLE
                resultCode = received.getInt("result");
                AppLog.log("Result : MSG_REMOTE_GET_SECOND_STREAM_ENABLE ");
                String switch1 = received.getString("switch");
                if (switch1 != null) {
                    AppLog.log("Result : MSG_REMOTE_GET_SECOND_STREAM_ENABLE switch=" + switch1);
                    if (switch1.contains("1")) {
                        if (liveviewInfo5 != null) {
                            liveviewInfo5.setText(getString(R.string.second_stream) + " : " + "OFF");
                        }
                        app.setSecondStreamEnabled(false);
                        recordingTimer.setText("Rec : " + "00:00:00");
                        // The black overlay is shown only while not recording. The flag was just
                        // set false, so the pre-buffer text is used.
                        if (!app.isRecording()) {
                            if (app.isSecondStreamEnabled() != true) {
                                preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                                preBufferView.setText("Pre-buffer OFF");
                            } else {
                                preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                                preBufferView.setText(getString(R.string.second_stream) + " OFF");
                            }
                            blackImage.setVisibility(View.VISIBLE);//liveview black
                            AppLog.log("mblackimage5");
                        }
                    } else {
                        app.setSecondStreamEnabled(true);
                        if (liveviewInfo5 != null) {
                            liveviewInfo5.setText(getString(R.string.second_stream) + " : " + "ON");
                        }
                        if (app.isRecording() == true || app.isSecondStreamEnabled() == true) {
                            preBufferView.setVisibility(View.INVISIBLE);//liveview pre-buffer
                            blackImage.setVisibility(View.INVISIBLE);//liveview black
                        } else {
                            if (app.isSecondStreamEnabled() != true) {
                                preBufferView.setVisibility(View.VISIBLE);//liveview pre-buffer
                                preBufferView.setText("Pre-buffer OFF");
                            }
                            blackImage.setVisibility(View.VISIBLE);//liveview black
                            AppLog.log("mblackimage6");
                        }
                    }
                } else {
                    if (liveviewInfo5 != null) {
                        liveviewInfo5.setText(getString(R.string.second_stream) + " : " + "Unknown");
                    }
                    if (liveviewInfo6 != null) {
                        liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "Unknown");
                    }
                }

                break;
            // Value "2" means pre-buffer on. Whatever the value, the second-stream status is
            // requested next, so code 8247 leads to 17250, then 8251 and 17258.
            case 17250://MSG_REMOTE_GET_VIDEO_BUFFER_STATUS
                resultCode = received.getInt("result");
                AppLog.log("Result : VIDEO BUFFER_STATUS ");
                String pre_buffer_status = received.getString("value");
                if (pre_buffer_status != null) {
                    AppLog.log("Result : VIDEO BUFFER_STATUS value=" + received.getString("value"));
                    if (pre_buffer_status.contains("2")) {
                        if (liveviewInfo6 != null) {
                            liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "ON");
                        }
                        preBufferView.setVisibility(View.INVISIBLE);//liveview pre-buffer
                        app.setPreBufferEnabled(true);
                    } else {
                        if (liveviewInfo6 != null) {
                            liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "OFF");
                        }
                        app.setPreBufferEnabled(false);
                    }
                } else {
                    if (liveviewInfo6 != null) {
                        liveviewInfo6.setText(getString(R.string.pre_buffer) + " : " + "Unknown");
                    }
                }
                sendCodeDelayed(8251, 0L);//get second stream status
                break;
            // Ignored unless live view is enabled. Missing fields fall back to the values stored
            // in the application, and mute is updated only while recording.
            case 17257://MSG_REMOTE_GET_CAMERA_STATUS
                if (app.isLiveViewEnabled()) {
                    resultCode = received.getInt("result");
                    String camera_action = received.getString("camera_action");
                    String liveview_status = received.getString("liveview");
                    String mute_stat = received.getString("mute");
                    AppLog.writeLog(resultView, "Result(liveview) : MSG_REMOTE_GET_CAMERA_STATUS:\n" +
                            " camera_action:" + camera_action + "\n liveview:" + liveview_status + "\n mute:" + mute_stat);
                    if (liveview_status != null) {
                        app.setLiveviewStatus(liveview_status);
                    } else {
                        liveview_status = app.getLiveviewStatus();
                    }
                    // Any status without "not_audio_only" shows the audio-only label.
                    if (liveview_status.contains("not_audio_only")) {
                        audioOnlyView.setVisibility(View.INVISIBLE);//liveview audio only
                    } else {
                        audioOnlyView.setVisibility(View.VISIBLE);//liveview audio only
                    }
                    if (app.isRecording()) {
                        if (mute_stat != null) {
                            app.setMuteStatus(mute_stat);
                        } else {
                            mute_stat = app.getMuteStatus();
                        }
                        if (mute_stat.contains("on")) {
                            muteStatusView.setVisibility(View.VISIBLE);//liveview mute
                        } else {
                            muteStatusView.setVisibility(View.INVISIBLE);//liveview mute
                        }
                    }
                }
                break;
            // Must run before any sendCommand. The portrait layout posts it first for that reason.
            case 8193://bind the remote controller
                bindRemoteController();
                break;
            case 8200://start recording
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_START_RECORDING on liveview");
                // Sleeps 500 ms on the main thread before sending the start request, which blocks
                // the UI for that time.
                SystemClock.sleep(500L);
                sendCommand(new RemoteMessage(16932));
                break;
            // Connects to the current cameraIp with a 20000 ms timeout. The 16896 reply continues
            // the login.
            case 8202://connect wifi
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_CONNECT_WIFI");
                sendMsg = new RemoteMessage(16896);
                sendMsg.putInt("timeout", 20000);
                sendMsg.putString("IP", cameraIp);
                sendCommand(sendMsg);
                if (showProgress) {
                    progressBar.setVisibility(View.VISIBLE);//show progressbar
                }
                break;
            // Marks the application as disconnecting. The local disconnecting field, which gates
            // the 16897 reply, is not changed.
            case 8204://disconnect wifi
                sendCommand(new RemoteMessage(16897));
                app.setDisconnecting(true);
                break;
            // Posted by handleAidMessage when joining the access point fails. It offers a retry.
            case 8216://MSG_UI_ENABLE_WIFI_AP_FAIL
                AppLog.writeLog(resultView, "Result :MSG_UI_ENABLE_WIFI_AP_FAIL");
                if (showProgress) {
                    progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                }
                if (!isFinishing()) {
                    LiveViewRecordListener retry = new LiveViewRecordListener(this);
                    CustomDialog customDialog = new CustomDialog(this, "Warning", "Setup WIFI AP timeout! Try again?", false, 120);
                    customDialog.setPrimaryButton("Yes", retry);
                    customDialog.setSecondaryButton("No", null);
                    customDialog.show();
                }
                break;
            // The token request goes out 500 ms later. Only the first request starts the 20 s
            // watchdog, which the 17237 reply cancels.
            case 8224://get encrypted token
                AppLog.writeLog(resultView, "send MSG_REMOTE_GET_ENCRYPTED_TOKEN");
                sendCommandDelayed(new RemoteMessage(17237), 500L);
                if (tokenRequestCount < 1) {
                    tokenTimer = new Timer(true);
                    tokenTimer.schedule(new LiveViewTimerTask(this), 20000L);
                    tokenRequestCount++;
                }
                break;
            case 8235://stop recording
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_STOP_RECORDING on liveview");
                sendCommand(new RemoteMessage(16933));
                break;
            case 8236://get liveview status
                AppLog.writeLog(resultView, "liveview:MSG_UI_GET_LIVEVIEW_STATUS ");
                sendCommand(new RemoteMessage(17241));
                break;
            case 8247://get video buffer status
                sendCommand(new RemoteMessage(17250));
                break;
            // Sends nothing while live view is disabled, so no 17257 reply follows.
            case 8250://get camera status
                if (app.isLiveViewEnabled()) {
                    sendCommand(new RemoteMessage(17257));
                }
                break;
            case 8251://get second stream status
                sendCommand(new RemoteMessage(17258));
                break;
            // Re-enables the record button with the stop image and sets the state to 5.
            case 8252:
                recordButton.setEnabled(true);
                recordButton.setImageResource(R.drawable.stoprec);
                recordState = 5;
                break;
            // Shows the elapsed seconds as hh:mm:ss using formatTime.
            case 12298://show the record time
                recordingTimer.setText("Rec : " + formatTime(recordSeconds));
                break;
            // Wi-Fi is marked down and the network is removed. The page in nextPage then opens; a
            // nextPage of 0 or pageCategory opens nothing.
            case 16897://MSG_REMOTE_DISCONNECT_WIFI
                resultCode = received.getInt("result");
                AppLog.writeLog(resultView, "Result :liveview MSG_REMOTE_DISCONNECT_WIFI " + resultCode);
                if (!disconnecting) {
                    app.setWifiConnected(false);
                    if (showProgress) {
                        progressBar.setVisibility(View.INVISIBLE);//hide progressbar
                    }
                    app.removeWifiNetwork(apSsid);
                    app.setDisconnecting(false);
                    if (nextPage == pageCameraList) {
                        AppLog.writeLog(resultView, "Result :liveview jump to camera list page ");
                        jumpToCameraList();
                    } else if (nextPage == pageLogin) {
                        AppLog.writeLog(resultView, "Result :liveview jump to login page ");
                        jumpToLogin();
                    }
                }
                break;
            case 17409://MSG_REMOTE_DISCONNECT_BLE
                AppLog.writeLog(resultView, "Result :MSG_REMOTE_DISCONNECT_BLE " + resultCode);
                break;
            // Posted by handleAidMessage after joining the access point. A zero result continues
            // with the connect request 8202.
            case 24576://wifi connect AP done
                resultCode = received.getInt("result");
                apModeActive = true;
                AppLog.writeLog(resultView, "Wifi Connect AP Done " + resultCode);
                if (resultCode == 0) {
                    sendCodeDelayed(8202, 0L);//connect wifi
                }
                break;
            // Sends the battery request only while Wi-Fi is connected. When it is not, the 6 s
            // polling loop stops.
            case 32768://get battery level
                if (app.isWifiConnected()) {
                    AppLog.writeLog(resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL");
                    sendCommand(new RemoteMessage(16992));
                }
                break;
        }

    }

    /**
     * Function: onConfigurationChanged
     * Explain: This is switch between the landscape and portrait
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Orientation 1 is portrait and 2 is landscape. In both cases decoders are released before
        // setContentView replaces the surface they render to.
        super.onConfigurationChanged(newConfiguration);
        AppLog.log("Result :onConfigurationChanged ");
        if (newConfiguration.orientation == 1) {
            releaseDecoders();

            try {
                // The portrait path posts 8193 again and resets dialogContext and the back button.
                // New decoders are created by a later 17951 remote-mode reply.
                this.applyPortraitLayout();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            }
        } else if (newConfiguration.orientation == 2) {
            releaseDecoders();

            try {
                // The landscape path rebinds views and listeners and requests camera and buffer
                // status if live view is enabled.
                this.applyLandscapeLayout();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Function: onCreate
     * Explain: This is onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before the first setContentView, which the portrait
        // layout performs.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            this.applyPortraitLayout();
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }
        // Runs after the portrait layout, because initState uses recordButton and recordingTimer
        // bound there.
        this.initState();
        this.initFrameServer();
        // uiHandler is created here. Nothing may post to it through sendUiCodeDelayed before this
        // point.
        this.initUiServer();
        this.initVideoServer();
        this.initAudioServer();
        // Portrait setup runs first even when the activity starts in landscape. Only it sets
        // dialogContext and posts the controller binding. The landscape layout then replaces the
        // views.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                this.applyLandscapeLayout();
            } catch (ExecutionException e) {
            } catch (InterruptedException e) {
            }
        }
        AppLog.log("Result : live view onCreate");
        // Listens for the screen turning off and on while this page is open.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver();
        // Registered once here and unregistered in each jump method, or in onDestroy if none ran.
        // Unregistering a receiver that is already unregistered throws IllegalArgumentException, so
        // at most one jump method may run per instance.
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Function: onDestroy
     * Explain: This is onDestroy
     */
    @Override
    protected void onDestroy() {
        // Timers and the frame and access-point threads are stopped here. Decoders are released in
        // releaseDecoders, not here.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (recordStopTimer != null) {
            recordStopTimer.cancel();
        }
        if (frameThread != null) {
            frameThread.quit();
        }
        if (uiThread != null) {
            uiThread.quit();
        }
        try {
            // The catch covers the case where a jump method has already unregistered the receiver.
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
        AppLog.log("Liveview onDestroy!");
    }

    /**
     * Function: onKeyDown
     * Explain: This is onKeyDown to capture back button on device
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and answered with a confirm dialog instead of closing the page.
        // Confirm runs LiveViewBackListener2.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.isFinishing()) {
                LiveViewBackListener2 back = new LiveViewBackListener2(this);
                CustomDialog exit = new CustomDialog(this.dialogContext, "Warning", "Disconnect WIFI and back to camera list?", false, 120);
                exit.setPrimaryButton("Confirm", back);
                exit.setSecondaryButton("Cancel", null);
                exit.show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Function: onPause()
     * Explain: This is onPause() to write log
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.log("Result : Liveview onPause ");
    }

    /**
     * Function: onRestart()
     * Explain: This is onRestart() to release the decoders and set the layout of the current orientation again.
     */
    @Override
    protected void onRestart() {
        // Decoders are released because the surface is rebuilt by the layout call. The layout is
        // chosen from the current orientation.
        super.onRestart();
        AppLog.log("Result :Liveview onRestart ");
        this.releaseDecoders();

        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) this.applyLandscapeLayout();
            else this.applyPortraitLayout();
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }
    }

    /**
     * Function: onResume()
     * Explain: This is onResume() to check if wifi is still connected
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log("Result :Liveview onResume ");
        // Shows the rescan dialog only if a socket-disconnect reply arrived while the page was
        // away. Its Confirm runs LiveViewConfirmListener.
        if (this.wifiDisconnected) {
            AppLog.log("Result : Liveview: onResume(Wifi disconnect)");
            if (!this.isFinishing()) {
                LiveViewConfirmListener discon = new LiveViewConfirmListener(this);
                CustomDialog exit = new CustomDialog(this.dialogContext, "Warning", "Network failure and App will scan camera again.", false, 200);
                exit.setPrimaryButton("Confirm", discon);
                exit.show();
            }
        }
    }

    /**
     * Function: onStart()
     * Explain: This is onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Function: onStop()
     * Explain: This is onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        AppLog.log("Result : Liveview onStop ");
    }

    /**
     * Function: overridePendingTransition
     * Explain: This is overridePendingTransition to set the exit and enter animation in the super class
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Overridden so the layout and jump methods can call it on this class.
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Function: applyLandscapeLayout()
     * Explain: This is for landscape mode
     */
    private void applyLandscapeLayout() throws ExecutionException, InterruptedException {
        // Landscape setup relies on dialogContext and the controller binding from the portrait
        // setup. It attaches the button listeners and dims the record button to 0.6.
        this.setContentView(R.layout.activity_live_view);
        // Sets the enter and exit animation for each landscape layout pass.
        this.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
        AppLog.log("Result : liveview OnLandscape");
        // 1024 is FLAG_FULLSCREEN and 2048 is FLAG_FORCE_NOT_FULLSCREEN, so landscape hides the
        // status bar and portrait does the reverse.
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().clearFlags(2048);
        this.bindViews();
        if (this.showProgress) {
            this.progressBar.setVisibility(View.GONE);//hide progressbar
        }
        this.saveSurfaceLayout();
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // The fixed buffer size matches the 640x360 video decoder created on the remote-mode
        // reply.
        this.surfaceHolder.setFixedSize(640, 360);
        this.addSurfaceCallback();
        this.app = (mobileapp) this.getApplication();
        this.app.initialize();
        // Copies the application's token flag. Unlike portrait, landscape does not clear the
        // application's flag afterwards.
        this.tokenAccepted = this.app.isTokenAccepted();
        this.updateRecordButton();
        this.recordButton.setAlpha(0.6F);
        // Recreates the decoder threads only when releaseDecoders has nulled their handlers.
        if (this.videoHandler == null) {
            this.initVideoServer();
        }

        if (this.audioHandler == null) {
            this.initAudioServer();
        }
        this.bindRecordButtons();
        this.bindBackListeners();
        this.bindLogoutButtons();
        this.bindVideoListButtons();
        // Both status requests queue behind earlier codes on the main looper. The 17250 reply adds
        // the second-stream request.
        if (app.isLiveViewEnabled() == true) {
            sendCodeDelayed(8250, 0L);//get camera status
            sendCodeDelayed(8247, 0L);//get video buffer status
        }
    }

    /**
     * Function: applyPortraitLayout()
     * Explain: This is for portrait mode
     */
    private void applyPortraitLayout() throws ExecutionException, InterruptedException {
        // Builds the full page and sets up state that only this path provides: dialogContext, the
        // 8193 binding and the camera info texts.
        this.setContentView(R.layout.activity_live_view);
        overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
        AppLog.log("Result : liveview OnPortrait");
        this.getWindow().clearFlags(1024);
        this.getWindow().setFlags(2048, 2048);
        this.bindViews();
        if (this.showProgress) {
            this.progressBar.setVisibility(View.GONE);//hide progressbar
        }
        this.saveSurfaceLayout();
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        this.surfaceHolder.setFixedSize(640, 360);
        // layoutFlag is static, so this write is seen by every instance of the class.
        this.layoutFlag = false;
        this.pendingLandscape = false;
        this.dialogContext = this;
        // Posted before any other code from the layout or initState, so the controller is bound
        // before their commands are sent.
        this.sendCodeDelayed(8193, 0);//bind the remote controller
        this.app = (mobileapp) this.getApplication();
        this.app.initialize();
        this.tokenAccepted = this.app.isTokenAccepted();
        this.setBackEnabled(true);//back button true
        // The flag is cleared after being copied into tokenAccepted, so the next layout call reads
        // false from the application.
        this.app.setTokenAccepted(false);
        this.updateRecordButton();
        this.recordButton.setAlpha(1.0F);
        this.cameraInfo = this.app.getCameraInfo();
        this.cameraNameView.setText(this.cameraInfo.cameraName);
        // The info views may be absent from the layout, so each is checked before its text is set.
        if (this.liveviewInfo1 != null && this.liveviewInfo2 != null && this.liveviewInfo3 != null) {
            this.liveviewInfo1.setText("User : " + this.cameraInfo.userName);
            this.liveviewInfo2.setText("BWC WIFI Mode : " + this.cameraInfo.bwcWifiMode);
            this.liveviewInfo3.setText("BWC FW : " + this.cameraInfo.bwcFwVersion);
        }
        if (app.isLiveViewEnabled() == true && this.liveviewInfo5 != null && this.liveviewInfo6 != null && this.cameraInfo != null && this.liveviewInfo7 != null && this.liveviewInfo8 != null) {
            this.liveviewInfo7.setText("EIS : " + this.cameraInfo.eisStatus);
            this.liveviewInfo8.setText(this.cameraInfo.extraInfo);
        }
        this.bindBackListeners();//back click event
        this.addSurfaceCallback();//add the surface callback
        this.bindRecordButtons();//set the button property for eventlistener
        this.bindLogoutButtons();//set the button property for eventlistener
        this.bindVideoListButtons();//set the button property for eventlistener
        if (videoHandler == null) {
            this.initVideoServer();
        }

        if (audioHandler == null) {
            this.initAudioServer();
        }
        if (app.isLiveViewEnabled() == true) {
            sendCodeDelayed(8250, 0L);//get camera status
            sendCodeDelayed(8247, 0L);//get video buffer status
        }
    }

    /**
     * Function: bindViews()
     * Explain: This is going to init the UI elements
     */
    private void bindViews() {
        // findViewById runs after each setContentView, so these fields always point at the views
        // of the current layout.
        batteryButton = (ImageButton) this.findViewById(R.id.Battery_level);
        topBar = (RelativeLayout) this.findViewById(R.id.liveviwTopBar);
        progressBar = (ProgressBar) this.findViewById(R.id.pbWaitWifiProgress);
        recordButton = (ImageButton) this.findViewById(R.id.Recordingbtn);
        // The button stays disabled until updateRecordButton enables it.
        this.recordButton.setEnabled(false);
        videoListButton = (ImageButton) this.findViewById(R.id.videolist);
        videoListText = (TextView) this.findViewById(R.id.videolisttext);
        logoutText = (TextView) this.findViewById(R.id.logouttext);
        logoutButton = (ImageButton) this.findViewById(R.id.logout);
        videoListTextButton = (Button) this.findViewById(R.id.videolist1);
        logoutTextButton = (Button) this.findViewById(R.id.logout1);
        resultView = (TextView) this.findViewById(R.id.CameraListResult);
        cameraNameView = (TextView) this.findViewById(R.id.BWCname);
        backButton = (ImageButton) this.findViewById(R.id.CameraListback);
        backTextButton = (Button) this.findViewById(R.id.CameraListback1);
        recordingTimer = (TextView) this.findViewById(R.id.recordingtimer);
        frameLayout = (FrameLayout) this.findViewById(R.id.framelayout);
        upBar = (LinearLayout) this.findViewById(R.id.linearLayout_upbar);
        surfaceView = (SurfaceView) this.findViewById(R.id.surface_view);
        blackImage = (ImageView) this.findViewById(R.id.blackimage);
        audioOnlyView = (TextView) this.findViewById(R.id.txt_audio_only);
        muteStatusView = (TextView) this.findViewById(R.id.txt_mute_status);
        preBufferView = (TextView) this.findViewById(R.id.txt_prebuffer_status);
        liveviewInfo1 = (TextView) this.findViewById(R.id.LiveviewInfo1);
        liveviewInfo2 = (TextView) this.findViewById(R.id.LiveviewInfo2);
        liveviewInfo3 = (TextView) this.findViewById(R.id.LiveviewInfo3);
        liveviewInfo4 = (TextView) this.findViewById(R.id.LiveviewInfo4);
        liveviewInfo5 = (TextView) this.findViewById(R.id.LiveviewInfo5);
        liveviewInfo6 = (TextView) this.findViewById(R.id.LiveviewInfo6);
        liveviewInfo7 = (TextView) this.findViewById(R.id.LiveviewInfo7);
        liveviewInfo8 = (TextView) this.findViewById(R.id.LiveviewInfo8);
    }

    /**
     * Function: logDebug()
     * Explain: log for debug
     */
    final void logDebug(String msg, int level) {
        // Every level below 5 is logged at error level, and all calls here pass 4, so every
        // message is written.
        if (level < 5) {
            Log.e(this.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Function: addSurfaceCallback
     * Explain: This is addSurfaceCallback to add the callback of the surface holder
     */
    private void addSurfaceCallback() {
        // Adds a callback to the holder of the current surface each time a layout is applied.
        this.surfaceHolder.addCallback(new LiveViewSurfaceCallback(this));
    }

    /**
     * Function: bindLogoutButtons()
     * Explain: logout button listener
     */
    private void bindLogoutButtons() {
        // The logout image button has a click listener and a touch listener. The text button has
        // its own click listener.
        this.logoutButton.setOnClickListener(new LiveViewLogoutClickListener(this));//logout click event
        this.logoutButton.setOnTouchListener(new LiveViewLogoutTouchListener(this));//logout touch event
        this.logoutTextButton.setOnClickListener(new LiveViewHomeClickListener(this));//logout text click event

    }

    /**
     * Function: saveSurfaceLayout()
     * Explain:to save the layout of surface
     */
    private void saveSurfaceLayout() {
        // The values are read from the surface view's layout parameters as set by the layout.
        this.surfaceParams = this.surfaceView.getLayoutParams();
        this.savedWidth = this.surfaceParams.width;
        this.savedHeight = this.surfaceParams.height;
    }

    /**
     * Function: setBackEnabled()
     * Explain:to set the back button property
     */
    private void setBackEnabled(boolean enabled) {
        // Only the image back button is changed; backTextButton keeps its state.
        this.backButton.setEnabled(enabled);
    }

    /**
     * Function: handleFrameMessage()
     * Explain:Get the msg from bwc and send it to the assigned thread
     */
    final void handleFrameMessage(Message frameMsg) {
        // Only code 18176 is handled. "V" frames go to the video thread as 8244 and "A" frames to
        // the audio thread as 8245, carrying the same Bundle. Other frame types are dropped.
        RemoteMessage msg = new RemoteMessage(frameMsg);
        Message sendMsg;
        FrameMessage frameMessage;
        if (frameMsg.what == 18176) {
            // A zero-length frame comes without one.
            if (msg.getResult("LiveViewFrame") == null) return;
            frameMessage = (FrameMessage) msg.getResult("LiveViewFrame").getValue();
            frameMessage.buffer.getData();
            if (null == frameMessage.frameType) return;
            if (frameMessage.frameType.equals("V") || frameMessage.frameType.equals("A")) {
                if (frameMessage.frameType.equals("V")) {
                    // Frames are dropped while the decoder or its thread is gone, for example
                    // between releaseDecoders and the next 17951 reply.
                    if (this.videoDecoder == null || this.videoHandler == null) {
                        return;
                    }
                    RemoteMessage sendMsg2 = new RemoteMessage(8244);
                    // A new Message is built because the incoming one belongs to the handler that
                    // is dispatching it and is recycled once dispatch ends.
                    sendMsg = new Message();
                    sendMsg.what = sendMsg2.getWhat();
                    sendMsg.setData(msg.getData());
                    this.videoHandler.sendMessage(sendMsg);
                } else if (frameMessage.frameType.equals("A")) {
                    if (this.audioDecoder == null || this.audioHandler == null) {
                        return;
                    }
                    RemoteMessage sendMsg2 = new RemoteMessage(8245);
                    sendMsg = new Message();
                    sendMsg.what = sendMsg2.getWhat();
                    sendMsg.setData(msg.getData());
                    this.audioHandler.sendMessage(sendMsg);
                }

            }
        }

    }

    /**
     * Function: handleVideoMessage()
     * Explain:handle the Video Message from message handler callback. And decode the video from the frameMsg.
     */
    final void handleVideoMessage(Message frameMsg) {
        // Runs on the video thread for each 8244 message that handleFrameMessage posted, and
        // passes the frame's whole array to showVideoFrame.
        RemoteMessage msg = new RemoteMessage(frameMsg);
        FrameMessage frameMessage;
        if (frameMsg.what == 8244) {
            frameMessage = (FrameMessage) msg.getResult("LiveViewFrame").getValue();
            // releaseDecoders can null the decoder after the frame was queued, so it is checked
            // again here before decoding.
            if (this.videoDecoder != null) {
                this.showVideoFrame(frameMessage.buffer.getData().length, frameMessage.buffer.getData());
            } else {
                AppLog.log("liveview : VideoDecoder=null");
            }
        }

    }
}
