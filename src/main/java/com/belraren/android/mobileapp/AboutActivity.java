/*
 * Shows the about screen with fixed library and app version strings and reads the firmware version
 * from the application object. onCreate sets up the screen and the enter animation, then wires the
 * two back controls to listeners that receive this activity. AboutBackTouchListener reads
 * backButton from it, so backButton must be assigned before that listener is set.
 */
package com.belraren.android.mobileapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belraren.android.mobileappBWC.R;

public class AboutActivity extends AppCompatActivity {
	TextView fwVersionView;
	ImageButton backButton;
	Button cameraListButton;
	mobileapp app;
	String firmwareVersion = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Setting the transition after finish gives the leaving animation, the mirror of the pair
		// set in onCreate.
		overridePendingTransition(R.transition.pull_in_right, R.transition.push_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		overridePendingTransition(R.transition.pull_in_left, R.transition.push_out_right);
		AppLog.log("Result : About Activity create!");
		TextView sdkVersionView = (TextView) findViewById(R.id.SDKVersion);
		sdkVersionView.setText("Library Version : V0.29.00");

		TextView appVersionView = (TextView) findViewById(R.id.version);
		app = (mobileapp) getApplication();
		firmwareVersion = app.getFirmwareVersion();

		fwVersionView = (TextView) findViewById(R.id.FWver);
		// The firmware view stays hidden; the firmware version only reaches the log line below.
		fwVersionView.setVisibility(View.INVISIBLE);
		appVersionView.setText("Nimbus BWC V" + "1.0.20");
		AppLog.log(
				"Result : Library Version : V0.29.00" + ",FW Ver : " + firmwareVersion + "," + "Nimbus BWC V" + "1.0.20");
		backButton = (ImageButton) findViewById(R.id.CameraListback);
		cameraListButton = (Button) findViewById(R.id.CameraListback1);
		backButton.setOnTouchListener(new AboutBackTouchListener(this));

		cameraListButton.setOnClickListener(new AboutBackListener(this));
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

}
