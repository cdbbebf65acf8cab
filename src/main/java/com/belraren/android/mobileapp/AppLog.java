/*
 * Provides the app's file logging and keeps two in-memory lists of machine names. log() goes
 * through writeLog, which starts a LogFileWriter thread and waits on logLock for up to 2 seconds.
 * The writer appends the message under the same lock, sets its written flag and notifies, and
 * writeLog returns that flag. insertUnit and insertTempUnit fill the two lists, syncUnitsToTemp
 * replaces the temp list with a copy of the main one, and getTempUnits hands back a fresh copy.
 * pruneOldLogs keeps the log directory at no more than 20 files.
 */
package com.belraren.android.mobileapp;

import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AppLog {
    final static String unitDirectory = Environment.getExternalStorageDirectory().getPath() +
		"/Android/data/com.belraren.android.mobileapp/unit/";
    static String unitConfigFileName = "unitconfig.txt";
    private static ArrayList unitList = new ArrayList();
    private static ArrayList tempUnitList = new ArrayList();
    private static UnitProbeThread unitProbeThread = null;
    private static LogFileWriter logWriterThread = null;
    
    /**
     * Set once by LogFileWriter after it builds logFileName, so every later message in this
     * process goes to the same file.
     */
    static Boolean logNameReady = false;
    static boolean logEnabled = true;
    static String logFileName = null;
	static Object logLock = new Object();
    
    public static void insertTempUnit(String MachineName) {
    	AppLog.log("InsertTempUnitConfiguration: MachineName=" + MachineName);
    	tempUnitList.add(MachineName);
    }
    
    public static void insertUnit(String MachineName) {
    	AppLog.log("InsertUnitConfiguration: MachineName=" + MachineName);
    	unitList.add(MachineName);
    }
    
    /**
     * Clears first so the temp list ends up an exact copy of unitList in the same order,
     * duplicates included.
     */
    public static void syncUnitsToTemp() {
        clearTempUnits();
    	AppLog.log("SyncArrayUnitToTempArrayUnit: UnitArray.size()=" + unitList.size());
    	for (int index = 0; index < unitList.size(); index++) {
    		tempUnitList.add((String)unitList.get(index));
    	}
    }
    
    /**
     * Because it is synchronized on the class, at most one log write is in flight at a time.
     */
    public static synchronized boolean writeLog(TextView view, String message) {		
		boolean result = false;
		// Let the thread write the message
		logWriterThread = new LogFileWriter(message);
		// Wait up to 2 seconds for it to finish
		synchronized (logLock) {
			// The writer is started while logLock is held, so its run blocks until the wait below
			// releases the lock, and its notifyAll cannot arrive before the wait begins.
			logWriterThread.start();
			try {
				logLock.wait(2000L);
		    } catch (InterruptedException ex) {
		    }
		}
		// After a 2-second timeout, or when logEnabled is false and the writer never notifies, the
		// flag is read before any write has finished and can be false.
		result = logWriterThread.written;
		logWriterThread.interrupt();
		
		return result;
    }
    
    public static boolean log(String message) {
    	boolean result = false;
    	
    	result = writeLog(null, message);
        return( result );
    }
    
    static void logInfo(String message) {
        Log.i("mobileApp", message);
    }
    
    public static void clearTempUnits() {
       	tempUnitList.clear();
    }
    
    public static void clearUnits() {
    	AppLog.log("Result : clearUnitConfiguration");
    	unitList.clear();
    }
    
    // Run the probe thread while blocking for up to 2 seconds in the
    // calling thread.
    public static void runProbe() {
		unitProbeThread = new UnitProbeThread();
		synchronized (unitProbeThread) {
			unitProbeThread.start();
			try {
				// Returns when the thread object is notified (the JVM does so when the thread
				// ends) or after 2 seconds.
				unitProbeThread.wait(2000L);
			} catch (InterruptedException ex) {
			}
		}
		unitProbeThread.interrupt();
		unitProbeThread = null;
    }
    
    public static ArrayList getTempUnits() {
		ArrayList TempUnitArray = new ArrayList();
		AppLog.log("Result : getTempUnitConfiguration TempUnitArray.size()=" + tempUnitList.size());
		for (int index = 0; index < tempUnitList.size(); index++) 
			TempUnitArray.add((String)tempUnitList.get(index));
		
		return TempUnitArray;    	
    }
    
    /**
     * This is an instance method because the comparator is built with this; it returns false only
     * when the missing directory cannot be created.
     */
    public boolean pruneOldLogs() {
		File logDir = new File(mobileapp.logDirectory);
		File[] flist;
	
		if(!logDir.exists()){
			boolean result = logDir.mkdir();
			if(result==false) return false;
		}
	
		flist = logDir.listFiles();
		// Allow up to 20 log files; delete the surplus files
		// that sort first.
		if ((flist != null) && (flist.length > 20)) {
			Arrays.sort(flist, new FileNameComparator(this));
	
			// With 23 files, indices 0 to 2 are deleted and 20 remain; delete failures are not
			// checked.
			for (int index = 0; index < (flist.length - 20); index++) {
				flist[index].delete();
			}
		}
		
		return true;
	}    
}
