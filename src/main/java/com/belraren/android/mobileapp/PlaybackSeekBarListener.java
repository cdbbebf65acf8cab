/*
 * Seek bar listener for playback that keeps the time labels live during a drag and turns the
 * release into a seek. Starting a drag while playing sets seekbarMoving and seekingBack, which
 * stop PlaybackProgressHandler from moving the bar. On release it clears seekingBack, splits the
 * progress into playFileCount and currentPlayTime, stores the file index in the application, and,
 * while playing, posts command 8209.
 */
package com.belraren.android.mobileapp;

import android.widget.SeekBar;

class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlaybackActivity activity;

    PlaybackSeekBarListener(PlaybackActivity playbackActivity1) {
        this.activity = playbackActivity1;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user-driven changes update the labels here; setProgress calls from the progress
        // handler arrive with flag false and are ignored.
        if (flag) {
            activity.elapsedTimeText = activity.formatTime(i);
            activity.remainTimeText = activity.formatTime((int) (activity.totalDuration - i));
            activity.elapsedTimeView.setText(activity.elapsedTimeText);
            activity.remainTimeView.setText(activity.remainTimeText);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        if (activity.isPlayingFileNow) {
            activity.seekbarMoving = true;
            activity.seekingBack = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        AppLog.log("Result :onStopTrackingTouch");
        activity.seekingBack = false;
        activity.currentPlayTime = activity.seekBar.getProgress();
        // The progress spans hour-long files: split it into file index and offset within that file.
        activity.playFileCount = activity.currentPlayTime / 3600;
        activity.currentPlayTime = activity.currentPlayTime - activity.playFileCount * 3600;
        activity.globalApp.setPlayFileCount(activity.playFileCount);
        // While streaming, the seek is deferred through seekbarMoving, which stays set here.
        if (activity.isPlayingFileNow)
            activity.seekbarMoving = true;
        if (activity.isPlayingFileNow)
            activity.sendCommandDelayedUi(8209, 0L);
    }
}
