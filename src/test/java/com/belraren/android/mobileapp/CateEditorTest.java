/*
 * Drives CateEditor2Activity from a gallery loaded for a user logged in to a local evidence
 * server, with a description file on the camera's card. openGalleryLoggedIn must run first: it
 * starts the server, writes that file, connects, sets the login state, and syncs incidents and
 * forms into an emptied database before the gallery opens. openEditor then builds the intent for
 * group 0 the way playback does. Assertions read the form through fields(), and the @After method
 * stops the server.
 */
package com.belraren.android.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import app.support.PreferenceUtils;

import com.belraren.android.mobileappBWC.R;

import evidence.EvidenceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The incident editor (CateEditor2Activity) from the screen as playback opens it for a gallery group, for a user logged in to the stand-in evidence server. */
@RunWith(RobolectricTestRunner.class)
public class CateEditorTest extends GalleryTestBase {
    private static final String DESCRIPTION = FOLDER + "A0000011.MP4_Category.txt";
    /**
     * This is set only by openGalleryLoggedIn, so it stays null in a test that never calls it;
     * that is why stopEvidence checks it.
     */
    private EvidenceServer evidence;
    private CateEditor2Activity editor;

    @After
    public void stopEvidence() {
        if (evidence != null) {
            evidence.stop();
        }
    }

    /** The gallery loaded for a user logged in to the evidence server (its incidents and forms synced after the login), with a clip categorised earlier. */
    private void openGalleryLoggedIn() throws Exception {
        evidence = new EvidenceServer(0, EvidenceServer.SAMPLE_DATA);
        evidence.start();
        // The file is written before connect, so the gallery gives group 0 incident 1 and form 1.
        // Its values are id|value pairs joined by ~, and the editor shows them as ABC-123 and
        // Blue.
        Files.write(new File(cam.card, DESCRIPTION).toPath(),
                "{\"IncidentIds\":\"1\",\"IncidentNames\":\"Traffic Stop\",\"FormId\":1,\"FormIdValues\":\"11|ABC-123~12|Blue\"}".getBytes());
        connect();
        app.initialize();
        app.applyServerUrl(evidence.getUrl(), app);
        PreferenceUtils.putInt("CurrenltyLoggedInUserStationId", 10, app);
        app.setLoggedInUser("officer", 2);
        // a first login on an empty database: the screens load the user's data before the first sync stores it
        new File(SqlDbHelper.databasePath).delete();
        // loadUserData runs on the now empty database. The sync that follows must report success
        // for both incidents and forms.
        app.loadUserData("officer");
        SyncService sync = new SyncService(app);
        assertTrue(sync.syncIncidents() && sync.syncFormsData());
        openGallery();
    }

    /** The editor as playback opens it for the gallery's first group and the incidents picked there. */
    private void openEditor(String... incidents) throws Exception {
        Intent intent = new Intent(app, CateEditor2Activity.class);
        intent.putExtra("EditVideoDescPosition", 0);
        intent.putStringArrayListExtra("SelectedCate", new ArrayList<>(Arrays.asList(incidents)));
        // The form id and values come from group 0's category, so the editor opens with the values
        // taken from the card's file.
        intent.putExtra("FormId", gallery.longVideoList.getGroupCategoryType(0));
        intent.putExtra("FormIdValues", gallery.longVideoList.getGroupCategoryLabel(0));
        editor = (CateEditor2Activity) host.open(intent);
        host.run(100);
    }

    private String fields() {
        String texts = host.texts();
        // Everything before the form selector label is cut off, so header text does not affect the
        // comparisons. If the label is missing, indexOf returns -1 and substring throws.
        return texts.substring(texts.indexOf("[Form Select:]"));
    }

    private void selectForm(int position) throws Exception {
        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(position);
        host.run(100);
    }

    private void type(int field, String text) {
        ((EditText) editor.inputFields.get(field)).setText(text);
    }

    @Test
    public void editorShowsTheIncidentFormWithTheGroupValues() throws Exception {
        openGalleryLoggedIn();
        openEditor("Traffic Stop");
        assertEquals("[Form Select:] [Traffic Report] [Plate number*] [ABC-123] [Vehicle color] [Blue] [Save]", fields());
    }

