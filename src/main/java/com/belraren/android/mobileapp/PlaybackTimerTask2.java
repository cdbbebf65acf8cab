package com.belraren.android.mobileapp;

import java.util.TimerTask;

public class PlaybackTimerTask2 extends TimerTask {
    final PlaybackActivity activity;
    
    public PlaybackTimerTask2(PlaybackActivity activity2) {
        this.activity= activity2;
    }

    /**
     * tokenTimer is cancelled first. 8224 is queued only while tokenDecrypted is false.
     */
    public void run() {
        if (activity.tokenTimer != null) activity.tokenTimer.cancel();
        
        if (activity.tokenDecrypted==false) {
        	activity.sendCommandDelayedUi(8224, 0);
        }
    }
}
