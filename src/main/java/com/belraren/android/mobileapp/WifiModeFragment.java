/*
 * Fragment for choosing the camera's Wi-Fi mode between AP and station and editing the AP
 * password. onCreateView inflates the layout. onViewCreated wires the back and mode buttons, syncs
 * settings, reads the mode from the application and shows the matching checked or unchecked images
 * and password controls. Mode 1 shows AP checked with the password field, and mode 2 shows station
 * checked and hides the password. Mode 0 is written back to the application as 1 and keeps the
 * layout's default images. The context and root view are static, so all instances share them.
 */
package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class WifiModeFragment extends androidx.fragment.app.Fragment {
    /**
     * Set by newInstance and held statically, so it refers to the context passed to the most
     * recently created instance.
     */
    private static Context context;
    /**
     * Last AP password read from the application in loadPassword; static, so every instance shares
     * it.
     */
    static String password;
    /**
     * Static root view, cleared in onDestroyView only while it still belongs to this instance's
     * view.
     */
    private static View rootView;
    ImageButton apModeChecked;
    ImageButton apModeUnchecked;
    ImageButton backButton;
    private String passwordBuffer;
    EditText passwordEdit;
    TextView passwordNote;
    private int state;
    ImageButton stationModeChecked;
    ImageButton stationModeUnchecked;
    Button loginButton;
    /**
     * Mode read from the application in onViewCreated; 1 is drawn as AP checked and 2 as station
     * checked.
     */
    int mode;
    mobileapp mainApp;
    ArrayList items;
    private final String tag;

    public WifiModeFragment() {
        tag = "PageFragment2";
        passwordBuffer = "";
        state = 0;
        mode = 0;
        items = new ArrayList();
    }

    /**
     * Wires the header: a touch listener on the back image and a click listener on the second
     * button that returns to LoginActivity.
     */
    private void initBackButtons(View view) {
        backButton = (ImageButton) view.findViewById(R.id.setting_back);
        loginButton = (Button) view.findViewById(R.id.setting_back1);
        backButton.setOnTouchListener(new ModeTouchListener(this));
        loginButton.setOnClickListener(new PageBackClickListener(this));
    }

    /**
     * Each of the four mode images gets its own listener; onViewCreated decides which image of
     * each checked or unchecked pair is visible.
     */
    private void initModeButtons(View view) {
        apModeUnchecked = (ImageButton) view.findViewById(R.id.Ap_mode_unchecked);
        apModeChecked = (ImageButton) view.findViewById(R.id.Ap_mode_checked);
        stationModeUnchecked = (ImageButton) view.findViewById(R.id.Station_mode_unchecked);
        stationModeChecked = (ImageButton) view.findViewById(R.id.Station_mode_checked);
        apModeChecked.setOnClickListener(new PasswordEditClickListener(this));
        apModeUnchecked.setOnClickListener(new ViewToggleClickListener(this));
        stationModeChecked.setOnClickListener(new ModeSwitchClickListener(this));
        stationModeUnchecked.setOnClickListener(new ModeRecordClickListener(this));
    }

    /**
     * Must run after passwordEdit and mainApp are assigned. An empty stored password shows
     * 0123456789 in the field. The watcher is added after setText, so filling the field here does
     * not trigger it.
     */
    private void loadPassword() {
        password = mainApp.getApPassword();
        if ("".equals(password)) {
            passwordEdit.setText("0123456789");
        } else {
            passwordEdit.setText(password);
        }
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
    }

    /**
     * Factory that stores ctx in the static context and attaches an empty Bundle as the fragment's
     * arguments.
     */
    public static final WifiModeFragment newInstance(Context ctx) {
        WifiModeFragment pf = new WifiModeFragment();
        Bundle bdl = new Bundle(1);
        context = ctx;
        pf.setArguments(bdl);
        return pf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initBackButtons(view);
        initModeButtons(rootView);
        passwordEdit = (EditText) view.findViewById(R.id.APmode_password);
        passwordNote = (TextView) view.findViewById(R.id.password_note);
        // The cast requires the application class to be mobileapp.
        mainApp = (mobileapp) getActivity().getApplication();
        // Sync runs first so getWifiMode reads the synced value.
        mainApp.syncSettings();
        mode = mainApp.getWifiMode();
        // Mode 0 is set to 1 in the application, but only the password controls are made visible
        // here.
        if (mode == 0) {
            mainApp.setWifiMode(1);
            passwordEdit.setVisibility(View.VISIBLE);
            passwordNote.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            stationModeChecked.setVisibility(View.INVISIBLE);
            stationModeUnchecked.setVisibility(View.VISIBLE);
            apModeUnchecked.setVisibility(View.INVISIBLE);
            apModeChecked.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            passwordNote.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            stationModeChecked.setVisibility(View.VISIBLE);
            stationModeUnchecked.setVisibility(View.INVISIBLE);
            apModeUnchecked.setVisibility(View.VISIBLE);
            apModeChecked.setVisibility(View.INVISIBLE);
            passwordEdit.setVisibility(View.INVISIBLE);
            passwordNote.setVisibility(View.INVISIBLE);
        }
        // Runs last so that passwordEdit and mainApp are already assigned.
        loadPassword();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate( R.layout.activity_setting_bwc_wifi_mode, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Clears the static reference only if no newer instance has replaced it.
        if (rootView == getView()) {
            rootView = null;
        }
        super.onDestroyView();
    }


}
