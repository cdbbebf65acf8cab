/*
 * Drives the app's login, server settings, connect, About and pager screens under Robolectric
 * through AppHost, against an EvidenceServer built from the sample data. setUp deletes the
 * database file and clears the static helper and the restore flag, so every test starts like a
 * fresh install, and tearDown stops the server. Small helpers type into views, click, and then let
 * the host run 50 ms so that posted work settles. confirm waits for a dialog with a given message
 * and presses its positive button. Tests check results through the screens, the app's own queries,
 * SqlDbHelper reads and the text of the app's log file.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.remote.RemoteController;
import app.remote.RemoteMessage;
import app.support.PreferenceUtils;

import camera.Camera;

import com.belraren.android.mobileappBWC.R;

import evidence.EvidenceServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, settings and sync, driven through the screens against the stand-in evidence server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * These four permissions are denied and then granted in the remembered-password test. The
     * grant call passes 0 for each of them, which equals PackageManager.PERMISSION_GRANTED.
     */
    private static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
    /**
     * A test may replace this with a server that serves altered data, so tearDown stops whichever
     * instance is current.
     */
    private EvidenceServer server;
    private AppHost host;
    /**
     * The host's application, cast so tests can call its account, server and setting methods
     * directly.
     */
    private mobileapp app;

    @Before
    public void setUp() throws Exception {
        // a fresh install: no database, no shared helper or login fields from an earlier test
        new File(SqlDbHelper.databasePath).delete();
        mobileapp.dbHelper = null;
        LoginActivity.restoreCredentials = false;
        // Built on the sample data. Tests reach it only through getUrl, so the app is always
        // pointed at the address this instance reports.
        server = new EvidenceServer(0, EvidenceServer.SAMPLE_DATA);
        server.start();
        // Created only after the database file is deleted and the static fields are reset, so the
        // app it holds sees none of an earlier test's state.
        host = new AppHost();
        app = (mobileapp) host.app;
    }

    @After
    public void tearDown() {
        // Stops the server held in the field, which may be a replacement that a test started.
        server.stop();
    }

    private Activity top() {
        return host.top();
    }

    /**
     * Matches by isInstance, so a subclass of the given screen also counts.
     */
    private boolean on(Class<?> screen) {
        return screen.isInstance(top());
    }

    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void click(View root, int id) throws InterruptedException {
        // performClick runs the listener synchronously. The 50 ms run that follows lets work it
        // posted, such as dialogs or activity starts, happen before the next step.
        root.findViewById(id).performClick();
        host.run(50);
    }

    private View screen() {
        // Taken afresh on each call because the top activity changes as screens open. The decor
        // view lets findViewById search the whole window.
        return top().getWindow().getDecorView();
    }

    /** Presses Confirm on the dialog on top, which must show message. */
    private void confirm(String message) throws InterruptedException {
        // Polls for up to 3 s. If no dialog shows the message, the failure text lists every text
        // on screen, so you can see which dialog appeared instead.
        assertTrue(host.texts(), host.runUntil(() -> AppHost.dialog() != null && host.texts().contains(message), 3000));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
    }

    private Activity openLogin() {
        // Opens Login directly, which skips the launch path used in the first-run test.
        return host.open(new Intent(app, LoginActivity.class));
    }

    /** The stand-in stored as the selected server, as the settings page stores a verified one. */
    private void serverStored() {
        // Initialized before the server is saved, as the other tests that call the app directly
        // also do.
        app.initialize();
        app.saveServerInfo("Stand-in", server.getUrl(), "", 1);
        // The fetched answer must pass checkServer here, so a later login failure cannot come from
        // an unverified server.
        assertTrue(app.checkServer(app.fetch(server.getUrl()), app));
    }

    private void logIn(String name, String password) throws InterruptedException {
        type(screen(), R.id.Name, name);
        type(screen(), R.id.password, password);
        click(screen(), R.id.ok_button);
    }

    /** A server that takes a connection and answers nothing for 2 s, then hangs up. */
    private String silentServer() throws IOException {
        // Backlog of 1 on the loopback address. The socket is bound before the method returns, so
        // the URL accepts a connection at once.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The thread owns both sockets. Try-with-resources closes them after the 2 s sleep, so the
        // app gets a hang-up with no answer. Any exception in the thread is dropped, and it serves
        // only one connection.
        new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Clicks, and checks that the screen was not held while the server is slow. */
    private void clickWhileServerIsSlow(View root, int id) {
        long start = System.currentTimeMillis();
        root.findViewById(id).performClick();
        // The click must return within 1 s while the server holds the connection for 2 s. That
        // means the verification cannot block the main thread; the resulting dialog is checked
        // afterwards with confirm.
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    private String logFile() throws Exception {
        // Reads the whole log as UTF-8 on each call. A missing file throws, and logFileHas turns
        // that into false.
        return new String(Files.readAllBytes(new File(mobileapp.logDirectory, AppLog.logFileName).toPath()), "UTF-8");
    }

    /** The first run of the app, as a user goes through it. */
    @Test
    public void firstRunAddsServerLogsInAndSyncs() throws Exception {
        host.launch();
        // Idling the main looper for 3 s lets delayed work posted at launch run before Login is
        // expected on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 1000));
        // With no server stored, OK gives the add-server prompt. Confirming it must open the
        // settings pager.
        click(screen(), R.id.ok_button);
        confirm("Please add new server!");
        assertTrue(host.runUntil(() -> on(AwesomePagerActivity.class), 3000));
        type(screen(), R.id.server_title, "Stand-in");
        type(screen(), R.id.server_address, server.getUrl());
        // Saving verifies and stores the server. setting_back1 then has to lead back to Login.
        click(screen(), R.id.serverinfo_savebtn);
        click(screen(), R.id.setting_back1);
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
        logIn("admin", "admin1234");
        assertTrue(host.runUntil(() -> on(CameraListActivity.class), 5000));

        // 0 for the account just used online shows that the successful login stored it locally.
        assertEquals(0, app.verifyAccount("admin", "admin1234", null));
        // Camera ids for server index 1 at this URL.
        assertEquals(Arrays.asList(1001, 1002), app.getCameraIdList(1, server.getUrl()));
        // the sync (started by the login) brings unit configs, incidents and forms
        SqlDbHelper db = new SqlDbHelper(app);
        // The checks after this read what the sync writes, so they wait until this step appears in
        // the log. Reading earlier could see a partial sync.
        assertTrue(host.runUntil(() -> logFileHas("SyncArrayUnitToTempArrayUnit"), 10000));
        // The names match the ids above in the same order: 1001 gives BWC-1001.
        assertEquals(Arrays.asList("BWC-1001", "BWC-1002"), app.getCameraNameList(1, server.getUrl()));
        assertEquals(Arrays.asList("BWC-1001", "BWC-1002"), AppLog.getTempUnits());
        assertEquals(Arrays.asList("Traffic Stop", "Arrest", "Patrol"), db.getIncidentList());
        assertEquals(3, db.getFormFields("Arrest Report").size());
        assertEquals("1,2", db.getIncidentFormsCsv());
        assertTrue(logFile().contains("Result : login success on login page"));
    }

    /**
     * Swallows read errors so it can be polled before the log file exists.
     */
    private boolean logFileHas(String text) {
        try {
            return logFile().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** Each refusal the server (or the form) gives shows its message. */
    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        // The server is stored and verified first, so each case below reaches the server or the
        // form check instead of the add-server prompt.
        serverStored();
        openLogin();
        // Each row holds a name, a password and the dialog text that must follow.
        String[][] cases = { { "admin", "wrong", "Username or Password is incorrect!" },
                { "expired", "expired1234", "Password is expired!" }, { "inactive", "inactive1234", "Account is not active." },
                { "", "admin1234", "Username and password cannot be empty." } };
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            confirm(c[2]);
            // Login stays on top after each refusal, so the next case types into the same fields.
            assertTrue(on(LoginActivity.class));
        }
    }

    /**
     * A password with URL special characters remembered; Login opened again asks
     * for its permissions, makes its folders and restores the user; offline, the stored account logs in.
     */
    @Test
    public void rememberedPasswordRestoredAndOfflineLogin() throws Exception {
        // The sample files are copied to a temporary directory, so one account can be altered
        // without touching the shared sample data.
        Path data = Files.createTempDirectory("evidence");
        for (String f : new String[] { "units.json", "incidents.json", "forms.json" })
            Files.copy(EvidenceServer.SAMPLE_DATA.resolve(f), data.resolve(f));
        JSONArray accounts = new JSONArray(new String(Files.readAllBytes(EvidenceServer.SAMPLE_DATA.resolve("accounts.json")), "UTF-8"));
        // The password gets &, a space and %, which must survive encoding on the way to the
        // server. Later steps log in as officer with it, so that account must sit at index 1.
        accounts.getJSONObject(1).put("password", "of&fi cer%1");
        Files.write(data.resolve("accounts.json"), accounts.toString().getBytes("UTF-8"));
        // The running server serves the unaltered data, so it is replaced by one reading the
        // temporary directory.
        server.stop();
        server = new EvidenceServer(0, data);
        server.start();
        serverStored();

        openLogin();
        ((CheckBox) top().findViewById(R.id.rememberpassword)).setChecked(true);
        logIn("officer", "of&fi cer%1");
        assertTrue(host.runUntil(() -> on(CameraListActivity.class), 5000));

        // Denied before Login is opened again, so that Login asks for them.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Activity login = openLogin();
        // Login asks with request code 2, and the results below are delivered under the same code.
        assertEquals(2, shadowOf(login).getLastRequestedPermission().requestCode);
        // a cancelled request comes back with no results, and counts as denied
        login.onRequestPermissionsResult(2, new String[0], new int[0]);
        host.run(50);
        assertTrue(host.texts(), host.texts().contains("Functionality limited"));
        AppHost.dialog().dismiss();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With all four granted, Login must create its four folders under the app's external files
        // directory and restore the saved name, password and checkbox.
        login.onRequestPermissionsResult(2, PERMISSIONS, new int[] { 0, 0, 0, 0 });
        for (String dir : new String[] { mobileapp.ROOT_DIR, mobileapp.LOG_DIR, mobileapp.DATA_DIR, mobileapp.CACHE_DIR })
            assertTrue(dir, new File(app.getExternalFilesDir(null), dir).isDirectory());
        assertEquals("officer", ((TextView) login.findViewById(R.id.Name)).getText().toString());
        assertEquals("of&fi cer%1", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.rememberpassword)).isChecked());

        // Offline, the login is checked against the stored account. A wrong password and an
        // unknown user get different messages, and the remembered password still works.
        host.setOnline(false);
        logIn("officer", "officer1234");
        confirm("Password is incorrect!");
        logIn("nobody", "x");
        confirm("Authentication fail.");
        logIn("officer", "of&fi cer%1");
        assertTrue(host.runUntil(() -> on(CameraListActivity.class), 5000));
    }

    /** The server page from the gear: add (verified), a dead address refused, select, delete (not the last), then Confirm. */
    @Test
    public void serverSettingsAddSelectDelete() throws Exception {
        openLogin();
        click(screen(), R.id.login_setting_button1);
        assertTrue(host.runUntil(() -> on(AwesomePagerActivity.class), 3000));
        // Views are looked up in the first page's fragment view only, so ids on the other page
        // stay out of the search.
        View page = ((androidx.fragment.app.Fragment) ((AwesomePagerActivity) top()).pages.get(0)).getView();
        type(page, R.id.server_title, "Dead");
        // Port 1 on loopback normally has no listener, so the connection is refused and
        // verification fails.
        type(page, R.id.server_address, "http://127.0.0.1:1");
        click(page, R.id.serverinfo_savebtn);
        confirm("Verify server failed.");
        type(page, R.id.server_address, silentServer());
        // The server from silentServer accepts the connection but never answers. Verification must
        // fail without holding the screen.
        clickWhileServerIsSlow(page, R.id.serverinfo_savebtn);
        confirm("Verify server failed.");
        type(page, R.id.server_title, "A");
        type(page, R.id.server_address, server.getUrl());
        click(page, R.id.serverinfo_savebtn);
        assertTrue(host.runUntil(() -> app.getServerList().size() == 1, 3000));
        click(page, R.id.serverinfo_deletebtn);
        // With a single server stored, delete is refused.
        confirm("This is last server setting, you can't delete it.");
        type(page, R.id.server_title, "B");
        // The same server with a trailing slash is saved as a second entry, so the list holds two
        // entries that reach one server.
        type(page, R.id.server_address, server.getUrl() + "/");
        click(page, R.id.serverinfo_savebtn);
        assertTrue(host.runUntil(() -> app.getServerList().size() == 2, 3000));
        ListView list = page.findViewById(R.id.server_listview);
        host.run(100);
        // The host run first lets the list lay out its rows. Tapping the first row's name selects
        // that entry: its address fills the form and its state becomes 1.
        list.getChildAt(0).findViewById(R.id.serverinfo_Alias_name).performClick();
        host.run(50);
        assertEquals(server.getUrl(), ((TextView) page.findViewById(R.id.server_address)).getText().toString());
        assertEquals(1, ((ServerEntry) app.getServerList().get(0)).state.intValue());
        // Deleting the selected entry A leaves only B.
        click(page, R.id.serverinfo_deletebtn);
        assertEquals(1, app.getServerList().size());
        assertEquals("B", ((ServerEntry) app.getServerList().get(0)).name);
        // with no server selected, Confirm goes on to Login
        click(page, R.id.setting_back1);
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
    }

    /** The pager's dots follow the page; the camera Wi-Fi page: AP/station and the AP password rules. */
    @Test
    public void pagerDotsAndCameraWifiMode() throws Exception {
        openLogin();
        click(screen(), R.id.login_setting_button1);
        assertTrue(host.runUntil(() -> on(AwesomePagerActivity.class), 3000));
        AwesomePagerActivity pager = (AwesomePagerActivity) top();
        // One dot per page, and the pager has two pages.
        assertEquals(2, pager.pointsLayout.getChildCount());
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        host.run(50);
        // After moving to page 1, pageIndex is 50, and the black dot's left margin takes the same
        // value.
        assertEquals(50, pager.pageIndex);
        assertEquals(50, ((RelativeLayout.LayoutParams) pager.blackPoint.getLayoutParams()).leftMargin);

        View page = ((androidx.fragment.app.Fragment) pager.pages.get(1)).getView();
        SqlDbHelper db = new SqlDbHelper(app);
        // Mode 1 at the start. Station sets 2 and hides the AP password, and AP sets 1 again.
        assertEquals(1, db.getBwcWifiMode());
        click(page, R.id.Station_mode_unchecked);
        assertEquals(2, db.getBwcWifiMode());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.APmode_password).getVisibility());
        click(page, R.id.Ap_mode_unchecked);
        assertEquals(1, db.getBwcWifiMode());
        // Seven characters are too short, a hyphen is refused, sixteen characters are too long,
        // and eight letters and digits give an empty note. The note follows each text set.
        String[][] rules = { { "abc1234", "Must contain at least 8 characters." }, { "abc-12345", "Can only contain alphabet or number." },
                { "abcdefgh12345678", "Cannot exceed 15 characters." }, { "abcd1234", "" } };
        for (String[] rule : rules) {
            type(page, R.id.APmode_password, rule[0]);
            assertEquals(rule[1], ((TextView) page.findViewById(R.id.password_note)).getText().toString());
        }
        // The database holds the last, valid password.
        assertEquals("abcd1234", db.getWifiModePassword());
        click(page, R.id.setting_back1);
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
    }

    /** About shows the versions and logs the camera's firmware to the log file; back returns to Login. */
    @Test
    public void aboutShowsVersionsAndLogsFirmware() throws Exception {
        openLogin();
        // Set before About opens, because About writes the firmware version into the log line
        // checked below.
        app.setFirmwareVersion("1.0.3");
        click(screen(), R.id.login_about_button1);
        assertTrue(host.runUntil(() -> on(AboutActivity.class), 3000));
        assertTrue(host.texts(), host.texts().contains("[Nimbus BWC V1.0.20] [Library Version : V0.29.00]"));
        assertTrue(logFile().contains("Result : Library Version : V0.29.00,FW Ver : 1.0.3,Nimbus BWC V1.0.20"));
        click(screen(), R.id.CameraListback1);
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
    }

    /** The camera's "disconnect Wi-Fi" while Login shows is answered: the app closes its camera link. */
    @Test
    public void cameraMessageOnLoginAnswered() throws Exception {
        // The RemoteController needs this camera running to connect on loopback.
        Camera camera = Camera.withSampleData();
        camera.start();
        try {
            LoginActivity login = (LoginActivity) openLogin();
            RemoteController rc = app.getRemoteController();
            // The message is sent with a 20 s timeout. The test waits until the controller reports
            // Wi-Fi before delivering 8204 through the app's static callback.
            RemoteMessage connect = new RemoteMessage(16896);
            connect.putString("IP", "127.0.0.1");
            connect.putInt("timeout", 20000);
            rc.sendMessage(connect);
            assertTrue(host.runUntil(rc::isWifiConnected, 5000));
            mobileapp.messageCallback.onMessage(new RemoteMessage(8204));
            // The answer must leave pendingResult at 0 and the link closed.
            assertTrue(host.runUntil(() -> login.pendingResult == 0 && !rc.isWifiConnected(), 5000));
        } finally {
            camera.stop();
        }
    }

    /**
     * Connect fetches the server config and stores the host URLs; a first setup keeps the accounts, another
     * server drops them; no answer offers the default setting.
     */
    @Test
    public void connectStoresHostUrls() throws Exception {
        app.initialize();
        // Added before any connect, so later steps can see whether the account was kept or
        // dropped.
        app.addAccount("admin", "admin1234", null, "Alex Admin", "Central Station", 10, 1);
        Activity connect = host.open(new Intent(app, ConnectActivity.class));
        type(screen(), R.id.URL, server.getUrl());
        click(screen(), R.id.connect_button);
        // Connect finishes the screen and stores the auth URL as the server URL plus /auth and the
        // unit-config URL plus /unitconfig. Setting 1 becomes the URL itself.
        assertTrue(host.runUntil(connect::isFinishing, 3000));
        assertEquals(server.getUrl() + "/auth", PreferenceUtils.getString2("AuthServiceURL", app));
        assertEquals(server.getUrl() + "/unitconfig", new SqlDbHelper(app).getGlobalServices().unitConfigUrl);
        assertEquals(server.getUrl(), app.getSetting(1));
        assertEquals(0, app.verifyAccount("admin", "admin1234", null));

        host.open(new Intent(app, ConnectActivity.class));
        // The same server under localhost counts as another server. Connect goes to Login, and
        // verifyAccount now gives 1 because the account was dropped.
        type(screen(), R.id.URL, server.getUrl().replace("127.0.0.1", "localhost"));
        click(screen(), R.id.connect_button);
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
        assertEquals(1, app.verifyAccount("admin", "admin1234", null));

        host.open(new Intent(app, ConnectActivity.class));
        type(screen(), R.id.URL, "http://127.0.0.1:1");
        click(screen(), R.id.connect_button);
        // A dead address offers the default setting, and setting 1 becomes the default URL.
        confirm("Connect server fail, use default setting.");
        assertTrue(host.runUntil(() -> on(LoginActivity.class), 3000));
        assertEquals("http://server.example", app.getSetting(1));

        host.open(new Intent(app, ConnectActivity.class));
        type(screen(), R.id.URL, silentServer());
        // A server that never answers must fail the same way without holding the screen.
        clickWhileServerIsSlow(screen(), R.id.connect_button);
        confirm("Connect server fail, use default setting.");
    }

    /** The forms the sync asks for: each assigned form id once, "1" beside "12" included. */
    @Test
    public void formIdsOfIncidentsListedOnce() {
        SqlDbHelper db = new SqlDbHelper(app);
        // Two incidents with forms "12" and "1,2,12". The result "12,1,2" keeps first-seen order
        // and lists 12 only once. It also keeps 1 and 2 even though "12" contains both as text.
        db.insertIncident(1, "A", "#fff", 10, "12", 1, 1);
        db.insertIncident(2, "B", "#fff", 10, "1,2,12", 1, 1);
        assertEquals("12,1,2", db.getIncidentFormsCsv());
    }
}
