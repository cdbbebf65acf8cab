/*
 * Reads the connection info and the last scan results from WifiManager, matches them by SSID, and
 * writes the outcome into the shared static connectedWifiAp record. The password step reuses the
 * shared SqlDbHelper, creating it when it is absent.
 */
package com.belraren.android.mobileapp;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.List;

public class WifiInfoThread extends Thread {
	
	final mobileapp app;
	
	public WifiInfoThread(mobileapp mobileapp1) {
		super();
		app = mobileapp1;
	}
	
	/**
	 * Fills connectedWifiAp with the SSID, security type and stored password of the current network,
	 * then wakes waiters on this thread object.
	 */
	public void run()
	{
		// A caller that synchronizes on this thread object and waits is woken only after all three
		// fields are written.
		synchronized(this)
		{
			WifiManager wifimanager = (WifiManager)app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			// All three fields are reset first, so a missing network or failed lookup leaves empty
			// strings rather than values from an earlier run.
			mobileapp.connectedWifiAp.ssid = "";
			mobileapp.connectedWifiAp.authentication = "";
			mobileapp.connectedWifiAp.password = "";
			// getScanResults returns the last completed scan and starts no new one; a null list
			// skips the security lookup, leaving authentication empty.
			List<ScanResult> physicalResult = wifimanager.getScanResults();
			List<ScanResult> list = physicalResult;
			
			if(wifiinfo != null)
			{
			    String s = wifiinfo.getSSID();
			    // Android reports a UTF-8 SSID wrapped in double quotes; for example, Cam01
			    // wrapped in quotes becomes Cam01, while an unquoted value is kept as it is.
			    if(s != null && !s.equals("")){
			    	// strip the surrounding quotes from the SSID
			    	if(s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			    		mobileapp.connectedWifiAp.ssid = s.substring(1, s.length() - 1);
			    	else
			    		mobileapp.connectedWifiAp.ssid = s;
			    	if(list != null)
			        {
			    		for(Iterator iterator = list.iterator(); iterator.hasNext();)
			            {
			    			ScanResult scanresult = (ScanResult)iterator.next();
			                // Only the first scan entry whose SSID matches is used, because the
			                // break at the end of the loop body stops after it.
			                if(!mobileapp.connectedWifiAp.ssid.equals(scanresult.SSID))
			                    continue;
			                // WPA2 is tested before WPA because a WPA2 capability string also
			                // contains WPA. WEP maps to WEP_SHARED and anything else to OPEN.
			                if(scanresult.capabilities.contains("WPA2"))
			                    mobileapp.connectedWifiAp.authentication = "WPA2";
			                else
			                if(scanresult.capabilities.contains("WPA"))
			                    mobileapp.connectedWifiAp.authentication = "WPA";
			                else
			                if(scanresult.capabilities.contains("WEP"))
			                    mobileapp.connectedWifiAp.authentication = "WEP_SHARED";
			                else
			                    mobileapp.connectedWifiAp.authentication = "OPEN";
			                // The != compares references, which matches here because both OPEN
			                // values are string literals and Java interns literals.
			                if(mobileapp.connectedWifiAp.authentication != "OPEN")
			                {
			                    // The cipher suffix prefers CCMP+TKIP as _MIXED, then CCMP as
			                    // _AES, then TKIP, and adds nothing otherwise. Example:
			                    // [WPA2-PSK-CCMP][ESS] gives WPA2, then WPA2_AES, then
			                    // WPA2_AES_PSK.
			                    if(scanresult.capabilities.contains("CCMP+TKIP"))
			                        mobileapp.connectedWifiAp.authentication = mobileapp.connectedWifiAp.authentication + "_MIXED";
			                    else
			                    if(scanresult.capabilities.contains("CCMP"))
			                        mobileapp.connectedWifiAp.authentication = mobileapp.connectedWifiAp.authentication + "_AES";
			                    else
			                    if(scanresult.capabilities.contains("TKIP"))
			                        mobileapp.connectedWifiAp.authentication = mobileapp.connectedWifiAp.authentication + "_TKIP";
			                    // The key-management suffix is appended independently of the
			                    // cipher: _PSK takes precedence over _EAP, and neither adds
			                    // nothing.
			                    if(scanresult.capabilities.contains("PSK"))
			                        mobileapp.connectedWifiAp.authentication = mobileapp.connectedWifiAp.authentication + "_PSK";
			                    else
			                    if(scanresult.capabilities.contains("EAP"))
			                        mobileapp.connectedWifiAp.authentication = mobileapp.connectedWifiAp.authentication + "_EAP";
			                }
			                break;
			    		}
			    	}
			    }
			}
			
			// The password lookup is keyed by the SSID and the derived security string; with no
			// SSID, password stays empty.
			if(mobileapp.connectedWifiAp.ssid != "")
			{
	            if(mobileapp.dbHelper != null)
	            {
	            	// The stored password is keyed by both SSID and security string, so the same
	            	// SSID with a different derived security string finds a different entry.
	            	mobileapp.connectedWifiAp.password = mobileapp.dbHelper.getWifiStationPassword(mobileapp.connectedWifiAp.ssid, mobileapp.connectedWifiAp.authentication);
	            }
	            else
	            {
	                // If the helper constructor throws, the exception is swallowed, dbHelper stays
	                // null and the password stays empty.
	                try
	                {
	                    mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
	                }
	                catch(Exception exception)
	                {
	                }
	                if(mobileapp.dbHelper != null)
	                	mobileapp.connectedWifiAp.password = mobileapp.dbHelper.getWifiStationPassword(mobileapp.connectedWifiAp.ssid, mobileapp.connectedWifiAp.authentication);
	            }
			}
			// notify runs whether or not an SSID was found, so a waiting caller is released in
			// both cases.
			notify();
		}
	}
}
