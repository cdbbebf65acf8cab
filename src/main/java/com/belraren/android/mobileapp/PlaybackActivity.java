/*
 * Plays recorded clips from a connected camera on a SurfaceView and drives the camera's file list,
 * WiFi and mode changes through numbered messages that handleRemoteMessage switches on, whether
 * they are camera replies or steps posted to mainHandler (UI thread) or messageHandler (aid
 * thread). A successful 16950 reply builds an H.264 decoder bound to the surface and an AAC
 * decoder feeding an AudioTrack, and handleVideoFrameUpdate routes each frame by type to the video
 * or audio thread. File metadata arrives through chained category, thumbnail and description
 * requests that pause at every fifth file until loadMoreItems resumes them. Requests need
 * bindGlobalApp to have run first.
 */
package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belraren.android.mobileappBWC.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.remote.MessageCallback;
import app.remote.RemoteController;
import app.remote.RemoteMessage;
import app.remote.ResultHolder;
import app.cgi.DatabaseHeader;
import app.cgi.FileInfo;
import app.cgi.FrameMessage;
import app.support.CustomDialog;
import app.support.InputCallback;
import app.support.ScreenStateReceiver;
import app.ui.IncidentListAdapter;
import app.ui.PlaybackListAdapter;
import app.pool.BufferPool;

public class PlaybackActivity extends AppCompatActivity {

    // Helper classes
    VideoFileList fileList;
    /**
     * Camera database: loadAppState takes it from globalApp, a 16900 reply replaces it, and
     * openEditForm stores it back in globalApp so the editor and a later return here reuse it
     * without downloading it again.
     */
    DatabaseHeader databaseHeader;
    final Semaphore semaphore;
    BitmapFactory.Options decodeOptions;
    private Bitmap thumbnailBitmap;
    private BufferPool poolBuffer;
    private FrameMessage currentFrame;
    private SqlDbHelper dbHelper;
    /**
     * Camera command channel, fetched from globalApp by bindGlobalApp on the 8193 step and in
     * onResume; every sendRequest goes through it, so it stays null and requests cannot be sent
     * until one of those has run.
     */
    public RemoteController remoteCommandSender;

    // Playback UI controls
    ImageButton playButton, pauseButton, backButton, batteryButton;
    Button returnButton, editFormButton, clearSelectionButton;
    ListView fileListView;
    View footerView;
    ProgressBar progressBar;
    private SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    ViewGroup.LayoutParams surfaceLayoutParams;
    /**
     * Gates every progressBar visibility change in this class; while it is false the bar keeps
     * whatever visibility the layout gives it.
     */
    boolean progressVisible;
    TextView resultView, elapsedTimeView, remainTimeView, incidentItemView;
    private TextView currentFileView, fileNameView, lengthView;
    SeekBar seekBar;
    ImageView incidentsPreview;
    FrameLayout incidentsFrame;
    PlaybackListAdapter listAdapter;
    /**
     * Local image path from the intent extra "ThumbnailPath", decoded into incidentsPreview each
     * time a layout is built.
     */
    String thumbnailPath;
    LinearLayout topBar, playBar;
    private LinearLayout incidentOperationBar;
    /**
     * playFilePath is the clip last started by onPlayPressed; its part after the last backslash is
     * shown in currentFileView.
     */
    String playFilePath;
    /**
     * Local path of the thumbnail being downloaded, built as thumbnailDir plus "thumbnail.thm" and
     * the file index; the 18185 reply stores it as that group's category path before moving on.
     */
    String tinyFilePath;

    // File selection and state
    private Bundle extras;
    /**
     * Paths of the clips to play, from the extra "CurrentSelectFile"; they use backslash
     * separators and are played in order, indexed by playFileCount.
     */
    private ArrayList<String> currentPlayingList;
    private ArrayList thumbnailList;
    /**
     * Shared list from globalApp, refilled with FileInfo entries on each 16900 reply and cleared
     * by returnToCameraList.
     */
    ArrayList selectedFiles;
    private String selectedCategory;
    ArrayList tempList;
    /**
     * Incident names from dbHelper, sorted; the position of each name is the position of its
     * highlight flag in fileAdapter, so the two must be filled in step.
     */
    ArrayList incidentNames;
    /**
     * Names that markIncidents switched on; only unhighlighted entries are added, so a name
     * appears once. openEditForm passes the list to the editor as "SelectedCate".
     */
    public ArrayList selectedIncidentNames;
    /**
     * Adapter of the incident list in portrait, built from incidentNames; its highlight flags, 0
     * or 1, mark the incidents chosen for the clip.
     */
    IncidentListAdapter fileAdapter;
    private app.ui.PlaybackListener listItemListener;
    /**
     * categoryIndex, currentFileIndex and descriptionIndex are the cursors of the category,
     * thumbnail and description download chains; fileTotal is the bound each chain stage sets for
     * itself, and totalFileNum first holds the camera's file count from 17152 and then the group
     * count set by the 16900 reply.
     */
    int selectedFileIndex, currentFileIndex, categoryIndex, descriptionIndex, fileTotal, totalFileNum;
    /**
     * Size of currentPlayingList; the 17948 reply ends playback when playFileCount reaches it.
     */
    private int totalPlaybackNum;
    int pageIndex;
    /**
     * formId and formIdValues come from the intent extras in portrait and are handed unchanged to
     * the editor by openEditForm.
     */
    private int formId;
    private int rebindCount;
    private String formIdValues;
    String deviceName;

    // Playback timing and state
    long totalDuration;
    /**
     * Play position, taken from frame timestamps divided by 1000 and so in the unit of the seek
     * bar and group durations, which the layouts format as seconds; it is sent as "startTime" so a
     * new start resumes from here.
     */
    int currentPlayTime;
    /**
     * Texts of the elapsed and remaining time views, kept in fields so they survive layout
     * rebuilds; a layout shows the full length as remaining while elapsedTimeText is still
     * 00:00:00.
     */
    String elapsedTimeText, remainTimeText;
    /**
     * lengthText is the clip length as HH:MM:SS, set by the portrait builder and put back into the
     * remaining-time view whenever playback is reset; batteryValue is the last value from a 16992
     * reply.
     */
    private String lengthText, batteryValue;
    /**
     * Index into currentPlayingList of the clip being played; onPlayPressed reads it back from
     * globalApp, which keeps it across layout rebuilds.
     */
    int playFileCount;
    /**
     * isPlayingFileNow marks a running stream; stoppingPlay is set while a 16953 stop is
     * outstanding; pressBack, pauseRequested, editRequested and seekbarMoving tell the 17948 reply
     * why playback stopped; categoryPause, thumbnailPause and descriptionPause halt their chains
     * at each fifth file.
     */
    boolean isPlayingFileNow, fileListLoaded, pauseRequested, playbackFlag, tokenDecrypted,
            useFileFilter, seekbarMoving, seekingBack, pressBack, editRequested,
            stoppingPlay, clearPending, disconnectHandled, categoryReadEnabled,
            wifiRetryPending, remoteModePending, galleryModePending, thumbnailsLoading,
            categoryPause, thumbnailPause, descriptionPause;
    private boolean wifiApActive;
    /**
     * Set by the 18179 socket-disconnect event and checked by onResume, which then shows the
     * network-failure dialog instead of rebinding; exitPlayback and returnToCameraList clear it.
     */
    private boolean wifiDisconnected;
    boolean backToCameraList;
    int cameraListState;

    // Timers and session
    Timer playTimer;
    boolean playTimerActive;
    /**
     * Runs PlaybackTimerTask2 20 s after the first token request; the 17237 reply cancels it, and
     * tokenRetryCount below keeps it to a single arming.
     */
    Timer tokenTimer;
    int tokenRetryCount;
    int reconnectCount;
    /**
     * replayPending is set when a layout rebuild stops a running clip, and releaseDecoders
     * consumes it to start playback again.
     */
    private boolean resumeFlag, resumePending, replayPending;
    /**
     * True only while releaseDecoders fires the play button, so onPlayPressed leaves the pause
     * button hidden for that automatic press.
     */
    boolean autoReplay;
    /**
     * Result of the latest message whose number has bit 16384 set, stored before the switch in
     * handleRemoteMessage.
     */
    private int resultCode;
    String currentAccount;
    /**
     * Set to this by each layout builder; dialogs use it as their owner.
     */
    Context context;

    // Handlers
    Handler frameHandler;
    /**
     * The frame, video and audio threads each carry one handler built on their looper; they start
     * in onCreate and their loopers quit in onDestroy.
     */
    private HandlerThread frameThread;
    private Handler videoHandler;
    private Handler audioHandler;
    private HandlerThread videoThread;
    private HandlerThread audioThread;
    /**
     * Aid thread behind messageHandler; sendCommandDelayed posts there, while sendCommandDelayedUi
     * posts to mainHandler on the main looper.
     */
    private HandlerThread sendThread;
    private Handler messageHandler;
    private Handler mainHandler;
    Handler progressHandler;

    // Video decoding
    MediaCodec videoDecoder;
    MediaFormat videoFormat;
    private FileOutputStream videoFileOut;
    // Audio decoding
    MediaCodec audioDecoder;
    MediaFormat audioFormat;
    /**
     * Stereo 16-bit PCM sink that decodeAudioFrame writes to; created and started by
     * initAudioDecoder2 and released by releaseDecoders.
     */
    AudioTrack audioTrack;
    private FileOutputStream audioFileOut;
    /**
     * Set once the video decoder has started; releaseDecoders does nothing while it is false, and
     * the 16950 reply builds decoders only while it is false, so a started pair is not built
     * twice.
     */
    boolean videoDecoderReady;
    // Default SPS/PPS used to configure the video decoder
    byte[] spsData;
    byte[] ppsData;
    /**
     * Both stay 0 until initAudioDecoder2 fixes them at 44100 Hz and two channels.
     */
    int sampleRate;
    int channelCount;

    // Device connection
    String ipAddress;
    /**
     * SSID and password come from the 17669 and 17671 replies; showWifiDialog displays them and
     * the 40960 step joins that access point with them.
     */
    String apSsid;
    String apPassword;
    /**
     * Sent as "ap_selection" with each wifi_station_on request; every 17444 reply sets it back to
     * "2".
     */
    String apSelection;
    /**
     * Tells the 17444 reply which wifi command it answers: 1 wifi_off, 2 wifi_on, 3
     * wifi_station_off, 4 wifi_station_on.
     */
    private int wifiStep;

    // Status & callback
    int lastResult;
    /**
     * Registered in onCreate for screen on and off broadcasts; every path that finishes the
     * activity unregisters it itself.
     */
    public BroadcastReceiver screenReceiver;
    mobileapp globalApp;
    /**
     * Page the activity is leaving for: 0 none, 1 login, 2 camera list, 4 editor, 6 back key; the
     * 16897 and 18179 handlers read it to decide what to do.
     */
    int jumpPage;
    /**
     * Handed to globalApp by bindGlobalApp and removed by jumpToLogin; camera replies reach this
     * activity through it.
     */
    MessageCallback messageCallback;

    // Result codes of the camera
    private final int networkFailureCode;
    /**
     * codeStationBusy and codeSetModeBusy share -21; only the reply that carries the code, 17444
     * or 17156, tells them apart.
     */
    private final int codeStationBusy;
    private final int codeNoFile;
    private final int codeNotRecording;
    private final int codeSetModeBusy;
    private final int codeStopping;
    // logDebug only writes messages below this level
    private final int logCount;

    // Jump page values
    private final int pageLogin;
    /**
     * These equal the numbers the code writes to jumpPage directly: 1 login, 2 camera list, 4
     * editor, 6 back key.
     */
    private final int pageCameraList;
    private final int pageLiveView;
    private final int pageEditor;
    private final int pageGallery;
    private final int pageBack;

    /**
     * Surface size from the layout params, read in loadAppState on every layout build.
     */
    int savedWidth, savedHeight;
    private PlaybackToLiveViewThread liveViewJumpThread;
    /**
     * Executor of the current layout's periodic task; scheduleLayoutTask replaces it and onDestroy
     * shuts it down.
     */
    private ScheduledExecutorService layoutScheduler;

    /**
     * Sets the starting state; the handlers and callback are created here, so mainHandler already
     * exists when onCreate posts 8193 and 32768 to it.
     */
    public PlaybackActivity() {
        // Result code the 16992 battery reply treats as network failure.
        networkFailureCode = -22;
        wifiDisconnected = false;
        categoryReadEnabled = true;
        disconnectHandled = false;
        pauseRequested = false;
        editRequested = false;
        clearPending = false;
        stoppingPlay = false;
        seekingBack = false;
        seekbarMoving = false;
        pressBack = false;
        replayPending = false;
        autoReplay = false;
        frameHandler = null;
        frameThread = null;
        videoHandler = null;
        audioHandler = null;
        videoThread = null;
        audioThread = null;
        playbackFlag = false;
        currentPlayTime = 0;
        totalDuration = 0L;
        progressVisible = false;
        elapsedTimeText = "00:00:00";
        remainTimeText = "00:00:00";
        lengthText = "";
        wifiStep = 0;
        surfaceView = null;
        batteryValue = "";
        remoteCommandSender = null;
        fileListLoaded = false;
        tokenDecrypted = false;
        useFileFilter = false;
        tokenRetryCount = 0;
        deviceName = null;
        currentAccount = null;
        pageIndex = 0;
        resultCode = 255;
        databaseHeader = null;
        currentFileIndex = 0;
        thumbnailsLoading = false;
        categoryIndex = 0;
        descriptionIndex = 0;
        fileTotal = 0;
        totalFileNum = 0;
        apSelection = "2";
        codeStationBusy = -21;
        codeNoFile = -7;
        codeNotRecording = -6;
        codeSetModeBusy = -21;
        codeStopping = -18;
        // With 5, logDebug writes levels 0 to 4; every call in this class uses level 1 or 4.
        logCount = 5;
        videoFileOut = null;
        audioFileOut = null;
        videoDecoderReady = false;
        spsData = new byte[]{0, 0, 0, 1, 103, 100, 0, 40, -84, -76, 5, 1, 127, -53, 55, 1, 1, 1, 2};
        ppsData = new byte[]{0, 0, 0, 1, 104, -50, 56, 40};
        sampleRate = 0;
        channelCount = 0;
        sendThread = null;
        messageHandler = null;
        // The camera address can be overridden with the system property camera.ip; a 17412 reply
        // later replaces it with the address the camera reports.
        ipAddress = System.getProperty("camera.ip", "192.168.1.1");
        apSsid = null;
        apPassword = null;
        wifiRetryPending = false;
        remoteModePending = false;
        galleryModePending = false;
        isPlayingFileNow = false;
        playFileCount = 0;
        categoryPause = false;
        thumbnailPause = false;
        descriptionPause = false;
        lastResult = -1;
        pageLogin = 1;
        pageCameraList = 2;
        pageLiveView = 3;
        pageEditor = 4;
        pageGallery = 5;
        pageBack = 6;
        jumpPage = 0;
        decodeOptions = new BitmapFactory.Options();
        thumbnailBitmap = null;
        poolBuffer = null;
        semaphore = new Semaphore(1);
        thumbnailList = new ArrayList<>();
        thumbnailPath = "";
        formIdValues = "";
        formId = 0;
        tempList = new ArrayList<>();
        incidentNames = new ArrayList<>();
        selectedIncidentNames = new ArrayList<>();
        savedWidth = 0;
        savedHeight = 0;
        this.progressHandler = new PlaybackProgressHandler(this);
        // Bound to the main looper explicitly, so UI steps run on the main thread whatever thread
        // calls sendCommandDelayedUi.
        this.mainHandler = new PlaybackMessageHandler(this, Looper.getMainLooper());
        this.messageCallback = new PlaybackMessageListener(this);
        liveViewJumpThread = null;
    }

