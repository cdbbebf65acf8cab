/*
 * Shows a full-screen splash and turns Bluetooth on when an adapter exists. It creates the
 * SyncService, registers it with the application, and after 3000 ms runs SplashToLoginTask. The
 * activity finishes itself in onStop, and onDestroy drops the pending task, so leaving the splash
 * before the delay ends means the task never runs.
 */
package com.belraren.android.mobileapp;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.belraren.android.mobileappBWC.R;

import java.util.concurrent.ExecutionException;

public class SplashActivity extends AppCompatActivity {
	private mobileapp app;
	
	private SyncService startupTask;

	private Handler handler;
	
	/**
	 * Returns false only when the device has no Bluetooth adapter; an adapter that is already on,
	 * or that was asked to turn on, gives true.
	 */
	public boolean enableBluetooth() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bluetoothAdapter == null) {
			return false;
		}	else {
			if (bluetoothAdapter.isEnabled() == false) {
				bluetoothAdapter.enable();
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableBluetooth();
		// remove title

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		app = (mobileapp) getApplication();

		startupTask = new SyncService(this);

		app.setSyncService(startupTask);
		handler = new Handler();
		handler.postDelayed(new SplashToLoginTask(this), 3000L);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		finish();
	}
}
