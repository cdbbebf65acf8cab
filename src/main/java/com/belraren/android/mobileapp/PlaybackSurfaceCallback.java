/*
 * Surface callback for playback: a created surface sets up the video and audio decoders, a
 * destroyed one releases them, and size changes are only logged.
 */
package com.belraren.android.mobileapp;

import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

class PlaybackSurfaceCallback implements SurfaceHolder.Callback {
    final PlaybackActivity activity;

    PlaybackSurfaceCallback(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        AppLog.log("surfaceChanged");
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AppLog.log("surfaceCreated");
        // Setup is skipped when the video decoder is already ready or there is no surface holder,
        // so a recreated surface does not build a second decoder.
        if (this.activity.videoDecoderReady || this.activity.surfaceHolder == null) {
            return;
        }
        // The video decoder gets a fixed 640 by 320 size and the activity's spsData and ppsData
        // arrays, which ByteBuffer.wrap wraps without copying.
        this.activity.initVideoDecoder2(640, 320, ByteBuffer.wrap(this.activity.spsData), ByteBuffer.wrap(this.activity.ppsData));
        this.activity.initAudioDecoder2();
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        AppLog.log("surfaceDestroyed");
        this.activity.releaseDecoders();
    }
}