    /**
     * 设置两个返回按钮的监听器
     */
    private void setupBackListeners() {
        // backButton reacts to touches and returnButton to clicks; only the portrait builder
        // installs these listeners.
        backButton.setOnTouchListener(new PlaybackTouchListener(this));

        returnButton.setOnClickListener(new PlaybackBackClickListener2(this));
    }

    /**
     * Leaves the playback page: either switches the camera back and disconnects WiFi,
     * or returns to the camera list page directly.
     */
    final void exitPlayback() {
        // Cleared so a later onResume rebinds instead of showing the network-failure dialog.
        wifiDisconnected = false;
        // With WiFi up the decoders go first, then 8238 and 8234 are posted at once and the
        // disconnect step 8204 follows 500 ms later; its 16897 reply then leaves for the page
        // stored in globalApp's jumpPage.
        if (this.globalApp.isWifiConnected()) {
            releaseDecoders();
            sendCommandDelayedUi(8238, 0L);
            sendCommandDelayedUi(8234, 0L);
            sendCommandDelayedUi(8204, 500L);
        } else {
            // Without WiFi nothing is sent to the camera; jumpPage is reset to 0 in globalApp and
            // the page goes straight to the camera list.
            AppLog.writeLog(resultView, "Result :playback jump to camera list page ");
            jumpPage = 0;
            this.globalApp.setJumpPage(jumpPage);
            returnToCameraList();
        }
    }

    /**
     * 设置清除选择按钮的点击监听器
     */
    private void setupClearSelectionListener() {
        clearSelectionButton.setOnClickListener(new PlaybackClearClickListener(this));
    }

    private void bindGlobalApp() {
        // Takes the current command channel and registers messageCallback with globalApp so camera
        // replies come here; it runs on the 8193 step posted by onCreate and on every onResume
        // that does not find WiFi dropped.
        remoteCommandSender = this.globalApp.getRemoteController();
        this.globalApp.setMessageCallback(messageCallback);
    }

    /**
     * 设置编辑按钮的点击监听器
     */
    private void setupEditListener() {
        editFormButton.setOnClickListener(new PlaybackEditClickListener(this));
    }

    private void findViews() {
        // Looks up every view of the freshly inflated layout, so it must follow setContentView;
        // the pause button starts hidden, and the progress bar is hidden when progressVisible is
        // set.
        this.progressBar = (ProgressBar) findViewById(R.id.pbScanDeviceProgress);
        if (progressVisible)
            progressBar.setVisibility(View.GONE);
        clearSelectionButton = (Button) findViewById(R.id.clearselection);
        editFormButton = (Button) findViewById(R.id.editform);
        resultView = (TextView) findViewById(R.id.CameraListResult);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        currentFileView = (TextView) findViewById(R.id.CurrentPlayingFile);
        backButton = (ImageButton) findViewById(R.id.CameraListback);
        returnButton = (Button) findViewById(R.id.CameraListback1);
        playButton = (ImageButton) findViewById(R.id.playbtn);
        pauseButton = (ImageButton) findViewById(R.id.pausebtn);
        pauseButton.setVisibility(View.GONE);
        topBar = (LinearLayout) findViewById(R.id.playbackTopBar);
        playBar = (LinearLayout) findViewById(R.id.playbackplaybar);
        batteryButton = (ImageButton) findViewById(R.id.Battery_level);
        fileListView = (ListView) findViewById(R.id.Playback_FileList);
        fileNameView = (TextView) findViewById(R.id.videofilename);
        lengthView = (TextView) findViewById(R.id.videofilename_len);
        incidentsFrame = (FrameLayout) findViewById(R.id.incidents_framelayout);
        incidentsPreview = (ImageView) findViewById(R.id.Incidents_preview);
        elapsedTimeView = (TextView) findViewById(R.id.elapsedtime);
        remainTimeView = (TextView) findViewById(R.id.remaintime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        incidentOperationBar = (LinearLayout) findViewById(R.id.incidents_operation_bar);
        incidentItemView = (TextView) findViewById(R.id.incidentItem);
    }

    private void startAudioThread() {
        // handleVideoFrameUpdate sends each audio frame to this thread's handler as an 8243
        // message.
        this.audioThread = new HandlerThread("playAudioframeServer");
        this.audioThread.start();
        this.audioHandler = new PlaybackHandlerTwo(this, this.audioThread.getLooper());
    }

    /**
     * 设置横向布局
     */
    private void setLandscapeLayout() {
        // Rebuilds the whole landscape page from scratch: views, surface, shared state and intent
        // extras are read again, so state that must survive an orientation change lives in fields
        // such as elapsedTimeText and currentPlayTime rather than in views.
        setContentView(R.layout.activity_playback);
        overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
        context = this;
        findViews();

        // The surface buffer is fixed at 640x320, the size the 16950 reply configures the video
        // decoder with, and is placed as a media overlay above other surfaces in the window.
        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(true);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFixedSize(640, 320);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // The callback goes to the new holder; loadAppState must follow findViews because it reads
        // the surface's layout params.
        addSurfaceCallback();
        loadAppState();
        Intent intent = getIntent();
        extras = intent.getExtras();
        // These extras must be present: a missing "CurrentSelectFile" list makes the size call
        // below throw.
        currentPlayingList = extras.getStringArrayList("CurrentSelectFile");
        selectedFileIndex = extras.getInt("SelectedFileIndex");
        thumbnailPath = extras.getString("ThumbnailPath");
        totalPlaybackNum = currentPlayingList.size();

        if (currentPlayingList.size() > 0) {
            // Strips the folder and the last eight characters: for X\clip0001_xyz.mp4 (18
            // characters, last backslash at 1) the substring runs from 2 to 10 and gives clip0001;
            // a name part shorter than eight characters throws.
            String currentFileName = currentPlayingList.get(0).substring(currentPlayingList.get(0).lastIndexOf("\\") + 1, currentPlayingList.get(0).length() - 8);
            fileNameView.setText("Name : " + currentFileName);
        }

        // decodeFile returns null when the thumbnail cannot be read, which leaves the preview
        // empty.
        this.incidentsPreview.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));

        initHandlerListener();
        setSurfaceClickListener();

        // Each rebuild replaces the previous layout's periodic task instead of adding a second
        // one.
        scheduleLayoutTask(new PlaybackHandlerRunnable(this));

        setSeekBarListener();

        // Needs listAdapter from loadAppState; the seek bar range is the selected group's
        // duration.
        int duration = listAdapter.getFileList().getGroupDuration(selectedFileIndex);
        seekBar.setMax(duration);
        elapsedTimeView.setText(elapsedTimeText);
        AppLog.log("mgtvelapsed(OnLandscape)=" + elapsedTimeText);
        totalDuration = duration;
        // Duration split for the remaining-time text: 3725 gives 1 hour, 125 % 60 = 5 seconds and
        // 2 minutes, shown as 01:02:05.
        long hours = totalDuration / 3600;
        long minutes = (totalDuration % 3600) / 60;
        long seconds = totalDuration % 60;
        seekBar.setProgress(currentPlayTime);

