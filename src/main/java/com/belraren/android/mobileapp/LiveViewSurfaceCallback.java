package com.belraren.android.mobileapp;

import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

class LiveViewSurfaceCallback implements SurfaceHolder.Callback {
    final LiveViewActivity activity;

    LiveViewSurfaceCallback(LiveViewActivity liveviewactivity) {
        this.activity = liveviewactivity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        AppLog.log("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        AppLog.log("surfaceCreated");
        // Decoders start only when none are running and a surface holder exists.
        if (activity.decodersReady || activity.surfaceHolder == null)
            return;
        LiveViewActivity liveviewactivity = activity;
        // Fixed 640x360 size; the wrapped buffers share memory with the activity's arrays.
        liveviewactivity.initVideoDecoder(640, 360, ByteBuffer.wrap(activity.spsData), ByteBuffer.wrap(activity.ppsData));
        activity.startAudioDecoderThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        AppLog.log("surfaceDestroyed");
        // Decoders are released whenever the surface goes away, even if they never started.
        activity.releaseDecoders();
    }
}
