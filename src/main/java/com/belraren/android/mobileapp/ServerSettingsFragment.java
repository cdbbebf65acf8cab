package com.belraren.android.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import app.support.CustomDialog;
import app.ui.ServerListAdapter;

import com.belraren.android.mobileappBWC.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for adding, selecting, deleting and verifying servers. newInstance sets the static
 * appContext, so it must run before the view is bound.
 */
public class ServerSettingsFragment extends androidx.fragment.app.Fragment {

    /**
     * Shared by all instances; each newInstance call overwrites it with the latest context.
     */
    static Context appContext;
    mobileapp app;
    AutoCompleteTextView serverTitleField;
    AutoCompleteTextView serverAddressField;
    EditText serverDescriptionField;

    boolean hasSelection;
    // Variables that connect to UI components.
    Button saveServerButton;
    Button newServerButton;
    Button deleteServerButton;
    ImageButton settingBackImageButton;
    Button settingBackButton;

    private final String logTag = "PageFragment1";
    String serverUrl; // Url from the server form the client
    private int selectedIndex;
    ArrayList serverNames; // server names shown in the list
    private String statusText;
    /**
     * Static, so it holds the view of whichever instance was bound last.
     */
    private static View pageView;
    ArrayList<ServerEntry> serverList; //server list object
    boolean connectPending;
    ServerListAdapter serverAdapter;
    ListView serverListView;


    private void setServerUrl(String url){
       serverUrl = url;
    }


    /**
     * An empty result shows a failure dialog, and a null result throws at equals. A non-empty
     * result must pass app.checkServer. Only then are the form values saved with state 1, and
     * login starts only when connectPending was set.
     */
    private void handleVerifyResult(String result) {
        if (!result.equals(""))  {
            AppLog.log("Result : result is not empty on connect page!");
            if (app.checkServer(result, appContext)) {
                reloadServers();
                String title = serverTitleField.getText().toString();
                String addr  = serverAddressField.getText().toString();
                String info  = serverDescriptionField.getText().toString();
                // State 1 marks this server as the current one, which is the value
                // refreshServerList checks.
                app.saveServerInfo(title, addr, info, 1);

                setServerUrl(serverAddressField.getText().toString());
                refreshServerList();
                if (connectPending) {
                    // Cleared before launching, so a later verify does not open login again.
                    connectPending = false;
                    startLoginActivity();
                }
             }
            else {
                CustomDialog dialog = new CustomDialog(appContext, "Warning",  "Sync data fail.", false, 150);
                dialog.setPrimaryButton("Confirm",null);
                dialog.show();
            }
        }
        else { // Case for no response from server.
            AppLog.log("Result : result is empty on setting page!");
            showVerifyFailed();
        }
    }

