/*
 * Handler on the creating thread's looper that refreshes the playback seek bar and the elapsed and
 * remaining time labels from the activity's play position. Updates are skipped unless a file is
 * playing and the user is neither dragging the bar nor seeking.
 */
package com.belraren.android.mobileapp;

import android.os.Handler;
import android.os.Message;

class PlaybackProgressHandler extends Handler {
    final PlaybackActivity activity;

    PlaybackProgressHandler(PlaybackActivity playbackActivity1) {
        this.activity = playbackActivity1;
    }

    @Override
    public void handleMessage(Message message) {
        if (activity.isPlayingFileNow && !activity.seekingBack && !activity.seekbarMoving) {
            // Overall position: offset within the current file plus one hour per earlier file.
            int position = activity.currentPlayTime + activity.playFileCount * 3600;
            activity.seekBar.setProgress(position);
            activity.elapsedTimeText = activity.formatTime(position);
            // For example, playFileCount 2 and currentPlayTime 125 give position 7325; with
            // totalDuration 9000 the remaining label shows 1675.
            activity.remainTimeText = activity.formatTime((int) (activity.totalDuration - position));
            activity.elapsedTimeView.setText(activity.elapsedTimeText);
            activity.remainTimeView.setText(activity.remainTimeText);
        }
    }
}