    @Test
    public void switchingFormsKeepsTheTypedValues() throws Exception {
        openGalleryLoggedIn();
        // With two incidents the spinner offers two forms: Traffic Report at position 0 and Arrest
        // Report at position 1.
        openEditor("Traffic Stop", "Patrol");
        type(0, "XYZ-789");
        selectForm(1);
        assertEquals("[Form Select:] [Arrest Report] [Suspect name*] [Charge*] [Notes] [Save]", fields());
        type(0, "Doe");
        selectForm(0);
        // Switching back restores XYZ-789 and keeps Blue, so typed values are held per form across
        // switches.
        assertTrue(fields().startsWith("[Form Select:] [Traffic Report] [Plate number*] [XYZ-789] [Vehicle color] [Blue]"));
        selectForm(1);
        assertTrue(fields().startsWith("[Form Select:] [Arrest Report] [Suspect name*] [Doe]"));
    }

    @Test
    public void saveChecksRequiredFieldsAndUploadsTheCategoryFileToTheCamera() throws Exception {
        openGalleryLoggedIn();
        openEditor("Traffic Stop", "Patrol");
        type(0, "");
        editor.saveText.performClick();
        assertTrue(host.texts().contains("Some field be required."));
        press(DialogInterface.BUTTON_POSITIVE);
        type(0, "XYZ-789");
        editor.saveText.performClick();
        assertEquals(CategoryActivity.class.getName(), started().getComponent().getClassName());
        byte[] local = Files.readAllBytes(new File(mobileapp.categoryDir, "A0000011.MP4_Category.txt").toPath());
        // The local file and the card's copy match byte for byte, so the whole file reached the
        // camera.
        assertArrayEquals(local, Files.readAllBytes(new File(cam.card, DESCRIPTION).toPath()));
        JSONObject saved = new JSONObject(new String(local));
        // Ids and names are comma-joined in the order the incidents were picked; Patrol is
        // incident 3 in the server's data.
        assertEquals("1,3", saved.getString("IncidentIds"));
        assertEquals("Traffic Stop,Patrol", saved.getString("IncidentNames"));
        assertEquals(1, saved.getInt("FormId"));
        assertEquals("11|XYZ-789~12|Blue", saved.getString("FormIdValues"));
        assertEquals("A000", saved.getString("FileName"));
        assertEquals("officer", saved.getString("UserName"));
        assertFalse(saved.getBoolean("IsProcessed"));
        assertEquals("Traffic Stop,Patrol", gallery.longVideoList.getGroupCategoryName(0));
    }

    @Test
    public void leavingTheEditorGoesBackToPlaybackOrToLiveView() throws Exception {
        openGalleryLoggedIn();
        openEditor("Traffic Stop");
        // With the default live view mode, the back icon only finishes the editor and starts
        // nothing, so the screen beneath shows again.
        editor.backButton.performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // opened from live view
        app.setLiveviewMode(1);
        openEditor("Traffic Stop");
        editor.findViewById(R.id.Editorback1).performClick();
        assertEquals(LiveViewActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void editorShowsBatteryAndRecordingAndALostLinkLeadsToTheCameraList() throws Exception {
        openGalleryLoggedIn();
        openEditor("Traffic Stop");
        ImageButton battery = editor.findViewById(R.id.Battery_level);
        assertTrue(host.runUntil(() -> battery.getDrawable() != null
                && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.battery_75, 3000));
        View recording = editor.findViewById(R.id.RecordingStatus);
        atCamera("cgi_exec", "e_rec", "value", "1");
        assertTrue(host.runUntil(() -> recording.getVisibility() == View.VISIBLE, 3000));
        atCamera("cgi_exec", "e_rec", "value", "2");
        assertTrue(host.runUntil(() -> recording.getVisibility() != View.VISIBLE, 3000));
        // Stopping the camera cuts the Wi-Fi link, and the editor's dialog then leads to the
        // camera list.
        cam.stop();
        assertTrue(host.runUntil(() -> host.texts().contains("WIFI disconnected."), 15000));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CameraListActivity.class.getName(), started().getComponent().getClassName());
    }
}
