package com.belraren.android.mobileapp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Thread that appends one message as a line to the current log file while holding
 * AppLog.logLock. written is true only when the write finished without an exception.
 */
public class LogFileWriter extends Thread {
	String message;
	boolean written = false;
	
	LogFileWriter(String message) {
		this.message = message;
	}

    public void run() {
    	// Makes the write operation thread block
    	synchronized (AppLog.logLock) {
    		// When logging is disabled nothing is written, written stays false and notify is never
    		// sent.
    		if (AppLog.logEnabled) {
    	    	File logDir = new File(mobileapp.logDirectory);
    	    	
    	    	AppLog.logInfo(this.message);
    	    	if (!logDir.isDirectory())
    				logDir.mkdirs();
    	    	// Select one log file per application launch. Create it if necessary.
    			if (AppLog.logNameReady == false) {
    				Calendar date = Calendar.getInstance(); 
    				int year = date.get(Calendar.YEAR);
    				// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
    				int month = date.get(Calendar.MONTH)+1;
    				int day = date.get(Calendar.DAY_OF_MONTH);
    				int hr = date.get(Calendar.HOUR_OF_DAY);
    				int min = date.get(Calendar.MINUTE);
    				
    				// Gives log_YYYYMMDDHHMM.txt with each field zero-padded, so month 3 becomes
    				// 03.
    				AppLog.logFileName = "log_" + String.format("%04d", year) + String.format("%02d", month) +
    					String.format("%02d", day) + String.format("%02d", hr) + String.format("%02d", min) + ".txt";
    				AppLog.logNameReady = true;
    			}    				
    			
    			File logFile = new File(logDir, AppLog.logFileName);
    			FileWriter fw = null;
    			BufferedWriter bw = null;
    			
    			try {
    				fw = new FileWriter(logFile, true);
    				bw = new BufferedWriter(fw);
    				bw.write(this.message + "\r\n");
    				this.written = true;
    			}
    			catch (IOException e) {
    				this.written = false;
    			}
    			catch (Exception e) {
    				this.written = false;
    			}
    			finally {
    				// Closing bw flushes the buffered text and closes fw as well. The second close
    				// covers the case where only fw was created.
    				if (bw != null) {
    					try {
    						bw.close();
    					} catch (IOException e) {
    						this.written = false;
    					}
    				}
    				if (fw != null) {
    					try {
    						fw.close();
    					} catch (IOException e) {
    					}
    				}
    	    		// Wake the caller waiting in writeLog
    				AppLog.logLock.notifyAll();
    			}
    		}
    	}
    }
}
