package com.belraren.android.mobileapp;

/**
 * What the screens show about the joined camera and the logged-in user (empty until known).
 */
public class CameraInfo {
	public String cameraName = "";
	public String userName = "";
	public String bwcWifiMode = "";
	public String bwcFwVersion = "";
	public String eisStatus = "";
	public String extraInfo = "";
}
