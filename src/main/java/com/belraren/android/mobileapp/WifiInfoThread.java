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
	 * Fills wifiProfile with the SSID, security type and stored password of the current network,
	 * then wakes waiters on this thread object.
	 */
	public void run()
	{
		synchronized(this)
		{
			WifiManager wifimanager = (WifiManager)app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			// Cleared first so that no value from an earlier run survives a failed or partial
			// lookup.
			mobileapp.wifiProfile.firstValue = "";
			mobileapp.wifiProfile.secondValue = "";
			mobileapp.wifiProfile.thirdValue = "";
			List<ScanResult> physicalResult = wifimanager.getScanResults();
			List<ScanResult> list = physicalResult;
			
			if(wifiinfo != null)
			{
			    String s = wifiinfo.getSSID();
			    // Example: an SSID reported as "\"HomeNet\"" becomes HomeNet.
			    if(s != null && !s.equals("")){
			    	// strip the surrounding quotes from the SSID
			    	mobileapp.wifiProfile.firstValue = s.substring(1, s.length() - 1);
			    	if(list != null)
			        {
			    		for(Iterator iterator = list.iterator(); iterator.hasNext();)
			            {
			    			ScanResult scanresult = (ScanResult)iterator.next();
			                // Only the first scan entry with a matching SSID is used, because the
			                // loop breaks after it.
			                if(!mobileapp.wifiProfile.firstValue.equals(scanresult.SSID))
			                    continue;
			                // WPA2 is tested before WPA because any string containing "WPA2" also
			                // contains "WPA".
			                if(scanresult.capabilities.contains("WPA2"))
			                    mobileapp.wifiProfile.secondValue = "WPA2";
			                else
			                if(scanresult.capabilities.contains("WPA"))
			                    mobileapp.wifiProfile.secondValue = "WPA";
			                else
			                if(scanresult.capabilities.contains("WEP"))
			                    mobileapp.wifiProfile.secondValue = "WEP_SHARED";
			                else
			                    mobileapp.wifiProfile.secondValue = "OPEN";
			                if(mobileapp.wifiProfile.secondValue != "OPEN")
			                {
			                    // CCMP+TKIP is tested before CCMP alone, since the mixed form
			                    // contains both parts. For example, [WPA2-PSK-CCMP+TKIP] gives
			                    // WPA2_MIXED_PSK.
			                    if(scanresult.capabilities.contains("CCMP+TKIP"))
			                        mobileapp.wifiProfile.secondValue = mobileapp.wifiProfile.secondValue + "_MIXED";
			                    else
			                    if(scanresult.capabilities.contains("CCMP"))
			                        mobileapp.wifiProfile.secondValue = mobileapp.wifiProfile.secondValue + "_AES";
			                    else
			                    if(scanresult.capabilities.contains("TKIP"))
			                        mobileapp.wifiProfile.secondValue = "_TKIP";
			                    if(scanresult.capabilities.contains("PSK"))
			                        mobileapp.wifiProfile.secondValue = mobileapp.wifiProfile.secondValue + "_PSK";
			                    else
			                    if(scanresult.capabilities.contains("EAP"))
			                        mobileapp.wifiProfile.secondValue = mobileapp.wifiProfile.secondValue + "_EAP";
			                }
			                break;
			    		}
			    	}
			    }
			}
			
			// The password lookup is keyed by the SSID and the derived security string; with no
			// SSID, thirdValue stays empty.
			if(mobileapp.wifiProfile.firstValue != "")
			{
	            if(mobileapp.dbHelper != null)
	            {
	            	mobileapp.wifiProfile.thirdValue = mobileapp.dbHelper.getWifiStationPassword(mobileapp.wifiProfile.firstValue, mobileapp.wifiProfile.secondValue);
	            }
	            else
	            {
	                try
	                {
	                    // Creates the shared helper on first need; a failure is swallowed and the
	                    // password stays empty.
	                    mobileapp.dbHelper = new SqlDbHelper(app.getBaseContext());
	                }
	                catch(Exception exception)
	                {
	                }
	                if(mobileapp.dbHelper != null)
	                	mobileapp.wifiProfile.thirdValue = mobileapp.dbHelper.getWifiStationPassword(mobileapp.wifiProfile.firstValue, mobileapp.wifiProfile.secondValue);
	            }
			}
			notify();
		}
	}
}