    /** The warning for a server that gave no answer, or whose fetch failed. */
    void showVerifyFailed() {
        NoOpDialogListener deleteCancel = new NoOpDialogListener(ServerSettingsFragment.this);
        CustomDialog dialog = new CustomDialog(appContext, "Warning", "Verify server failed.", false,150);
        dialog.setPrimaryButton("Confirm", deleteCancel);
        dialog.show();
    }
    // binds buttons for server setting page back button
    private void bindBackButtons(View mainView) {
        settingBackImageButton = (ImageButton) mainView.findViewById(R.id.setting_back);
        settingBackButton = (Button)mainView.findViewById(R.id.setting_back1);
        settingBackImageButton.setOnTouchListener( new SettingsTouchListener(ServerSettingsFragment.this) );
        settingBackButton.setOnClickListener( new ServerConfirmClickListener(ServerSettingsFragment.this) );
    }
    //binds text fields of server name server url and description
    private void bindFields(View mainView) {
            serverTitleField = (AutoCompleteTextView) mainView.findViewById(R.id.server_title);
            serverAddressField = (AutoCompleteTextView) mainView.findViewById(R.id.server_address);
            serverDescriptionField =(EditText) mainView.findViewById(R.id.server_description);
    }
    // binds buttons for delete server button
    private void bindDeleteButton(View mainView) {
        deleteServerButton = (Button)mainView.findViewById(R.id.serverinfo_deletebtn);
        deleteServerButton.setOnClickListener( new ServerDeleteClickListener(ServerSettingsFragment.this) );
    }
    // binds buttons for new server button
    private void bindNewButton(View mainView) {
       newServerButton = (Button) mainView.findViewById(R.id.serverinfo_newbtn);
       newServerButton.setOnClickListener( new ClearFieldsClickListener(ServerSettingsFragment.this) );
    }
    // binds buttons for save server button
    private void bindSaveButton(View mainView) {
        saveServerButton = (Button)mainView.findViewById(R.id.serverinfo_savebtn);
        saveServerButton.setOnClickListener(new ServerAddClickListener(ServerSettingsFragment.this));
    }
    //binds view for list of views view
    private void bindServerList(View mainView) {
        // The adapter must exist before setAdapter and refreshServerList, which calls setChecked
        // on it.
        createAdapter();
        //Populates server list
        serverListView = (ListView) mainView.findViewById(R.id.server_listview);
        serverListView.setAdapter(serverAdapter);

        serverListView.setOnScrollListener(scrollListener);
        serverListView.setOnItemClickListener(
                new ListItemNoOpClickListener(this));
        // refreshServerList refills serverNames in place, the same list passed to the adapter, and
        // the adapter is then refreshed.
        refreshServerList();
        serverAdapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageView = view;
        //initialization of mobile app gui complements
        app = (mobileapp)this.getActivity().getApplication();
        app.initialize();
       // populates main view with views of user interface
        bindFields(pageView);
        bindBackButtons(pageView);
        bindNewButton(pageView);
        bindDeleteButton(pageView);
        bindSaveButton(pageView);
        bindServerList(pageView);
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
        //inflater instance for inflating list view
        final LayoutInflater in = inflater;
        final int el = R.layout.activity_setting_server_info;
        return in.inflate(el, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //refreshes current server list
    final void reloadServers() {
        // applyServers runs only when at least one server is stored.
        serverList = app.getServerList();
        if (serverList.size() != 0){
            app.resetServerSelection();
        }
    }
    // Go to login activity.
    final void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), LoginActivity.class);
        this.getActivity().startActivity(intent);
    }

    /**
     * Field initializer runs before the constructor body, so the listener exists when
     * bindServerList attaches it.
     */
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(ServerSettingsFragment.this);
    // add the current server information head
    final void saveServer(int state) {

        String name = serverTitleField.getText().toString();
        String address = serverAddressField.getText().toString();
        String detail = serverDescriptionField.getText().toString();
        // Saves only when both name and address are non-empty; the description may be empty, and
        // state is passed through unchanged.
        if ((!name.equals("")) && (!address.equals(""))) {
            app.saveServerInfo(name, address, detail, state);
        }

    }
    //refresh list of servers
    final void refreshServerList() {
        // Cleared first, so repeated refreshes do not duplicate names.
        serverNames.clear();
        serverList = app.getServerList();
        //Retrieves server list and populates view
        if (serverList.size() != 0) {
            for (int index = 0; index < serverList.size(); index++) {
                serverNames.add(((ServerEntry)serverList.get(index)).name);

                // Every entry with state 1 is checked and copied into the form, so if several
                // match, the last one's values stay. hasSelection is only ever set to true here.
                if (((ServerEntry)serverList.get(index)).state == 1) {
                    serverAdapter.setChecked(index, true);
                    hasSelection = true;

                    // set current selection field
                    serverTitleField.setText(((ServerEntry)serverList.get(index)).name);
                    serverAddressField.setText(((ServerEntry)serverList.get(index)).address);
                    serverDescriptionField.setText(((ServerEntry)serverList.get(index)).detail);
                }
                else {
                    serverAdapter.setChecked(index, false);
                }
            }
        }
    }
//create the adapter for the server list
    private void createAdapter() {
        serverAdapter = new ServerListAdapter(appContext, serverNames, new ListItemCheckListener(this));
    }
    public ServerSettingsFragment() {
        // Lists start empty and non-null; serverNames stays the same object for the adapter's
        // whole life.
        serverNames = new ArrayList<>();
        selectedIndex = 0;
        statusText = "";
        connectPending = false;
        serverUrl = "";
        hasSelection = false;
        serverList = new ArrayList();//list of server values in a collection
    }
    // Creates a new fragment and remembers the given context
    public static final ServerSettingsFragment newInstance( Context context )
    {
        ServerSettingsFragment fragmentFirst = new ServerSettingsFragment();
        // Sized for one entry, but nothing is put into it here.
        Bundle bundle = new Bundle(1);
        appContext=context;
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }
    //performs a server check after connect
    public void verifyServer() {

        // Clears an earlier error before validating again.
        serverAddressField.setError(null);

        // Store values at the time of the login attempt.
        String url = serverAddressField.getText().toString();
        // The title is read but not checked; only the address is required.
        String name = serverTitleField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that an address was entered.
        if (TextUtils.isEmpty(url)) {
            serverAddressField.setError(getString(R.string.error_field_required));
            AppLog.log("Result : " + "Url " + getString(R.string.error_field_required));
            focusView = serverAddressField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt validate for address and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // StringFetchTask runs on a worker thread and its result is handled on the UI thread,
            // which does not wait for it. A fetch that fails gives "", which warns the user.
            ExecutorService executor = Executors.newFixedThreadPool(2);
            executor.submit(() -> {
                String result = new StringFetchTask(ServerSettingsFragment.this,url).call();
                serverAddressField.post(() -> handleVerifyResult(result));
            });
            executor.shutdown();
        }
    }

}
