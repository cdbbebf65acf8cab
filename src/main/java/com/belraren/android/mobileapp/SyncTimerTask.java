/*
 * Timer task that runs a SyncTask on a fresh executor and blocks the timer thread until it
 * finishes, then hands the outcome to SyncService.onSyncResult.
 */
package com.belraren.android.mobileapp;

import android.util.Log;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Task step to perform sync
public class SyncTimerTask extends TimerTask {

    final SyncService syncManager;
    public SyncTimerTask(SyncService manager)
    {
        syncManager = manager;

    }
    @Override
    public void run()
    {
        Boolean result = null;
        ExecutorService  executor = Executors.newCachedThreadPool();
        Future<Boolean> syncTask = executor.submit(new SyncTask(syncManager));
        try{
            result = syncTask.get();

        }catch (ExecutionException e){
            Log.e("SyncTimerTask", "Sync task failed", e.getCause());
        }
        catch (InterruptedException e) {
            syncTask.cancel(true);
            Thread.currentThread().interrupt();
        }
        executor.shutdown();
        // result stays null when the task threw or the wait was interrupted, so onSyncResult gets
        // null, not false, in those cases.
        syncManager.onSyncResult(result);
    }

}