        // A clip that has not advanced shows its full length as remaining; otherwise the text
        // saved from the previous layout is restored.
        if (elapsedTimeText.contains("00:00:00")) {
            remainTimeView.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
                                           + String.format("%02d", seconds));
        } else {
            remainTimeView.setText(remainTimeText);
        }

        setPlayPauseListeners();

        // 1024 is FLAG_FULLSCREEN and 2048 FLAG_FORCE_NOT_FULLSCREEN, so landscape hides the
        // status bar; the portrait builder does the reverse.
        getWindow().setFlags(1024, 1024);
        getWindow().clearFlags(2048);

        // A clip playing across the rebuild is stopped through 8209 with pauseRequested set, so
        // the 17948 reply releases the decoders; releaseDecoders then sees replayPending and fires
        // the play button, which starts the clip again from currentPlayTime with decoders bound to
        // the new surface.
        if (isPlayingFileNow) {
            isPlayingFileNow = false;
            pauseRequested = true;
            sendCommandDelayedUi(8209, 0L);
            replayPending = true;
        }
    }

    private void startVideoThread() {
        // handleVideoFrameUpdate sends each video frame to this thread's handler as an 8242
        // message.
        this.videoThread = new HandlerThread("playVideoframeServer");
        this.videoThread.start();
        this.videoHandler = new PlaybackHandlerOne(this, this.videoThread.getLooper());
    }

    /**
     * 设置纵向布局
     */
    private void setPortraitLayout() {
        // Portrait rebuild: the same steps as landscape plus the incident list, the category marks
        // and the button listeners that only this builder installs; onCreate runs it first
        // whatever the orientation.
        setContentView(R.layout.activity_playback);
        overridePendingTransition(R.transition.pull_in_right,R.transition.push_out_left);
        context = this;
        findViews();
        // The file list is made visible only by this builder.
        fileListView.setVisibility(View.VISIBLE);

        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(true);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFixedSize(640, 320);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        addSurfaceCallback();
        loadAppState();
        Intent intent = getIntent();

        extras = intent.getExtras();
        currentPlayingList = extras.getStringArrayList("CurrentSelectFile");
        selectedFileIndex = extras.getInt("SelectedFileIndex");
        thumbnailPath = extras.getString("ThumbnailPath");
        // SelectedCategory must be present when category reading is on: the check below calls
        // equalsIgnoreCase on it.
        selectedCategory = extras.getString("SelectedCategory");
        formId = extras.getInt("FormId");
        formIdValues = extras.getString("FormIdValues");
        totalPlaybackNum = currentPlayingList.size();

        if (currentPlayingList.size() > 0) {
            String currentFileName = currentPlayingList.get(0).substring(currentPlayingList.get(0).lastIndexOf("\\") + 1, currentPlayingList.get(0).length() - 8);
            fileNameView.setText("Name : " + currentFileName);
        }

        this.incidentsPreview.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));

        initHandlerListener();
        this.dbHelper = new SqlDbHelper(this);
        // incidentNames is replaced by a fresh list from dbHelper; selectedIncidentNames is
        // cleared because markIncidents below only appends to it.
        incidentNames.clear();
        selectedIncidentNames.clear();
        incidentNames = dbHelper.getIncidentList();
        Collections.sort(incidentNames);

        createFileListAdapter();
        setupFileList();

        // One highlight flag of 0 per incident name, in the same order, so markIncidents can
        // address flag j by name index j.
        for (int i = 0; i < incidentNames.size(); i++) {
            fileAdapter.addHighlight(0);
        }

        fileAdapter.refresh();
        this.globalApp.setDeviceName(deviceName);

        // The clip's category string is matched against the incident names unless it is "Not
        // Classified", which highlights nothing.
        if (categoryReadEnabled) {
            AppLog.log("playback : read category = " + selectedCategory);
            if (!selectedCategory.equalsIgnoreCase("Not Classified")) {
                markIncidents(selectedCategory);
            }
        }

        setSurfaceClickListener();

        scheduleLayoutTask(new PlaybackHandlerTask(this));

        setSeekBarListener();

        seekBar.setMax(listAdapter.getFileList().getGroupDuration(selectedFileIndex));
        elapsedTimeView.setText(elapsedTimeText);
        AppLog.log("mgtvelapsed(OnPortrait)=" + elapsedTimeText);
        totalDuration = listAdapter.getFileList().getGroupDuration(selectedFileIndex);
        long hours = totalDuration / 3600;
        long minutes = (totalDuration % 3600) / 60;
        long seconds = totalDuration % 60;
        seekBar.setProgress(currentPlayTime);

        if (elapsedTimeText.contains("00:00:00")) {
            remainTimeView.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
                                           + String.format("%02d", seconds));
        } else {
            remainTimeView.setText(remainTimeText);
        }

        // lengthText is derived only here; since onCreate runs this builder first,
        // resetPlaybackState and the 17948 reply always have a length to show.
        lengthText = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
                             + String.format("%02d", seconds);
        lengthView.setText("Length : " + lengthText);

        setPlayPauseListeners();
        setupBackListeners();
        setupClearSelectionListener();
        setupEditListener();

        // Portrait shows the status bar again by clearing FLAG_FULLSCREEN and forcing
        // FLAG_FORCE_NOT_FULLSCREEN.
        getWindow().clearFlags(1024);
        getWindow().setFlags(2048, 2048);

        // Same stop-and-replay as the landscape builder when a clip was playing during the
        // rebuild.
        if (isPlayingFileNow) {
            isPlayingFileNow = false;
            pauseRequested = true;
            sendCommandDelayedUi(8209, 0L);
            replayPending = true;
        }
    }

    private void startFrameThread() {
        // Starts the thread whose looper frameHandler is built on.
        this.frameThread = new HandlerThread("playframeServer");
        this.frameThread.start();
        this.frameHandler = new PlaybackHandlerThree(this, this.frameThread.getLooper());
    }

    /**
     * Decodes an audio frame with MediaCodec and writes the PCM output to the AudioTrack
     */
    private void decodeAudioFrame(int length, byte[] data) {
        // Feeds one compressed frame in and takes at most one decoded buffer out per call; the
        // input wait is unbounded (-1) while the output poll does not wait, so decoded PCM can
        // trail its input by a frame or more and comes out on later calls.
        try {
            audioDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = audioDecoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Get input buffer
            int inputBufferIndex = audioDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                // Fill input buffer with audio data
                ByteBuffer inputBuffer = audioDecoder.getInputBuffer(inputBufferIndex);
                if (inputBuffer != null) {
                    // The whole frame must fit in one codec input buffer; put throws otherwise and
                    // the frame is dropped in the catch below.
                    inputBuffer.put(data, 0 , length);

                    // Queue input buffer for decoding
                    audioDecoder.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
                }
            }

            // Process output buffers
            int outputBufferIndex = audioDecoder.dequeueOutputBuffer(info, 0);
            if (outputBufferIndex >= 0) {
                ByteBuffer outBuf = outputBuffers[outputBufferIndex];
                // Decoded PCM is copied out, info.size bytes, and written in full; the blocking
                // write of a streaming AudioTrack waits for room, which paces this thread.
                byte[] outData = new byte[info.size];
                outBuf.get(outData);
                outBuf.clear();

                if (outData.length > 0) {
                    audioTrack.write(outData, 0, outData.length);
                }

                // Check if codec is not null before releasing
                if (audioDecoder != null) {
                    // The buffer goes back to the codec once its bytes were copied, so the codec
                    // can reuse it.
                    audioDecoder.releaseOutputBuffer(outputBufferIndex, true);
                }

            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                audioDecoder.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioDecoder.getOutputFormat();
            }

        } catch (Exception e) {
            // Any codec or track failure is only logged; the frame is lost and the next call
            // starts afresh.
            AppLog.log("PlayAudio(Exception):" + e.toString());
        }
    }

    /**
     * 设置播放/暂停按钮的点击监听器
     */
    private void setPlayPauseListeners() {
        // playButton and pauseButton get separate listeners; releaseDecoders fires playButton's
        // programmatically for a replay.
        playButton.setOnClickListener(new PlaybackPlayPauseListener(this));

        pauseButton.setOnClickListener(new PlaybackClickListener(this));
    }


    /**
     * 设置表面视图的点击监听器
     */
    private void setSurfaceClickListener() {
        surfaceView.setOnClickListener(new PlaybackStopClickListener(this));
    }

    /**
     * 初始化列表项监听器
     */
    private void initHandlerListener() {
        // Built per layout; the 16900 reply hands it to listAdapter.
        listItemListener = new PlaybackCallbackListener(this);
    }

    /**
     * 初始化音频解码器
     */
    final void initAudioDecoder2() {
        // Uses fixed values, AAC-LC at 44100 Hz with two channels, for which createAacFormat finds
        // a table entry and so does not return null.
        try {
            AppLog.log("Result : initAudioDecoder");
            this.channelCount = 2;
            this.sampleRate = 44100;
            this.audioFormat = createAacFormat(MediaCodecInfo.CodecProfileLevel.AACObjectLC, this.sampleRate, this.channelCount);
            // is-adts 1 tells the codec that each input frame starts with an ADTS header.
            this.audioFormat.setInteger("is-adts", 1);
            this.audioFormat.setInteger("aac-profile", 1);

            // 4 and 12 are AudioFormat.CHANNEL_OUT_MONO and CHANNEL_OUT_STEREO; encoding 2 is
            // 16-bit PCM and mode 1 is MODE_STREAM, with the smallest buffer the platform accepts
            // for these values.
            int channelConfig = this.channelCount == 1 ? 4 : 12;
            int bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, 2);
            this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, channelConfig, 2, bufferSize, 1);
            // The track starts playing now and outputs whatever decodeAudioFrame writes to it
            // later.
            this.audioTrack.play();

            String mime = this.audioFormat.getString("mime");
            // The mime is audio/mp4a-latm, so this branch is taken; createDecoderByType throws
            // IOException when no decoder exists, which the catch logs.
            if (mime.startsWith("audio")) {
                AppLog.log("initAudioDecoder success");
                this.audioDecoder = MediaCodec.createDecoderByType(mime);
                this.audioDecoder.configure(this.audioFormat, null, null, 0);
            }
            if (this.audioDecoder == null) {
                AppLog.log("Can't find audio info!");
                return;
            }
            this.audioDecoder.start();
        } catch (IOException e) {
            AppLog.log("Result : initAudioDecoder(Execption):" + e);
        }
    }

    private void setupFileList() {
        // The incident list occupies fileListView until a 16900 reply swaps in the playback
        // adapter.
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new IncidentItemClickListener(this));
    }

    private void createFileListAdapter() {
        fileAdapter = new IncidentListAdapter(this,
                incidentNames, new PlaybackActivityHolder(this));
    }

    /**
     * Play press: refuses while the camera records, offers a switch to gallery mode while in
     * remote mode, only re-arms the timer if a clip is already playing, and otherwise asks the
     * camera to stream the current clip from currentPlayTime.
     */
    final void onPlayPressed() {
        CustomDialog dialog;

        AppLog.writeLog(resultView, "PressPlayButton");

        if (this.globalApp.isRecording()) {
            if (!isFinishing()) {
                dialog = new CustomDialog(context, "Warning", "Please stop recording.", false, 200);
                dialog.setPrimaryButton("Confirm", null);
                dialog.show();
            }
        } else if (this.globalApp.isRemoteMode()) {
            AppLog.writeLog(resultView, "mGlobalApp.getRemoteMode()");
            if (!this.isFinishing()) {
                // Confirming hands the switch to PlaybackRefreshListener; playback does not start
                // from this press.
                InputCallback listener = new PlaybackRefreshListener(this);
                dialog = new CustomDialog(this.context, "Warning", "It will set gallery mode.", false, 200);
                dialog.setPrimaryButton("Confirm", listener);
                dialog.show();
            }
        } else {
            AppLog.writeLog(resultView, "!mGlobalApp.getRemoteMode() IsPlayingFileNow=" + this.isPlayingFileNow);
            // Already streaming: only the 3 s timer is re-armed and, unless this is the automatic
            // replay, the pause button shown.
            if (this.isPlayingFileNow) {
                AppLog.writeLog(resultView, "h264LiveView MotionEvent.ACTION_UP IsPlayingFileNow");
                if (!this.autoReplay) {
                    this.pauseButton.setVisibility(View.VISIBLE);
                }

                this.schedulePlaybackTimer();
            } else {
                AppLog.writeLog(resultView, "h264LiveView MotionEvent.ACTION_UP !IsPlayingFileNow");
                AppLog.writeLog(resultView, "h264LiveView MotionEvent.ACTION_UP mCurrentPlayingVideoList=" + this.currentPlayingList + ",mTotalPlaybackNum=" + this.totalPlaybackNum);
                // Nothing to play: a null list or a zero count ends the press with a warning.
                if (this.currentPlayingList == null || this.totalPlaybackNum == 0) {
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this.context, "Warning", "Please select video file for playing.", false, 200);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }

                    return;
                }

                AppLog.writeLog(resultView, "Result : PressPlayButton : bisStopingPlay=" + String.valueOf(stoppingPlay));
                // A press while a stop is outstanding is consumed and clears stoppingPlay, so the
                // following press goes through even if no 17948 reply arrived.
                if (this.currentPlayingList.size() == 0 || this.totalPlaybackNum <= 0 || stoppingPlay) {
                    stoppingPlay = false;
                    return;
                }

                ((ImageView)this.findViewById(R.id.Incidents_preview)).setVisibility(View.GONE);
                // The preview image and play button are hidden for the stream; the pause button
                // stays hidden for an automatic replay.
                this.playButton.setVisibility(View.INVISIBLE);
                if (!this.autoReplay) {
                    this.pauseButton.setVisibility(View.VISIBLE);
                }

                this.schedulePlaybackTimer();
                // playFileCount comes from globalApp, which keeps it across layout rebuilds; it
                // must be below the list size or get throws.
                this.playFileCount = globalApp.getPlayFileCount();
                this.playFilePath = this.currentPlayingList.get(this.playFileCount);
                AppLog.writeLog(resultView, "iPlayFileCount=" + this.playFileCount + ",playfilepath="
                                               + this.playFilePath);
                // Cuts at the last backslash and drops that backslash: X\clip.mp4 gives \clip.mp4
                // and then clip.mp4; a path without a backslash throws.
                String nameWithSuffix = this.playFilePath.substring(this.playFilePath.lastIndexOf("\\"), this.playFilePath.length());
                String name = nameWithSuffix.substring(1, nameWithSuffix.length());
                this.currentFileView.setText(name);
                // 16950 carries the path and the resume point, with endTime 0 on every start; its
                // reply builds the decoders.
                RemoteMessage playStart = new RemoteMessage(16950);
                playStart.putString("filePath", this.playFilePath);
                playStart.putInt("startTime", this.currentPlayTime);
                playStart.putInt("endTime", 0);
                sendRequest(playStart);
                // Set before the reply arrives, so a second press while the request is in flight
                // takes the already-playing branch.
                this.isPlayingFileNow = true;
                this.pauseRequested = false;
            }
        }

    }

    /**
     * Initializes the H.264 video decoder and binds it to the surface
     *
     * @param width  Video width
     * @param height Video height
     * @param sps    SPS byte buffer
     * @param pps    PPS byte buffer
     */
    final void initVideoDecoder2(int width, int height, ByteBuffer sps, ByteBuffer pps) {
        // Output goes straight to the surface of surfaceHolder, so a holder must exist, which the
        // 16950 reply checks before calling; csd-0 and csd-1 give the decoder its parameter sets
        // before the first frame.
        try {
            AppLog.log("Result : initVideoDecoder");
            this.videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            this.videoFormat.setByteBuffer("csd-0", sps);
            this.videoFormat.setByteBuffer("csd-1", pps);

            String mime = this.videoFormat.getString("mime");

            // mime is video/avc here, so this branch is taken; a device without such a decoder
            // throws IOException from createDecoderByType, caught below.
            if (mime.startsWith("video/")) {
                this.videoDecoder = MediaCodec.createDecoderByType(mime);
                this.videoDecoder.configure(this.videoFormat, this.surfaceHolder.getSurface(), null, 0);
                AppLog.log("initVideoDecoder success");
            }
            if (this.videoDecoder == null) {
                AppLog.log("Can't find video info!");
                return;
            }
            this.videoDecoder.start();
            // Set only after start succeeded; this flag is what lets releaseDecoders act and what
            // stops a later 16950 reply from building a second decoder.
            this.videoDecoderReady = true;
        } catch (IOException e) {
            AppLog.log("Result : initVideoDecoder(Execption):" + e);
        }
    }

    /**
     * Reads the first line of a description file. A JSON line with "IncidentIds" yields the
     * incident names (or ids, or "Not Classified"); any other line is returned as it is.
     */
    private String readIncidentName(String filePath, String fileName) throws IOException {
        // Returns "" for a missing or empty file, for an IOException, or for a JSON error before
        // the names are read.
        String categoryName = "";

        File dir = new File(filePath);
        // Creates the storage directory when absent; the file itself must already have been
        // downloaded into it.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        if (!file.exists()) {
            AppLog.writeLog(resultView, filePath + fileName + " file not exists");
            return "";
        }

        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            if (line != null) {
                // Only a first line containing IncidentIds is parsed as JSON; any other first line
                // is returned untouched.
                if (line.contains("IncidentIds")) {
                    JSONObject json = new JSONObject(line);
                    line = json.getString("IncidentNames");
                    // The test is contains, not equals: IncidentNames "null" with IncidentIds
                    // "3,5" yields "3,5", both "null" yields "Not Classified", and a name that
                    // merely contains the letters null also falls through to the ids.
                    if (line.contains("null")) {
                        line = json.getString("IncidentIds");
                        if (line.contains("null")) {
                            line = "Not Classified";
                        }
                    }
                    categoryName = line;

                    if (json.getInt("FormId") != 0) {
                        json.getString("FormIdValues");
                    }
                }
                categoryName = line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            categoryName = "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close runs in finally; an IOException from it reaches the 18183 or 18188 handler,
            // which catches it.
            if (br != null) {
                br.close();
            }
        }

        return categoryName;
    }

    private void loadAppState() {
        // Reads the surface's layout size, so findViews must have run; the rest copies shared
        // state out of the application object, after initialize and before syncSettings.
        surfaceLayoutParams = surfaceView.getLayoutParams();
        savedWidth = surfaceLayoutParams.width;
        savedHeight = surfaceLayoutParams.height;

        globalApp = (mobileapp)getApplication();
        globalApp.initialize();
        selectedFiles = globalApp.getFileList();
        listAdapter = globalApp.getPlaybackListAdapter();
        fileListLoaded = globalApp.isFileListLoaded();
        databaseHeader = globalApp.getDatabaseHeader();
        totalFileNum = globalApp.getTotalFileNum();
        tokenDecrypted = globalApp.isTokenAccepted();
        deviceName = globalApp.getDeviceName();
        useFileFilter = globalApp.isFileFilterEnabled();
        currentAccount = globalApp.getUserName();
        globalApp.syncSettings();
    }

    private MediaFormat createAacFormat(final int csd0, final int sampleRate, final int channelCount) {
        // Builds the two-byte AAC AudioSpecificConfig as csd-0: 5 bits object type, 4 bits
        // sampling-frequency index, 4 bits channel configuration, then 3 zero bits.
        MediaFormat result = new MediaFormat();
        result.setString("mime", "audio/mp4a-latm");
        result.setInteger("sample-rate", sampleRate);
        result.setInteger("channel-count", channelCount);
        final int samplingFrequency[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                                                16000, 12000, 11025, 8000};
        int samplingIndex = -1;
        int i;

        // The index is the rate's position in the AAC sampling-frequency table; a rate not in the
        // table leaves it at -1 and the method returns null.
        for (i = 0; i < samplingFrequency.length; ++i) {
            if (samplingFrequency[i] == sampleRate) {
                AppLog.log("samplingFreq " + samplingFrequency[i] + "i: " + i);
                samplingIndex = i;
            }
        }

        if (samplingIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate( 2 );
        // For object type 2, index 4 and 2 channels: the first byte is (2<<3)|(4>>1) = 18 and the
        // second ((4<<7)&0x80)|(2<<3) = 16, so csd-0 is 0x12 0x10.
        csd.put(  (byte)((csd0 << 3) | (samplingIndex >> 1)   ));
        csd.position(1);
        csd.put(  (byte)((byte)((samplingIndex << 7) & 0x80) | (channelCount << 3))  );
        // flip leaves position 0 and limit 2 so the codec reads both bytes.
        csd.flip();
        result.setByteBuffer("csd-0", csd);

        for (i=0; i<csd.capacity(); ++i) {
            AppLog.log("playaudio: csd:" + csd.array()[i]);
        }

        return result;
    }

    /**
     * 释放解码器
     */
    final void releaseDecoders() {
        // Tears down in order video decoder, audio decoder and AudioTrack, and only when the video
        // decoder had started; the fields are nulled, and the frame handlers test them before
        // decoding, so frames stop reaching the codecs.
        if (this.videoDecoderReady) {
            try {
                if (this.videoDecoder != null) {
                    AppLog.log("Result : VideoDecoder be released.");
                    this.videoDecoder.stop();
                    this.videoDecoder.release();
                    this.videoDecoder = null;
                }

                if (this.audioDecoder != null) {
                    AppLog.log("Result : AudioDecoder be released.");
                    this.audioDecoder.stop();
                    this.audioDecoder.release();
                    this.audioDecoder = null;
                }

                if (this.audioTrack != null) {
                    AppLog.log("Result : mPlayerAudio be released.");
                    this.audioTrack.stop();
                    this.audioTrack.release();
                    this.audioTrack = null;
                }

                // A replay queued by a layout change starts once the old decoders are gone.
                // autoReplay keeps the pause button hidden for that press only, and the play button
                // is triggered as a user tap would be. videoDecoderReady is cleared below, and the 16950 reply only
                // builds decoders while it is false.
                if (this.replayPending) {
                    this.autoReplay = true;
                    this.playButton.callOnClick();
                    this.autoReplay = false;
                    AppLog.log("Result playbaclactivity bRePlayVideofile");
                    this.replayPending = false;
                }
                this.videoDecoderReady = false;
            } catch (Exception e) {
                // An exception is reported in a dialog; videoDecoderReady is cleared after the
                // catch in either case, so the teardown is not attempted again.
                AppLog.log("Result : ReleaseDecoder " + e.toString());
                CustomDialog dialog = new CustomDialog(this, "Warning", "Exception : " + e, false, 120);
                dialog.setPrimaryButton("Confirm", null);
                dialog.show();
            }

            this.videoDecoderReady = false;
        }
    }

    /**
     * Splits a comma-separated category string and highlights each matching incident name,
     * comparing without case; "A,B,C" yields A, B and C, and a string without commas yields
     * itself.
     */
    private void markIncidents(String categories) {
        ArrayList names = new ArrayList();
        int index = categories.indexOf(",");
        if (index < 0) {
            names.add(categories);
            categories = "";
        }

        // Each pass cuts the name before the comma; once no comma is left the remainder is added,
        // e.g. "A,B" takes A, leaves "B", finds no comma and adds B.
        while(index >= 0) {
            String name = categories.substring(0, index);
            categories = categories.substring(index + 1, categories.length());
            names.add(name);
            index = categories.indexOf(",");
            if (index == -1 && categories != "") {
                names.add(categories);
            }
        }

        for (int i = 0; i < names.size(); ++i) {
            AppLog.log("playback markincident : " + (String) names.get(i));

            // Only the first equal name counts, and an entry already highlighted is not added
            // again, so repeated names do not duplicate selectedIncidentNames.
            for (int j = 0; j < this.incidentNames.size(); ++j) {
                if (((String) names.get(i)).equalsIgnoreCase((String) this.incidentNames.get(j))) {
                    if (this.fileAdapter.getHighlight(j).equals(0)) {
                        this.selectedIncidentNames.add((String) this.incidentNames.get(j));
                        this.fileAdapter.setHighlight(j, 1);
                    }
                    break;
                }
            }
        }

    }

    final void resetPlaybackState() {
        // Returns position and file index to the start, in globalApp as well so the next play
        // press begins with the first clip, and shows the full length as remaining.
        this.pressBack = false;
        this.playFileCount = 0;
        this.currentPlayTime = 0;
        this.globalApp.setPlayFileCount(0);
        this.elapsedTimeText = "00:00:00";
        this.elapsedTimeView.setText("00:00:00");
        this.remainTimeView.setText(this.lengthText);
    }

    final void handlePlayAudioFrame(Message msg) {
        // Acts on 8243 messages: the frame is decoded only while an audio decoder exists, and its
        // buffer is marked free either way, since decodeAudioFrame has copied the bytes by then.
        RemoteMessage msg1 = new RemoteMessage(msg);
        if (msg.what == 8243) {
            FrameMessage obj = (FrameMessage) msg1.getResult("PlayVideoFrame").getValue();
            if (this.audioDecoder != null) {
                this.decodeAudioFrame(obj.buffer.getData().length, obj.buffer.getData());
            }
            obj.buffer.markFree();
        }
    }

    /**
     * 设置进度条监听器
     */
    private void setSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
    }

    final void handlePlayVideoFrame(Message msg) {
        // Acts on 8242 messages: the frame is shown only while a video decoder exists, and its
        // buffer is marked free either way, since showVideoFrame has copied the bytes into the
        // codec by then.
        RemoteMessage msg1 = new RemoteMessage(msg);
        if (msg.what == 8242) {
            FrameMessage obj = (FrameMessage) msg1.getResult("PlayVideoFrame").getValue();
            if (this.videoDecoder != null) {
                this.showVideoFrame(obj.buffer.getData().length, obj.buffer.getData());
            }
            obj.buffer.markFree();
        }
    }

    /**
     * Forwards a received frame to the UI handler and, by its type, to the video or audio thread.
     */
    final void handleVideoFrameUpdate(Message msg) {
        // Frames are handled only while isPlayingFileNow; a frame of type V or A is posted to the
        // UI as 18178 for the time display and handed on, while other types and error results have
        // their buffers marked free here.
        RemoteMessage msg1 = new RemoteMessage(msg);
        if (msg.what == 18178) {
            FrameMessage frameMessage = (FrameMessage) msg1.getResult("PlayVideoFrame").getValue();
            if (this.isPlayingFileNow) {
                int result = msg1.getInt("result");
                if (result == 0) {
                    if (frameMessage.frameType != null && (frameMessage.frameType.equals("V") || frameMessage.frameType.equals("A"))) {
                        RemoteMessage msg4 = new RemoteMessage(18178);
                        msg4.putResult("PlayVideoFrame",
                                new ResultHolder(frameMessage));
                        sendToUi(msg4);

                        if (frameMessage.frameType.equals("V")) {
                            RemoteMessage msg2 = new RemoteMessage(8242);
                            Message msg3 = new Message();
                            msg3.what = msg2.getWhat();
                            // The worker message reuses the received bundle, so the 8242 and 8243
                            // methods extract the same FrameMessage and free its buffer after
                            // decoding.
                            msg3.setData(msg1.getData());
                            this.videoHandler.sendMessage(msg3);
                        } else if (frameMessage.frameType.equals("A")) {
                            RemoteMessage msg2 = new RemoteMessage(8243);
                            Message msg3 = new Message();
                            msg3.what = msg2.getWhat();
                            msg3.setData(msg1.getData());
                            this.audioHandler.sendMessage(msg3);
                        }
                    } else {
                        frameMessage.buffer.markFree();
                    }
                } else {
                    frameMessage.buffer.markFree();
                    AppLog.writeLog(
                            this.resultView,
                            "MSG_REMOTE_UPDATE_PLAY_VIDEO_FRAME error");
                }
            }
        }
    }

    //日志记录方法
    private void logDebug(String message, int logLevel) {
        // Writes at error priority under the class's simple name whenever logLevel is below
        // logCount; with logCount 5, levels 1 and 4 both pass.
        if (logLevel < this.logCount) {
            String className = this.getClass().getSimpleName();
            Log.e(className, message);
        }
    }

    /**
     * Stops the previous layout's scheduler and starts a new single-thread scheduler that runs task
     * every 500 ms after a 500 ms delay.
     */
    private void scheduleLayoutTask(Runnable task) {
        // shutdownNow stops the old executor from running the previous layout's task again before
        // the new one is scheduled.
        if (layoutScheduler != null) {
            layoutScheduler.shutdownNow();
        }
        layoutScheduler = Executors.newScheduledThreadPool(1);
        layoutScheduler.scheduleWithFixedDelay(task, 500, 500, TimeUnit.MILLISECONDS);
    }

    private void schedulePlaybackTimer() {
        // A cancelled Timer cannot schedule again, so each press gets a new daemon timer;
        // cancelling the old one keeps at most one 3 s task pending.
        if (this.playTimer != null) {
            this.playTimer.cancel();
        }
        this.playTimer = new Timer(true);
        this.playTimer.schedule(new PlaybackTimerTask(this), 3000L);
    }

    private void addSurfaceCallback() {
        // Needs surfaceHolder set by the layout builder; without a holder no callback is added.
        if (this.surfaceHolder != null) {
            this.surfaceHolder.addCallback(new PlaybackSurfaceCallback(this));
        }
    }

    /**
     * 显示手动连接WiFi AP的提示对话框
     *
     * @param retry true表示重新连接，false表示首次连接
     */
    final void showWifiDialog(boolean retry) {
        String currentAP;

        // The text differs only in connect versus re-connect; it shows the SSID and password taken
        // from the 17669 and 17671 replies.
        if (!retry) {
            currentAP = "Please connect to WIFI AP manually.\nAP:" + this.apSsid + "\nPassword:" + this.apPassword;
        } else {
            currentAP = "Please re-connect to WIFI AP manually.\nAP:" + this.apSsid + "\nPassword:" + this.apPassword;
        }

        AppLog.log("Result : AP:" + this.apSsid);
        if (!this.isFinishing()) {
            // Confirm goes to PlaybackRetryCallback and Cancel to PlaybackHideListener; nothing is
            // shown once the activity is finishing.
            InputCallback btnConfirm = new PlaybackRetryCallback(this);
            InputCallback btnCancel  = new PlaybackHideListener(this);
            CustomDialog dialog = new CustomDialog(this.context, "Warning", currentAP, false, 120);
            dialog.setPrimaryButton("Confirm", btnConfirm);
            dialog.setSecondaryButton("Cancel", btnCancel);
            dialog.show();
        }
    }
    /**
     * Shows video frame by decoding and rendering
     *
     * @param length Length of data to decode
     * @param data   Frame data bytes
     */
    private void showVideoFrame(int length, byte[] data) {
        try {
            // One frame in, at most one frame out per call, each wait bounded at 10 ms (10000 µs);
            // when no input buffer frees up in time, or length differs from the array size, the
            // frame is dropped without notice.
            ByteBuffer[] outBuffers = videoDecoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long startTimeMillis  = System.currentTimeMillis();
            int inputBufferIndex = videoDecoder.dequeueInputBuffer(10000);

            // Get input buffer and fill with frame data
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputBufferIndex);
                if (inputBuffer != null && data.length == length) {
                    inputBuffer.put(data, 0, length);
                    videoDecoder.queueInputBuffer(inputBufferIndex, 0, length, 0L, 0);
                }
            }

            // Decoded output can lag the input, so a frame queued now may be rendered on a later
            // call.
            int outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 10000);
            switch(outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    videoDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    // Wait for proper presentation time
                    ByteBuffer outputBuffer = outBuffers[outputBufferIndex];
                    // Every input is queued with presentation time 0, so output times are 0 and
                    // this condition is false from the start; frames are rendered as soon as they
                    // come out.
                    while (bufferInfo.presentationTimeUs / 1000L > System.currentTimeMillis() - startTimeMillis) {

                    }

                    if (videoDecoder != null) {
                        // Releasing with render true hands the frame to the surface given at
                        // configure time.
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                    }
                    break;
            }
        } catch (Exception e) {
            // Codec errors, including a call on a decoder already released, are only logged.
            AppLog.log("ShowVideo(Exception):" + e.toString());
        }

    }

    final void pausePlayback() {
        // Stops the stream through 8209 and resets the controls without waiting for the camera;
        // pauseRequested is set only when the back key did not ask for the stop, so the 17948
        // reply finishes the page for a back press and merely releases the decoders for a pause.
        this.pauseButton.setVisibility(View.GONE);
        this.playButton.setImageResource(R.drawable.control_play2);
        this.playButton.setVisibility(View.VISIBLE);
        this.isPlayingFileNow = false;
        this.sendCommandDelayedUi(8209, 0L);
        if (!this.pressBack) {
            this.pauseRequested = true;
        }
    }

    /**
     * 从回放页面返回相机列表页面：重置状态、注销屏幕接收器、启动CameraListActivity并关闭当前Activity
     */
    public void returnToCameraList() {
        // Forgets the session's file list and token both here and in globalApp, so the next visit
        // reloads and authenticates again, then unregisters the screen receiver before finishing
        // because onDestroy skips that for a finishing activity.
        wifiDisconnected = false;
        fileListLoaded = false;
        totalFileNum = 0;
        selectedFiles.clear();
        globalApp.setTokenAccepted(false);
        tokenDecrypted = false;
        globalApp.setFileListLoaded(fileListLoaded);
        globalApp.setTotalFileNum(totalFileNum);
        resetPlaybackState();
        jumpPage = 2;
        unregisterReceiver (screenReceiver);
        startActivity(new Intent(this, CameraListActivity.class));
        finish();
        overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
    }

    /**
     * 打开编辑表单页面的方法
     *
     * @param position 要编辑的视频描述位置索引
     */
    public void openEditForm(int position) {
        // Opens the editor on top without finishing; globalApp is told the list is loaded, with
        // the current header and file count, so the list need not be downloaded again on return.
        Intent intent =  new Intent(this, CateEditor2Activity.class);
        Bundle bundle = new Bundle();
        jumpPage = 4;
        globalApp.setFileListLoaded(true);
        globalApp.setDatabaseHeader(databaseHeader);
        globalApp.setTotalFileNum(totalFileNum);
        bundle.putInt("EditVideoDescPosition", position);
        bundle.putStringArrayList("SelectedCate", selectedIncidentNames);
        bundle.putInt("FormId", formId);
        bundle.putString("FormIdValues", formIdValues);
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
    }

    public void waitForLiveViewJump() {
        this.liveViewJumpThread = new PlaybackToLiveViewThread(this);
        // The jump stops playback and changes views, so it runs here on the UI thread (where
        // 17934 is handled) rather than as a thread of its own; it is over when run returns.
        synchronized(this.liveViewJumpThread) {
            this.liveViewJumpThread.run();
            AppLog.log("Thread th_JumpToLiveViewPage complete!");
        }
    }

    /**
     * 跳转到登录页面
     */
    public void jumpToLogin() {
        // Unlike returnToCameraList this also empties the playback adapter, detaches
        // messageCallback so no further replies arrive here, and clears globalApp's session before
        // starting LoginActivity.
        this.globalApp.setTokenAccepted(false);
        this.tokenDecrypted = false;
        this.fileListLoaded = false;
        this.listAdapter.clearAll();
        this.listAdapter.refresh();
        this.globalApp.setFileListLoaded(this.fileListLoaded);
        this.globalApp.setMessageCallback(null);
        this.globalApp.clearSession();
        this.resetPlaybackState();
        this.jumpPage = 1;
        unregisterReceiver(screenReceiver);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
    }

    /**
     * Formats a count of seconds as HH:MM:SS: 3725 gives 62 minutes and 5 seconds, then 1 hour and
     * 2 minutes, so "01:02:05"; 45 gives "00:00:45". Hours are not capped, and a negative value
     * falls into the first branch and is printed as it is.
     */
    public String formatTime(int seconds) {
        int hours;
        int minutes;
        if (seconds < 60) {
            hours = 0;
            minutes = 0;
        } else if (seconds > 59) {
            minutes = seconds / 60;
            seconds %= 60;
            if (minutes > 59) {
                hours = minutes / 60;
                minutes %= 60;
            } else {
                hours = 0;
            }
        } else {
            seconds = 0;
            hours = 0;
            minutes = 0;
        }

        return String.format("%02d", hours) + ":" + String.format("%02d", minutes)
                       + ":" + String.format("%02d", seconds);
    }

    /**
     * 加载更多数据的方法
     * 显示最多5个后续文件并请求下一个文件的分类
     */
    public void loadMoreItems() {
        // Shows up to five more groups and restarts the category chain at categoryIndex: with
        // categoryCount 12 and categoryIndex 5, seven remain so five are shown; at categoryIndex
        // 10 two remain, both are shown and the load button is hidden.
        int remaining;
        if (progressVisible) {
            progressBar.setVisibility(View.VISIBLE);
        }

        remaining = this.fileList.categoryCount - this.categoryIndex;
        if (remaining > 5) {
            this.listAdapter.sortFiles(5);
        } else {
            ((Button) footerView.findViewById(R.id.bt_load)).setVisibility(View.GONE);
            this.listAdapter.sortFiles(fileList.categoryCount - this.categoryIndex);
        }

        this.listAdapter.refresh();
        // Clearing all three pause flags lets each chain run to the next multiple of five; only
        // the category chain is restarted here, and it starts a thumbnail download when it pauses
        // or ends.
        this.categoryPause = false;
        this.thumbnailPause = false;
        this.descriptionPause = false;
        RemoteMessage request = new RemoteMessage(17239);
        // categoryIndex must be a valid thumbnails index, or get throws.
        request.putString("filename", (String) this.fileList.thumbnails.get(this.categoryIndex));
        this.sendRequest(request);
    }

    /**
     * sendCommandDelayed, sendRequestMessageDelayed and postDelayedMessage post to messageHandler,
     * so handleRemoteMessage runs the step on the aid thread after the delay.
     */
    public void sendCommandDelayed(int what, long delay) {
        RemoteMessage request = new RemoteMessage(what);
        this.sendRequestMessageDelayed(request, delay);
    }

    public void sendRequestMessageDelayed(RemoteMessage request, long delay) {
        Message message = request.toMessage();
        this.postDelayedMessage(message, delay);
    }

    public void postDelayedMessage(Message message, long delay) {
        this.messageHandler.sendMessageDelayed(message, delay);
    }

    /**
     * sendRequest and sendRequestDelayed go to the camera through remoteCommandSender, which
     * bindGlobalApp must have set.
     */
    public void sendRequest(RemoteMessage request) {
        this.sendRequestDelayed(request, 0L);
    }

    public void sendRequestDelayed(RemoteMessage request, long delay) {
        this.remoteCommandSender.sendMessageDelayed(request, delay);
    }

    /**
     * sendCommandDelayedUi, sendToUi, postUiRequest and postUiMessage post to mainHandler, so
     * handleRemoteMessage runs the step on the main thread after the delay.
     */
    public void sendCommandDelayedUi(int what, long delay) {
        RemoteMessage request = new RemoteMessage(what);
        this.postUiRequest(request, delay);
    }

    public void sendToUi(RemoteMessage request) {
        this.postUiRequest(request, 0L);
    }

    public void postUiRequest(RemoteMessage request, long delay) {
        Message message = request.toMessage();
        this.postUiMessage(message, delay);
    }

    public void postUiMessage(Message message, long delay) {
        this.mainHandler.sendMessageDelayed(message, delay);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each orientation rebuilds the whole page through its builder after cancelling the
        // pending 3 s play timer; other orientation values change nothing.
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppLog.log("Result : portrait");
            if (this.playTimer != null) {
                this.playTimer.cancel();
            }

            this.setPortraitLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLog.log("Result : landscape");
            if (this.playTimer != null) {
                this.playTimer.cancel();
            }

            this.setLandscapeLayout();
        }

    }

    /**
     * 创建Activity：设置无标题窗口和布局，启动帧处理线程，并注册屏幕开关广播接收器
     *
     * @param savedInstanceState Activity被销毁并重新创建时传递的保存状态数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portrait builder runs first whatever the orientation; a landscape start then
        // rebuilds the page once more, after the worker threads exist.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setPortraitLayout();

        this.reconnectCount = 0;
        // 8193 binds the command channel once the main thread gets to it; the 32768 battery poll
        // follows after 1 s.
        this.sendCommandDelayedUi(8193, 0L);
        this.currentFileView.setVisibility(View.INVISIBLE);
        this.resumeFlag = false;
        this.rebindCount = 0;
        this.resumePending = false;
        this.sendCommandDelayedUi(32768, 1000L);
        this.startFrameThread();
        this.startVideoThread();
        this.startAudioThread();
        // The aid thread: 40960 joins the camera's access point there, which waits up to 20 s.
        this.sendThread = new HandlerThread("playbackAidServer");
        this.sendThread.start();
        this.messageHandler = new PlaybackMessageHandler(this, this.sendThread.getLooper());
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setLandscapeLayout();
        }

        // Screen on and off broadcasts go to ScreenStateReceiver for the life of the page; every
        // path that finishes the page unregisters it.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        this.screenReceiver = new ScreenStateReceiver();
        this.registerReceiver(this.screenReceiver, screenFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when not finishing, because each path that calls finish has already
        // unregistered and a second call would throw IllegalArgumentException; quitting the
        // loopers then drops messages still queued on them.
        if (!this.isFinishing()) {
            unregisterReceiver(screenReceiver);
        }
        if (this.layoutScheduler != null) {
            this.layoutScheduler.shutdownNow();
        }
        if (this.frameThread != null) {
            this.frameThread.quit();
        }
        if (this.videoThread != null) {
            this.videoThread.quit();
        }
        if (this.audioThread != null) {
            this.audioThread.quit();
        }
        if (this.sendThread != null) {
            this.sendThread.quit();
        }
        super.onDestroy();
        AppLog.writeLog(this.resultView, "playback onDestroy!");
    }

    /**
     * 返回键：正在播放时先停止播放，否则重置状态并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a clip plays, back only stops it with pressBack set and the 17948 reply then
        // finishes the page; otherwise the page resets, unregisters the receiver and finishes at
        // once. The back key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isPlayingFileNow) {
                this.pressBack = true;
                this.pausePlayback();
            } else {
                this.resetPlaybackState();
                this.jumpPage = 6;
                unregisterReceiver(screenReceiver);
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.log("Result : playback: onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.log("playback: onRestart");
    }

    /**
     * 恢复时：若WiFi已断开则提示网络故障，否则重新绑定全局应用状态
     */
    @Override
    protected void onResume() {
        // A dropped socket (18179) makes the page show the network-failure dialog, whose Confirm
        // goes to PlaybackConfirmListener; otherwise the command channel and callback are bound
        // again, which also happens on return from the editor.
        super.onResume();
        AppLog.log("playback: onResume");
        if (this.wifiDisconnected) {
            AppLog.log("Result : playback: onResume(Wifi disconnect)");
            if (this.isFinishing() == false) {
                InputCallback listener = new PlaybackConfirmListener(this);
                CustomDialog dialog = new CustomDialog(this.context, "Warning", "Network failure and App will scan camera again.", false, 200);
                dialog.setPrimaryButton("Confirm", listener);
                dialog.show();
            }
        } else {
            this.bindGlobalApp();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.log("playback: onStop");
    }

    @Override
    public void onUserInteraction() {
        AppLog.log("playback: onUserInteraction");
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 主要的消息处理方法，用于处理远程消息和界面交互逻辑
     *
     * @param msg Message对象，包含远程消息内容
     */
    public void handleRemoteMessage(Message msg) {
        // Central switch for both posted steps and camera replies; it runs on whichever thread's
        // handler delivered the message, and many cases store the reply's "result" in lastResult
        // before testing it.
        RemoteMessage msg1 = new RemoteMessage(msg);
        // Numbers with bit 16384 set, such as 16950 or 18178, have their "result" kept in
        // resultCode; steps such as 8209 do not.
        if ((msg.what & 16384) != 0) {
            this.resultCode = msg1.getInt("result");
        }

        CustomDialog dialog;
        switch(msg.what) {
            // Posted by onCreate: binds the command channel and callback.
            case 8193:
                this.bindGlobalApp();
                break;
            case 8200:
                AppLog.writeLog(this.resultView, "Result : MSG_REMOTE_START_RECORDING on Playback");
                // Sends 16932; the 17951 reply posts 8200 when a remote-mode switch was pending.
                msg1 = new RemoteMessage(16932);
                this.sendRequest(msg1);
                break;
            case 8202:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_CONNECT_WIFI");
                // Connects to the camera at ipAddress with a 20 s timeout; the 16896 reply handles
                // the outcome.
                msg1 = new RemoteMessage(16896);
                msg1.putInt("timeout", 20000);
                msg1.putString("IP", this.ipAddress);
                this.sendRequest(msg1);
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            // 8203, 8207, 8226 and 8206 or 8227 each send one wifi command and record in wifiStep
            // which one the next 17444 reply answers.
            case 8203:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(Wifi on)");
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                msg1 = new RemoteMessage(17444);
                msg1.putString("value", "wifi_on");
                this.wifiStep = 2;
                this.sendRequest(msg1);
                break;
            // Marks globalApp as disconnecting and sends 16897, whose reply picks the next page.
            case 8204:
                this.globalApp.setDisconnecting(true);
                msg1 = new RemoteMessage(16897);
                this.sendRequest(msg1);
                break;
            case 8227: // station off done: station on again
            case 8206:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_on)");
                msg1 = new RemoteMessage(17444);
                msg1.putString("value", "wifi_station_on");
                msg1.putString("ap_selection", this.apSelection);
                this.wifiStep = 4;
                this.sendRequest(msg1);
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 8207:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(Wifi off)");
                msg1 = new RemoteMessage(17444);
                msg1.putString("value", "wifi_off");
                this.wifiStep = 1;
                this.sendRequest(msg1);
                break;
            // Starts the first clip from position 0, unlike a play press, which resumes from
            // playFileCount and currentPlayTime.
            case 8208:
                AppLog.writeLog(this.resultView, "ui_MsgDef.MSG_UI_SYSTEM_PLAY_VIDEO_START");
                this.playFileCount = 0;
                if (this.currentPlayingList != null && this.totalPlaybackNum > 0) {
                    String firstPath = this.currentPlayingList.get(0);
                    AppLog.writeLog(this.resultView, "path1=" + firstPath);
                    String firstName = firstPath.substring(firstPath.lastIndexOf("\\"), firstPath.length());
                    firstName = firstName.substring(1, firstName.length());
                    this.currentFileView.setText(firstName);
                    RemoteMessage playStart = new RemoteMessage(16950);
                    playStart.putString("filePath", firstPath);
                    playStart.putInt("startTime", 0);
                    playStart.putInt("endTime", 0);
                    this.sendRequest(playStart);
                    this.playButton.setImageResource(R.drawable.control_pause2);
                    this.schedulePlaybackTimer();
                }
                break;
            // Asks the camera to stop with 16953; stoppingPlay stays set until a 17948 success or
            // the next play press clears it.
            case 8209:
                AppLog.writeLog(this.resultView, "MSG_UI_SYSTEM_PLAY_VIDEO_STOP");
                msg1 = new RemoteMessage(16953);
                this.stoppingPlay = true;
                this.sendRequest(msg1);
                break;
            // Starts the category chain at index 0 when groups exist; with fileTotal 0 the user is
            // told there are no files.
            case 8210:
                if (this.fileTotal > 0) {
                    this.categoryIndex = 0;
                    msg1 = new RemoteMessage(17239);
                    AppLog.log("Result : mLongVideoList.mAllThumbnailFileList.get1(" + this.categoryIndex + ")=" + (String)this.fileList.thumbnails.get(this.categoryIndex));
                    msg1.putString("filename", (String)this.fileList.thumbnails.get(this.categoryIndex));
                    this.sendRequest(msg1);
                } else {
                    AppLog.log("Result : Empty video files.");
                    if (!this.isFinishing()) {
                        InputCallback listener = new PlaybackResetCallback(this);
                        dialog = new CustomDialog(this, "Warning", "Empty video files.", false, 200);
                        dialog.setPrimaryButton("Confirm", listener);
                        dialog.show();
                    }

                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Asks for the file count; the 17152 reply then requests the database.
            case 8211:
                AppLog.writeLog(this.resultView, "Result :MSG_UI_SYSTEM_GET_FILE_TOTAL_NUM");
                msg1 = new RemoteMessage(17152);
                this.sendRequest(msg1);
                break;
            // Starts the thumbnail chain at index 0, downloading thumbnails.get(0) into
            // thumbnailDir as "thumbnail.thm0"; the source path splits at its last backslash, e.g.
            // A\B\c.thm into A\B\ and c.thm. With no thumbnails nothing is sent.
            case 8212: {
                if (this.fileList.thumbnails.size() == 0) {
                    this.logDebug("NO FILE IN DATABASE!", 1);
                    return;
                }

                this.currentFileIndex = 0;
                this.fileTotal = this.fileList.thumbnails.size();
                msg1 = new RemoteMessage(17028);
                String targetPath = (String)this.fileList.thumbnails.get(this.currentFileIndex);
                msg1.putString("TargetFilePath", targetPath.substring(0, targetPath.lastIndexOf("\\") + 1));
                msg1.putString("TargetFileName", targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length()));
                this.tinyFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + String.valueOf(this.currentFileIndex);
                msg1.putString("StorageFilePath", mobileapp.thumbnailDir);
                msg1.putString("StorageFileName", "thumbnail.thm" + String.valueOf(this.currentFileIndex));
                this.sendRequest(msg1);
                AppLog.writeLog(this.resultView, "Send : MSG_REMOTE_DOWNLOAD_TINY_FILE");
                break;
            }
            // Starts the description chain at group 0, downloading each group's category file into
            // categoryDir under its own name; fileTotal becomes groupCount.
            case 8214: {
                this.descriptionIndex = 0;
                this.fileTotal = this.fileList.groupCount;
                AppLog.writeLog(this.resultView, "MSG_UI_SYSTEM_GET_VIDEO_DESCRIPTION");
                msg1 = new RemoteMessage(16903);
                String targetPath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                String targetDir = targetPath.substring(0, targetPath.lastIndexOf("\\") + 1);
                String targetName = targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length());
                msg1.putString("TargetFilePath", targetDir);
                msg1.putString("TargetFileName", targetName);
                msg1.putString("StorageFilePath", mobileapp.categoryDir);
                msg1.putString("StorageFileName", targetName);
                AppLog.writeLog(this.resultView, "MSG_UI_SYSTEM_GET_VIDEO_DESCRIPTION(szTargetFileName)=" + targetName);
                this.sendRequest(msg1);
                break;
            }
            // Sends 17036 for the current description index with the remote full path and the
            // local copy's directory and name.
            case 8215: {
                String targetPath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                String targetName = targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length());
                RemoteMessage setDescription = new RemoteMessage(17036);
                setDescription.putString("TargetFileFullPath", targetPath);
                setDescription.putString("FilePath", mobileapp.categoryDir);
                setDescription.putString("FileName", targetName);
                AppLog.log("Result : MSG_UI_SYSTEM_SET_VIDEO_DESCRIPTION(szTargetFileName):" + targetName);
                this.sendRequest(setDescription);
                break;
            }
            // Joining the access point failed; Yes retries through PlaybackPlayCallback and No
            // does nothing.
            case 8216:
                AppLog.writeLog(this.resultView, "Result :MSG_UI_ENABLE_WIFI_AP_FAIL");
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                }

                if (!this.isFinishing()) {
                    InputCallback listener = new PlaybackPlayCallback(this);
                    dialog = new CustomDialog(this, "Warning", "Setup WIFI AP timeout! Try again?", false, 120);
                    dialog.setPrimaryButton("Yes", listener);
                    dialog.setSecondaryButton("No", null);
                    dialog.show();
                }
                break;
            // Asks for the encrypted token after 500 ms; the 20 s fallback timer is armed only on
            // the first of these, as tokenRetryCount then reaches 1.
            case 8224:
                AppLog.writeLog(this.resultView, "send MSG_REMOTE_GET_ENCRYPTED_TOKEN");
                this.sendRequestDelayed(new RemoteMessage(17237), 500L);
                if (this.tokenRetryCount < 1) {
                    this.tokenTimer = new Timer(true);
                    this.tokenTimer.schedule(new PlaybackTimerTask2(this), 20000L);
                    ++this.tokenRetryCount;
                }
                break;
            case 8225:
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 8226:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI(wifi_station_off)");
                msg1 = new RemoteMessage(17444);
                msg1.putString("value", "wifi_station_off");
                this.wifiStep = 3;
                this.sendRequest(msg1);
                break;
            case 8229:
                msg1 = new RemoteMessage(17030);
                this.sendRequest(msg1);
                break;
            case 8231:
                AppLog.writeLog(this.resultView, "Result :MSG_UI_WIFI_GET_FW_VERSION ");
                msg1 = new RemoteMessage(16995);
                this.sendRequestDelayed(msg1, 0L);
                break;
            // Gallery mode with live view off; the 17951 reply then requests the file count unless
            // galleryModePending is set.
            case 8233:
                AppLog.writeLog(this.resultView, "Result:MSG_UI_SWITCH_GALLERY_MODE on Playback ");
                msg1 = new RemoteMessage(17156);
                msg1.putString("Mode", "gallery");
                msg1.putString("Liveview_Enable", "off");
                this.sendRequest(msg1);
                break;
            case 8234:
                AppLog.writeLog(this.resultView, "Result:MSG_UI_SWITCH_REMOTE_MODE on Playback ");
                msg1 = new RemoteMessage(17156);
                msg1.putString("Mode", "remote");
                msg1.putString("Liveview_Enable", "off");
                msg1.putString("photo_type", "photo_single");
                msg1.putString("video_type", "video_normal");
                this.sendRequest(msg1);
                break;
            case 8235:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_STOP_RECORDING  on Playback");
                msg1 = new RemoteMessage(16933);
                this.sendRequest(msg1);
                break;
            // 8236 asks for the live view state; 8237 and 8238 set it to "2" and "1".
            case 8236:
                AppLog.writeLog(this.resultView, "playback:MSG_UI_GET_LIVEVIEW_STATUS ");
                msg1 = new RemoteMessage(17241);
                this.sendRequest(msg1);
                break;
            case 8237:
                AppLog.writeLog(this.resultView, "playback:MSG_REMOTE_SET_LIVEVIEW_ENABLE on");
                msg1 = new RemoteMessage(17240);
                msg1.putString("value", "2");
                this.sendRequest(msg1);
                break;
            case 8238:
                AppLog.writeLog(this.resultView, "playback:MSG_REMOTE_SET_LIVEVIEW_ENABLE off");
                msg1 = new RemoteMessage(17240);
                msg1.putString("value", "1");
                this.sendRequest(msg1);
                break;
            case 8241:
                this.pauseButton.setVisibility(View.INVISIBLE);
                break;
            // Sends 17409; its reply is only logged.
            case 12293:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_DISCONNECT");
                msg1 = new RemoteMessage(17409);
                this.sendRequest(msg1);
                break;
            // On 0 the WiFi link is marked up and, unless a token was accepted earlier, the token
            // exchange starts 1 s later; otherwise Yes and No go to PlaybackResultCallback and
            // PlaybackModeCallback.
            case 16896:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_CONNECT_WIFI " + this.lastResult);
                if (this.lastResult == 0) {
                    this.globalApp.setWifiConnected(true);
                    if (!this.tokenDecrypted) {
                        this.sendCommandDelayedUi(8224, 1000L);
                    }

                    this.reconnectCount = 0;
                } else {
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.INVISIBLE);
                    }

                    if (!this.isFinishing()) {
                        InputCallback retryListener = new PlaybackResultCallback(this);
                        InputCallback cancelListener = new PlaybackModeCallback(this);
                        dialog = new CustomDialog(this, "Warning", "Enable WIFI connection fail! Try again?", false, 120);
                        dialog.setPrimaryButton("Yes", retryListener);
                        dialog.setSecondaryButton("No", cancelListener);
                        dialog.show();
                    }
                }
                break;
            // Disconnect done: the access point is removed from the phone and jumpPage read back
            // from globalApp chooses the page; 1 goes to login and any other value to the camera
            // list, and jumpPage is reset to 0 in globalApp on both routes.
            case 16897:
                AppLog.writeLog(this.resultView, "Result : playback MSG_REMOTE_DISCONNECT_WIFI " + this.lastResult);
                if (!this.disconnectHandled) {
                    this.globalApp.setWifiConnected(false);
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.INVISIBLE);
                    }

                    this.globalApp.removeWifiNetwork(this.apSsid);
                    this.globalApp.setDisconnecting(false);
                    this.jumpPage = this.globalApp.getJumpPage();
                    if (this.jumpPage != 2 && this.jumpPage != 1) {
                        AppLog.writeLog(this.resultView, "Result :playback jump to camera list page Jumppage=" + this.jumpPage);
                    } else if (this.jumpPage == 1) {
                        AppLog.writeLog(this.resultView, "Result :playback jump to login page ");
                        this.jumpPage = 0;
                        this.globalApp.setJumpPage(this.jumpPage);
                        this.jumpToLogin();
                        return;
                    } else {
                        AppLog.writeLog(this.resultView, "Result :playback jump to camera list page ");
                    }

                    this.jumpPage = 0;
                    this.globalApp.setJumpPage(this.jumpPage);
                    this.returnToCameraList();
                }
                break;
            // Database arrived: every cursor and pause flag restarts at 0, the list is rebuilt
            // from the first totalFileNum entries, and the category chain starts through 8210.
            // fileList is taken from the rebuilt adapter here, so the chain steps that use it need
            // this reply first.
            case 16900:
                AppLog.writeLog(this.resultView, "Result :GET_DATABASE_DONE " + this.lastResult);
                this.fileListLoaded = true;
                this.databaseHeader = (DatabaseHeader) msg1.getResult("ReplyDatabase").getValue();
                this.selectedFiles.clear();
                this.categoryPause = false;
                this.thumbnailPause = false;
                this.descriptionPause = false;
                this.categoryIndex = 0;
                this.descriptionIndex = 0;
                this.currentFileIndex = 0;
                if (this.listAdapter != null) {
                    this.listAdapter.clearAll();
                    this.listAdapter.refresh();
                    if (this.footerView != null) {
                        this.fileListView.removeFooterView(this.footerView);
                    }
                }

                // With the filter on, entries whose name contains ".JPG", matched
                // case-sensitively, are left out; databaseHeader.files must hold at least
                // totalFileNum entries.
                if (this.useFileFilter) {
                    for (int i = 0; i < this.totalFileNum; ++i) {
                        if (!((FileInfo) this.databaseHeader.files.get(i)).fileName.contains(".JPG")) {
                            this.selectedFiles.add((FileInfo) this.databaseHeader.files.get(i));
                            AppLog.writeLog(
                                    this.resultView,
                                    "Result :GET_DATABASE_DONE(objReplyDatabase.fileList.get("
                                            + i
                                            + ")"
                                            + this.databaseHeader.files
                                            .get(i));
                            this.logDebug("psfileList:" + this.databaseHeader.files.get(i), 4);
                        }
                    }
                } else {
                    for (int i = 0; i < this.totalFileNum; ++i) {
                        this.selectedFiles.add((FileInfo) this.databaseHeader.files.get(i));
                        this.logDebug("psfileList:" + this.databaseHeader.files.get(i), 4);
                    }
                }

                // buildVideoList regroups the selected files; fileList is then the new adapter's
                // list with its groups cleared.
                globalApp.buildVideoList();
                this.listAdapter = this.globalApp.getPlaybackListAdapter();
                this.fileList = this.listAdapter.getFileList();
                this.fileList.clearGroups();
                // totalFileNum is replaced by the group count of the list, which overrides the
                // total reported by the 17152 reply.
                this.totalFileNum = this.fileList.categoryCount;
                // The first page shows at most five groups: 3 groups show 3, 12 show 5.
                if (this.totalFileNum < 5) {
                    this.listAdapter.sortFiles(this.totalFileNum);
                } else {
                    this.listAdapter.sortFiles(5);
                }

                this.listAdapter.refresh();
                // The load-more footer is added only when there are more than five files. Its
                // button is looked up in the inflated footer, which the window holds only once the
                // list has laid it out.
                if (this.fileList.categoryCount > 5) {
                    // The footer gets its load button listener right after inflation; the next
                    // 16900 reply removes this footer before adding another.
                    this.footerView = this.getLayoutInflater().inflate(R.layout.loadmoredata, (ViewGroup)null);
                    this.fileListView.addFooterView(this.footerView);
                    ((Button)this.footerView.findViewById(R.id.bt_load)).setOnClickListener(new PlaybackBackClickListener(this));
                }

                // The adapter is set after the footer is added, and takes listItemListener from
                // the layout builder.
                this.fileListView.setAdapter(this.listAdapter);
                this.listAdapter.setInflater(this);
                this.listAdapter.setCheckable(false);
                this.listAdapter.setListener(this.listItemListener);
                this.listAdapter.refresh();
                // fileTotal and categoryIndex are set for the category chain that 8210 starts.
                this.fileTotal = this.fileList.categoryCount;
                this.categoryIndex = 0;
                this.sendCommandDelayedUi(8210, 0L);
                break;
            // Only the no-file code -7 is acted on, with a warning.
            case 16903:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "MSG_UI_SYSTEM_GET_VIDEO_DESCRIPTION " + this.lastResult);
                if (this.lastResult == codeNoFile) {
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }

                    AppLog.log("Result : No file.(GET_VIDEO_DESCRIPTION failed)");
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "No file.(GET_VIDEO_DESCRIPTION failed)", false, 120);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                }
                break;
            // Start-recording reply: -18, -6 and -1 each get their own warning; other codes are
            // ignored.
            case 16932:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_START_RECORDING  on Playback " + this.lastResult);
                if (this.lastResult == codeStopping) {
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "It is stopping recording.", false, 200);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                } else if (this.lastResult == codeNotRecording) {
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this.context, "Warning", "It is already recording.", false, 200);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                } else if (this.lastResult == -1) {
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "Reject recording.Please re-connect BLE.", false, 200);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                }
                break;
            case 16933:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_STOP_RECORDING  on Playback " + this.lastResult);
                if (this.lastResult == codeNotRecording && !this.isFinishing()) {
                    dialog = new CustomDialog(this.context, "Warning", "It is not recording.", false, 200);
                    dialog.setPrimaryButton("Confirm", null);
                    dialog.show();
                }
                break;
            // Play accepted: decoders are built once, at 640x320 from the default parameter sets,
            // and only when a surface holder exists; a reply arriving while decoders are ready, or
            // with no holder, leaves them as they are.
            case 16950:
                this.lastResult = msg1.getInt("result");
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "MSG_REMOTE_PLAY_VIDEO_START " + this.lastResult);
                if (this.lastResult == 0) {
                    this.isPlayingFileNow = true;
                    if (!this.videoDecoderReady && this.surfaceHolder != null) {
                        this.initVideoDecoder2(640, 320, ByteBuffer.wrap(this.spsData), ByteBuffer.wrap(this.ppsData));
                        this.initAudioDecoder2();
                    }
                }
                break;
            // Battery reply: unless the code is -1 or -22, another poll is posted 6 s later, so
            // the level refreshes while replies keep coming; -22 shows the network-failure dialog
            // and ends the polling.
            case 16992:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL " + this.lastResult);
                if (this.lastResult == -1) {
                    return;
                }

                if (this.lastResult == networkFailureCode) {
                    AppLog.log("Result : PlaybackActivity : Network failure -22");
                    if (!this.isFinishing()) {
                        InputCallback listener = new PlaybackResetCallback(this);
                        dialog = new CustomDialog(this.context, "Warning", "Network failure and App will scan camera again.", false, 200);
                        dialog.setPrimaryButton("Confirm", listener);
                        dialog.show();
                    }

                    return;
                }

                this.sendCommandDelayedUi(32768, 6000L);
                this.batteryValue = msg1.getString("value");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL " + this.lastResult + "battery_level:" + this.batteryValue);
                // The string switch matches on hashCode, which for a one-character string is its
                // character code: "0" is 48 up to "6" at 54, each confirmed with equals.
                if (this.batteryValue != null && this.batteryValue != "'") {
                    byte level = -1;
                    switch(this.batteryValue.hashCode()) {
                        case 48:
                            if (this.batteryValue.equals("0")) {
                                level = 0;
                            }
                            break;
                        case 49:
                            if (this.batteryValue.equals("1")) {
                                level = 1;
                            }
                            break;
                        case 50:
                            if (this.batteryValue.equals("2")) {
                                level = 2;
                            }
                            break;
                        case 51:
                            if (this.batteryValue.equals("3")) {
                                level = 3;
                            }
                            break;
                        case 52:
                            if (this.batteryValue.equals("4")) {
                                level = 4;
                            }
                            break;
                        case 53:
                            if (this.batteryValue.equals("5")) {
                                level = 5;
                            }
                            break;
                        case 54:
                            if (this.batteryValue.equals("6")) {
                                level = 6;
                            }
                            break;
                        default:
                            break;
                    }

                    // 0 to 3 map to the empty, quarter, half and three-quarter icons, 4 and 6 both
                    // to full and 5 to charging; any other value, including -1 from an unmatched
                    // string, leaves the icon alone.
                    switch(level) {
                        case 0:
                            this.batteryButton.setImageResource(R.drawable.battery_00);
                            break;
                        case 1:
                            this.batteryButton.setImageResource(R.drawable.battery_25);
                            break;
                        case 2:
                            this.batteryButton.setImageResource(R.drawable.battery_50);
                            break;
                        case 3:
                            this.batteryButton.setImageResource(R.drawable.battery_75);
                            break;
                        case 4:
                        case 6:
                            this.batteryButton.setImageResource(R.drawable.battery_100);
                            break;
                        case 5:
                            this.batteryButton.setImageResource(R.drawable.battery_charging);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // The firmware version is stored in globalApp only on success.
            case 16995:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_FIRMWARE_VERSION " + this.lastResult);
                if (this.lastResult == 0) {
                    String version = msg1.getString("value");
                    this.globalApp.setFirmwareVersion(version);
                    AppLog.log("FW Ver : " + version);
                }
                break;
            case 17028:
                AppLog.writeLog(this.resultView, "Return : MSG_REMOTE_DOWNLOAD_TINY_FILE :" + this.lastResult);
                break;
            case 17030:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_CANCEL_DOWNLOAD_FILE " + this.lastResult);
                break;
            // Stores the camera's file count and requests the database file CameraDatabase.bin
            // into databaseDir; on failure Confirm goes to PlaybackCloseCallback.
            case 17152:
                AppLog.writeLog(this.resultView, "Result:MSG_UI_SYSTEM_GET_FILE_TOTAL_NUM " + this.lastResult);
                if (this.lastResult == 0) {
                    this.totalFileNum = msg1.getInt("value");
                    AppLog.writeLog(this.resultView, "Result:MSG_UI_SYSTEM_GET_FILE_TOTAL_NUM(iFileTotalNum)= "
                                                         + this.totalFileNum);
                    msg1 = new RemoteMessage(16899);
                    msg1.putString("DatabasePath", mobileapp.databaseDir);
                    msg1.putString("DatabaseName", "CameraDatabase.bin");
                    this.sendRequest(msg1);
                } else if (!this.isFinishing()) {
                    InputCallback listener = new PlaybackCloseCallback(this);
                    dialog = new CustomDialog(this.context, "Warning", "MSG_REMOTE_GET_FILE_TOTAL_NUM -1", false, 200);
                    dialog.setPrimaryButton("Confirm", listener);
                    dialog.show();
                }
                break;
            // Only the busy code -21 is reported to the user.
            case 17156:
                this.lastResult = msg1.getInt("result");
                AppLog.log("playback:MSG_REMOTE_SET_MODE " + this.lastResult);
                if (this.lastResult == codeSetModeBusy) {
                    AppLog.log("playback:MSG_REMOTE_SET_MODE -21.");
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "MSG_REMOTE_SET_MODE -21.", false, 200);
                        dialog.setPrimaryButton("OK", null);
                        dialog.show();
                    }
                }
                break;
            // Token accepted when the value contains "success": battery polling resumes after 6 s
            // and gallery mode is requested, which leads through 17951, 8211 and 17152 to the
            // database and the download chains.
            case 17236:
                this.lastResult = msg1.getInt("result");
                if (this.lastResult == 0) {
                    String tokenResult = msg1.getString("value");
                    if (tokenResult.contains("success")) {
                        this.sendCommandDelayedUi(32768, 6000L);
                        AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN(value): success!");
                        this.tokenDecrypted = true;
                        this.globalApp.setTokenAccepted(true);
                        this.sendCommandDelayedUi(8233, 0L);
                    } else {
                        if (!this.isFinishing()) {
                            InputCallback listener = new PlaybackRetryListener(this);
                            dialog = new CustomDialog(this.context, "RSA Information", "You can't access the Device.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }

                        AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN(value): fail!");
                    }
                } else {
                    AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_SET_DECRYPTED_TOKEN failed!");
                }
                break;
            // The fallback timer is cancelled on any reply; on success globalApp decrypts the
            // token and it is returned in 17236.
            case 17237:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_ENCRYPTED_TOKEN:" + this.lastResult);
                if (this.tokenTimer != null) {
                    this.tokenTimer.cancel();
                }

                if (this.lastResult == 0) {
                    String encryptedToken = msg1.getString("value");
                    String decryptedToken = this.globalApp.decryptToken(encryptedToken);
                    msg1 = new RemoteMessage(17236);
                    msg1.putString("value", decryptedToken);
                    this.sendRequest(msg1);
                    AppLog.writeLog(this.resultView, "Result :SET_DECRYPTED_TOKEN sent");
                } else {
                    if (!this.isFinishing()) {
                        InputCallback listener = new PlaybackDialogCallback(this);
                        dialog = new CustomDialog(this.context, "RSA Information", "RSA failed.Please reset camera device.", false, 200);
                        dialog.setPrimaryButton("Confirm", listener);
                        dialog.show();
                    }

                    AppLog.writeLog(this.resultView, "Result : RSA failed.Please reset camera device.");
                }
                break;
            // Category step: store the parsed category of the group at categoryIndex, advance, and
            // pause on each multiple of five. Unpaused and below categoryCount it asks for the
            // next category; paused at exactly 5 it starts the thumbnail chain via 8212; at a
            // later pause or at the end it downloads the thumbnail at currentFileIndex.
            case 17239: {
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result : MSG_REMOTE_GET_VIDEO_CATEGORY get " + String.format("%d,%d", this.categoryIndex, this.lastResult));
                // A failure other than -7 ends the chain silently; -7 ends it with a warning.
                if (this.lastResult != 0) {
                    if (this.lastResult != codeNoFile) {
                        return;
                    }

                    AppLog.log("Result : No file.(GET_VIDEO_CATEGORY failed)");
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "No file.(GET_VIDEO_CATEGORY failed)", false, 120);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                } else {
                    String cateData = msg1.getString("value");
                    AppLog.writeLog(this.resultView, "MSG_REMOTE_GET_VIDEO_CATEGORY(cateData)= " + cateData);
                    // A missing category value is handled as "CN"
                    String realData = this.globalApp.parseCategory(cateData == null ? "CN" : cateData);
                    this.logDebug("realData:" + realData, 4);
                    if (this.fileList != null) {
                        this.fileList.setGroupCategoryName(this.categoryIndex, realData);
                    }

                    // Trace with categoryCount 12: after index 4 the index becomes 5 and pauses,
                    // so 8212 starts thumbnails; after loadMoreItems the chain runs to 10, pauses
                    // again, and the thumbnail at currentFileIndex is downloaded instead.
                    ++this.categoryIndex;
                    if (this.categoryIndex % 5 == 0) {
                        this.categoryPause = true;
                    }

                    if (this.fileList == null) {
                        return;
                    }

                    if (this.categoryIndex < this.fileList.categoryCount) {
                        if (!this.categoryPause) {
                            AppLog.log("Result : mLongVideoList.mAllThumbnailFileList.size()="+ this.fileList.thumbnails.size()+ ",iQueryCategoryIndex=" + this.categoryIndex);
                            // A categoryIndex beyond the thumbnail paths ends the chain with the
                            // no-file warning.
                            if (this.categoryIndex < this.fileList.thumbnails.size()) {
                                msg1 = new RemoteMessage(17239);
                                AppLog.log("Result : mLongVideoList.mAllThumbnailFileList.get2(" + this.categoryIndex + ")=" + (String)this.fileList.thumbnails.get(this.categoryIndex));
                                msg1.putString("filename", (String)this.fileList.thumbnails.get(this.categoryIndex));
                                this.sendRequest(msg1);
                            } else {
                                AppLog.log("Result : No file.(GET_VIDEO_CATEGORY failed)");
                                if (!this.isFinishing()) {
                                    dialog = new CustomDialog(this, "Warning", "No file.(GET_VIDEO_CATEGORY failed)", false, 120);
                                    dialog.setPrimaryButton("Confirm", null);
                                    dialog.show();
                                }
                            }
                            return;
                        } else if (this.categoryIndex == 5) {
                            this.sendCommandDelayedUi(8212, 0L);
                            return;
                        }

                        RemoteMessage download = new RemoteMessage(17028);
                        String targetPath = (String)this.fileList.thumbnails.get(this.currentFileIndex);
                        download.putString("TargetFilePath", targetPath.substring(0, targetPath.lastIndexOf("\\") + 1));
                        download.putString("TargetFileName", targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length()));
                        this.tinyFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + String.valueOf(this.currentFileIndex);
                        download.putString("StorageFilePath", mobileapp.thumbnailDir);
                        AppLog.writeLog(this.resultView, "Result :sTinyfilenamepath1= " + this.tinyFilePath);
                        download.putString("StorageFileName", "thumbnail.thm" + String.valueOf(this.currentFileIndex));
                        this.sendRequest(download);
                        AppLog.writeLog(this.resultView, "Result :REMOTE_DOWNLOAD_FILE_DONE " + this.currentFileIndex);
                    } else {
                        // categoryIndex reached categoryCount: with five or fewer groups the chain
                        // ends here, so this download starts the thumbnail chain at
                        // currentFileIndex, e.g. 0 for 3 groups.
                        RemoteMessage download = new RemoteMessage(17028);
                        String targetPath = (String)this.fileList.thumbnails.get(this.currentFileIndex);
                        download.putString("TargetFilePath", targetPath.substring(0, targetPath.lastIndexOf("\\") + 1));
                        download.putString("TargetFileName", targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length()));
                        this.tinyFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + String.valueOf(this.currentFileIndex);
                        AppLog.writeLog(this.resultView, "Result :sTinyfilenamepath2= " + this.tinyFilePath);
                        download.putString("StorageFilePath", mobileapp.thumbnailDir);
                        download.putString("StorageFileName", "thumbnail.thm" + String.valueOf(this.currentFileIndex));
                        this.sendRequest(download);
                        AppLog.writeLog(this.resultView, "Result :REMOTE_DOWNLOAD_FILE_DONE " + this.currentFileIndex);
                    }
                }
                break;
            }
            // contains is tested for "1" before "2", so a value holding both counts as 1; mode 2
            // is switched back with 8238.
            case 17241: {
                this.lastResult = msg1.getInt("result");
                String liveViewStatus = msg1.getString("value");
                AppLog.writeLog(this.resultView, "playback:MSG_REMOTE_GET_LIVEVIEW_ENABLE " + liveViewStatus);
                if (liveViewStatus.contains("1")) {
                    this.globalApp.setLiveviewMode(1);
                } else if (liveViewStatus.contains("2")) {
                    this.globalApp.setLiveviewMode(2);
                    this.sendCommandDelayedUi(8238, 0L);
                } else if (!this.isFinishing()) {
                    dialog = new CustomDialog(this.context, "Warning", "Unknown status(" + liveViewStatus + ")", false, 200);
                    dialog.setPrimaryButton("Confirm", null);
                    dialog.show();
                }
                break;
            }
            case 17409:
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_DISCONNECT_BLE " + this.lastResult);
                break;
            case 17412: {
                String deviceIp = msg1.getString("w_ip_address");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_GET_WIFI_INFORMATIONSSID:" + msg1.getString("w_ssid")
                                                     + "\nIP Address:" + this.ipAddress + ",mszIpAddress:" + deviceIp);
                if (deviceIp != null && !deviceIp.equals("0.0.0.0")) {
                    this.ipAddress = deviceIp; // 保存设备IP地址
                    msg1 = new RemoteMessage(16896);
                    msg1.putInt("timeout", 20000);
                    msg1.putString("IP", this.ipAddress);
                    this.sendRequest(msg1); // 发送连接WiFi消息
                } else {
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }

                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this.context, "Warning", "Get WIFI IpAddress is 0.0.0.0.", false,200);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                }
                break;
            }
            // Answer to the wifi command named by wifiStep. A -21 answer to wifi_on (2) sets
            // wifiRetryPending and sends wifi_off; the wifi_off answer (1) then sends wifi_on
            // again. wifi_station_on (4) and wifi_station_off (3) pair up the same way through
            // 8226 and 8227.
            case 17444: {
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                // apSelection goes back to "2" on every answer.
                this.apSelection = "2";
                int step = this.wifiStep;
                String stepText = "";
                if (step != 1) {
                    if (step != 2) {
                        if (step != 3) {
                            if (step == 4) {
                                if (this.lastResult == codeStationBusy) {
                                    this.wifiRetryPending = true;
                                    this.sendCommandDelayedUi(8226, 0L);
                                }

                                stepText = "(wifi station on)";
                            }
                        } else {
                            if (this.wifiRetryPending) {
                                this.sendCommandDelayedUi(8227, 0L);
                            }

                            stepText = "(wifi station off)";
                        }
                    } else {
                        if (this.lastResult == codeStationBusy) {
                            this.wifiRetryPending = true;
                            this.sendCommandDelayedUi(8207, 0L);
                        }

                        stepText = "(wifi on)";
                    }
                } else {
                    if (this.wifiRetryPending) {
                        this.sendCommandDelayedUi(8203, 0L);
                    }

                    stepText = "(wifi off)";
                }

                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_BLE_ENABLE_WIFI" + stepText + " " + this.lastResult);
                break;
            }
            // SSID step: a non-empty SSID leads to the password request 17671, whose reply opens
            // showWifiDialog.
            case 17669:
                AppLog.writeLog(this.resultView, "MSG_REMOTE_BLE_GET_WLAN_SSID_NAME" + this.lastResult);
                if (this.lastResult == 0) {
                    this.apSsid = msg1.getString("value");
                    AppLog.writeLog(this.resultView, "AP SSID:" + this.apSsid);
                    if (this.apSsid != null && !this.apSsid.isEmpty()) {
                        msg1 = new RemoteMessage(17671);
                        this.sendRequest(msg1);
                    } else {
                        if (this.progressVisible) {
                            this.progressBar.setVisibility(View.GONE);
                        }

                        AppLog.log("Result : Get WLAN SSID is null.");
                        if (!this.isFinishing()) {
                            dialog = new CustomDialog(this.context, "Warning", "Get WLAN SSID is null.", false, 200);
                            dialog.setPrimaryButton("Confirm", null);
                            dialog.show();
                        }
                    }
                } else if (this.progressVisible) {
                    this.progressBar.setVisibility(View.GONE);
                }
                break;
            case 17671:
                AppLog.writeLog(this.resultView, "MSG_REMOTE_BLE_GET_WLAN_PASSWORD" + this.lastResult);
                if (this.lastResult == 0) {
                    this.apPassword = msg1.getString("value");
                    AppLog.writeLog(this.resultView, "AP Password received");
                    this.showWifiDialog(false);
                } else {
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }

                    AppLog.log("Result : Get AP password failed. " + this.apSsid);
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "Get AP password failed.\n" + this.apSsid, false, 120);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                }
                break;
            // Recording started on the camera: globalApp is marked recording and the live view
            // jump runs to completion here.
            case 17934:
                AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_EVENT_RECORDING_START_OK on Playback ");
                this.globalApp.setRecording(true);
                this.waitForLiveViewJump();
                break;
            // Stream torn down on the camera. Checked in order: a back press finishes the page; a
            // pause releases the decoders and may open the editor; otherwise the same clip
            // restarts after a seek, or the next clip starts from 0 after a natural end, until
            // playFileCount reaches totalPlaybackNum.
            case 17948:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE " + this.lastResult);
                if (this.lastResult == 0) {
                    this.stoppingPlay = false;
                    if (this.pressBack) {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE bIsPressBack");
                        this.resetPlaybackState();
                        this.jumpPage = 6;
                        unregisterReceiver(screenReceiver);
                        finish();
                        return;
                    }
                    // pauseRequested is not cleared here; onPlayPressed clears it when playback
                    // starts again.
                    if (this.pauseRequested) {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE bisPause");
                        this.releaseDecoders();
                        if (this.editRequested) {
                            this.editRequested = false;
                            this.openEditForm(this.selectedFileIndex);
                        }
                        return;
                    }
                    // With three clips, the end of clip 0 gives playFileCount 1 and starts clip 1
                    // at 0; the end of clip 2 gives 3, which is not below 3, so playback resets.
                    if (this.seekbarMoving) {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE bisSeekbarMove");
                        this.seekbarMoving = false;
                    } else {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE !bisSeekbarMove");
                        this.currentPlayTime = 0;
                        ++this.playFileCount;
                        this.globalApp.setPlayFileCount(this.playFileCount);
                    }

                    // End of list: decoders released, counters and texts reset and the play button
                    // shown again.
                    if (this.playFileCount >= this.totalPlaybackNum || this.currentPlayingList == null) {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE 5");
                        this.isPlayingFileNow = false;
                        if (this.videoDecoderReady) {
                            this.releaseDecoders();
                        }

                        this.playButton.setImageResource(R.drawable.control_play2);
                        this.seekBar.setProgress(this.currentPlayTime);
                        this.playFileCount = 0;
                        this.globalApp.setPlayFileCount(0);
                        this.playButton.setVisibility(View.VISIBLE);
                        this.elapsedTimeText = "00:00:00";
                        this.elapsedTimeView.setText("00:00:00");
                        this.remainTimeView.setText(this.lengthText);
                        AppLog.log("mgtvelapsed(MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE)=" + this.elapsedTimeText);
                    } else {
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE PlayFileCount="
                                                             + String.valueOf(this.playFileCount));
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE startTime="
                                                             + String.valueOf(this.currentPlayTime));
                        AppLog.writeLog(
                                this.resultView,
                                "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE endTime=0");
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE iCurrentPlayTime="
                                                             + this.currentPlayTime);
                        String nextPath = this.currentPlayingList
                                                .get(this.playFileCount);
                        AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_PLAY_VIDEO_DEINIT_DONE path=" + nextPath);
                        String nextName = nextPath.substring(nextPath.lastIndexOf("\\"), nextPath.length());
                        nextName = nextName.substring(1, nextName.length());
                        // isPlayingFileNow stays false until the 16950 reply for the next clip
                        // sets it; the list marks the clip now playing.
                        this.isPlayingFileNow = false;
                        this.currentFileView.setText(nextName);
                        RemoteMessage playStart = new RemoteMessage(16950);
                        playStart.putString("filePath", nextPath);
                        playStart.putInt("startTime", this.currentPlayTime);
                        playStart.putInt("endTime", 0);
                        this.sendRequestDelayed(playStart, 0L);
                        this.listAdapter.onItemChecked(
                                this.listAdapter.getOffset(this.playFileCount), true);
                    }

                    this.listAdapter.refresh();
                }
                break;
            // Mode change done: remote mode may chain into 8200; gallery mode starts the reload
            // through 8211 unless galleryModePending is set, in which case that flag is just
            // cleared.
            case 17951: {
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "MSG_REMOTE_EVENT_MODE_CHANGE_DONE " + this.lastResult);
                String targetMode = msg1.getString("target_mode");
                if (targetMode != null && targetMode.equals("remote")) {
                    AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_EVENT_MODE_CHANGE_DONE remote mode ");
                    this.globalApp.setRemoteMode(true);
                    if (this.remoteModePending) {
                        this.sendCommandDelayedUi(8200, 0L);
                    }
                } else if (targetMode != null && targetMode.equals("gallery")) {
                    AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_EVENT_MODE_CHANGE_DONE gallery mode ");
                    this.globalApp.setRemoteMode(false);
                    if (this.galleryModePending) {
                        this.galleryModePending = false;
                    } else {
                        this.sendCommandDelayedUi(8211, 0L);
                    }
                }
                break;
            }
            // AP mode on: the SSID is fetched next; on failure the user is warned.
            case 17958:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_EVENT_WIFI_AP_MODE_ENABLE_DONE " + this.lastResult);
                if (this.lastResult == 0) {
                    this.wifiApActive = true;
                    msg1 = new RemoteMessage(17669);
                    this.sendRequestDelayed(msg1, 0L);
                } else {
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }

                    AppLog.log("Result : AP Mode: WIFI connection fail.");
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "AP Mode: WIFI connection fail.", false, 120);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }
                }
                break;
            case 17959:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_EVENT_WIFI_AP_MODE_DISABLE_DONE" + this.lastResult);
                this.wifiApActive = false;
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 17960:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_EVENT_WIFI_STATION_MODE_ENABLE_DONE " + this.lastResult);
                if (this.lastResult == 0) {
                    this.globalApp.setConnectionMode(mobileapp.connectedMode);
                }
                break;
            case 17961:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_EVENT_WIFI_STATION_MODE_DISABLE_DONE " + this.lastResult);
                this.wifiApActive = false;
                if (this.progressVisible) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            // Handled only in connection mode 1: a status containing "fail" warns about the
            // camera's WiFi connection; other statuses set the connected mode and ask for the WiFi
            // information with 17412.
            case 17968:
                if (mobileapp.connectionMode == 1) {
                    this.lastResult = msg1.getInt("result");
                    String connectStatus = msg1.getString("connect_status");
                    AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_EVENT_HOST_CONNECTION_STATUS_INFORM "
                                                         + this.lastResult + ", Status: " + connectStatus);
                    this.wifiApActive = true;
                    if (this.lastResult != 0) {
                        return;
                    }

                    if (connectStatus.contains("fail")) {
                        if (this.progressVisible) {
                            this.progressBar.setVisibility(View.INVISIBLE);
                        }

                        AppLog.log("Result : Camera WIFI connection timeout.please check AP or password.");
                        if (!this.isFinishing()) {
                            InputCallback listener = new PlaybackListener(this);
                            dialog = new CustomDialog(this.context, "Warning", "Camera WIFI connection timeout.please check AP or password.", false, 200);
                            dialog.setPrimaryButton("Confirm", listener);
                            dialog.show();
                        }
                    } else {
                        this.globalApp.setConnectionMode(mobileapp.connectedMode);
                        msg1 = new RemoteMessage(17412);
                        this.sendRequestDelayed(msg1, 0L);
                    }
                }
                break;
            // Recording finished: gallery mode is requested again, and with galleryModePending
            // cleared the 17951 reply reloads the file list.
            case 17976:
                this.galleryModePending = false;
                this.sendCommandDelayedUi(8233, 0L);
                AppLog.writeLog(this.resultView, "Result:MSG_REMOTE_EVENT_RECORDING_DONE_2 " + this.lastResult);
                this.lastResult = msg1.getInt("result");
                this.globalApp.setRecording(false);
                break;
            // UI copy of a frame: currentPlayTime only moves forward, to the frame's timestamp
            // divided by 1000, and only while playing, not seeking and not stopping; timestamp
            // 7450 with position 6 gives 7.
            case 18178:
                AppLog.writeLog(this.resultView, "MSG_REMOTE_UPDATE_PLAY_VIDEO_FRAME IsPlayingFileNow="
                                                     + this.isPlayingFileNow);
                this.currentFrame = (FrameMessage) msg1.getResult("PlayVideoFrame").getValue();
                if (this.isPlayingFileNow && this.currentPlayTime < (int)(this.currentFrame.timestamp / 1000L)
                            && !this.seekbarMoving && this.isPlayingFileNow && !this.stoppingPlay) {
                    this.currentPlayTime = (int)(this.currentFrame.timestamp / 1000L);
                }
                break;
            // Socket lost: wifiDisconnected makes onResume show the network dialog; the dialog
            // here is skipped when a jump to login or camera list is under way.
            case 18179:
                AppLog.writeLog(this.resultView, "Result : Playback MSG_REMOTE_WIFI_SOCKET_DISCONNECT ");
                this.wifiDisconnected = true;
                if (this.jumpPage != 2 && this.jumpPage != 1 && !((Activity)this.context).isFinishing()) {
                    InputCallback listener = new PlaybackCallback(this);
                    dialog = new CustomDialog(this.context, "Warning", "WIFI disconnected.", false, 200);
                    dialog.setPrimaryButton("Confirm", listener);
                    dialog.show();
                }
                break;
            // Description set: the group is reset to "CN", the local description file read again
            // and, unless its value is empty, CN or C0, parsed into the group name; the next group
            // follows up to fileTotal without the every-fifth pause of 18188.
            case 18183:
                this.lastResult = msg1.getInt("result");
                AppLog.log("Set Video Description Done " + this.lastResult);
                if (this.lastResult == 0) {
                    try {
                        this.fileList.setGroupCategoryName(this.descriptionIndex, "CN");
                        String storageDir = mobileapp.categoryDir;
                        String filePath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                        String incidentName = this.readIncidentName(storageDir,
                                filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length()));
                        // matches with these plain strings is an exact comparison, since "CN", ""
                        // and "C0" hold no pattern characters.
                        if (incidentName != null && !incidentName.matches("CN")
                                && !incidentName.matches("")
                                && !incidentName.matches("C0")) {
                            String realData = this.globalApp.parseCategory(incidentName);
                            this.fileList.setGroupCategoryName(this.descriptionIndex, realData);
                        }
                        if (++this.descriptionIndex < this.fileTotal) {
                            msg1 = new RemoteMessage(16903);
                            String nextPath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                            String nextDir = nextPath.substring(0, nextPath.lastIndexOf("\\") + 1);
                            String nextName = nextPath.substring(nextPath.lastIndexOf("\\") + 1, nextPath.length());
                            msg1.putString("TargetFilePath", nextDir);
                            msg1.putString("TargetFileName", nextName);
                            msg1.putString("StorageFilePath", mobileapp.categoryDir);
                            msg1.putString("StorageFileName", nextName);
                            this.sendRequest(msg1);
                            AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE "+ this.descriptionIndex + "," + nextName);
                        }
                        this.listAdapter.setCheckable(false);
                        if (this.progressVisible) {
                            this.progressBar.setVisibility(View.GONE);
                        }

                        this.listAdapter.refresh();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.log("Result : SET_VIDEO_DESCRIPTION failed");
                    if (!this.isFinishing()) {
                        dialog = new CustomDialog(this, "Warning", "SET_VIDEO_DESCRIPTION failed", false,120);
                        dialog.setPrimaryButton("Confirm", null);
                        dialog.show();
                    }

                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            // Thumbnail step: record the local path, advance, and pause on multiples of five.
            // Unpaused and below categoryCount it downloads the next thumbnail; paused at exactly
            // 5 it switches to descriptions via 8214; otherwise it requests the description at
            // descriptionIndex.
            case 18185: {
                AppLog.writeLog(this.resultView, "Result :DOWNLOAD_FILE_DONE " + this.lastResult);
                // A failed download stops the chain without a message.
                if (this.lastResult != 0) {
                    return;
                }

                this.fileList.setGroupCategoryPath(this.currentFileIndex, this.tinyFilePath);
                ++this.currentFileIndex;
                if (this.currentFileIndex % 5 == 0) {
                    this.thumbnailPause = true;
                }

                VideoFileList store = this.fileList;
                if (this.currentFileIndex < store.categoryCount) {
                    if (!this.thumbnailPause) {
                        RemoteMessage download = new RemoteMessage(17028);
                        String targetPath = (String)this.fileList.thumbnails.get(this.currentFileIndex);
                        download.putString("TargetFilePath", targetPath.substring(0, targetPath.lastIndexOf("\\") + 1));
                        download.putString("TargetFileName", targetPath.substring(targetPath.lastIndexOf("\\") + 1, targetPath.length()));
                        this.tinyFilePath = mobileapp.thumbnailDir + "thumbnail.thm" + String.valueOf(this.currentFileIndex);
                        download.putString("StorageFilePath", mobileapp.thumbnailDir);
                        download.putString("StorageFileName", "thumbnail.thm" + String.valueOf(this.currentFileIndex));
                        this.sendRequest(download);
                        AppLog.writeLog(this.resultView, "Result :REMOTE_DOWNLOAD_FILE_DONE " + this.currentFileIndex);
                        return;
                    } else if (this.currentFileIndex == 5) {
                        this.thumbnailsLoading = true;
                        this.fileTotal = store.groupCount;
                        this.sendCommandDelayedUi(8214, 0L);
                        return;
                    }
                }

                // With 3 groups thumbnails 0 to 2 download, index 3 is not below 3, and the
                // description chain starts here at descriptionIndex 0.
                String descPath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                String descDir = descPath.substring(0, descPath.lastIndexOf("\\") + 1);
                String descName = descPath.substring(descPath.lastIndexOf("\\") + 1, descPath.length());
                msg1 = new RemoteMessage(16903);
                msg1.putString("TargetFilePath", descDir);
                msg1.putString("TargetFileName", descName);
                msg1.putString("StorageFilePath", mobileapp.categoryDir);
                msg1.putString("StorageFileName", descName);
                this.sendRequest(msg1);
                AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);
                break;
            }
            case 18186:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Result :DOWNLOAD_FILE_CANCEL_DONE " + this.lastResult);
                break;
            // Description step: read the downloaded file, apply its name when not empty, CN or C0
            // (parsed first when globalApp recognises category data), advance and pause on
            // multiples of five; the chain stops at categoryCount or at a pause until a later
            // thumbnail step requests the next description.
            case 18188:
                this.lastResult = msg1.getInt("result");
                AppLog.writeLog(this.resultView, "Get Video Description done " + this.lastResult);
                if (this.lastResult != 0) {
                    return;
                }

                try {
                    String storageDir = mobileapp.categoryDir;
                    String incidentName = "";
                    if (this.fileList != null) {
                        incidentName = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                    }

                    incidentName = incidentName.substring(incidentName.lastIndexOf("\\") + 1, incidentName.length());
                    incidentName = this.readIncidentName(storageDir, incidentName);
                    if (incidentName != null && !incidentName.matches("CN") && !incidentName.matches("")
                                && !incidentName.matches("C0")) {
                        if (this.globalApp.isCategoryData(incidentName)) {
                            incidentName = this.globalApp.parseCategory(incidentName);
                        }

                        if (this.fileList != null) {
                            this.fileList.setGroupCategoryName(this.descriptionIndex, incidentName);
                        }
                    }

                    ++this.descriptionIndex;
                    if (this.descriptionIndex % 5 == 0) {
                        this.descriptionPause = true;
                    }

                    if (this.fileList != null
                                && this.descriptionIndex < this.fileList.categoryCount
                                && !this.descriptionPause) {
                        msg1 = new RemoteMessage(16903);
                        String nextPath = this.fileList.getGroupCategoryFile(this.descriptionIndex);
                        String nextDir = nextPath.substring(0, nextPath.lastIndexOf("\\") + 1);
                        String nextName = nextPath.substring(nextPath.lastIndexOf("\\") + 1, nextPath.length());
                        msg1.putString("TargetFilePath", nextDir);
                        msg1.putString("TargetFileName", nextName);
                        msg1.putString("StorageFilePath", mobileapp.categoryDir);
                        msg1.putString("StorageFileName", nextName);
                        this.sendRequest(msg1);
                        AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_VIDEO_DESCRIPTION_DONE " + this.descriptionIndex);
                    }

                    this.listAdapter.setCheckable(false);
                    if (this.progressVisible) {
                        this.progressBar.setVisibility(View.GONE);
                    }

                    this.listAdapter.refresh();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // The phone joined the access point: connect to the camera through 8202.
            case 24576:
                this.lastResult = msg1.getInt("result");
                this.wifiApActive = true;
                AppLog.writeLog(this.resultView, "Wifi Connect AP Done " + this.lastResult);
                if (this.lastResult == 0) {
                    this.sendCommandDelayedUi(8202, 0L);
                }
                break;
            case 40960:
                // Posted to messageHandler, so this runs on the aid thread: the phone joins the
                // camera's access point, then the UI connects to the camera (24576) or offers a
                // retry (8216).
                this.sendCommandDelayedUi(this.globalApp.connectWifiAp(this, this.apSsid, this.apPassword) ? 24576 : 8216, 0L);
                break;
            // Battery poll: sent only while WiFi is up; the 16992 reply schedules the next one.
            case 32768:
                if (this.globalApp.isWifiConnected()) {
                    AppLog.writeLog(this.resultView, "Result :MSG_REMOTE_GET_BATTERY_LEVEL");
                    msg1 = new RemoteMessage(16992);
                    this.sendRequest(msg1);
                }
                break;
            default:
                break;
        }

    }
}
