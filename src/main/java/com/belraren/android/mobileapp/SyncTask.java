/*
 * Callable that runs one sync pass for SyncService: when Wi‑Fi is connected it loads the logged-in
 * user's serial and station id from preferences, then syncs unit configuration, incidents and
 * forms data in that order. It returns false as soon as one step fails, skipping the later steps,
 * and true when all pass or when Wi‑Fi is down.
 */
package com.belraren.android.mobileapp;

import java.util.concurrent.Callable;

import app.support.PreferenceUtils;

// SyncTask class to perform syncing to server
public class SyncTask implements Callable<Boolean> {

    final SyncService syncManager;
    public SyncTask(SyncService manager)
    {
        syncManager = manager;
    }
    @Override
    public Boolean call()
    {
        synchronized(this) {
            AppLog.log("Sync service start");
            //get current user info.
            if(syncManager.isWifiConnected())
            {
                syncManager.sysSerial = PreferenceUtils.getInt("CurrentlyLoggedInUserSysSerial", syncManager.context);
                syncManager.stationId = PreferenceUtils.getInt("CurrenltyLoggedInUserStationId", syncManager.context);
                syncManager.doNothing();
                if(!syncManager.syncUnitConfiguration())
                    return false;
                if(!syncManager.syncIncidents())
                    return false;
                if(!syncManager.syncFormsData())
                    return false;
            }

            return true;
        }
    }
}
